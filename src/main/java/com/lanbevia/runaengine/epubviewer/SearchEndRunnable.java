/*
 * Tells the viewer's listener that search has ended, or does nothing when no listener is set.
 */
package com.lanbevia.runaengine.epubviewer;

final class SearchEndRunnable implements Runnable {
    private BDBePubView view;

    SearchEndRunnable(BDBePubView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (this.view.mListener != null) {
            this.view.mListener.OnSearchEnd();
        }
    }
}
