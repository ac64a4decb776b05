/*
 * Defers a call to moveAnchor on the helper's web view, with the stored url, until run.
 */
package com.lanbevia.runaengine.epubviewer;

final class MoveAnchorRunnable implements Runnable {

	private BDBePubScriptHelper helper;
	private final String url;

	MoveAnchorRunnable(BDBePubScriptHelper helper, String url) {
		this.helper = helper;
		this.url = url;
	}

	public final void run() {

		helper.webView.moveAnchor(url);

	}

}
