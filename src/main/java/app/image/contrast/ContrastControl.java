package app.image.contrast;

/**
 * Contrast and brightness values, their bounds, steps and defaults. Every setter returns the value
 * actually stored after clamping.
 */
public interface ContrastControl
{
    /**
     * Get current contrast value
     * @return contrast
     */
    float getContrast();

    /**
     * Set brightness value
     * Note that brightness must be clamped between
     * maximum and minimum possible values
     * @param brightness value between maximum and minimum
     * @return brightness after clamping
     */
    float setBrightness(float brightness);

    /**
     * Restore brightness to its default value
     * @return brightness value after restoration
     */
    float resetBrightness();

    /**
     * Set contrast value
     * Note that contrast must be clamped between maximum
     * and minimum possible values
     * @param contrast value between maximum and minimum
     * @return contrast after clamping
     */
    float setContrast(float contrast);



    /**
     * Get the increment step for increasing and
     * decreasing contrast
     * @return contrast step
     */
    float getContrastStep();

    /**
     * Get brightness default value
     * @return brightness default value
     */
    float getDefaultBrightness();

    /**
     * Get minimum contrast value
     * @return minimum contrast value
     */
    float getMinContrast();

    /**
     * Restore contrast value to its default value
     * @return contrast value after restoration
     */
    float resetContrast();

    /**
     * Get the increment step for increasing and
     * decreasing brightness
     * @return brightness step
     */
    float getBrightnessStep();

    /**
     * Set contrast and brightness to their
     * preset values
     */
    void reset();



    /**
     * Increase brightness by brightness step
     * This method clamps the brightness value
     * and makes sure it doesn't go over the
     * maximum brightness
     * @return brightness value after increase
     */
    float increaseBrightness();

    /**
     * Decrease contrast by contrast step
     * This method clamps the contrast value
     * and makes sure it doesn't go under the
     * minimum contrast
     * @return contrast value after decrease
     */
    float decreaseContrast();

    /**
     * Decrease brightness by brightness step
     * This method clamps the brightness value
     * and makes sure it doesn't go under the
     * minimum brightness
     * @return brightness value after decrease
     */
    float decreaseBrightness();

    /**
     * Get contrast default value
     * @return contrast default value
     */
    float getDefaultContrast();



    /**
     * Get maximum contrast value
     * @return maximum contrast value
     */
    float getMaxContrast();

    /**
     * Get minimum brightness value
     * @return minimum brightness value
     */
    float getMinBrightness();

    /**
     * Get current brightness value
     * @return brightness value
     */
    float getBrightness();

    /**
     * Increase contrast by contrast step
     * This method clamps the contrast value
     * and makes sure it doesn't go over the
     * maximum contrast
     * @return contrast value after increase
     */
    float increaseContrast();

    /**
     * Get maximum brightness value
     * @return maximum brightness value
     */
    float getMaxBrightness();
}
