/*
 * Consumes every long click by returning true; the constructor ignores its web view argument.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class ConsumeLongClickListener implements View.OnLongClickListener {

	ConsumeLongClickListener(BDBWebView view) {
	}

	@Override public final boolean onLongClick(View v) {
		return true;
	}
}
