/*
 * Shows a web page passed in the launching intent's "url" extra inside a WebView that fills the
 * screen minus a small border on every side. onCreate builds a transparent RelativeLayout, sizes
 * and configures the WebView, installs a client that keeps link navigation inside the view, loads
 * the URL and sets the layout as content. Reaching one fixed close address ends the activity.
 */
package com.aldatia.authclient_three;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NPToolWebView extends Activity {

	WebView NPToolWebView;
	RelativeLayout layout_base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		layout_base = new RelativeLayout(NPToolWebView.this);
		layout_base.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout_base.setPadding(0, 0, 0, 0);
		layout_base.setLayoutParams(params);

		String url = this.getIntent().getStringExtra("url");

		NPToolWebView = new WebView(NPToolWebView.this);

		// The border is one twentieth of the shorter screen side, e.g. 1080x1920 portrait gives
		// limit 54, so the view is 972x1812 px with 54 px margins.
		int limit;
		if (width > height) {
			limit = height / 20;
		} else {
			limit = width / 20;
		}
		Log.i("tag", "limit" + limit);
		// Explicit pixel size rather than MATCH_PARENT, with the margins below, leaves the same
		// gap on all four edges.
		LayoutParams params1 = new LayoutParams((width - 2 * limit), (height - 2 * limit));
		params1.setMargins(limit, limit, limit, limit);
		NPToolWebView.setLayoutParams(params1);
		NPToolWebView.setKeepScreenOn(true);
		NPToolWebView.getSettings().setAllowFileAccess(false);
		NPToolWebView.getSettings().setAllowContentAccess(false);
		NPToolWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		NPToolWebView.getSettings().setUseWideViewPort(true);
		NPToolWebView.getSettings().setLoadWithOverviewMode(true);
		NPToolWebView.getSettings().setJavaScriptEnabled(true);
		NPToolWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		NPToolWebView.setScrollbarFadingEnabled(false);
		NPToolWebView.requestFocus();

		NPToolWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("tag", "url " + url);
				// compareTo == 0 is an exact string match, so any query string or trailing slash
				// will not close the activity.
				if (url.compareTo("https://service-webpage.example/Contact/Close") == 0) {
					finish();
					// finish() only schedules the close; returning false lets the WebView go on
					// loading the close address meanwhile.
					return false;
				}

				view.loadUrl(url);
				return true;
			}
			
			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (request.getUrl().toString().compareTo("https://service-webpage.example/Contact/Close") == 0) {
					 finish();
					 return false;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}
		});

		NPToolWebView.loadUrl(url);

		layout_base.addView(NPToolWebView);

		this.setContentView(layout_base);
	}

}
