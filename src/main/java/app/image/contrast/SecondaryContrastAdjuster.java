/*
 * Applies the same grayscale pipeline as the primary adjuster, with identical limits, steps,
 * defaults and reset presets held in its own static fields. applyFilter removes saturation,
 * post-concatenates contrast and then brightness, and pushes the filter to the target. reset jumps
 * to contrast 0.6 and brightness -0.3 instead of the zero defaults.
 */
package app.image.contrast;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class SecondaryContrastAdjuster extends ContrastAdjuster
{
    protected static float defaultContrast = 0.0f, defaultBrightness = 0.0f;
    protected static float maxContrast = 1.2f, minContrast = -.8f;
    protected static float maxBrightness = .7f, minBrightness = -.7f;
    protected static float contrastStep = 0.1f, brightnessStep = 0.1f;



    /**
     * One arg constructor
     * @param target target that receives the color filter
     */
    public SecondaryContrastAdjuster(ColorFilterTarget target) {
        super(target);
    }



    @Override
    public float getContrastStep() {
        return contrastStep;
    }

    @Override
    public float getDefaultBrightness() {
        return defaultBrightness;
    }

    @Override
    public float getMinContrast() {
        return minContrast;
    }

    @Override
    public float getBrightnessStep() {
        return brightnessStep;
    }

    @Override
    public void reset() {
        // Set directly without clamping; both values already sit within the limits.
        this.contrast = .6f;
        this.brightness = -0.3f;
        applyFilter();
    }

    @Override
    public float getDefaultContrast() {
        return defaultContrast;
    }

    @Override
    public float getMaxContrast() {
        return maxContrast;
    }

    @Override
    public float getMinBrightness() {
        return minBrightness;
    }

    @Override
    public float getMaxBrightness() {
        return maxBrightness;
    }

    @Override
    protected void applyFilter() {
        ColorFilterTarget target = getTarget();

        // This runs first from the base constructor; a null target means no filter is built.
        if(target != null){
            ColorMatrix matrix = new ColorMatrix();
            float saturation = 0;
            matrix.setSaturation(saturation);
            // Brightness comes after contrast, so its shift is not scaled: -0.3 always subtracts
            // 76.5 from each channel.
            applyContrastMatrix(matrix, contrast);
            applyBrightnessMatrix(matrix, brightness);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            target.setColorFilter(colorFilter);
        }
    }
}
