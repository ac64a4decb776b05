/*
 * Handles a dialog's positive action by showing a wait message from a string resource, then
 * closing the PDF edu fragment and opening the book. Each delayed runnable reads the fragment, the
 * edu fragment or the book info from this object. onBackToFirstPage does nothing.
 */
package com.garvirio.crema.lunar.common;

import android.os.Handler;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

class PdfEduWaitMessageCallback implements CremaFragment.DialogCallbackListener {
    final BookInfo bookInfo;
    final CremaFragment fragment;
    final CremaPDFEduFragment pdfEduFragment;

    PdfEduWaitMessageCallback(CremaFragment crFragment, CremaPDFEduFragment pdfEduFragment, BookInfo bookInfo) {
        this.fragment = crFragment;
        this.pdfEduFragment = pdfEduFragment;
        this.bookInfo = bookInfo;
    }

    @Override
    public void onPostClick(CremaFragment.DialogCallbackListener callback) {
        fragment.showAlertOnlyMsg( fragment.context,fragment.getString(R.string.alert_message_plz_waiting_for_openning_plz));
        // Both posts go to the current thread's looper with delays counted from now, so the edu
        // screen closes at 500 ms and only then, at 1000 ms, does the viewer open.
        new Handler().postDelayed(new ClosePdfEduMessageRunnable(this), 500L);
        new Handler().postDelayed(new OpenViewerMessageRunnable(this), 1000L);

    }

    @Override
    public void onBackToFirstPage(CremaFragment.DialogCallbackListener callback) {
    }
}
