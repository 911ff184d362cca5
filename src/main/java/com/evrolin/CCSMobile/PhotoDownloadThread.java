/*
 * Fetches a photo on a background thread, decodes it, optionally caches it as a JPEG, then posts
 * ShowPhotoRunnable to the activity's UI thread. Any failure, including a response that won't
 * decode, posts ShowPlaceholderRunnable instead, so exactly one of the two runs.
 */
package com.evrolin.CCSMobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PhotoDownloadThread extends Thread {
	final PhotoActivity activity;
	private final String url;
	private final String cachePath;

	PhotoDownloadThread(PhotoActivity activity, String url, String cachePath) {
		this.activity = activity;
		this.url = url;
		this.cachePath = cachePath;
	}
	
	@Override
	public void run() {
		try {
			// Download photo
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection)u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("Referer", "https://www.ccsmax.com/mobile/app.html");
			c.connect();
			Bitmap bitmap = BitmapFactory.decodeStream(c.getInputStream());

			// A null decode is turned into an exception so it takes the placeholder path.
			if (bitmap == null)
				throw new NullPointerException();
			else {
				// Keep it in the photo cache (no cache: null path)
				if (cachePath != null) {
					OutputStream os = new FileOutputStream(cachePath);
					// The bitmap is re-encoded at JPEG quality 90 rather than saved as the raw
					// response. A write error also ends in the placeholder, even though the bitmap
					// decoded.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					os.close();
				}
				activity.runOnUiThread(new ShowPhotoRunnable(this, bitmap));
			}
		}
		catch (Exception ex) {
			// Use placeholder picture (silhouette)
			activity.runOnUiThread(new ShowPlaceholderRunnable(this));
		}
	}
}
