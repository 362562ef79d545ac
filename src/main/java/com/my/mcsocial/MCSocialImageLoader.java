/*
 * Downloads an image for native code and hands it back as a Base64 string through the native
 * onImageDownloaded, keyed by network id and URL. downloadImage dispatches through
 * MCSocialCpp.invokeUiThreadIfNeeded. It then uses the Play services ImageManager for GOOGLE_GAMES
 * and a plain URL stream in an AsyncTask for every other id. Both paths deliver through
 * MCSocialCpp.threadHelper and pass an empty string instead of data on failure.
 */
package com.my.mcsocial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MCSocialImageLoader {
	/**
	 * One instance serves every ImageManager load, so it always reports GOOGLE_GAMES as the
	 * network id. Only a requested BitmapDrawable is re-encoded as PNG. A placeholder or any other
	 * drawable type is reported as a failure.
	 */
	private static class LoadListener implements ImageManager.OnImageLoadedListener {
		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
			final String url = uri.toString();
			if(isRequestedDrawable && drawable != null && drawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); // PNG keeps transparency



				final String base64String = bytesToBase64(baos.toByteArray());
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override
					public void run() {
						onImageDownloaded(MCSocial.GOOGLE_GAMES, url, base64String);
					}
				});
			} else {
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override
					public void run() {
						onImageDownloaded(MCSocial.GOOGLE_GAMES, url, "");
					}
				});
			}
		}
	}

	private static final LoadListener mListener = new LoadListener();

	public static void downloadImage(final int socialId, final String urlString) {
		// AsyncTask.execute must be called on the UI thread, and this wrapper is what both paths
		// start from.
		MCSocialCpp.invokeUiThreadIfNeeded(new Runnable() {
			@Override public void run() {
				if(socialId == MCSocial.GOOGLE_GAMES) {
					ImageManager.create(MCSocial.getAppContext()).loadImage(mListener, Uri.parse(urlString));
				} else {
					new DownloadImageTask(socialId).execute(urlString);
				}
			}
		});
	}
	
	private static class DownloadImageTask extends AsyncTask<String, Void, Void> {
		
		private final int mSocialId;
		
		public DownloadImageTask(int socialId) {
			mSocialId = socialId;
		}
		
		@Override
		protected Void doInBackground(final String... params) {
			final String url = params[0];
			InputStream input = null;

			try {
				input = new URL(url).openStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int bytesRead = 0;
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				while ((bytesRead = input.read(buffer)) > 0) {
					baos.write(buffer, 0, bytesRead);
				}


				final String base64String = bytesToBase64(baos.toByteArray());
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override
					public void run() {
						onImageDownloaded(mSocialId, url, base64String);
					}
				});
			}  catch (Exception e) {
				Log.e(MCSocialCpp.LOG_TAG, "Error while loading image '" + url + "': " + e.getMessage());
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
					@Override
					public void run() {
						onImageDownloaded(mSocialId, url, "");
					}
				});
			}
			finally  {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * NO_WRAP keeps the encoded text on one line with no inserted line breaks.
	 */
	private static String bytesToBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	
	// Back in cpp
	private static native void onImageDownloaded(int socialId, String url, String base64data);
}
