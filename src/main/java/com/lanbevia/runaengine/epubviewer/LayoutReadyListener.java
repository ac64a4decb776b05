/*
 * On the first global layout, unregisters itself and then updates the content size before calling
 * init, so init sees the laid-out size.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.ViewTreeObserver;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private BDBePubView view;

	LayoutReadyListener(BDBePubView view) {
		this.view = view;
	}

	@Override public final void onGlobalLayout() {

		BDBePubView.removeGlobalLayoutListener(view, this);

		this.view.updateContentSize();
		this.view.init();
	}
}
