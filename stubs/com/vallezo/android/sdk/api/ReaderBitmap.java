// Stand-in for the e-ink SDK's ReaderBitmap: the interface ReaderBitmapImpl implements.
package com.vallezo.android.sdk.api;

import android.graphics.Bitmap;

public interface ReaderBitmap {
    Bitmap getBitmap();
    float gammaCorrection();
}
