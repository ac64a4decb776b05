/*
 * Launches the PDF viewer activity, either plainly or for a result when the context is an
 * Activity.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.lunar.ui.viewer.pdf.CremaPDFActivity;
import com.garvirio.crema.module.db.object.BookInfo;

public class PDFRunner extends Runner {

	public PDFRunner(Context context, BookInfo bookInfo) {
		super(context, bookInfo);
	}

	@Override
	public boolean run() {
		final Intent i = new Intent(_context, CremaPDFActivity.class);
		// CLEAR_TOP clears the activities above an existing PDF viewer instance in the task
		// instead of stacking a second one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_context.startActivity(i);
		return false;
	}

	@Override
	public void run(final int requestCode) {
		// Other contexts start nothing.
		if (this._context instanceof Activity) {
			final Intent i = new Intent(_context, CremaPDFActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) this._context).startActivityForResult(i, requestCode);
		}

	}

}
