// Stand-in for MRGS's push handling (the maker's services SDK): the delegate a received or clicked
// notification is reported to (kept by MRGService.initPush for server pushes and by
// MRGSLocalPushService.setDelegate for local ones).
package ru.pelraro.mrgservice;

public class MRGSPushNotificationHandler {
    public interface MRGSPushNotificationDelegate {
        void receivedNotification(int notificationId, String title, String message, boolean isLocal);

        void clickOnNotification(int notificationId, String title, String message, boolean isLocal);
    }
}
