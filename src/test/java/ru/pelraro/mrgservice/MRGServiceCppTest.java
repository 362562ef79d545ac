/*
 * Tests the MRGServiceCpp bridge under Robolectric: billing, notification channels and local
 * pushes, push click ids, ads, game centre, analytics, support dialogs, users, device info and
 * server data. Callbacks meant for native code are recorded by ShadowMRGServiceCpp in calls and
 * looked up with last, while plain forwarding shows up in MRGService.events. setUp resets the
 * store, server answers, ad fill, game-centre flag and support answer before building the
 * activity, since these are static and would otherwise carry over between tests.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.mrgservice.ShadowMRGServiceCpp.calls;
import static ru.pelraro.mrgservice.ShadowMRGServiceCpp.last;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.*;
import android.util.Pair;

import com.my.juggernautwars.JuggernautWars;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;
import ru.pelraro.mrgservice.gc.MRGSGameCenter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMRGServiceCpp.class)
public class MRGServiceCppTest {
    /**
     * Kept so that a test can drive the lifecycle, as the pause and stop test does.
     */
    private ActivityController<JuggernautWars> controller;
    private JuggernautWars activity;

    @Before
    public void setUp() {
        calls.clear();
        MRGService.events.clear();
        MRGSBilling.setStore(new HashMap<String, String>());
        MRGSServerData.setAnswer(null, null);
        MRGSAdvertising.fill = null;
        MRGSAdvert.fill = false;
        MRGSGameCenter.newContent = false;
        MRGSMyComSupport.ticketAnswer = null;
        start(new Intent());
    }

    /**
     * Rebuilds the activity with the given intent, so a test can pass launch extras such as a
     * notification id.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(JuggernautWars.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The price is stored as a string of micros and the currency as a code. Either may be null,
     * which the load turns into 0.0 with an empty currency.
     */
    private static MRGSPurchaseItem item(String sku, String micros, String currency) {
        MRGSPurchaseItem item = new MRGSPurchaseItem();
        item.sku = sku;
        item.dictionary = new MRGSMap();
        item.dictionary.put("price_amount_micros", micros);
        item.dictionary.put("price_currency_code", currency);
        return item;
    }

    /**
     * Each sku is requested as "inapp". The item list sits at index 1 of the newest
     * onLoadProductsDidFinished, and each item adds "priceValue currencyCode;".
     */
    private static String loadProducts(String... skus) {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (String sku : skus) pairs.add(Pair.create(sku, "inapp"));
        MRGServiceCpp.getProductsInfo(pairs);
        String prices = "";
        for (Object item : (List<?>) last("onLoadProductsDidFinished")[1]) {
            prices += ReflectionHelpers.getField(item, "priceValue") + " " + ReflectionHelpers.getField(item, "currencyCode") + ";";
        }
        return prices;
    }

    /**
     * deepToString prints nested arrays by content, as in [[restoreTransaction], [closePayment,
     * gems, t1]].
     */
    private static String deep(List<Object[]> list) {
        return Arrays.deepToString(list.toArray());
    }

    /**
     * A 2x2 bitmap when icon is true, otherwise a banner with no icon.
     */
    private static NativeAppwallBanner banner(boolean icon) {
        return new NativeAppwallBanner(icon ? Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888) : null);
    }

    /**
     * Simulates tapping the notification with that id through the service's push delegate.
     */
    private static void click(int id) {
        MRGService.instance().pushDelegate.clickOnNotification(id, "t", "m", false);
    }

    @Test
    public void initSavesHostAndStopReleases() {
        MRGServiceCpp.setUseSSL(false);
        // setUseSSL(false) is kept under "useSSL" in the "mrgs" preferences.
        assertFalse(activity.getSharedPreferences("mrgs", 0).getBoolean("useSSL", true));
        MRGServiceCpp.admanSetTitle("Games");
        assertEquals("Games", MRGSAdvertising.getLastInstance().showcaseTitle);
        // Pausing and stopping the activity releases both the service's current activity and the
        // advertising instance.
        controller.pause().stop();
        assertNull(MRGService.instance().getCurrentActivity());
        assertNull(MRGSAdvertising.getLastInstance());
    }

    @Test
    public void billingBuysOnlyWhatIsPaid() {
        MRGSPurchaseItem gems = item("gems", "4990000", "EUR");
        gems.transactionId = "t1";
        // The map gives each paid sku its signature. Only gems appears there, so buying gold fails
        // with "not paid", while gems completes with transaction t1 and signature sig.
        MRGSBilling.setStore(Collections.singletonMap("gems", "sig"), item("gold", "1990000", "USD"), gems);
        // 1990000 micros gives 1.99 and 4990000 gives 4.99, and "none" is not in the store, so it
        // adds nothing.
        assertEquals("1.99 USD;4.99 EUR;", loadProducts("gold", "gems", "none"));
        MRGServiceCpp.buyItem("gold", "p");
        MRGServiceCpp.buyItem("gems", "p");
        assertEquals("[onPurchaseFail, gold, not paid]", Arrays.toString(last("onPurchaseFail")));
        assertEquals("[onPurchaseComplete, gems, t1, sig]", Arrays.toString(last("onPurchaseComplete")));
        MRGServiceCpp.restoreTransaction();
        MRGServiceCpp.closePayment("gems", "t1");
        MRGServiceCpp.addSamsungProductPrice("gold", "RUB", 99.5);
        // Only restoreTransaction and closePayment reach the events; the Samsung price is stored
        // in MRGSSamsungPrice instead.
        assertEquals("[[restoreTransaction], [closePayment, gems, t1]]", deep(MRGService.events));
        assertEquals("[RUB, 99.5]", Arrays.toString(MRGSSamsungPrice.instance().prices.get("gold")));
    }

    @Test
    public void priceFromMicrosAndUnloadedSkuDropped() {
        MRGSBilling.setStore(Collections.singletonMap("c", "sig"), item("b", null, null), item("c", null, null));
        // Only "b" is loaded, and its null micros and currency come out as "0.0 " with an empty
        // currency.
        assertEquals("0.0 ;", loadProducts("b"));
        MRGServiceCpp.buyItem("c", "p");
        // "c" was never loaded, so buying it adds no call beyond the load's own callback.
        assertEquals(1, calls.size());
    }

    @Test
    public void channelsAndLocalPushes() {
        MRGServiceCpp.addNotificationChannel("c", "Chat", "");
        // Adding the same channel id again replaces the name, so "Chat" becomes "Messages".
        MRGServiceCpp.addNotificationChannel("c", "Messages", "");
        assertEquals("Messages", activity.getSystemService(NotificationManager.class).getNotificationChannel("c").getName());
        MRGSPushNotification push = new MRGSPushNotification(7, "", "hi");
        MRGServiceCpp.addLocalPush(push);
        // A push with an empty title is given the custom layout: its title is null, its large icon
        // is the default one, and the message goes to R.id.text.
        assertEquals("null ic_ldefaultnotification hi", push.getTitle() + " " + push.getLargeIcon() + " " + push.customTexts.get(R.id.text));
        assertEquals(R.layout.custom_notification_layout, push.customViewResId);
        assertEquals((Integer) R.drawable.ic_ldefaultnotification, push.customImages.get(R.id.big_icon));
        MRGSPushNotification plain = new MRGSPushNotification(8, "T", "m");
        MRGServiceCpp.addLocalPush(plain);
        MRGServiceCpp.removeLocalPush(7);
        assertNull(MRGServiceCpp.getLocalPush(7));
        assertSame(plain, MRGServiceCpp.getLocalPush(8));
        assertEquals(Arrays.asList(plain), MRGServiceCpp.getAllLocalPushes());
        // Removes the last stored push so none is left over.
        MRGServiceCpp.removeLocalPush(8);
    }

    @Test
    public void localReceiptsAndClicks() {
        // The launch intent's notification id and params are reported as a click once push is set
        // up; a chatMessage type turns id 5 into 14.
        start(new Intent().putExtra("MRGSNotificationId", 5).putExtra("params", "{\"type\":\"chatMessage\"}"));
        MRGServiceCpp.initLocalPush();
        MRGServiceCpp.initPush();
        MRGSLocalPushService.delegate.receivedNotification(3, "t", "m", true);
        // This remote receipt leaves no call, so only local receipt 3 and the launch click appear
        // below.
        MRGService.instance().pushDelegate.receivedNotification(4, "t", "m", false);
        click(5);
        assertEquals("[[onReceivedNotification, 3, t, m, true], [onClickOnNotification, 14, t, m, false, {\"type\":\"chatMessage\"}]]", deep(calls));
        MRGServiceCpp.uninitLocalPush();
        assertNull(MRGSLocalPushService.delegate);
    }

    @Test
    public void clickIdFromPushType() {
        MRGServiceCpp.initPush();
        for (String type : new String[] {"contestCallMembers", "SocialGift", "other"}) {
            Bundle bundle = new Bundle();
            bundle.putString("params", "{\"id\":1,\"type\":\"" + type + "\",\"subtype\":\"clan\"}");
            // Each pass replaces the data for id 21 before clicking it: contestCallMembers gives
            // 13, SocialGift gives 11, and any other type keeps 21.
            MRGServiceCpp.PushDelegate.setData(21, bundle);
            click(21);
        }
        // Id 22 has no data and is reported unchanged.
        click(22);
        String ids = "";
        for (Object[] call : calls) ids += call[1] + " ";
        assertEquals("13 11 21 22 ", ids);
    }

    @Test
    public void adman() {
        // With no fill, loading reports onAdmanNoAd for that type.
        MRGServiceCpp.admanLoadData(1);
        assertEquals(1, last("onAdmanNoAd")[1]);
        MRGSAdvertising.fill = Arrays.asList(banner(true), banner(true));
        for (int type = 1; type <= 3; type++) {
            MRGServiceCpp.admanLoadData(type);
            assertEquals(type, last("onAdmanLoadComplete")[1]);
            MRGServiceCpp.admanOpen(type);
            assertEquals(type, last("onAdmanViewComplete")[1]);
        }
        // Opening app banner 1 records banner index 1. After admanClose, opening banner 0 records
        // nothing, so exactly one event remains.
        MRGServiceCpp.admanOpenAppBanner(1);
        MRGServiceCpp.admanClose(1);
        MRGServiceCpp.admanOpenAppBanner(0);
        assertEquals(1, MRGService.events.size());
        assertSame(MRGSAdvertising.fill.get(1), MRGService.events.get(0)[1]);
    }

    @Test
    public void bannerFilesNumberedByPosition() {
        MRGSAdvertising.fill = Arrays.asList(banner(true), banner(false), banner(true));
        MRGServiceCpp.admanLoadData(1);
        // All three banners are listed, including the one with no icon.
        assertEquals(3, ((List<?>) last("onAdmanLoadComplete")[3]).size());
        String[] files = activity.getFilesDir().list();
        Arrays.sort(files);
        // Only banners with an icon are written, and each is named by its position in the list, so
        // index 1 leaves no file.
        assertEquals("[banner_0.png, banner_2.png]", Arrays.toString(files));
    }

    @Test
    public void videoAndInterstitialAds() {
        MRGService service = MRGService.instance();
        // Clearing sInstance makes it look as if the service has not started; the saved instance
        // is put back right after.
        ReflectionHelpers.setStaticField(MRGService.class, "sInstance", null);
        MRGServiceCpp.initAd(); // before the service starts: no ads, and no crash
        ReflectionHelpers.setStaticField(MRGService.class, "sInstance", service);
        MRGSAdvert.fill = true;
        MRGServiceCpp.initAd();
        assertTrue(MRGServiceCpp.canShowOnlyVideoAd());
        MRGServiceCpp.showMrgsAdVideoOnly();
        // Showing the video once uses up the loaded ad. Later the first showMrgsAd still finishes
        // true, and the next two shows finish false.
        assertFalse(MRGServiceCpp.canShowOnlyVideoAd());
        MRGServiceCpp.showMrgsAd();
        MRGServiceCpp.showMrgsAdVideoOnly();
        MRGServiceCpp.showMrgsAd();
        assertEquals("[[onMrgsAdvertisingLoaded], [onMrgsAdvertisingFinished, true], [onMrgsAdvertisingFinished, true], "
                + "[onMrgsAdvertisingFinished, false], [onMrgsAdvertisingFinished, false]]", deep(calls));
    }

    @Test
    public void gameCentre() {
        MRGSGameCenter.newContent = true;
        // With new content flagged, setting up and opening the game centre reports
        // onMrgsNewGCContent and passes the activity as the event payload.
        MRGServiceCpp.initGameCentre();
        MRGServiceCpp.openGameCentre();
        assertNotNull(last("onMrgsNewGCContent"));
        assertSame(activity, MRGService.events.get(0)[1]);
    }

    @Test
    public void analytics() {
        Map<String, String> p = Collections.singletonMap("k", "v");
        MRGServiceCpp.flurryEvent("e");
        MRGServiceCpp.flurryEvent("e", p);
        MRGServiceCpp.flurryEventStart("s", p);
        MRGServiceCpp.flurryEventStop("s", p);
        MRGServiceCpp.sendGAEvent("c", "a", "l", 3);
        MRGServiceCpp.sendGAScreen("menu");
        MRGServiceCpp.sendGASocEvent("fb", "like", "u");
        MRGServiceCpp.sendGATimings("c", 9, "n", "l");
        MRGServiceCpp.sendAFEvent("buy", "{}");
        // An empty extra string is left out, so the first call records [sendHandleException, ex];
        // a null description in markUserAsCheater is left out the same way.
        MRGServiceCpp.sendHandleException("ex", "");
        MRGServiceCpp.sendHandleException("ex", "info");
        MRGServiceCpp.markUserAsCheater(1, 2, null);
        MRGServiceCpp.markUserAsCheater(1, 2, "d");
        MRGServiceCpp.addMetric(4, 5, 6, 7);
        assertEquals("[[flurryEvent, e], [flurryEvent, e, {k=v}], [flurryEventStart, s, {k=v}], [flurryEventStop, s, {k=v}], "
                + "[sendGAEvent, c, a, l, 3], [sendGAScreen, menu], [sendGASocEvent, fb, like, u], [sendGATimings, c, 9, n, l], "
                + "[sendAFEvent, buy, {}], [sendHandleException, ex], [sendHandleException, ex, info], [markUserAsCheater, 1, 2], "
                + "[markUserAsCheater, 1, 2, d], [addMetric, 4, 5, 6, 7]]", deep(MRGService.events));
    }

    @Test
    public void support() {
        MRGServiceCpp.initMyComSupport("s");
        MRGServiceCpp.openMyComSupportWithCategoryAndText("bug", "crash");
        MRGSMyComSupportDialog dialog = (MRGSMyComSupportDialog) ShadowDialog.getLatestDialog();
        assertEquals("s bug crash true", dialog.secret + " " + dialog.category + " " + dialog.text + " " + dialog.isShowing());
        // The listener's error is reported with its message, and the dismiss that follows reports
        // onMyComSupportClose.
        dialog.listener.onMyComSupportError(new Exception("offline"));
        dialog.dismiss();
        MRGSMyComSupport.ticketAnswer = true;
        // 1.5 seconds becomes a 1500 ms delay. At 1499 ms no ticket response has arrived, and one
        // more millisecond delivers it.
        MRGServiceCpp.checkMyComSupportTickets(1.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals("[[onMyComSupportError, offline], [onMyComSupportClose]]", deep(calls));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(true, last("onMyComSupportTicketResponse")[1]);
        MRGServiceCpp.openMyComSupport();
        // Opening without a category leaves it as the empty string.
        assertEquals("", ((MRGSMyComSupportDialog) ShadowDialog.getLatestDialog()).category);
    }

    @Test
    public void users() {
        MRGServiceCpp.registerNewUserIfNeed("u1");
        // Registering the same id a second time still leaves one user.
        MRGServiceCpp.registerNewUserIfNeed("u1");
        assertEquals(1, MRGSUsers.instance().getAllUsers().size());
        MRGServiceCpp.authUser("u1");
        assertEquals("true u1", MRGServiceCpp.isAuthorized() + " " + MRGServiceCpp.getCurrentUser());
        // Removing the current user ends the authorization and deletes the user, which leaves the
        // list empty.
        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
        assertTrue(MRGSUsers.instance().getAllUsers().isEmpty());
    }

    @Test
    public void deviceInfoAndVersion() {
        // The open UDID matches the one stored under "openUDID" in the "mrgs" preferences.
        assertEquals(activity.getSharedPreferences("mrgs", 0).getString("openUDID", ""), MRGServiceCpp.getOpenUDID());
        MRGSDevice.advertisingId = "ad";
        assertEquals("en US 2 ad 3.8.136", MRGServiceCpp.getLanguage() + " " + MRGServiceCpp.getCountry() + " "
                + MRGServiceCpp.getReachability() + " " + MRGServiceCpp.getAdvertisingIdentifier() + " " + MRGServiceCpp.getVersion());
    }

    @Test
    public void serverDataAsJson() {
        // With no server answer set in setUp, the first start records no calls.
        assertTrue(calls.isEmpty());
        MRGSMap data = new MRGSMap();
        data.put("list", new MRGSList());
        ((MRGSList) data.get("list")).add("a");
        MRGSMap promo = new MRGSMap();
        promo.put("banner", "b.png");
        MRGSServerData.setAnswer(data, promo);
        // The data is delivered when the activity starts, so a restart is needed. Maps and lists
        // arrive as JSON text.
        start(new Intent());
        assertEquals("[[onLoadServerDataDidFinished, {\"list\":[\"a\"]}], [onLoadPromoBannersDidFinished, {\"banner\":\"b.png\"}]]", deep(calls));
    }
}
