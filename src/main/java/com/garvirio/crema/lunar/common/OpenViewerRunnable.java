/*
 * Runs as a delayed task posted by PdfEduWaitCallback and opens the callback's book through
 * ViewerRunner, passing the fragment's context.
 */
package com.garvirio.crema.lunar.common;

import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;

class OpenViewerRunnable implements Runnable {
	final PdfEduWaitCallback outer;

	OpenViewerRunnable(PdfEduWaitCallback callback) {
		this.outer = callback;
	}

	@Override
	public void run() {
		ViewerRunner.run(this.outer.fragment.context, this.outer.bookInfo, true);
	}
}
