/*
 * Gives both the main and sub web views of a BDBePubView one layer type when run, skipping a view
 * that is null or already uses that type.
 */
package com.lanbevia.runaengine.epubviewer;

final class LayerTypeRunnable implements Runnable {
    private BDBePubView view;

    private final int layerType;


    LayerTypeRunnable(BDBePubView view, int layerType) {
        this.view = view;
        this.layerType = layerType;
    }

    @Override
    public final void run() {
        // Both views are read when the task runs, not when it is built, so it acts on whatever
        // views the viewer holds at that moment.
        if (!(this.view.mainWebView == null || this.view.mainWebView.getLayerType() == this.layerType)) {
            this.view.mainWebView.setLayerType(this.layerType, null);
        }
        if (this.view.subWebView != null && this.view.subWebView.getLayerType() != this.layerType) {
            this.view.subWebView.setLayerType(this.layerType, null);
        }
    }
}
