/*
 * Keeps PDF brightness and contrast settings apart from other documents by overriding the six
 * preference accessors to use their own file and keys. The inherited change methods call
 * useGlobalSetting, setGlobalBrightness and setGlobalContrast through these overrides. All other
 * behavior is therefore shared with CremaContrastHelper.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.content.Context;

/**
 * Same as CremaContrastHelper but for PDF
 */

public class CremaPDFContrastHelper extends CremaContrastHelper {
    /**
     * Differs from the base class file name, so the two flags and the two value pairs never
     * overlap.
     */
    private static final String PREF_NAME_PDF_CONTRAST = "pref_name_pdf_contrast";

    private static final String PREF_KEY_PDF_USE_GLOBAL = "pref_key_pdf_use_global";
    private static final String PREF_KEY_PDF_BRIGHTNESS = "pref_key_pdf_brightness";
    private static final String PREF_KEY_PDF_CONTRAST = "pref_key_pdf_contrast";


    public CremaPDFContrastHelper(Context context, IContrastHelper contrastHelper) {
        super(context,contrastHelper);
    }

    @Override
    public void setUseGlobalSetting(boolean useGlobal) {

        context.getSharedPreferences(PREF_NAME_PDF_CONTRAST,Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_PDF_USE_GLOBAL,useGlobal).commit();
    }
    @Override
    public boolean useGlobalSetting() {
        // Defaults to false and is independent of the base class flag.
        return context.getSharedPreferences(PREF_NAME_PDF_CONTRAST,Context.MODE_PRIVATE).getBoolean(PREF_KEY_PDF_USE_GLOBAL,false);
    }

    @Override
    public void setGlobalBrightness(float brightness) {
        context.getSharedPreferences(PREF_NAME_PDF_CONTRAST,Context.MODE_PRIVATE).edit().putFloat(PREF_KEY_PDF_BRIGHTNESS,brightness).commit();
    }
    @Override
    public float getGlobalBrightness() {
        // Falls back to the wrapped helper's default when nothing is saved under the PDF key.
        return context.getSharedPreferences(PREF_NAME_PDF_CONTRAST,Context.MODE_PRIVATE).getFloat(PREF_KEY_PDF_BRIGHTNESS,contrastHelper.getDefaultBrightness());
    }

    @Override
    public void setGlobalContrast(float contrast) {
        context.getSharedPreferences(PREF_NAME_PDF_CONTRAST,Context.MODE_PRIVATE).edit().putFloat(PREF_KEY_PDF_CONTRAST,contrast).commit();
    }
    @Override
    public float getGlobalContrast() {
        return context.getSharedPreferences(PREF_NAME_PDF_CONTRAST,Context.MODE_PRIVATE).getFloat(PREF_KEY_PDF_CONTRAST,contrastHelper.getDefaultContrast());
    }
}
