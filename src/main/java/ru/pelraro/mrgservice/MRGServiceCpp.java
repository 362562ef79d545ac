/*
 * Bridges a native game layer to the Java service SDK through static methods that forward to the
 * SDK's singletons: init and setup, billing, local pushes, ads, analytics events, support dialog,
 * users and device info. Results come back through the SDK delegate objects held in this class,
 * and each delegate calls a native method. Most of those native calls go through the shared
 * threadHelper, which by default runs them on whatever thread the SDK used. Billing, ad and user
 * calls that must reach the SDK on the main thread go through invokeUiThreadIfNeeded. The ad flow
 * shares bannersList: a load fills it, native code picks entries by index, and closing an ad
 * clears it.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.my.target.nativeads.banners.NativeAppwallBanner;
import com.my.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;
import ru.pelraro.mrgservice.gc.MRGSGameCenter;

/**
 * Every member is static, so the SDK state it wraps is process-wide and init must run before most
 * other calls.
 */
public class MRGServiceCpp {

    private static final String LOG_TAG = "[JAVA] MRGServiceCpp";
    /**
     * Written only by initMyComSupport and read each time the support dialog opens, so a dialog
     * shown before that call gets the initial value.
     */
    private static String myComSupportSecret = "";

    /**
     * Appwall banners from the last load: replaced on each load result, cleared on every
     * admanClose, and read by index in admanOpenAppBanner; it stays null until the first load.
     */
    private static List<NativeAppwallBanner> bannersList;

    /**
     * Second ad instance created by initAd with createMRGSAdvertising(true); stays null until
     * initAd gets that far.
     */
    private static MRGSAdvert advVideo;

    /**
     * Set once in init from the device's open UDID and returned by getOpenUDID, so it reads null
     * before init.
     */
    public static String udid;

    /**
     * Changes the host setting and then saves it with the app context, so the choice is stored
     * along with the rest of the host settings.
     */
    public static void setUseSSL(boolean useSSL) {
        MRGService.getMRGSHost().setUseSSL(useSSL);
        MRGService.getMRGSHost().save(MRGService.getAppContext());
    }

    /**
     * Firebase is initialized before the service starts; the UDID is read only after the service
     * exists, and the billing delegate is attached last so later billing results reach native
     * code.
     */
    public static void init(Context context, String id, String secret) {
        FirebaseApp.initializeApp(context);
        MRGService.service(context, mServerDataDelegate, id, secret);
        udid = MRGSDevice.instance().getOpenUDID();
        MRGSBilling.instance().setDelegate(mBillingDelegate);
    }

    public static native void initMrgsGameCentre();

    private static native void onMrgsNewGCContent();

    private static native void onMrgsAdvertisingLoaded();

    private static native void onMrgsAdvertisingFinished(boolean adShowed);

    /**
     * The delegate forwards each new-content event straight to native code, not through
     * threadHelper.
     */
    public static void initGameCentre() {
        MRGService.instance().getGameCenter().setNewContentDelegate(new MRGSGameCenter.MRGSGameCenterNewContentDelegate() {
            @Override
            public void onNewGCContent() {
                onMrgsNewGCContent();
            }
        });
    }

    /**
     * Opens on the activity the service reports as current.
     */
    public static void openGameCentre() {
        MRGService.instance().getGameCenter().open(MRGService.instance().getCurrentActivity());
    }

    /**
     * Local and server push events share the single PushDelegate, which forwards only what native
     * code handles.
     */
    public static void initPush() {
        MRGService.instance().initPush(PushDelegate.instance());
        MRGService.instance().getGameCenter();
    }

