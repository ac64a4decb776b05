/*
 * Runs when a page-turn animation ends, hiding the animation view and clearing the helper's
 * animating flag, but only while the activity, that view and the helper all exist.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

import com.lanbevia.runaengine.animation.BDBAnimationProvider;

final class BDBePubViewAnimationEndListener implements BDBAnimationProvider.onAnimationEndListener {

	private BDBePubView view;

	BDBePubViewAnimationEndListener(BDBePubView view) {
		this.view = view;
	}

	@Override public final void onAnimated() {
		if (this.view.activity != null && this.view.pageAnimationView != null && this.view.webViewHelper != null) {
			this.view.pageAnimationView.setVisibility(View.GONE);
            this.view.webViewHelper.isAnimating = false;
		}
	}
}
