/*
 * Reuses the ContrastSettings logic but keeps values and the use-global flag in a separate
 * preferences file under PDF-specific keys, so PDF and image settings persist independently. The
 * inherited setters, step methods, restoreDefaults and resetAll call these overridden methods, so
 * all of them read and write this file.
 */
package app.image.contrast;

import android.content.Context;
import android.content.SharedPreferences;

public class PdfContrastSettings extends ContrastSettings
{
    public PdfContrastSettings(Context context, ContrastControl controller) {
        super(context, controller);
    }



    @Override
    public void saveBrightness(float newBrightness) {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_pdf_contrast", Context.MODE_PRIVATE);
        prefs.edit().putFloat("pref_key_pdf_brightness", newBrightness).commit();
    }

    @Override
    public void saveContrast(float newContrast) {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_pdf_contrast", Context.MODE_PRIVATE);
        prefs.edit().putFloat("pref_key_pdf_contrast", newContrast).commit();
    }

    @Override
    public float loadBrightness() {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_pdf_contrast", Context.MODE_PRIVATE);
        // Falls back to the controller's default when this file has no value, even if the parent's
        // file has one.
        return prefs.getFloat("pref_key_pdf_brightness", controller.getDefaultBrightness());
    }

    @Override
    public float loadContrast() {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_pdf_contrast", Context.MODE_PRIVATE);
        return prefs.getFloat("pref_key_pdf_contrast", controller.getDefaultContrast());
    }

    @Override
    public boolean useGlobal() {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_pdf_contrast", Context.MODE_PRIVATE);
        // Defaults to false, so PDF values are saved only after setUseGlobal(true) has been called
        // on this object.
        return prefs.getBoolean("pref_key_pdf_use_global", false);
    }

    @Override
    public void setUseGlobal(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_pdf_contrast", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("pref_key_pdf_use_global", value).commit();
    }
}