    /**
     * If any setup step throws, the exception is logged and the video ad is left as it was.
     */
    public static void initAd() {
        // Delegates are attached before loadContent, so the load result has a receiver set on the
        // instance.
        try {
            MRGService.instance().getMRGSAdvertising().setLoadDelegate(mLoadDelegate);
            MRGService.instance().getMRGSAdvertising().setShowDelegate(mShowDelegate);
            MRGService.instance().getMRGSAdvertising().loadContent();
            advVideo = MRGService.instance().createMRGSAdvertising(true);
        } catch (Exception e) {
            Log.w("initAd", "MRGServiceNotInitializedException");
            return;
        }
        // This delegate only logs a load; native code learns of video availability by polling
        // canShowOnlyVideoAd.
        advVideo.setLoadDelegate(new MRGSAdvert.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded() {
                Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoaded VIDEO!");
            }

            @Override
            public void onAdvertisingLoadingError() {}
        });
        // The video ad reports its end through the same native call as the main ad's show
        // delegate, so native code gets one callback for either.
        advVideo.setShowDelegate(new MRGSAdvert.ShowDelegate() {
            @Override
            public void onAdvertisingFinished(boolean adShowed) {
                onMrgsAdvertisingFinished(adShowed);
            }
        });
        advVideo.loadContent();
    }

    /**
     * Returns false before initAd has created the video ad, and otherwise whatever the ad reports
     * about ready content.
     */
    public static boolean canShowOnlyVideoAd() {
        if (advVideo != null) {
            if (advVideo.canShowContent()) {
                Log.w("MRGSAdvert.LoadDelegate", "Have video!");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Both local and server notification events reach the same PushDelegate singleton.
     */
    public static void initLocalPush() {
        MRGSLocalPushService.setDelegate(PushDelegate.instance());
    }

    /**
     * Detaches the delegate, so local push events after this are not forwarded to native code.
     */
    public static void uninitLocalPush() {
        MRGSLocalPushService.setDelegate(null);
    }

    public static void onStart(Activity activity) {
        MRGService.instance().onStart(activity);
    }

    /**
     * Releases ad resources only when an advertising instance was created earlier, such as by
     * getAdvertising.
     */
    public static void onStop(Activity activity) {
        MRGService.instance().onStop(activity);
        if (MRGSAdvertising.getLastInstance() != null) {
            MRGSAdvertising.release(activity);
        }
    }

    /**
     * A failure from the service, such as it not being set up, is logged and the call returns
     * without showing anything.
     */
    public static void showMrgsAd() {
        Log.w("MRGSAdvert", "showMrgsAd");
        try {
            MRGService.instance().getMRGSAdvertising().showContent();
        } catch (Exception e) {
            Log.w("showMrgsAd", "MRGServiceNotInitializedException");
        }
    }

    /**
     * Relies on initAd having created advVideo.
     */
    public static void showMrgsAdVideoOnly() {
        Log.w("MRGSAdvert", "showMrgsAdVideoOnly");
        advVideo.showContent();
    }

    /**
     * The list is logged in full, then the lookup is handed to the main thread; results arrive
     * later through mBillingDelegate.loadProductsDidFinished.
     */
    public static void getProductsInfo(final ArrayList<Pair<String, String>> skuToType) {
        Log.v(LOG_TAG, "getProductsInfoWithTypes:");
        for (Pair<String, String> pair : skuToType) {
            Log.v(LOG_TAG, String.format("%s - %s", pair.first, pair.second));
        }
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().getProductsInfoWithTypes(skuToType);
            }
        });
    }

    /**
     * Looks up product info that an earlier getProductsInfo loaded; an unknown sku returns without
     * starting a purchase and without any callback.
     */
    public static void buyItem(final String sku, final String developerPayload) {
        Log.v(LOG_TAG, String.format("buyItem(%s, %s)", sku, developerPayload));
        final MRGSPurchaseItem purchaseItem = MRGSBilling.instance().getProductInfo(sku);
        if (purchaseItem == null) {
            return;
        }
        // The payload is written onto the product object billing holds, before the purchase is
        // queued on the main thread.
        purchaseItem.developerPayload = developerPayload;
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().buyItem(purchaseItem);
            }
        });
    }

    /**
     * Runs on the main thread; restored purchases come back through the billing delegate
     * callbacks.
     */
    public static void restoreTransaction() {
        Log.v(LOG_TAG, "restoreTransaction()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSBilling.instance().restoreTransaction();
            }
        });
    }

    /**
     * Builds a bare item carrying only sku and transaction id, which is all closePayment is given
     * here.
     */
    public static void closePayment(String sku, String transactionID) {
        Log.v(LOG_TAG, String.format("closePayment(%s, %s)", sku, transactionID));
        MRGSPurchaseItem purchaseItem = new MRGSPurchaseItem();
        purchaseItem.sku = sku;
        purchaseItem.transactionId = transactionID;
        MRGSBilling.instance().closePayment(purchaseItem);
    }

    /**
     * Passes the price straight to the price store; the log shows it with six decimals, e.g. 0.99
     * as 0.990000.
     */
    public static void addSamsungProductPrice(String sku, String currency, double pricenumber) {
        Log.v(LOG_TAG, String.format("addSamsungProductPrice(%s, %s, %f)", sku, currency, pricenumber));
        MRGSSamsungPrice.instance().addProductPrice(sku, currency, pricenumber);
    }

    /**
     * Does nothing below Android 8.0 or when channelName is empty, so older devices never reach
     * the channel API.
     */
    public static void addNotificationChannel(String channelId, String channelName, String sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelName.isEmpty()) {
            NotificationManager notificationManager = (NotificationManager) MRGService.instance().getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Returns null when no channel with this id exists yet, which picks the create branch
            // below.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

            Context context = MRGService.getAppContext();
            String packageName = context.getPackageName();
            // Builds an android.resource URI from the raw resource id; an unknown sound name gives
            // id 0, e.g. a URI ending in /0.
            Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + context.getResources().getIdentifier(sound, "raw", packageName));

            // An existing channel keeps its sound; only its name can change here.
            if (channel != null) {
                // setName on a fetched channel takes effect when the channel is registered again
                // below.
                if (!channelName.contentEquals(channel.getName())) {
                    channel.setName(channelName);
                }
            } else {
                // New channels get high importance, and a custom sound only when a sound name is
                // given.
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                if (!Uri.EMPTY.equals(soundUri) && !"".equals(sound)) {
                    channel.setSound(soundUri, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                }
            }
            // Registers a new channel or updates the name of an existing one with the same id.
            notificationManager.createNotificationChannel(channel);
            Log.v(LOG_TAG, String.format("addNotificationChannel %s %s %s", channelId, channelName, sound));
        }
    }

    /**
     * Fills in defaults and the custom layout on the caller's notification object before
     * scheduling it.
     */
    public static void addLocalPush(final MRGSPushNotification notification) {
        Log.v(LOG_TAG, String.format("addLocalPush(%s)", notification.getJson()));
        // An empty title becomes null, so the title is treated as unset rather than shown blank.
        if (notification.getTitle().isEmpty()) {
            notification.setTitle(null);
        }
        // On API levels above M, a notification without a large icon gets a default drawable name.
        if (notification.getLargeIcon().isEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            notification.setLargeIcon("ic_ldefaultnotification");
        }

        // The custom layout uses layout and view ids from the app's R classes, with title and
        // message copied into its text views.
        if (Utils.canUseCustomPush()) {
            notification.setCustomViewResId(com.my.juggernautwars.R.layout.custom_notification_layout);
            // Resolves the icon name to a drawable id in the app package; getIdentifier gives 0
            // when no drawable has that name.
            int drawableResId = MRGService.getAppContext()
                    .getResources()
                    .getIdentifier(notification.getLargeIcon(),
                            "drawable",
                            MRGService.getAppContext().getPackageName());
            // Skips the custom image when the name did not resolve, so the layout keeps its own
            // image.
            if (drawableResId != 0) {
                notification.setCustomImage(com.my.juggernautwars.R.id.big_icon, drawableResId);
            }
            notification.setCustomTextString(com.my.juggernautwars.R.id.content_title, notification.getTitle());
            notification.setCustomTextString(R.id.text, notification.getMessage());
        }
        MRGSLocalPushService.addLocalPush(notification);
    }

    public static void removeLocalPush(int id) {
        Log.v(LOG_TAG, String.format("removeLocalPush(%d)", id));
        MRGSLocalPushService.removeLocalPush(id);
    }

    public static MRGSPushNotification getLocalPush(int id) {
        Log.v(LOG_TAG, String.format("getLocalPush(%d)", id));
        return MRGSLocalPushService.getLocalPush(id);
    }

    /**
     * Copies the service list into a typed list; each element must be an MRGSPushNotification,
     * since the cast is unchecked until it runs.
     */
    public static List<MRGSPushNotification> getAllLocalPushes() {
        Log.v(LOG_TAG, "getAllLocalPushes()");
        MRGSList localPushes = MRGSLocalPushService.getAllLocalPushes();
        // Sized from the source, so an empty service list gives an empty list.
        List<MRGSPushNotification> notificationList = new ArrayList<MRGSPushNotification>(localPushes.size());
        for (int i = 0; i < localPushes.size(); i++) {
            notificationList.add((MRGSPushNotification) localPushes.get(i));
        }
        return notificationList;
    }

    /**
     * Ad type codes shared with native code: native calls pass them in, and AdmanDelegate maps SDK
     * enum values back to them.
     */
    private static final int ADMAN_SHOWCASE = 1;
    private static final int ADMAN_FULLSCREEN_BANNER = 2;
    private static final int ADMAN_INTERSTITIAL = 3;

    /**
     * The switch has no default, so a code other than 1, 2 or 3 loads nothing; the result comes
     * back through AdmanDelegate.
     */
    public static void admanLoadData(final int type) {
        Log.v(LOG_TAG, String.format("admanLoadData(%d)", type));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSAdvertising advertising = getAdvertising();
                if (advertising != null) {
                    // All three loads share the one AdmanDelegate instance, which tells load
                    // results apart by their ad type.
                    switch (type) {
                    case ADMAN_SHOWCASE:
                        advertising.loadShowcase(AdmanDelegate.instance());
                        break;
                    case ADMAN_FULLSCREEN_BANNER:
                        advertising.loadFullscreen(AdmanDelegate.instance());
                        break;
                    case ADMAN_INTERSTITIAL:
                        advertising.loadInterstitial(AdmanDelegate.instance());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Opens a previously loaded ad of the given code; unknown codes and a missing advertising
     * instance do nothing.
     */
    public static void admanOpen(final int type) {
        Log.v(LOG_TAG, String.format("admanOpen(%d)", type));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSAdvertising advertising = getAdvertising();
                if (advertising != null) {
                    switch (type) {
                    case ADMAN_SHOWCASE:
                        advertising.openShowcase();
                        break;
                    case ADMAN_FULLSCREEN_BANNER:
                        advertising.openFullscreen();
                        break;
                    case ADMAN_INTERSTITIAL:
                        advertising.openInterstitial();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Closes the ad of the given type, then clears bannersList for any type, so banner ids from
     * the last load stop working.
     */
    public static void admanClose(final int type) {
        Log.v(LOG_TAG, String.format("admanClose(%d)", type));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSAdvertising advertising = getAdvertising();
                if (advertising != null) {
                    switch (type) {
                    case ADMAN_SHOWCASE:
                        advertising.closeShowcase();
                        break;
                    case ADMAN_FULLSCREEN_BANNER:
                        advertising.closeFullscreen();
                        break;
                    case ADMAN_INTERSTITIAL:
                        advertising.closeInterstitial();
                        break;
                    }
                }
                // Runs even when no advertising instance could be found, so the banner list is
                // cleared regardless.
                if (bannersList != null) {
                    bannersList.clear();
                }
            }
        });
    }

    /**
     * Only logs a warning; it releases nothing.
     */
    public static void admanRelease(final int type) {
        Log.w(LOG_TAG, "admanRelease() is DEPRECATED");
    }

    /**
     * Sets the showcase title on the main thread; skipped when no advertising instance can be
     * found.
     */
    public static void admanSetTitle(final String title) {
        Log.v(LOG_TAG, "admanSetTitle()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSAdvertising advertising = getAdvertising();
                if (advertising != null) {
                    advertising.setShowcaseTitle(title);
                }
            }
        });
    }

    /**
     * bannerId is a position in bannersList from the last load, the same index used to name that
     * banner's icon file.
     */
    public static void admanOpenAppBanner(final int bannerId) {
        Log.v(LOG_TAG, "admanOpenAppBanner()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Before any load or after admanClose the list is null or empty, so the click is
                // dropped.
                if (bannersList == null) {
                    return;
                }
                // Out-of-range ids are ignored: with three banners, ids 0 to 2 work and 3 or -1
                // return.
                if (bannerId < 0 || bannerId >= bannersList.size()) {
                    return;
                }
                NativeAppwallBanner banner = bannersList.get(bannerId);
                MRGSAdvertising advertising = getAdvertising();
                if (advertising != null) {
                    advertising.handleBannerClick(banner);
                }
            }
        });
    }

    /**
     * The analytics methods below log their arguments and forward them unchanged to the service on
     * the calling thread.
     */
    public static void flurryEvent(String eventName) {
        Log.v(LOG_TAG, String.format("flurryEvent('%s')", eventName));
        MRGService.instance().flurryEvent(eventName);
    }

    public static void flurryEvent(String eventName, final Map<String, String> params) {
        Log.v(LOG_TAG, String.format("flurryEvent('%s', %s)", eventName, params));
        MRGService.instance().flurryEvent(eventName, params);
    }

    public static void flurryEventStart(String eventName, final Map<String, String> params) {
        Log.v(LOG_TAG, String.format("flurryEventStart('%s', %s)", eventName, params));
        MRGService.instance().flurryEventStart(eventName, params);
    }

    public static void flurryEventStop(String eventName, final Map<String, String> params) {
        Log.v(LOG_TAG, String.format("flurryEventStop('%s', %s)", eventName, params));
        MRGService.instance().flurryEventStop(eventName, params);
    }

    public static void sendGAEvent(String category, String action, String label, long value) {
        Log.v(LOG_TAG, String.format("sendGAEvent('%s', '%s', '%s', %d)", category, action, label, value));
        MRGService.instance().sendGAEvent(category, action, label, value);
    }

    public static void sendGAScreen(String screen) {
        Log.v(LOG_TAG, String.format("sendGAScreen('%s')", screen));
        MRGService.instance().sendGAScreen(screen);
    }

    public static void sendGASocEvent(String network, String action, String targetUrl) {
        Log.v(LOG_TAG, String.format("sendGASocEvent('%s', '%s', '%s')", network, action, targetUrl));
        MRGService.instance().sendGASocEvent(network, action, targetUrl);
    }

    public static void sendGATimings(String category, long value, String name, String label) {
        Log.v(LOG_TAG, String.format("sendGATimings('%s', %d, '%s', '%s'", category, value, name, label));
        MRGService.instance().sendGATimings(category, value, name, label);
    }

    public static void sendAFEvent(String categoryEventName, String eventValues) {
        Log.v(LOG_TAG, String.format("sendAFEvent('%s', '%s')", categoryEventName, eventValues));
        MRGService.instance().sendAFEvent(categoryEventName, eventValues);
    }

    /**
     * A null or empty debugInfo picks the one-argument overload, so empty strings never reach the
     * service as debug info.
     */
    public static void sendHandleException(String e, String debugInfo) {
        if (debugInfo != null && debugInfo.length() != 0) {
            Log.v(LOG_TAG, String.format("sendHandleException('%s', '%s')", e, debugInfo));
            MRGService.sendHandleException(e, debugInfo);
        } else {
            Log.v(LOG_TAG, String.format("sendHandleException('%s')", e));
            MRGService.sendHandleException(e);
        }
    }

    /**
     * Same split as sendHandleException: debugInfo is passed only when non-empty.
     */
    public static void markUserAsCheater(int ruleId, int defenseLevel, String debugInfo) {
        if (debugInfo != null && debugInfo.length() != 0) {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d, '%s')", ruleId, defenseLevel, debugInfo));
            MRGService.markUserAsCheater(ruleId, defenseLevel, debugInfo);
        } else {
            Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d)", ruleId, defenseLevel));
            MRGService.markUserAsCheater(ruleId, defenseLevel);
        }
    }

    /**
     * Stores the secret for later dialogs and attaches a new ticket listener on each call.
     */
    public static void initMyComSupport(String secret) {
        myComSupportSecret = secret;
        MRGSMyComSupport.setSecret(myComSupportSecret);
        MRGSMyComSupport.setTicketListener(new MyComSupportTicketListener());
    }

    /**
     * Opens the dialog with an empty category and text.
     */
    public static void openMyComSupport() {
        openMyComSupportWithCategoryAndText("", "");
    }

    /**
     * The dialog is built and shown on the main thread, with the activity the service reports as
     * current.
     */
    public static void openMyComSupportWithCategoryAndText(String category, String text) {
        Log.v(LOG_TAG, "openMyComSupport");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                final Activity activity = MRGService.instance().getCurrentActivity();
                MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, myComSupportSecret);
                dialog.setCategory(category);
                dialog.setText(text);
                dialog.setListener(new MyComSupportListener());
                dialog.setFullscreen(true);
                dialog.show();
            }
        });
    }

    /**
     * The delay is in seconds and is turned into whole milliseconds, e.g. 1.5 gives 1500 and
     * 0.0015 truncates to 1.
     */
    public static void checkMyComSupportTickets(double delay) {
        Log.v(LOG_TAG, String.format("checkMyComSupportTickets(%f)", delay));
        MRGSMyComSupport.checkTicketsWithDelay(MRGService.getAppContext(), (int) (delay * 1000));
    }

    /**
     * A null or empty current user id counts as not authorized.
     */
    public static boolean isAuthorized() {
        Log.v(LOG_TAG, "isAuthorized");
        String userID = MRGSUsers.instance().getCurrentUserId();
        return userID != null && userID.length() > 0;
    }

    public static String getCurrentUser() {
        Log.v(LOG_TAG, "getAuthorizedUserId");
        return MRGSUsers.instance().getCurrentUserId();
    }

    /**
     * Registers the id only if no stored user has the same userId entry; entries that are not
     * MRGSMap are skipped.
     */
    public static void registerNewUserIfNeed(String userID) {
        Log.v(LOG_TAG, String.format("registerNewUserIfNeed('%s')", userID));
        for (Object object : MRGSUsers.instance().getAllUsers()) {
            if (object instanceof MRGSMap) {
                MRGSMap user = (MRGSMap) object;
                // The first match returns early, so calling this twice with one id registers it
                // once.
                if (user.objectForKey("userId").equals(userID)) {
                    return;
                }
            }
        }
        MRGSUsers.instance().registerNewUser(userID);
    }

    /**
     * Removes the user by the fixed argument 1, not by the current user's id.
     */
    public static void removeCurrentUser() {
        Log.v(LOG_TAG, "removeCurrentUser");
        MRGSUsers.instance().removeUser(1);
    }

    /**
     * Authorization runs on the main thread.
     */
    public static void authUser(final String userID) {
        Log.v(LOG_TAG, String.format("authUser('%s')", userID));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MRGSUsers.instance().authorizationUserWithId(userID);
            }
        });
    }

    /**
     * On the main thread the task runs at once, before this returns; from any other thread it is
     * posted and runs later, so callers can't rely on it having finished.
     */
    private static void invokeUiThreadIfNeeded(Runnable run) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    /**
     * Returns null when no instance exists and the current activity is null or finishing; callers
     * then skip the ad action.
     */
    @Nullable
    private static MRGSAdvertising getAdvertising() {
        // Reuses the last created instance, so ad calls share one instance across activities until
        // it is released in onStop.
        MRGSAdvertising advertising = MRGSAdvertising.getLastInstance();
        if (advertising == null) {
            final Activity activity = MRGService.instance().getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            advertising = MRGSAdvertising.createInstance(activity);
        }
        return advertising;
    }

    /**
     * Cached value from init; null before init has run.
     */
    public static String getOpenUDID() {
        return udid;
    }

    public static String getLanguage() {
        return MRGSDevice.instance().getLanguage();
    }

    public static String getCountry() {
        return MRGSDevice.instance().getCountry();
    }

    public static int getReachability() {
        return MRGSDevice.instance().getReachability();
    }

    public static String getAdvertisingIdentifier() {
        return MRGSDevice.instance().getAdvertisingId();
    }

    /**
     * Forwards the four ints unchanged.
     */
    public static void addMetric(int id, int intValue, int floatValue, int stringValue) {
        MRGSMetrics.addMetric(id, intValue, floatValue, stringValue);
    }

    /**
     * Adds a trailing slash to a non-empty writable dir, e.g. "/files" becomes "/files/"; an empty
     * dir gives "", so file names stay relative.
     */
    private static String getWritablePath() {
        String filesDir = Cocos2dxHelper.getCocos2dxWritablePath();
        if (filesDir.length() > 0) {
            return filesDir.concat("/");
        }
        return "";
    }

    /**
     * Called only for local notifications, from PushDelegate.receivedNotification.
     */
    private static native void onReceivedNotification(
            int notificationId, String title, String message, boolean isLocal);

    /**
     * params is the raw params string from the notification's stored Bundle, or empty when none is
     * stored.
     */
    private static native void onClickOnNotification(
            int notificationId, String title, String message, boolean isLocal, String params);

    /**
     * The hook every native callback in this class goes through, apart from the game centre and
     * main ad delegates, which call native code directly.
     */
    public interface ThreadHelper {
        void runOnNecessaryThread(Runnable run);
    }

    /**
     * banners is the list object later read by admanOpenAppBanner; its indexes match the icon file
     * names.
     */
    private static native void onAdmanLoadComplete(int type, boolean shouldOpenAutomatically, List<NativeAppwallBanner> banners);

    private static native void onAdmanViewComplete(int type);

    private static native void onAdmanNoAd(int type);

    /**
     * Translates SDK ad results into native calls, turning each enum type into the int codes
     * above.
     */
    private static class AdmanDelegate implements MRGSAdvertising.LoadDelegate {
        private static AdmanDelegate mInstance;

        /**
         * Lazy singleton; synchronized so concurrent first calls build one instance.
         */
        static synchronized AdmanDelegate instance() {
            if (mInstance == null) {
                mInstance = new AdmanDelegate();
            }
            return mInstance;
        }

        /**
         * Runs when a load finishes; the banner list and icon files are set up before native code
         * is told.
         */
        @Override
        public void onLoadComplete(
                final MRGSAdvertising.AdvertisingType type, final boolean shouldOpenAutomatically, final List<NativeAppwallBanner> banners) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onLoadComplete(%s, %s)", type, shouldOpenAutomatically));
            final int adType;
            // default shares the SHOWCASE branch, so any enum value not listed is reported to
            // native code as code 1.
            switch (type) {
            case SHOWCASE:
            default:
                adType = ADMAN_SHOWCASE;
                break;
            case FULLSCREEN:
                adType = ADMAN_FULLSCREEN_BANNER;
                break;
            case INTERSTITIAL:
                adType = ADMAN_INTERSTITIAL;
                break;
            }

            // The banner copy, icon files and native call happen together inside one task on the
            // threadHelper thread.
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // A null banner list becomes an empty list, so native code always gets a
                    // non-null list.
                    if (banners != null) {
                        bannersList = new ArrayList<NativeAppwallBanner>(banners);
                        saveAppwallBannersToFiles();
                    } else {
                        bannersList = new ArrayList<NativeAppwallBanner>();
                    }
                    onAdmanLoadComplete(adType, shouldOpenAutomatically, bannersList);
                }

                // Writes each banner icon as banner_<n>.png into the writable path
                private void saveAppwallBannersToFiles() {
                    // Works from the list assigned in run just before, so nothing is written when
                    // the load had no banners.
                    if (bannersList == null) {
                        return;
                    }
                    if (bannersList.isEmpty()) {
                        return;
                    }
                    String writablePath = getWritablePath();
                    // bannerIdx is the banner's position in bannersList, the id native code and
                    // admanOpenAppBanner use; a banner without an icon leaves its file out.
                    int bannerIdx = -1;
                    // Iterates a copy, so a clear of bannersList during the loop leaves the files
                    // being written unaffected.
                    for (NativeAppwallBanner nativeAppwallBanner : new ArrayList<NativeAppwallBanner>(bannersList)) {
                        bannerIdx += 1;
                        // Files go through PNG at quality 100; a failed write is logged and the
                        // loop moves on to the next banner.
                        Bitmap bmp = nativeAppwallBanner.getIcon().getBitmap();
                        if (bmp == null) {
                            continue;
                        }
                        try {
                            // Example: banner at index 2 with writable path "/files/" is written
                            // to "/files/banner_2.png".
                            String path = String.format("%sbanner_%d.png", writablePath, bannerIdx);
                            FileOutputStream out = new FileOutputStream(path);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Video completion is not forwarded to native code.
         */
        @Override
        public void onVideoComplete(final MRGSAdvertising.AdvertisingType type) {
        }

        /**
         * Same type mapping as onLoadComplete; only the int code reaches native code.
         */
        @Override
        public void onViewComplete(final MRGSAdvertising.AdvertisingType type) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onViewComplete(%s)", type));
            final int adType;
            switch (type) {
            case SHOWCASE:
            default:
                adType = ADMAN_SHOWCASE;
                break;
            case FULLSCREEN:
                adType = ADMAN_FULLSCREEN_BANNER;
                break;
            case INTERSTITIAL:
                adType = ADMAN_INTERSTITIAL;
                break;
            }
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanViewComplete(adType);
                }
            });
        }

        /**
         * Same type mapping; native code learns that no ad of that type is available.
         */
        @Override
        public void onNoAd(final MRGSAdvertising.AdvertisingType type) {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onNoAd(%s)", type));
            final int adType;
            switch (type) {
            case SHOWCASE:
            default:
                adType = ADMAN_SHOWCASE;
                break;
            case FULLSCREEN:
                adType = ADMAN_FULLSCREEN_BANNER;
                break;
            case INTERSTITIAL:
                adType = ADMAN_INTERSTITIAL;
                break;
            }
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onAdmanNoAd(adType);
                }
            });
        }
    }

    private static native void onMyComSupportTicketResponse(boolean needResponse);

    /**
     * Forwards whether a ticket needs a response to native code through threadHelper.
     */
    private static class MyComSupportTicketListener implements MRGSMyComSupport.TicketListener {
        @Override
        public void onTicketResponse(final boolean needResponse) {
            Log.v(LOG_TAG, String.format("MyComSupportTicketListener.onTicketResponse(%s)", needResponse));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onMyComSupportTicketResponse(needResponse);
                }
            });
        }
    }

    private static native void onMyComSupportError(String errMsg);

    private static native void onMyComSupportClose();

    /**
     * Relays dialog errors and close events to native code through threadHelper.
     */
    private static class MyComSupportListener implements MRGSMyComSupportDialog.MyComListener {
        @Override
        public boolean onMyComSupportError(final Exception e) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportError(e.getMessage());
                }
            });
            // Returns true for every error; only the exception message is sent to native code, and
            // it may be null.
            return true;
        }

        @Override
        public void onMyComSupportClose() {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MRGServiceCpp.onMyComSupportClose();
                }
            });
        }
    }

    /**
     * Returns a fixed string built into this class.
     */
    public static String getVersion() {
        return "3.8.136";
    }

    private static native void onLoadServerDataDidFinished(String serverData);

    private static native void onLoadPromoBannersDidFinished(String promoData);

    private static native void onLoadProductsDidFinished(List<MRGSPurchaseItemCpp> items);

    private static native void onPurchaseComplete(String sku, String transactionId, String signature);

    private static native void onPurchaseFail(String sku, String message);

    /**
     * Public and reassignable: swapping it changes the thread of every native callback routed
     * through it; the default runs each task inline on the caller's thread.
     */
    public static ThreadHelper threadHelper = new ThreadHelper() {
        @Override
        public void runOnNecessaryThread(Runnable run) {
            run.run();
        }
    };

    /**
     * Server data and promo banner maps are turned into JSON strings on the SDK's thread, then the
     * strings are sent to native code.
     */
    private static final MRGSServerData.MRGSServerDataDelegate mServerDataDelegate = new MRGSServerData.MRGSServerDataDelegate() {
        @Override
        public void loadServerDataDidFinished(MRGSMap serverData) {
            Log.v(LOG_TAG, "loadServerDataDidFinished");
            final String serverDataJson = MRGSJson.stringWithMap(serverData);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoadServerDataDidFinished(serverDataJson);
                }
            });
        }

        @Override
        public void loadPromoBannersDidFinished(MRGSMap promoData) {
            Log.v(LOG_TAG, "loadPromoBannersDidFinished");
            final String promoDataJson = MRGSJson.stringWithMap(promoData);
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    onLoadPromoBannersDidFinished(promoDataJson);
                }
            });
        }
    };

    /**
     * Shared push handler for local and server notifications; params stored with setData are
     * matched to clicks by notification id.
     */
    public static class PushDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate {
        private static PushDelegate mInstance;

        private PushDelegate() {
        }

        /**
         * Created on first setData; a click before any setData finds no params.
         */
        private static HashMap<Integer, Bundle> data;

        /**
         * A later call with the same id replaces the earlier Bundle.
         */
        public static void setData(int id, Bundle bundle) {
            if (data == null) {
                data = new HashMap<Integer, Bundle>();
            }
            data.put(id, bundle);
        }

        static synchronized PushDelegate instance() {
            if (mInstance == null) {
                mInstance = new PushDelegate();
            }
            return mInstance;
        }

        /**
         * Server notifications are only logged; only local ones reach native code on receipt.
         */
        @Override
        public void receivedNotification(final int notificationId, final String title, final String message, final boolean isLocal) {
            Log.v(LOG_TAG, String.format("PushDelegate.receivedNotification(%d, '%s', '%s', %s)",
                    notificationId, title, message, isLocal ? "local" : "server"));
            if (isLocal) {
                threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedNotification(notificationId, title, message, isLocal);
                    }
                });
            }
        }

        /**
         * Clicks of both local and server notifications are forwarded, along with any stored
         * params.
         */
        @Override
        public void clickOnNotification(final int nId, final String title, final String message, final boolean isLocal) {
            Log.v(LOG_TAG, String.format("PushDelegate.clickOnNotification(%d, '%s', '%s', %s)",
                    nId, title, message, isLocal ? "local" : "server"));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // The Bundle value under "params" is turned into a string; no stored Bundle or
                    // no value gives an empty params string.
                    Bundle currentBundle = data != null ? data.get(nId) : null;
                    final String params = currentBundle != null ? currentBundle.get("params") != null ?
                            currentBundle.get("params").toString() : "" : "";

                    // Starts as the clicked id and is replaced only for the known types below.
                    int currentNid = nId;

                    // Known "type" values in the push params replace the notification id
                    Pattern p = Pattern.compile(".*?type\":\"(.*?)\".*");
                    Matcher m = p.matcher(params);
                    // The regex needs the whole string to match and takes the value after the
                    // first type":". A payload with no such key leaves the id unchanged. An
                    // unknown type also keeps the id. The checks do not exclude each other, but
                    // one string can equal only one of the three.
                    if (m.matches() && m.groupCount() > 0) {
                        // Example: params {"id":5,"type":"SocialGift"} captures SocialGift, so
                        // native code gets 11 instead of the clicked id.
                        String type = m.group(1);
                        if (type.equals("chatMessage")) {
                            currentNid = 14;
                        }
                        if (type.equals("contestCallMembers")) {
                            currentNid = 13;
                        }
                        if (type.equals("SocialGift")) {
                            currentNid = 11;
                        }
                    }
                    onClickOnNotification(currentNid, title, message, isLocal, params);
                }
            });
        }
    }

    /**
     * Product data for native code with price as a number and currency code, read from the
     * product's dictionary.
     */
    public static class MRGSPurchaseItemCpp extends MRGSPurchaseItem {
        private String currencyCode;
        private double priceValue;

        /**
         * Copies the base fields by reference, then derives the two extra fields; the item's
         * dictionary must be non-null.
         */
        public MRGSPurchaseItemCpp(MRGSPurchaseItem item) {
            this.sku = item.sku;
            this.price = item.price;
            this.title = item.title;
            this.type = item.type;
            this.description = item.description;
            this.dictionary = item.dictionary;
            this.transactionId = item.transactionId;
            this.resultCode = item.resultCode;

            // Micros are divided by one million, e.g. "990000" gives 0.99; a missing key gives 0.
            Object priceValueMicro = item.dictionary.get("price_amount_micros");
            this.priceValue = priceValueMicro != null ? Double.parseDouble(priceValueMicro.toString()) / 1000000 : 0;

            // A missing currency key gives an empty code.
            Object currencyCodeValue = item.dictionary.get("price_currency_code");
            this.currencyCode = currencyCodeValue != null ? currencyCodeValue.toString() : "";
        }
    }


    /**
     * Billing results reach native code through threadHelper, with items converted to the
     * price-aware subclass.
     */
    private static final MRGSBillingDelegate mBillingDelegate = new MRGSBillingDelegate() {
        @Override
        public void loadProductsDidFinished(MRGSBilling billing, @Nullable ArrayList<MRGSPurchaseItem> items) {
            // A null list becomes empty, so native code always gets a list, possibly of size zero.
            if (items ==null){
                items = new ArrayList<MRGSPurchaseItem>();
            }
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.loadProductsDidFinished(%s, items.count = %d)", MRGSBilling.getBillingName(), items.size()));
            final ArrayList<MRGSPurchaseItem> finalItems = items;
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // The conversion runs inside the task, so it happens on the threadHelper
                    // thread.
                    ArrayList<MRGSPurchaseItemCpp> listExt = new ArrayList<MRGSPurchaseItemCpp>(finalItems.size());
                    for (MRGSPurchaseItem item : finalItems) {
                        listExt.add(new MRGSPurchaseItemCpp(item));
                    }
                    onLoadProductsDidFinished(listExt);
                }
            });
        }

        @Override
        public void purchaseComplete(MRGSBilling billing, final MRGSPurchaseItem item, final String signature) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseComplete(%s, %s, %s)", MRGSBilling.getBillingName(), item, signature));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the item's sku and transaction id with the signature from billing.
                    onPurchaseComplete(item.sku, item.transactionId, signature);
                }
            });
        }

        @Override
        public void purchaseFail(MRGSBilling billing, final MRGSPurchaseItem item, final String message) {
            Log.v(LOG_TAG, String.format("MRGSBillingDelegate.purchaseFail(%s, %s, %s)", MRGSBilling.getBillingName(), item, message));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // A failure without an item sends a null sku along with the message.
                    onPurchaseFail(item != null ? item.sku : null, message);
                }
            });
        }

    };

    /**
     * Show delegate for the main ad; calls native code directly, not through threadHelper.
     */
    private static final MRGSAdvert.ShowDelegate mShowDelegate = new MRGSAdvert.ShowDelegate() {
        @Override
        public void onAdvertisingFinished(boolean adShowed) {
            Log.w("MRGSAdvert.ShowDelegate", "onAdvertisingFinished");
            onMrgsAdvertisingFinished(adShowed);
        }
    };

    /**
     * Load delegate for the main ad; only a successful load reaches native code.
     */
    private static final MRGSAdvert.LoadDelegate mLoadDelegate = new MRGSAdvert.LoadDelegate() {
        @Override
        public void onAdvertisingLoaded() {
            Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoaded");
            onMrgsAdvertisingLoaded();
        }

        @Override
        public void onAdvertisingLoadingError() {
            // Loading errors are only logged; native code gets no callback for them.
            Log.w("MRGSAdvert.LoadDelegate", "onAdvertisingLoadingError");
        }
    };

}
