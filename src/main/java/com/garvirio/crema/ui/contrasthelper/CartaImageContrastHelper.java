/*
 * Applies brightness and contrast as a grayscale color filter. Brightness is limited to -0.7 to
 * 0.7 and contrast to -0.8 to 1.2, each stepped by 0.1 from a default of 0.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class CartaImageContrastHelper extends AbstractImageContrastHelper {
    /**
     * These are static and not final, and are read through the getters every time a value is
     * clamped.
     */
    protected static float BRIGHTNESS_MIN = -0.7f;
    protected static float BRIGHTNESS_MAX = 0.7f;
    protected static float BRIGHTNESS_INCREMENT = 0.1f;
    protected static float BRIGHTNESS_DEFAULT = 0f;
    protected static float CONTRAST_MIN = -0.8f;
    protected static float CONTRAST_MAX = 1.2f;
    protected static float CONTRAST_INCREMENT = 0.1f;
    protected static float CONTRAST_DEFAULT = 0f;

    public CartaImageContrastHelper(IContrastView imageView) {
        super(imageView);
    }

    @Override
    public float getDefaultBrightness() {
        return BRIGHTNESS_DEFAULT;
    }

    @Override
    public float getBrightnessIncrement() {
        return BRIGHTNESS_INCREMENT;
    }

    @Override
    public float getBrightnessMax() {
        return BRIGHTNESS_MAX;
    }

    @Override
    public float getBrightnessMin() {
        return BRIGHTNESS_MIN;
    }

    @Override
    public float getDefaultContrast() {
        return CONTRAST_DEFAULT;
    }

    @Override
    public float getContrastIncrement() {
        return CONTRAST_INCREMENT;
    }

    @Override
    public float getContrastMax() {
        return CONTRAST_MAX;
    }

    @Override
    public float getContrastMin() {
        return CONTRAST_MIN;
    }

    @Override
    protected void update() {
        IContrastView imageView = this.getContrastView();
        if(imageView != null) {
            // Order matters because each step is post-concatenated: desaturate first, then scale
            // contrast around mid-gray, then add the brightness offset, so the brightness offset
            // is not scaled by contrast.
            android.graphics.ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            adjustContrast(colorMatrix, contrast);
            adjustBrightness(colorMatrix, brightness);

            imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @Override
    public void textBold() {
        // Assigns the fields directly without clamping; both values lie within this class's
        // limits.
        brightness = -0.3f;
        contrast = 0.6f;
        update();
    }

}
