// Stand-in for MRGS (the maker's services SDK): the service itself. It keeps the app's id, the current
// activity, the push delegate, the host setting (saved in the "mrgs" preferences) and, in events, what it
// is told to send (analytics, errors, cheaters; each entry the method's name, then its arguments).
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;
import ru.pelraro.mrgservice.gc.MRGSGameCenter;

public class MRGService {
    public static final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();

    private static MRGService sInstance;
    private static Context sAppContext;
    private static Host sHost;

    final String appId;
    final String secret;
    private Activity currentActivity;
    MRGSPushNotificationHandler.MRGSPushNotificationDelegate pushDelegate;
    private MRGSGameCenter gameCenter;
    private MRGSAdvert advertising;

    /** The MRGS server's address setting. */
    public static class Host {
        boolean useSSL = true;

        public void setUseSSL(boolean useSSL) {
            this.useSSL = useSSL;
        }

        public void save(Context context) {
            context.getSharedPreferences("mrgs", Context.MODE_PRIVATE).edit().putBoolean("useSSL", useSSL).apply();
        }
    }

    private MRGService(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    /** Starts the service; the server's data and promo banners, when it answers, go to the delegate. */
    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret) {
        sAppContext = context.getApplicationContext();
        getMRGSHost().useSSL = sAppContext.getSharedPreferences("mrgs", Context.MODE_PRIVATE).getBoolean("useSSL", true);
        sInstance = new MRGService(appId, secret);
        MRGSServerData.load(delegate);
    }

    public static MRGService instance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static synchronized Host getMRGSHost() {
        if (sHost == null) {
            sHost = new Host();
        }
        return sHost;
    }

    public void onStart(Activity activity) {
        currentActivity = activity;
    }

    public void onStop(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void initPush(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        pushDelegate = delegate;
    }

    public synchronized MRGSGameCenter getGameCenter() {
        if (gameCenter == null) {
            gameCenter = new MRGSGameCenter();
        }
        return gameCenter;
    }

    public synchronized MRGSAdvert getMRGSAdvertising() {
        if (advertising == null) {
            advertising = new MRGSAdvert(false);
        }
        return advertising;
    }

    public MRGSAdvert createMRGSAdvertising(boolean videoOnly) {
        return new MRGSAdvert(videoOnly);
    }

    /**
     * This stub sends nothing and only appends each call to events; the real service passes these
     * on to the analytics services they name.
     */
    public void flurryEvent(String name) {
        events.add(new Object[] {"flurryEvent", name});
    }

    public void flurryEvent(String name, Map<String, String> params) {
        events.add(new Object[] {"flurryEvent", name, params});
    }

    public void flurryEventStart(String name, Map<String, String> params) {
        events.add(new Object[] {"flurryEventStart", name, params});
    }

    public void flurryEventStop(String name, Map<String, String> params) {
        events.add(new Object[] {"flurryEventStop", name, params});
    }

    public void sendGAEvent(String category, String action, String label, long value) {
        events.add(new Object[] {"sendGAEvent", category, action, label, value});
    }

    public void sendGAScreen(String screen) {
        events.add(new Object[] {"sendGAScreen", screen});
    }

    public void sendGASocEvent(String network, String action, String targetUrl) {
        events.add(new Object[] {"sendGASocEvent", network, action, targetUrl});
    }

    public void sendGATimings(String category, long value, String name, String label) {
        events.add(new Object[] {"sendGATimings", category, value, name, label});
    }

    public void sendAFEvent(String name, String values) {
        events.add(new Object[] {"sendAFEvent", name, values});
    }

    public static void sendHandleException(String e) {
        events.add(new Object[] {"sendHandleException", e});
    }

    public static void sendHandleException(String e, String debugInfo) {
        events.add(new Object[] {"sendHandleException", e, debugInfo});
    }

    public static void markUserAsCheater(int ruleId, int defenseLevel) {
        events.add(new Object[] {"markUserAsCheater", ruleId, defenseLevel});
    }

    public static void markUserAsCheater(int ruleId, int defenseLevel, String debugInfo) {
        events.add(new Object[] {"markUserAsCheater", ruleId, defenseLevel, debugInfo});
    }
}
