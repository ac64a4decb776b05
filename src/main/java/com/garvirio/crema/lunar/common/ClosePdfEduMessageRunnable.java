/*
 * Runs as a delayed task posted by PdfEduWaitMessageCallback and simulates a tap on the PDF edu
 * fragment's close button, so that fragment closes before the viewer opens.
 */
package com.garvirio.crema.lunar.common;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;

class ClosePdfEduMessageRunnable implements Runnable {
    final PdfEduWaitMessageCallback outer;

    ClosePdfEduMessageRunnable(PdfEduWaitMessageCallback pdfEduWaitMessageCallback) {
        this.outer = pdfEduWaitMessageCallback;
    }

    @Override
    public void run() {
        CremaPDFEduFragment pdfEduFragment = this.outer.pdfEduFragment;
        // Does nothing when the callback was built without a fragment.
        if (pdfEduFragment != null) {
            pdfEduFragment.btnClose.performClick();
        }
    }
}
