package com.garvirio.crema.ui.contrasthelper;

/**
 * Contrast helper of the Lunar e-ink device: the same grayscale filter, ranges and steps as the
 * Carta helper, its model.
 */
public class LunarImageContrastHelper extends CartaImageContrastHelper {

    public LunarImageContrastHelper(IContrastView imageView) {
        super(imageView);
    }
}
