/*
 * Opens the book in the viewer through ViewerRunner when its onPostClick fires, reading the
 * context and book from the ViewerOpenClickListener that created it.
 */
package com.garvirio.crema.lunar.common;

import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;

class ViewerOpenCallback implements CremaFragment.DialogCallbackListener {
	final ViewerOpenClickListener outer;

	ViewerOpenCallback(ViewerOpenClickListener clickListener) {
		this.outer = clickListener;
	}

	@Override
	public void onBackToFirstPage(CremaFragment.DialogCallbackListener callback) {

	}

	@Override
	public void onPostClick(CremaFragment.DialogCallbackListener callback) {
		ViewerRunner.run(this.outer.fragment.context, this.outer.bookInfo, true);
	}
}
