package com.garvirio.crema.ui.contrasthelper;

/**
 * AbstractImageContrastHelper clamps out-of-range values instead of rejecting them. The mutators
 * return the value actually stored, which callers then persist, so use the return value rather
 * than the argument.
 */
public interface IContrastHelper {
    /**
     * Increase the brightness.
     */
    float brightnessUp();

    /**
     * Decrease the brightness.
     */
    float brightnessDown();

    /**
     * set the brightness.
     * brightness should between getBrightnessMin() and getBrightnessMax()
     */
    float setBrightness(float brightness);

    /**
     * get default brightness value
     */
    float getDefaultBrightness();

    /**
     * get current brightness
     */
    float getBrightness();

    /**
     * reset brightness value to default
     * @return return default brightness value
     */
    float resetBrightness();

    /**
     * Return the brightness increment or decrement value
     */
    float getBrightnessIncrement();

    /**
     * Get the maximum value that could be set
     */
    float getBrightnessMax();

    /**
     * Get the minimum value that could be set
     */
    float getBrightnessMin();


    /**
     * Increase the text contrast more.
     */
    float contrastUp();

    /**
     * Decrease the text contrast.
     */
    float contrastDown();

    /**
     * set the contrast.
     * contrast should between getContrastMin() and getContrastMax()
     */
    float setContrast(float contrast);

    /**
     * return the default contrast
     */
    float getDefaultContrast();

    /**
     * get current contrast
     */
    float getContrast();

    /**
     * increase the bold
     */
    void textBold();

    /**
     * reset contrast value to default
     */
    float resetContrast();

    /**
     * Return the contrast increment or decrement value
     */
    float getContrastIncrement();

    /**
     * Get the maximum value that could be set
     */
    float getContrastMax();

    /**
     * Get the minimum value that could be set
     */
    float getContrastMin();

}
