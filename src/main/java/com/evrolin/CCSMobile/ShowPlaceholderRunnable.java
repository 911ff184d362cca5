/*
 * UI-thread counterpart of ShowPhotoRunnable for failed downloads. It recycles any earlier bitmap
 * and puts the silhouette drawable into the PhotoView found as the content view's first child. It
 * then redraws and stops the progress spinner.
 */
package com.evrolin.CCSMobile;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;

class ShowPlaceholderRunnable implements Runnable {
	final PhotoDownloadThread loader;

	ShowPlaceholderRunnable(PhotoDownloadThread loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		ViewGroup contentView = (ViewGroup)loader.activity.findViewById(android.R.id.content);
		PhotoView photoView = (PhotoView)contentView.getChildAt(0);
		if (photoView.photo != null)
			photoView.photo.recycle();
		photoView.photo = BitmapFactory.decodeResource(loader.activity.getResources(), R.drawable.photo_silhouette);
		photoView.invalidate();
		loader.activity.setProgressBarIndeterminateVisibility(false);
	}
}
