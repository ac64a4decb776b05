/*
 * Dialog button listener that holds a fragment, a callback and a book. On a click it hands the
 * callback a new ViewerOpenCallback, which can open the viewer for that book.
 */
package com.garvirio.crema.lunar.common;

import android.content.DialogInterface;

import com.garvirio.crema.module.db.object.BookInfo;

class ViewerOpenClickListener implements DialogInterface.OnClickListener {
	final CremaFragment fragment;
	final CremaFragment.DialogCallbackListener listener;
	final BookInfo bookInfo;

	ViewerOpenClickListener(CremaFragment crfragment, CremaFragment.DialogCallbackListener drlistener, BookInfo book) {
		this.fragment = crfragment;
		this.listener = drlistener;
		this.bookInfo = book;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CremaFragment.DialogCallbackListener listener = this.listener;
		// With no callback the click is ignored. The button index passed in is never examined, so
		// any button behaves the same way.
		if (listener != null) {
			listener.onPostClick(new ViewerOpenCallback(this));
		}
	}
}
