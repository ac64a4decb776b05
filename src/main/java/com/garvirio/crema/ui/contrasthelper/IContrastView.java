/*
 * Receives the color filter that a contrast helper builds on each update.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorFilter;

public interface IContrastView {
    void setColorFilter(ColorFilter colorFilter);
}
