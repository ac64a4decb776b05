/*
 * In scroll mode, scrolls the main web view down just enough for the end selection handle's bottom
 * edge to fit inside rootHeight.
 */
package com.lanbevia.runaengine.epubviewer;

final class ScrollToHandleRunnable implements Runnable {
    private BDBePubView view;

    ScrollToHandleRunnable(BDBePubView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        int lastY = (int) this.view.mEndHandle.getY();
        if (!this.view.mUseScrollMode) {
            return;
        }
        if (this.view.mEndHandle.getHeight() + lastY > this.view.rootHeight) {
            // Example: handle y 900, height 60 and rootHeight 920 scroll by 40.
            this.view.mainWebView.scrollBy(0, (lastY + this.view.mEndHandle.getHeight()) - this.view.rootHeight);
        }
    }
}
