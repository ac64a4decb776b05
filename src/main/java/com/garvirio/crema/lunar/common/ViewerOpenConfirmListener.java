/*
 * Dialog button listener that passes a new ViewerOpenConfirmCallback to its stored callback on any
 * click, giving that callback a way to open the stored book.
 */
package com.garvirio.crema.lunar.common;

import android.content.DialogInterface;

import com.garvirio.crema.module.db.object.BookInfo;

class ViewerOpenConfirmListener implements DialogInterface.OnClickListener {
	final CremaFragment fragment;
	final CremaFragment.DialogCallbackListener listener;
	final BookInfo bookInfo;

	ViewerOpenConfirmListener(CremaFragment crfragment, CremaFragment.DialogCallbackListener drlistener, BookInfo book) {
		this.fragment = crfragment;
		this.listener = drlistener;
		this.bookInfo = book;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CremaFragment.DialogCallbackListener listener = this.listener;
		// Clicks do nothing when no callback was supplied. The button index is not checked.
		if (listener != null) {
			listener.onPostClick(new ViewerOpenConfirmCallback(this));
		}
	}
}
