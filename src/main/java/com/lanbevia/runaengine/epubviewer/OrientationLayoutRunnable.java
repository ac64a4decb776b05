/*
 * Runs the delayed orientation step in order: update the content size, save the current state,
 * then apply the configuration's orientation. It reaches the view through the listener that posted
 * it.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.res.Configuration;

final class OrientationLayoutRunnable implements Runnable {

	private OrientationLayoutListener layoutListener;
	private final Configuration configuration;

	OrientationLayoutRunnable(OrientationLayoutListener layoutListener, Configuration configuration) {
		this.layoutListener = layoutListener;
		this.configuration = configuration;
	}

	@Override public final void run() {
		this.layoutListener.view.updateContentSize();
		this.layoutListener.view.saveCurrentState();
		BDBePubView.applyOrientation(this.layoutListener.view, this.configuration.orientation);
	}
}
