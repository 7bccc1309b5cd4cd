/*
 * Shows a full-screen WebView that loads the page held in the static mUrl, which a caller must set
 * before this activity starts because onCreate reads it only once. The on-screen back label and
 * the hardware back key share one rule: step back in the WebView's history when there is any,
 * otherwise close the activity.
 */
package com.galmefen.allowanceinquery;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class BrowserPage extends Activity {

	/**
	 * Static so it can be set without an instance; it stays set after this activity closes.
	 */
	public static String mUrl = null;

	private WebView mWebView = null;
	private TextView mTextBack = null;

    private static String TAG = BrowserPage.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		mWebView = (WebView)findViewById(R.id.webView);
		mTextBack = (TextView)findViewById(R.id.back);
		mTextBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
	            if (mWebView.canGoBack()) {
	            	mWebView.goBack();
	            } else {
	            	BrowserPage.this.finish();
	            }
            }

		});
		// Zoom, a wide viewport and overview mode let a desktop-width page fit the screen and be
		// zoomed.
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With caching off, each load fetches the page again.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(mUrl);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the back key is handled here; every other key goes to the default Activity
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
            	mWebView.goBack();
            } else {
            	BrowserPage.this.finish();
            }
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
    }

	@Override
	public void finish() {
		super.finish();
	}

}
