/*
 * Runs as a delayed task posted by PdfEduWaitMessageCallback and opens the book through
 * ViewerRunner, using the callback's fragment context and book info with the flag true.
 */
package com.garvirio.crema.lunar.common;

import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;

class OpenViewerMessageRunnable implements Runnable {
    final PdfEduWaitMessageCallback outer;

    OpenViewerMessageRunnable(PdfEduWaitMessageCallback pdfEduWaitMessageCallback) {
        this.outer = pdfEduWaitMessageCallback;
    }

    @Override
    public void run() {
        ViewerRunner.run(this.outer.fragment.context, this.outer.bookInfo, true);
    }
}
