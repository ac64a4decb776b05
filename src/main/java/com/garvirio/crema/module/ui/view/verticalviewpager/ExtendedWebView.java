/*
 * Adds a vertical scroll-limit check to WebView, built on the protected scroll metrics that code
 * outside the view cannot reach.
 */
package com.garvirio.crema.module.ui.view.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns whether the content can still scroll up (negative direction) or down (positive direction).
     */
    public boolean canScrollVertical(int direction) {
        int offset = computeVerticalScrollOffset();
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) return false;
        // range is the scrollable distance. The downward test stops one pixel short, so with range
        // 500 an offset of 499 already counts as the bottom.
        return direction < 0 ? offset > 0 : offset < range - 1;
    }
}
