/*
 * Handles a dialog's positive action by showing a fixed wait message, then closing the PDF edu
 * fragment after 500 ms and opening the book in the viewer after 1000 ms. The two runnables read
 * this object's fields. onBackToFirstPage does nothing.
 */
package com.garvirio.crema.lunar.common;

import android.os.Handler;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;
import com.garvirio.crema.module.db.object.BookInfo;

class PdfEduWaitCallback implements CremaFragment.DialogCallbackListener {
	final CremaFragment fragment;
	final CremaPDFEduFragment pdfEduFragment;
	final BookInfo bookInfo;

	PdfEduWaitCallback(CremaFragment crfragment, CremaPDFEduFragment pdfFragment, BookInfo book) {
		this.fragment = crfragment;
		this.pdfEduFragment = pdfFragment;
		this.bookInfo = book;
	}

	@Override
	public void onBackToFirstPage(CremaFragment.DialogCallbackListener callback) {

	}

	@Override
	public void onPostClick(CremaFragment.DialogCallbackListener callback) {
		this.fragment.showAlertOnlyMsg(this.fragment.context, "책을 여는 중 입니다. 잠시만 기다려 주세요.");
		// Each new Handler posts to the current thread's looper and both delays count from now, so
		// the close at 500 ms always runs before the open at 1000 ms.
		new Handler().postDelayed(new ClosePdfEduRunnable(this), 500L);
		new Handler().postDelayed(new OpenViewerRunnable(this), 1000L);
	}
}
