// Stand-in for Cocos2d-x's Java helper (the game engine): init takes the writable path from the activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sFileDirectory = "";

    /**
     * Unlike Cocos2d-x, whose init also sets up sound and assets, this init only records the files
     * path.
     */
    public static void init(Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}
