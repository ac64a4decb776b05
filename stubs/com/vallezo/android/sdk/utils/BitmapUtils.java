// Stand-in for the e-ink SDK's BitmapUtils: the validity check the code calls.
package com.vallezo.android.sdk.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
