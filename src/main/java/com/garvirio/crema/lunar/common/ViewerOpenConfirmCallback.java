/*
 * Opens the book in the viewer through ViewerRunner when its onPostClick fires, taking the context
 * and book from the ViewerOpenConfirmListener that created it.
 */
package com.garvirio.crema.lunar.common;

import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;

class ViewerOpenConfirmCallback implements CremaFragment.DialogCallbackListener {
	final ViewerOpenConfirmListener outer;

	ViewerOpenConfirmCallback(ViewerOpenConfirmListener confirmListener) {
		this.outer = confirmListener;
	}

	@Override
	public void onBackToFirstPage(CremaFragment.DialogCallbackListener callback) {

	}

	@Override
	public void onPostClick(CremaFragment.DialogCallbackListener callback) {
		ViewerRunner.run(this.outer.fragment.context, this.outer.bookInfo, true);
	}
}
