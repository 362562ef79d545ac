// Stand-in for MRGS's game centre (the maker's services SDK). Its content comes only from a test's own
// entry MRGSGameCenter.newContent (true: the server has new content, told to the delegate when it is set);
// false by default. Opening it is kept in MRGService.events.
package ru.pelraro.mrgservice.gc;

import android.app.Activity;

import ru.pelraro.mrgservice.MRGService;

public class MRGSGameCenter {
    public static boolean newContent;

    public interface MRGSGameCenterNewContentDelegate {
        void onNewGCContent();
    }

    public void setNewContentDelegate(MRGSGameCenterNewContentDelegate delegate) {
        if (newContent && delegate != null) {
            delegate.onNewGCContent();
        }
    }

    /**
     * This stub only records the call; no game centre screen is shown.
     */
    public void open(Activity activity) {
        MRGService.events.add(new Object[] {"openGameCenter", activity});
    }
}
