// Stand-in for myTarget's appwall banner (an ad service): a banner the ad network answers with, and its icon.
package com.my.target.nativeads.banners;

import android.graphics.Bitmap;

public class NativeAppwallBanner {
    private final Icon icon;

    public static class Icon {
        private final Bitmap bitmap;

        Icon(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public NativeAppwallBanner(Bitmap icon) {
        this.icon = new Icon(icon);
    }

    public Icon getIcon() {
        return icon;
    }
}
