package app.image.contrast;

import android.graphics.ColorFilter;

/**
 * This receives each rebuilt color filter from an adjuster.
 */
public interface ColorFilterTarget
{
    /**
     * Apply color filter to target
     * @param colorFilter to set to target
     */
    void setColorFilter(ColorFilter colorFilter);
}
