/*
 * Forwards a WebView's loading progress to the given Activity's window progress bar.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in the window's progress bar (FEATURE_PROGRESS).
 */
class WebProgressClient extends WebChromeClient {
	final WebActivity owner;
	private final Activity activity;

	WebProgressClient(WebActivity owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	/**
	 * WebView reports 0 to 100, scaled by 100: 37 becomes 3700, and 100 reaches 10000.
	 */
	@Override
	public void onProgressChanged(WebView view, int progress) {
		// The window's scale runs to 10000, where the bar hides itself.
		activity.setProgress(progress * 100);
	}
}
