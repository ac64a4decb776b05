package app.image.contrast;

import android.graphics.ColorMatrix;

/**
 * Base for adjusters that keep contrast and brightness inside subclass bounds and push a new color
 * filter after every change. Subclasses supply the bounds, steps, defaults and the filter itself.
 */
public abstract class ContrastAdjuster implements ContrastControl
{
    protected float contrast = 0, brightness = 0;
    protected ColorFilterTarget target;


    /**
     * Apply changes to target
     */
    protected abstract void applyFilter();

    /**
     * Apply contrast change to target
     * @param matrix matrix to which add the new changes
     * @param contrast value
     */
    protected void applyContrastMatrix(ColorMatrix matrix, float contrast)
    {
        // Stored contrast is an offset from 1, so 0 leaves colors unchanged. With the bounds -0.8
        // to 1.2 the scale runs from 0.2 to 2.2.
        contrast = clampContrast(contrast) + 1f;

        float scale = contrast;
        // The translate term keeps mid gray fixed. For example, with scale 2 it is -127.5, so
        // 127.5 * 2 - 127.5 stays 127.5.
        float translate = (.5f * (1f - contrast)) * 255;
        float[] contrastMatrix =
                {
                scale, 0    , 0    , 0, translate,
                0    , scale, 0    , 0, translate,
                0    , 0    , scale, 0, translate,
                0    , 0    , 0    , 1, 0
        };
        // postConcat applies this step after whatever the matrix already holds, so the order of
        // calls decides the order of the color operations.
        matrix.postConcat(new ColorMatrix(contrastMatrix));
    }

    /**
     * Apply brightness change to target
     * @param matrix matrix to which add the new changes
     * @param brightness value
     */
    protected void applyBrightnessMatrix(ColorMatrix matrix, float brightness)
    {
        brightness = clampBrightness(brightness);
        // Brightness is a fraction of full channel range. For example, 0.3 adds 76.5 to each of R,
        // G and B, and alpha is left as it is.
        float translate = brightness * 255.0f;
        float[] brightnessMatrix =
                {
                1, 0, 0, 0, translate,
                0, 1, 0, 0, translate,
                0, 0, 1, 0, translate,
                0, 0, 0, 1, 0
        };
        matrix.postConcat(new ColorMatrix(brightnessMatrix));
    }

    /**
     * Clamp brightness value and make sure that
     * no maximum or minimum brightness boundaries are crossed
     * @param brightness value to clamp
     * @return clamped brightness
     */
    protected float clampBrightness(float brightness)
    {
        float maxBrightness = getMaxBrightness();
        float minBrightness = getMinBrightness();
        // This assumes the minimum is not above the maximum. If it were, the minimum would win for
        // low values.
        if(brightness < minBrightness) return minBrightness;
        else if(brightness > maxBrightness) return maxBrightness;
        return brightness;
    }

    /**
     * Clamp contrast value and make sure that
     * no maximum or minimum contrast boundaries are crossed
     * @param contrast value to clamp
     * @return clamped contrast
     */
    protected float clampContrast(float contrast)
    {
        float maxContrast = getMaxContrast();
        float minContrast = getMinContrast();
        if(contrast < minContrast) return minContrast;
        else if(contrast > maxContrast) return maxContrast;
        return contrast;
    }

    /**
     * Get color filter target
     * @return ColorFilterTarget
     */
    protected ColorFilterTarget getTarget()
    {
        return target;
    }



    /**
     * One arg constructor
     * @param target target that receives the color filter
     */
    public ContrastAdjuster(ColorFilterTarget target)
    {
        this.target = target;
        // This calls the subclass applyFilter before the subclass constructor body runs, so
        // subclass instance fields are not yet set here. The static bounds used by the shown
        // subclasses are already available.
        applyFilter();
    }



    @Override
    public float getContrast() {
        return contrast;
    }

    @Override
    public float setBrightness(float brightness) {
        this.brightness = clampBrightness(brightness);
        applyFilter();
        return this.brightness;
    }

    @Override
    public float resetBrightness() {
        this.brightness = getDefaultBrightness();
        applyFilter();
        return this.brightness;
    }

    @Override
    public float setContrast(float contrast) {
        this.contrast = clampContrast(contrast);
        applyFilter();
        return this.contrast;
    }

    @Override
    public float resetContrast() {
        this.contrast = getDefaultContrast();
        applyFilter();
        return this.contrast;
    }

    @Override
    public float increaseBrightness() {
        // The step is added to the stored value and the sum is clamped. Repeated calls therefore
        // stop at the bound and never go past it.
        brightness = clampBrightness(brightness + getBrightnessStep());
        applyFilter();
        return brightness;
    }

    @Override
    public float decreaseContrast() {
        contrast = clampContrast(contrast - getContrastStep());
        applyFilter();
        return contrast;
    }

    @Override
    public float decreaseBrightness() {
        brightness = clampBrightness(brightness - getBrightnessStep());
        applyFilter();
        return brightness;
    }

    @Override
    public float getBrightness() {
        return brightness;
    }

    @Override
    public float increaseContrast() {
        contrast = clampContrast(contrast + getContrastStep());
        applyFilter();
        return contrast;
    }
}
