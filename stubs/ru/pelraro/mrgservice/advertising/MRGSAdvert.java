// Stand-in for MRGS's video and interstitial ads (the maker's services SDK). Fill comes only from a test's
// own entry MRGSAdvert.fill (true: the network has an ad); false, the default, is no fill.
package ru.pelraro.mrgservice.advertising;

public class MRGSAdvert {
    public static boolean fill;

    final boolean videoOnly;
    private boolean loaded;
    private LoadDelegate loadDelegate;
    private ShowDelegate showDelegate;

    public interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    public interface ShowDelegate {
        void onAdvertisingFinished(boolean adShowed);
    }

    public MRGSAdvert(boolean videoOnly) {
        this.videoOnly = videoOnly;
    }

    public void setLoadDelegate(LoadDelegate delegate) {
        loadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate) {
        showDelegate = delegate;
    }

    public void loadContent() {
        loaded = fill;
        if (loadDelegate != null) {
            if (loaded) {
                loadDelegate.onAdvertisingLoaded();
            } else {
                loadDelegate.onAdvertisingLoadingError();
            }
        }
    }

    public boolean canShowContent() {
        return loaded;
    }

    /** Shows the loaded ad once; the show delegate is told whether one was shown. */
    public void showContent() {
        boolean showed = loaded;
        loaded = false;
        if (showDelegate != null) {
            showDelegate.onAdvertisingFinished(showed);
        }
    }
}
