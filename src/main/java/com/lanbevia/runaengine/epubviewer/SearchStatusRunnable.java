/*
 * Forwards one search progress update to the viewer's listener when one is set.
 */
package com.lanbevia.runaengine.epubviewer;

final class SearchStatusRunnable implements Runnable {
    private BDBePubView view;
    private final int index;
    private final int total;

    SearchStatusRunnable(BDBePubView view, int index, int total) {
        this.view = view;
        this.index = index;
        this.total = total;
    }

    @Override
    public final void run() {
        if (this.view.mListener != null) {
            // The stored index is zero-based and reported one-based, so index 0 of total 5 arrives
            // as 1 of 5; mResult is read when the task runs.
            this.view.mListener.OnSearchStatus(this.index + 1, this.total, this.view.searchParser.mResult);
        }
    }
}
