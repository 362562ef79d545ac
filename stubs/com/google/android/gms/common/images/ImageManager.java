// Stand-in for Google Play services' ImageManager (common.images): loads an image from its uri over HTTP
// on a background thread and hands the listener a BitmapDrawable on the main looper.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class ImageManager {
    private final Context mContext;

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private ImageManager(Context context) {
        mContext = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    /** A failed load hands on no drawable, and isRequestedDrawable false. */
    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        // Each call fetches the image again on its own thread, with no cache as the real manager
        // keeps.
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream input = new URL(uri.toString()).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Drawable drawable = bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onImageLoaded(uri, drawable, drawable != null);
                    }
                });
            }
        }).start();
    }
}
