/*
 * Holds the Bitmap and gamma value behind the ReaderBitmap interface. It lets callers allocate,
 * resize, copy into or adopt a bitmap, and it recycles the previous bitmap before each
 * replacement.
 */
package com.vallezo.android.sdk.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.vallezo.android.sdk.api.ReaderBitmap;
import com.vallezo.android.sdk.utils.BitmapUtils;

public class ReaderBitmapImpl implements ReaderBitmap {

    /**
     * Stays 0 until setGammaCorrection is called.
     */
    private float gamma = 0.f;

    private Bitmap bitmap;

    public static ReaderBitmapImpl create(int w, int h, Bitmap.Config config) {
        return new ReaderBitmapImpl(w, h, config);
    }

    /**
     * Leaves the bitmap null, so clear does nothing until a bitmap is set.
     */
    public ReaderBitmapImpl() {
    }

    public ReaderBitmapImpl(int w, int h, Bitmap.Config config) {
        bitmap = Bitmap.createBitmap(w, h, config);
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
        }
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setGammaCorrection(float gamma) {
        this.gamma = gamma;
    }

    @Override
    public float gammaCorrection() {
        return gamma;
    }

    /**
     * Reallocates only when the size differs. For example, a 600x800 bitmap updated to 600x800
     * with another config keeps its old pixels and config.
     */
    public void update(int w, int h, Bitmap.Config config) {
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            recycleBitmap();
            bitmap = Bitmap.createBitmap(w, h, config);
        }
    }

    public boolean copyFrom(Bitmap bmp) {
        recycleBitmap();
        // The copy is mutable. The result reports whether BitmapUtils.isValid accepts the copy.
        bitmap = bmp.copy(bmp.getConfig(), true);
        return BitmapUtils.isValid(bitmap);
    }

    /**
     * Takes the caller's bitmap without copying, so a later recycle or replacement here recycles
     * that same object.
     */
    public void attach(Bitmap bmp) {
        recycleBitmap();
        bitmap = bmp;
    }
}
