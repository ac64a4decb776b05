/*
 * Runs as a delayed task posted by PdfEduWaitCallback and closes the PDF edu fragment by
 * simulating a tap on its close button.
 */
package com.garvirio.crema.lunar.common;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;

class ClosePdfEduRunnable implements Runnable {
	final PdfEduWaitCallback outer;

	ClosePdfEduRunnable(PdfEduWaitCallback callback) {
		this.outer = callback;
	}

	@Override
	public void run() {
		CremaPDFEduFragment pdfEduFragment = this.outer.pdfEduFragment;
		// Does nothing when no fragment was supplied.
		if (pdfEduFragment != null)
			pdfEduFragment.btnClose.performClick();
	}
}
