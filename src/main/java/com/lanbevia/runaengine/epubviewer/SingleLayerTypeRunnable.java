/*
 * Sets the layer type of one given web view when run, only if it differs from the current one; the
 * null paint leaves layer paint at its default.
 */
package com.lanbevia.runaengine.epubviewer;

final class SingleLayerTypeRunnable implements Runnable {
    private final BDBWebView webView;
    private final int layerType;

    SingleLayerTypeRunnable(BDBePubView view, BDBWebView webView, int layerType) {
        this.webView = webView;
        this.layerType = layerType;
    }

    @Override
    public final void run() {
        if (this.webView.getLayerType() != this.layerType) {
            this.webView.setLayerType(this.layerType, null);
        }
    }
}
