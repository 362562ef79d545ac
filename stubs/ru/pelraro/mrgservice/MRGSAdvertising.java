// Stand-in for MRGS's ad network (the maker's services SDK: showcase, fullscreen and interstitial banners).
// Fill comes only from a test's own entry MRGSAdvertising.fill (the banners the network answers); null, the
// default, is no fill. An opened loaded ad counts as viewed; banner clicks are kept in MRGService.events.
package ru.pelraro.mrgservice;

import android.app.Activity;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRGSAdvertising {
    public static List<NativeAppwallBanner> fill;

    private static MRGSAdvertising sLastInstance;

    String showcaseTitle;
    private final Map<AdvertisingType, LoadDelegate> loaded = new HashMap<AdvertisingType, LoadDelegate>();

    public enum AdvertisingType { SHOWCASE, FULLSCREEN, INTERSTITIAL }

    public interface LoadDelegate {
        void onLoadComplete(AdvertisingType type, boolean shouldOpenAutomatically, List<NativeAppwallBanner> banners);

        void onVideoComplete(AdvertisingType type);

        void onViewComplete(AdvertisingType type);

        void onNoAd(AdvertisingType type);
    }

    private MRGSAdvertising() {
    }

    public static MRGSAdvertising createInstance(Activity activity) {
        sLastInstance = new MRGSAdvertising();
        return sLastInstance;
    }

    public static MRGSAdvertising getLastInstance() {
        return sLastInstance;
    }

    public static void release(Activity activity) {
        sLastInstance = null;
    }

    private void load(AdvertisingType type, LoadDelegate delegate) {
        if (fill == null) {
            delegate.onNoAd(type);
            return;
        }
        loaded.put(type, delegate);
        delegate.onLoadComplete(type, false, new ArrayList<NativeAppwallBanner>(fill));
    }

    private void open(AdvertisingType type) {
        LoadDelegate delegate = loaded.remove(type);
        if (delegate != null) {
            delegate.onViewComplete(type);
        }
    }

    public void loadShowcase(LoadDelegate delegate) {
        load(AdvertisingType.SHOWCASE, delegate);
    }

    public void loadFullscreen(LoadDelegate delegate) {
        load(AdvertisingType.FULLSCREEN, delegate);
    }

    public void loadInterstitial(LoadDelegate delegate) {
        load(AdvertisingType.INTERSTITIAL, delegate);
    }

    public void openShowcase() {
        open(AdvertisingType.SHOWCASE);
    }

    public void openFullscreen() {
        open(AdvertisingType.FULLSCREEN);
    }

    public void openInterstitial() {
        open(AdvertisingType.INTERSTITIAL);
    }

    public void closeShowcase() {
        loaded.remove(AdvertisingType.SHOWCASE);
    }

    public void closeFullscreen() {
        loaded.remove(AdvertisingType.FULLSCREEN);
    }

    public void closeInterstitial() {
        loaded.remove(AdvertisingType.INTERSTITIAL);
    }

    public void setShowcaseTitle(String title) {
        showcaseTitle = title;
    }

    public void handleBannerClick(NativeAppwallBanner banner) {
        MRGService.events.add(new Object[] {"handleBannerClick", banner});
    }
}
