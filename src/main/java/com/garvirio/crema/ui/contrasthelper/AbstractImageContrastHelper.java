/*
 * Holds brightness and contrast values, clamps every change to the limits the subclass supplies,
 * and calls update so the subclass can push a new filter to its IContrastView. Subclasses supply
 * defaults, steps and limits, and build the color matrix with adjustContrast and adjustBrightness.
 * Both append their matrices with postConcat, so the order of the calls sets the order of the
 * effects.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.graphics.ColorMatrix;

public abstract class AbstractImageContrastHelper implements IContrastHelper {
    protected IContrastView mImageView;
    protected float brightness = 0f;
    protected float contrast = 0f;


    public AbstractImageContrastHelper(IContrastView imageView) {
        mImageView = imageView;
        // update runs before any subclass constructor body, so an override must work without the
        // subclass's instance fields being set.
        this.update();
    }

    @Override
    public float setBrightness(float brightness) {
        this.brightness = cleanBrightness(brightness);
        update();
        return this.brightness;
    }

    @Override
    public abstract float getDefaultBrightness();

    @Override
    public float getBrightness() {
        return brightness;
    }

    @Override
    public float brightnessUp() {
        // Example with limits of plus or minus 0.7 and a step of 0.1: from 0.7, going up gives
        // 0.8, which is clamped back to 0.7.
        brightness = cleanBrightness(brightness + getBrightnessIncrement());

        update();

        return brightness;
    }

    @Override
    public float brightnessDown() {
        brightness = cleanBrightness(brightness - getBrightnessIncrement());

        update();

        return brightness;
    }

    @Override
    public float resetBrightness() {
        // The default is stored as it is, without clamping.
        brightness = getDefaultBrightness();

        update();

        return brightness;
    }

    @Override
    public float setContrast(float contrast) {
        this.contrast = cleanContrast(contrast);
        update();
        return this.contrast;
    }

    @Override
    public abstract float getDefaultContrast();

    @Override
    public float getContrast() {
        return contrast;
    }

    @Override
    public float contrastUp() {
        contrast = cleanContrast(contrast + getContrastIncrement());

        update();

        return contrast;
    }

    @Override
    public float contrastDown() {
        contrast = cleanContrast(contrast - getContrastIncrement());

        update();

        return contrast;
    }

    @Override
    public float resetContrast() {
        contrast = getDefaultContrast();

        update();

        return contrast;
    }

    protected IContrastView getContrastView() {
        return mImageView;
    }

    /**
     * Clamps into the range from min to max; the limits are read from the subclass on every call.
     */
    protected float cleanBrightness(float brightness) {
        float max = this.getBrightnessMax();
        float min = this.getBrightnessMin();

        if(brightness < min) {
            brightness = min;
        } else if(brightness > max) {
            brightness = max;
        }

        return brightness;
    }

    protected float cleanContrast(float contrast) {
        float max = this.getContrastMax();
        float min = this.getContrastMin();

        if(contrast < min) {
            contrast = min;
        } else if(contrast > max) {
            contrast = max;
        }

        return contrast;


    }

    /**
     * The clamped value is multiplied by 255 and added to red, green and blue, leaving alpha
     * alone; for example, 0.2 adds 51 to each channel.
     */
    protected void adjustBrightness(ColorMatrix matrix, float value) {
        float b = cleanBrightness(value) * 255;

        float[] mat = new float[] {
                1, 0, 0, 0,  b,
                0, 1, 0, 0,  b,
                0, 0, 1, 0,  b,
                0, 0, 0, 1,  0,
        };

        ColorMatrix brightnessMatrix = new ColorMatrix(mat);
        matrix.postConcat(brightnessMatrix);
    }

    /**
     * The scale factor is contrast plus one, and the offset keeps mid-gray 127.5 fixed: contrast
     * 0.6 gives c=1.6 and o=-76.5, and 127.5*1.6-76.5=127.5.
     */
    protected void adjustContrast(ColorMatrix matrix, float value) {
        float c = cleanContrast(value) + 1f;
        float o = (1 - c) / 2 * 255;

        float[] mat = new float[] {
                c, 0, 0, 0,  o,
                0, c, 0, 0,  o,
                0, 0, c, 0,  o,
                0, 0, 0, 1,  0,
        };

        ColorMatrix contrastMatrix = new ColorMatrix(mat);

        matrix.postConcat(contrastMatrix);
    }

    @Override
    public abstract float getBrightnessIncrement();

    @Override
    public abstract float getBrightnessMax();

    @Override
    public abstract float getBrightnessMin();

    @Override
    public abstract float getContrastIncrement();

    @Override
    public abstract float getContrastMax();

    @Override
    public abstract float getContrastMin();

    @Override
    public abstract void textBold();

    /**
     * Must apply the current brightness and contrast to the view; it is called after every change
     * and from the constructor.
     */
    protected abstract void update();

}
