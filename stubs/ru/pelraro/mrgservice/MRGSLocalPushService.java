// Stand-in for MRGS's local notifications (the maker's services SDK): keeps the scheduled notifications by
// id and the delegate they are reported to.
package ru.pelraro.mrgservice;

import java.util.LinkedHashMap;
import java.util.Map;

public class MRGSLocalPushService {
    private static final Map<Integer, MRGSPushNotification> sPushes = new LinkedHashMap<Integer, MRGSPushNotification>();
    static MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate;

    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate pushDelegate) {
        delegate = pushDelegate;
    }

    public static synchronized void addLocalPush(MRGSPushNotification notification) {
        sPushes.put(notification.id, notification);
    }

    public static synchronized void removeLocalPush(int id) {
        sPushes.remove(id);
    }

    public static synchronized MRGSPushNotification getLocalPush(int id) {
        return sPushes.get(id);
    }

    public static synchronized MRGSList getAllLocalPushes() {
        MRGSList list = new MRGSList();
        list.addAll(sPushes.values());
        return list;
    }
}
