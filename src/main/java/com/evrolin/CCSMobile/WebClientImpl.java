/*
 * A WebViewClient that only keeps its WebActivity; every callback keeps its default.
 */
package com.evrolin.CCSMobile;

import android.webkit.WebViewClient;

/**
 * Keeps the links of WebActivity's pages inside its web view.
 */
class WebClientImpl extends WebViewClient {
	final WebActivity activity;

	WebClientImpl(WebActivity activity) {
		this.activity = activity;
	}
}
