/*
 * Creates contrast helpers for three variants. Each call returns a new helper bound either to an
 * IContrastView the caller gives or to an ImageView wrapped in ContrastImageView. The factory
 * holds no state beyond its lazily created single instance.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorFilter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ContrastHeperFactory {
    private static ContrastHeperFactory INSTANCE;
    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static ContrastHeperFactory getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ContrastHeperFactory();
        }
        return INSTANCE;
    }
    private ContrastHeperFactory() {

    }

    public IContrastHelper getLunarContrastHelper(ImageView view) {

        IContrastView imageView = new ContrastImageView(view);

        return new LunarImageContrastHelper(imageView);
    }
    public IContrastHelper getCartaContrastHelper(ImageView view) {

        IContrastView imageView = new ContrastImageView(view);

        return new CartaImageContrastHelper(imageView);
    }
    public IContrastHelper getShineContrastHelper(ImageView view) {

        IContrastView imageView = new ContrastImageView(view);

        return new ShineImageContrastHelper(imageView);
    }

    /**
     * These overloads pass the given view through unchanged, for callers that supply their own
     * IContrastView.
     */
    public IContrastHelper getLunarContrastHelper(IContrastView imageView) {
        return new LunarImageContrastHelper(imageView);
    }
    public IContrastHelper getCartaContrastHelper(IContrastView imageView) {
        return new CartaImageContrastHelper(imageView);
    }
    public IContrastHelper getShineContrastHelper(IContrastView imageView) {
        return new ShineImageContrastHelper(imageView);
    }

    /**
     * Holds the ImageView weakly, so a helper does not keep the view alive; once the view is
     * collected, setColorFilter does nothing.
     */
    private static class ContrastImageView implements IContrastView {
        private WeakReference<ImageView> mImageView;

        public ContrastImageView(ImageView view) {
            mImageView = new WeakReference<ImageView>(view);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if(mImageView != null && mImageView.get() != null) {
                mImageView.get().setColorFilter(colorFilter);
            }
        }
    }
}
