package com.lanbevia.runaengine.epubviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download the page starts is handed to whatever app views that type.
 */
final class DownloadHandler implements DownloadListener {
	private final BDBWebView webView;

	DownloadHandler(BDBWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			webView.mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
