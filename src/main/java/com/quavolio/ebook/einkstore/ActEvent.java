/*
 * Opens a link passed as the launching intent's data. A link whose scheme matches the custom one
 * checked below starts another activity in this package and this screen closes. Any other link is
 * loaded into a full-screen WebView with JavaScript and zoom enabled, and later links stay inside
 * that view.
 */
package com.quavolio.ebook.einkstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class ActEvent extends Yes24Activity {

	WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWeb = new WebView(this);
		setContentView(mWeb);

		mWeb.setWebViewClient(new UrlOverrideClient());
		WebSettings settings = mWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);

		Intent in = getIntent();
		Uri uri = in.getData();
		Log.d("Yes24", "event url = " + uri);

		// For host ActLogin, first path segment Login and query params=Payment&params=42, this
		// starts ActLogin with extra "Login" set to {"Payment", "42"}. getPathSegments().get(0)
		// requires at least one path segment.
		if (uri.getScheme().equalsIgnoreCase("yes24")) {
			// 호스트는 실행할 액티비티 이름, 첫 경로는 extra 키, params 값들은 extra 값
			String clsName = uri.getHost();
			String param = uri.getPathSegments().get(0);
			List<String> params = uri.getQueryParameters("params");

			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName()+"."+clsName);
			intent.putExtra(param, params.toArray(new String[0]));
			startActivity(intent);
			finish();
		} else {
			mWeb.loadUrl(uri.toString());
		}
	}

	class UrlOverrideClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mWeb.loadUrl(url);
			return true;
		}
	}

}
