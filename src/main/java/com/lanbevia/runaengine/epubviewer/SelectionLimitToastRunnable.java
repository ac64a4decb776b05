/*
 * Shows a short toast with a fixed message on the viewer's activity; Toast must be created on a
 * thread with a Looper, normally the UI thread.
 */
package com.lanbevia.runaengine.epubviewer;

import android.widget.Toast;

final class SelectionLimitToastRunnable implements Runnable {
    private BDBePubView view;

    SelectionLimitToastRunnable(BDBePubView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        Toast.makeText(this.view.activity, "1000자까지 선택할 수 있습니다.", Toast.LENGTH_SHORT).show();
    }
}
