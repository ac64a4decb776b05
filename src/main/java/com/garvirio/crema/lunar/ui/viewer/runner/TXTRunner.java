/*
 * Launches the text viewer activity, either plainly with a slide animation or for a result when
 * the context is an Activity.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.lunar.ui.viewer.txt.CremaTXTActivity;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

public class TXTRunner extends Runner {

	public TXTRunner(Context context, BookInfo bookInfo) {
		super(context, bookInfo);
	}

	@Override
	public boolean run() {
		final Intent i = new Intent(_context, CremaTXTActivity.class);
		// Unlike the result launch, this sets no CLEAR_TOP, and the cast below for the transition
		// requires an Activity context.
		_context.startActivity(i);
		((Activity) _context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		return false;
	}

	@Override
	public void run(final int requestCode) {
		if (this._context instanceof Activity) {
			final Intent i = new Intent(_context, CremaTXTActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) this._context).startActivityForResult(i, requestCode);
		}

	}
}
