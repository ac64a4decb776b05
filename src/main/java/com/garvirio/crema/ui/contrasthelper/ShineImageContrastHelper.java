package com.garvirio.crema.ui.contrasthelper;

/**
 * Contrast helper of the Shine e-ink device: the same grayscale filter, ranges and steps as the
 * Carta helper, its model.
 */
public class ShineImageContrastHelper extends CartaImageContrastHelper {

    public ShineImageContrastHelper(IContrastView imageView) {
        super(imageView);
    }
}
