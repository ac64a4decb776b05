/*
 * Loads a javascript: URL in the helper's web view that calls the page script's StopAllMultimedia.
 */
package com.lanbevia.runaengine.epubviewer;

final class StopMultimediaRunnable implements Runnable {

	private BDBePubScriptHelper helper;

	StopMultimediaRunnable(BDBePubScriptHelper helper) {
		this.helper = helper;
	}

	public final void run() {

		helper.webView.loadUrl("javascript:RunaEngine.HtmlCtrl.StopAllMultimedia(2);");

	}

}
