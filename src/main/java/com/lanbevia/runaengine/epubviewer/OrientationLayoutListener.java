/*
 * On the next global layout, unregisters itself. It then schedules OrientationLayoutRunnable 500
 * ms later if page calculation is pending or the orientation differs; otherwise it reports the
 * content ready at once. The view field is read by that runnable.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;

final class OrientationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	BDBePubView view;
	private final Configuration configuration;

	OrientationLayoutListener(BDBePubView view, Configuration configuration) {
		this.view = view;
		this.configuration = configuration;
	}

	@Override public final void onGlobalLayout() {
		BDBePubView.removeGlobalLayoutListener(this.view, this);
		
		if (BDBePubView.isPageCalcPending(this.view) || BDBePubView.isOrientationChanged(this.view, this.configuration.orientation)) {
            this.view.handler.postDelayed(new OrientationLayoutRunnable(this, this.configuration), 500);
		} else {
			this.view.sendOnReadyContentCallback();
		}
	}
}
