/*
 * Checks the web view's vertical scroll, asking for the previous page at the very top and for the
 * next page near the bottom of the scaled content.
 */
package com.lanbevia.runaengine.epubviewer;

final class ScrollPageRunnable implements Runnable {

    private BDBWebView webView;

    ScrollPageRunnable(BDBWebView webView) {
        this.webView = webView;
    }

    @Override public final void run() {
        if (this.webView.getScrollY() == 0) {
            this.webView.mListener.onPreviousPageOnScroll();
        } else if (this.webView.getScrollY() >= (this.webView.getContentHeight() * this.webView.mScriptHelper.scale) - this.webView.mContentHeight - 5) {
            this.webView.mListener.onNextPageOnScroll();
        }
    }
}
