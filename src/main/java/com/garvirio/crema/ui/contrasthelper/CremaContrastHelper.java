/*
 * Wraps an IContrastHelper for UI code and delegates each change to it. When the use-global flag
 * is set in the contrast preference file, the resulting value is also written there, so
 * getGlobalBrightness and getGlobalContrast can restore it later. It also converts between helper
 * values and integer progress steps, with 0 as the minimum and one step per increment.
 */
package com.garvirio.crema.ui.contrasthelper;

import android.content.Context;

public class CremaContrastHelper {
    private static final String PREF_NAME_CONTRAST = "pref_name_contrast";

    private static final String PREF_KEY_USE_GLOBAL = "pref_key_use_global";
    private static final String PREF_KEY_BRIGHTNESS = "pref_key_brightness";
    private static final String PREF_KEY_CONTRAST = "pref_key_contrast";

    protected IContrastHelper contrastHelper;
    protected Context context;

    public CremaContrastHelper(Context context, IContrastHelper contrastHelper) {
        // Keeps only the application context, so holding this helper does not keep a shorter-lived
        // context alive.
        this.context = context.getApplicationContext();
        this.contrastHelper = contrastHelper;
    }

    public float brightnessUp() {
        float result = contrastHelper.brightnessUp();
        // Saves what the helper returns after clamping, not the raw step.
        if(useGlobalSetting()) {
            setGlobalBrightness(result);
        }
        return result;
    }

    public float brightnessDown() {
        float result = contrastHelper.brightnessDown();
        if(useGlobalSetting()) {
            setGlobalBrightness(result);
        }
        return result;
    }

    public float contrastUp() {
        float result = contrastHelper.contrastUp();
        if(useGlobalSetting()) {
            setGlobalContrast(result);
        }
        return result;
    }

    public float contrastDown() {
        float result = contrastHelper.contrastDown();
        if(useGlobalSetting()) {
            setGlobalContrast(result);
        }
        return result;
    }

    public void setBrightness(float brightness) {
        float result= contrastHelper.setBrightness(brightness);
        if(useGlobalSetting()) {
            setGlobalBrightness(result);
        }
    }

    public float getBrightness() {
        return contrastHelper.getBrightness();
    }

    public float resetBrightness() {
        float result = contrastHelper.resetBrightness();;

        if(useGlobalSetting()) {
            setGlobalBrightness(result);
        }
        return result;
    }

    public void setContrast(float contrast) {
        float result = contrastHelper.setContrast(contrast);
        if(useGlobalSetting()) {
            setGlobalContrast(result);
        }
    }

    public float getContrast() {
        return contrastHelper.getContrast();
    }

    public float resetContrast() {
        float result = contrastHelper.resetContrast();

        if(useGlobalSetting()) {
            setGlobalContrast(result);
        }

        return result;
    }

    /**
     * Inverse of the progress mapping: value = min + increment * progress. With Carta limits,
     * progress 4 gives -0.7 + 0.4, about -0.3.
     */
    public float getBrightnessValueFromProgress(int progress) {
        float realProgress = contrastHelper.getBrightnessIncrement() * progress;
        return realProgress + contrastHelper.getBrightnessMin();
    }
    public float getContrastValueFromProgress(int progress) {
        float realProgress = contrastHelper.getContrastIncrement() * progress;
        return realProgress + contrastHelper.getContrastMin();
    }

    public int getBrightnessMaxProgressValue() {
        // Number of increments between min and max, rounded up; with Carta brightness limits this
        // is (0.7 + 0.7) / 0.1, about 14 before ceil.
        return (int) Math.ceil((contrastHelper.getBrightnessMax() - contrastHelper.getBrightnessMin()) / contrastHelper.getBrightnessIncrement());
    }

    /**
     * For a negative min, both branches compute (brightness - min) / increment, rounded up. With
     * Carta limits, -0.3 gives about 4 and 0 gives about 7 before ceil.
     */
    public int getBrightnessProgressValue(float brightness) {
        float increment = contrastHelper.getBrightnessIncrement();
        float min = contrastHelper.getBrightnessMin();

        int result;
        //means we have to subtract
        if(brightness < 0) {
            result = (int) Math.ceil(Math.abs(min - brightness)/ increment);
        } else {
            result =  (int) Math.ceil(brightness/ increment + Math.abs(min/ increment));
        }

        return result;
    }
    public int getContrastMaxProgressValue() {
        return (int) Math.ceil((contrastHelper.getContrastMax() - contrastHelper.getContrastMin()) / contrastHelper.getContrastIncrement());
    }

    /**
     * Same mapping as getBrightnessProgressValue, using the contrast limits; Carta contrast 0.6
     * gives 0.6/0.1 + 0.8/0.1, about 14 before ceil.
     */
    public int getContrastProgressValue(float contrast) {
        float increment = contrastHelper.getContrastIncrement();
        float min = contrastHelper.getContrastMin();

        int result;
        //means we have to subtract
        if(contrast < 0) {
            result = (int) Math.ceil(Math.abs(min - contrast)/ increment);
        } else {
            result =  (int) Math.ceil(contrast/ increment + Math.abs(min / increment));
        }

        return result;
    }

    public void setTextBold() {
        contrastHelper.textBold();
        // textBold changes the values without returning them, so they are read back from the
        // helper before saving.
        if(useGlobalSetting()) {
            float brightness = contrastHelper.getBrightness();
            float contrast = contrastHelper.getContrast();

            setGlobalBrightness(brightness);
            setGlobalContrast(contrast);
        }
    }

    public void resetBrightnessContrast() {
        // Each reset calls the helper's update, so the view is refreshed twice.
        float brightness = contrastHelper.resetBrightness();
        float contrast = contrastHelper.resetContrast();

        if(useGlobalSetting()) {
            setGlobalBrightness(brightness);
            setGlobalContrast(contrast);
        }
    }

    public void setUseGlobalSetting(boolean useGlobal) {

        // commit writes synchronously and returns only after the value is stored.
        context.getSharedPreferences(PREF_NAME_CONTRAST,Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_USE_GLOBAL,useGlobal).commit();
    }
    public boolean useGlobalSetting() {
        // Defaults to false, so nothing is saved until setUseGlobalSetting(true) is called.
        return context.getSharedPreferences(PREF_NAME_CONTRAST,Context.MODE_PRIVATE).getBoolean(PREF_KEY_USE_GLOBAL,false);
    }

    public void setGlobalBrightness(float brightness) {
        context.getSharedPreferences(PREF_NAME_CONTRAST,Context.MODE_PRIVATE).edit().putFloat(PREF_KEY_BRIGHTNESS,brightness).commit();
    }
    public float getGlobalBrightness() {
        // Falls back to the helper's default when no value has been saved.
        return context.getSharedPreferences(PREF_NAME_CONTRAST,Context.MODE_PRIVATE).getFloat(PREF_KEY_BRIGHTNESS,contrastHelper.getDefaultBrightness());
    }

    public void setGlobalContrast(float contrast) {
        context.getSharedPreferences(PREF_NAME_CONTRAST,Context.MODE_PRIVATE).edit().putFloat(PREF_KEY_CONTRAST,contrast).commit();
    }
    public float getGlobalContrast() {
        return context.getSharedPreferences(PREF_NAME_CONTRAST,Context.MODE_PRIVATE).getFloat(PREF_KEY_CONTRAST,contrastHelper.getDefaultContrast());
    }
}
