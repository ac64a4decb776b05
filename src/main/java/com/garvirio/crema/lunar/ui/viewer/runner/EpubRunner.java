/*
 * Launches the EPUB viewer activity, either plainly with a verbose log entry or for a result when
 * the context is an Activity. Both intents carry only the target class and CLEAR_TOP.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;

public class EpubRunner extends Runner {

	public EpubRunner(Context context, BookInfo bookInfo) {
		super(context, bookInfo);
	}

	@Override
	public boolean run() {
		Log.v("qq", "qq CremaEPUBActivity EpubRunner RUN");
		Intent i = new Intent(this._context, CremaEPUBActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this._context.startActivity(i);
		return false;
	}

	@Override
	public void run(final int requestCode) {
		// A non-Activity context starts nothing, because startActivityForResult needs an Activity.
		if (this._context instanceof Activity) {
			final Intent i = new Intent(_context, CremaEPUBActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) this._context).startActivityForResult(i, requestCode);
		}
	}

}
