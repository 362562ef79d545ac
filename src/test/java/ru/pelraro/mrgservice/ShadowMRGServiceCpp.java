/*
 * Robolectric shadow that replaces each static callback of MRGServiceCpp with a body that appends
 * one Object[] to the shared static list calls. Tests read that list directly or fetch entries by
 * name through last. Each record happens on the caller's thread when the callback runs.
 */
package ru.pelraro.mrgservice;

import com.my.mcsocial.ShadowMCSocialCpp;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records each call reaching MRGServiceCpp's native side: name, then arguments. */
@Implements(MRGServiceCpp.class)
public class ShadowMRGServiceCpp {
    /**
     * A CopyOnWriteArrayList lets callbacks append from any thread while a test iterates. Being
     * static, entries persist across tests until something clears the list.
     */
    public static final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

    /**
     * The varargs array itself is the stored entry, with element 0 the callback name and
     * primitives autoboxed; onAdmanNoAd(3) stores {"onAdmanNoAd", 3}.
     */
    private static void record(Object... call) {
        calls.add(call);
    }

    /**
     * Delegates the search to ShadowMCSocialCpp.last with this class's list.
     */
    public static Object[] last(String name) {
        return ShadowMCSocialCpp.last(calls, name);
    }

    @Implementation protected static void onMrgsNewGCContent() { record("onMrgsNewGCContent"); }
    @Implementation protected static void onMrgsAdvertisingLoaded() { record("onMrgsAdvertisingLoaded"); }
    @Implementation protected static void onMrgsAdvertisingFinished(boolean adShowed) { record("onMrgsAdvertisingFinished", adShowed); }
    @Implementation protected static void onReceivedNotification(int id, String t, String m, boolean local) { record("onReceivedNotification", id, t, m, local); }
    @Implementation protected static void onClickOnNotification(int id, String t, String m, boolean local, String params) { record("onClickOnNotification", id, t, m, local, params); }
    /**
     * The banner list is stored as the passed reference inside the entry.
     */
    @Implementation protected static void onAdmanLoadComplete(int type, boolean open, List<NativeAppwallBanner> banners) { record("onAdmanLoadComplete", type, open, banners); }
    @Implementation protected static void onAdmanViewComplete(int type) { record("onAdmanViewComplete", type); }
    @Implementation protected static void onAdmanNoAd(int type) { record("onAdmanNoAd", type); }
    @Implementation protected static void onMyComSupportTicketResponse(boolean b) { record("onMyComSupportTicketResponse", b); }
    @Implementation protected static void onMyComSupportError(String errMsg) { record("onMyComSupportError", errMsg); }
    @Implementation protected static void onMyComSupportClose() { record("onMyComSupportClose"); }
    @Implementation protected static void onLoadServerDataDidFinished(String s) { record("onLoadServerDataDidFinished", s); }
    @Implementation protected static void onLoadPromoBannersDidFinished(String s) { record("onLoadPromoBannersDidFinished", s); }
    @Implementation protected static void onLoadProductsDidFinished(List<MRGServiceCpp.MRGSPurchaseItemCpp> items) { record("onLoadProductsDidFinished", items); }
    @Implementation protected static void onPurchaseComplete(String sku, String id, String sig) { record("onPurchaseComplete", sku, id, sig); }
    @Implementation protected static void onPurchaseFail(String sku, String message) { record("onPurchaseFail", sku, message); }
}
