// Stand-in for MRGS's server data (the maker's services SDK). What the server answers comes only from a
// test's own call MRGSServerData.setAnswer(data, promoBanners); by default it does not answer (no network).
package ru.pelraro.mrgservice;

public class MRGSServerData {
    private static MRGSMap sData;
    private static MRGSMap sPromoBanners;

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoData);
    }

    /** The test's entry: what the server answers when the service starts (null: no answer). */
    public static void setAnswer(MRGSMap data, MRGSMap promoBanners) {
        sData = data;
        sPromoBanners = promoBanners;
    }

    static void load(MRGSServerDataDelegate delegate) {
        if (sData != null) {
            delegate.loadServerDataDidFinished(sData);
        }
        if (sPromoBanners != null) {
            delegate.loadPromoBannersDidFinished(sPromoBanners);
        }
    }
}
