package com.evrolin.CCSMobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;
import java.net.URL;

class PhotoDownloadThread extends Thread {
	final PhotoActivity activity;
	private final String url;

	PhotoDownloadThread(PhotoActivity activity, String url) {
		this.activity = activity;
		this.url = url;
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

			if (bitmap == null)
				throw new NullPointerException();
			else
				activity.runOnUiThread(new ShowPhotoRunnable(this, bitmap));
		}
		catch (Exception ex) {
			// Use placeholder picture (silhouette)
			activity.runOnUiThread(new ShowPlaceholderRunnable(this));
		}
	}
}
