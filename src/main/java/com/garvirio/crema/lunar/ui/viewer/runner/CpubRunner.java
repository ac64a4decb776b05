/*
 * Launches the CPUB viewer activity, either plainly or for a result when the context is an
 * Activity.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.lunar.ui.viewer.cpub.CremaCPUBActivity;
import com.garvirio.crema.module.db.object.BookInfo;

public class CpubRunner extends Runner {

	public CpubRunner(Context context, BookInfo bookInfo) {
		super(context, bookInfo);
	}

	@Override
	public boolean run() {
		Intent i = new Intent(this._context, CremaCPUBActivity.class);
		// CLEAR_TOP clears any activities above an existing viewer instance in the task.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this._context.startActivity(i);
		return false;
	}

	@Override
	public void run(final int requestCode) {
		// A non-Activity context starts nothing.
		if (this._context instanceof Activity) {
			final Intent i = new Intent(_context, CremaCPUBActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) this._context).startActivityForResult(i, requestCode);
		}
	}

}
