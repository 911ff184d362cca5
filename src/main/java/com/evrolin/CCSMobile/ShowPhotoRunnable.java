/*
 * Runs on the UI thread to put a downloaded bitmap into the PhotoView, which must be the first
 * child of the activity's content view. It then redraws and stops the progress spinner.
 */
package com.evrolin.CCSMobile;

import android.graphics.Bitmap;
import android.view.ViewGroup;

class ShowPhotoRunnable implements Runnable {
	final PhotoDownloadThread loader;
	private final Bitmap bitmap;

	ShowPhotoRunnable(PhotoDownloadThread loader, Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		ViewGroup contentView = (ViewGroup)loader.activity.findViewById(android.R.id.content);
		PhotoView photoView = (PhotoView)contentView.getChildAt(0);
		// The previous bitmap is recycled before being replaced to free its pixels, so it must not
		// be drawn again.
		if (photoView.photo != null)
			photoView.photo.recycle();
		photoView.photo = bitmap;
		photoView.invalidate();
		loader.activity.setProgressBarIndeterminateVisibility(false);
	}
}
