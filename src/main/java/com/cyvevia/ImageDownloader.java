/*
 * Each download call records the url against the view in a weak map and starts an AsyncTask. When
 * the bitmap arrives on the UI thread, it is set only if the map still holds that same url for the
 * view. A later request for the same view therefore always wins, whichever download finishes
 * first.
 */
package com.cyvevia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches an image off the UI thread and puts it into an ImageView. Only the url that a view was
 * last asked for is shown, so a recycled list row does not get a stale image.
 */
public class ImageDownloader {

	/**
	 * Weak keys let a discarded ImageView drop out of the map without an explicit remove.
	 */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	/**
	 * A null or blank url leaves the view as it is.
	 */
	public void download(String url, ImageView imageView) {
		if (url == null || url.trim().equals("")) {
			// Removing the entry makes a download still in flight for this view be ignored when it
			// finishes.
			requested.remove(imageView);
			return;
		}
		requested.put(imageView, url);
		new DownloadTask(imageView).execute(url);
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		private String url;

		DownloadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			try {
				InputStream in = new URL(url).openStream();
				try { return BitmapFactory.decodeStream(in); }
				finally { in.close(); }
			} catch (Exception e) {
				Log.e("ImageDownloader", "Could not load " + url, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed fetch or an undecodable stream gives null and leaves the view untouched.
			if (bitmap != null && url.equals(requested.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
