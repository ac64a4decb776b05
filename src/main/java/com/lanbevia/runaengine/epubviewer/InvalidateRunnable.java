/*
 * Requests a redraw of one web view; postInvalidate queues it for the UI thread, so any thread may
 * run this task.
 */
package com.lanbevia.runaengine.epubviewer;

final class InvalidateRunnable implements Runnable {
    private final BDBWebView webView;


    InvalidateRunnable(BDBePubView view, BDBWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        this.webView.postInvalidate();
    }
}
