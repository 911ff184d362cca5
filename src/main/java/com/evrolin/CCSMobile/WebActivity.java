/*
 * Shows web content in a WebView with JavaScript and zoom on. The "type" extra decides whether the
 * "URL" extra is loaded as an address or rendered as HTML markup. Back steps through page history
 * before it leaves.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

public class WebActivity extends Activity {
	WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Progress must be requested before setContentView, as the window feature rules require.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.webview);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        String type = extras.getString("type");
        String URL = extras.getString("URL");

        webView = (WebView) findViewById(R.id.webview2);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebClientImpl(this));

        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // Two types render the extra as markup against fixed base URLs, so relative links in it
        // resolve; two others load it as an address.
        if ("fs_united".equals(type)) {
        	webView.loadDataWithBaseURL("https://mobile.united.com/", URL, null, "utf-8", null);
        }
        else if ("wx".equals(type)) {
        	webView.loadDataWithBaseURL("http://aviationweather.gov/", URL, "text/html", "UTF-8", null);
        }
        else if ("kcm".equals(type) || "fs_delta".equals(type)) {
        	webView.loadUrl(URL);
        }
        else if (URL.startsWith("<!DOCTYPE html>\n<html>")) {
        	webView.loadDataWithBaseURL("https://mobile.united.com/", URL, null, "utf-8", null);
        }
        else if (URL.startsWith("<!DOCTYPE HTML PUBLIC")) {
        	webView.loadDataWithBaseURL("http://aviationweather.gov/", URL, "text/html", "UTF-8", null);
        }
        else {
        	webView.loadUrl(URL);
        }

        webView.setWebChromeClient(new WebProgressClient(this, WebActivity.this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
