/*
 * Sits between the UI and a ContrastControl. Every setter, step and reset method changes the
 * controller first and takes the clamped value it reports, then writes that value to
 * SharedPreferences only while the use-global flag is set. It also turns the controller's ranges
 * into a slider count and a slider index, doing the arithmetic in BigDecimal built from each
 * float's decimal string. The load methods read stored values back and fall back to the
 * controller's defaults.
 */
package app.image.contrast;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class ContrastSettings
{
    protected ContrastControl controller;
    protected Context context;



    public ContrastSettings(Context context, ContrastControl controller){
        // Keeps the application context rather than the one passed in, so a short-lived Activity
        // is not held; preferences are looked up again on each call.
        this.context = context.getApplicationContext();
        this.controller = controller;
    }



    public void setBrightness(float newBrightness)
    {
        // The controller's return value is saved, not the argument, so with the primary adjuster's
        // limits a request of 2.0 is stored as the maximum 0.7.
        newBrightness = controller.setBrightness(newBrightness);
        if(useGlobal()){
            saveBrightness(newBrightness);
        }
    }

    public float getBrightness() {
        return controller.getBrightness();
    }

    public void saveBrightness(float newBrightness)
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("pref_key_brightness", newBrightness).commit();
    }

    public int getBrightnessCount()
    {
        BigDecimal interval = exact(controller.getMaxBrightness()).subtract(exact(controller.getMinBrightness()));
        // This is the number of steps across the range. For example, (0.7 - -0.7) / 0.1 = 14,
        // computed in decimal so that float rounding does not change the result.
        return interval.divide(exact(controller.getBrightnessStep()), MathContext.DECIMAL64)
                .setScale(0, RoundingMode.CEILING).intValue();
    }

    public void setContrast(float newContrast)
    {
        newContrast = controller.setContrast(newContrast);
        if(useGlobal()){
            saveContrast(newContrast);
        }
    }

    public void saveContrast(float newContrast)
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("pref_key_contrast", newContrast).commit();
    }

    public float getContrast() {
        return controller.getContrast();
    }

    public int getContrastCount()
    {
        // With a max of 1.2, a min of -0.8 and a step of 0.1 this gives 2.0 / 0.1 = 20. CEILING
        // counts a leftover partial step as one more.
        BigDecimal interval = exact(controller.getMaxContrast()).subtract(exact(controller.getMinContrast()));
        return interval.divide(exact(controller.getContrastStep()), MathContext.DECIMAL64)
                .setScale(0, RoundingMode.CEILING).intValue();
    }

    public float decreaseContrast()
    {
        float newContrast = controller.decreaseContrast();
        if(useGlobal()){
            saveContrast(newContrast);
        }
        return newContrast;
    }

    public float increaseContrast()
    {
        float newContrast = controller.increaseContrast();
        if(useGlobal()){
            saveContrast(newContrast);
        }
        return newContrast;
    }

    public float decreaseBrightness()
    {
        float newBrightness = controller.decreaseBrightness();
        if(useGlobal()){
            saveBrightness(newBrightness);
        }
        return newBrightness;
    }

    public float increaseBrightness()
    {
        float newBrightness = controller.increaseBrightness();
        if(useGlobal()){
            saveBrightness(newBrightness);
        }
        return newBrightness;
    }

    public float loadBrightness()
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        return prefs.getFloat("pref_key_brightness", controller.getDefaultBrightness());
    }

    public float loadContrast()
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        return prefs.getFloat("pref_key_contrast", controller.getDefaultContrast());
    }

    public void restoreDefaults()
    {
        // Returns to getDefaultBrightness and getDefaultContrast, which are 0 in both adjusters,
        // unlike resetAll, which uses the controller's reset presets.
        float newBrightness = controller.resetBrightness();
        float newContrast = controller.resetContrast();
        if(useGlobal()) {
            saveBrightness(newBrightness);
            saveContrast(newContrast);
        }
    }

    public void resetAll()
    {
        // reset() returns nothing, so the new values are read back from the controller before they
        // are saved.
        controller.reset();
        float newBrightness = controller.getBrightness();
        float newContrast = controller.getContrast();
        if(useGlobal()) {
            saveBrightness(newBrightness);
            saveContrast(newContrast);
        }
    }

    public int getBrightnessIndex(float brightness)
    {
        BigDecimal interval = exact(controller.getBrightnessStep());
        BigDecimal minBrightness = exact(controller.getMinBrightness());
        // This is the number of steps from the minimum up to zero: for a min of -0.7 and a step of
        // 0.1 it is 7.
        BigDecimal abs = minBrightness.divide(interval, MathContext.DECIMAL64).abs();
        BigDecimal index;
        if(brightness < 0) {
            // A negative value's index is its distance from the minimum in steps: -0.3 gives |-0.7
            // - -0.3| / 0.1 = 4.
            index = minBrightness.subtract(exact(brightness)).abs().divide(interval, MathContext.DECIMAL64);
        }
        else {
            // For a non-negative value this adds the steps below zero. For example, 0.3 gives 3 +
            // 7 = 10. The sum is computed in decimal so that float error does not move ceil.
            index = exact(brightness).divide(interval, MathContext.DECIMAL64).add(abs);
        }
        // CEILING rounds a value that falls between two steps up to the next index.
        return index.setScale(0, RoundingMode.CEILING).intValue();
    }

    private static BigDecimal exact(float value)
    {
        // Float.toString gives the shortest decimal that round-trips, so 0.1f becomes exactly 0.1
        // rather than its binary value, which keeps step-aligned divisions whole.
        return new BigDecimal(Float.toString(value));
    }

    public int getContrastIndex(float contrast)
    {
        BigDecimal interval = exact(controller.getContrastStep());
        BigDecimal minContrast = exact(controller.getMinContrast());
        BigDecimal abs = minContrast.divide(interval, MathContext.DECIMAL64).abs();
        BigDecimal index;
        if(contrast < 0) {
            index = minContrast.subtract(exact(contrast)).abs().divide(interval, MathContext.DECIMAL64);
        }
        else {
            // This uses the same mapping over the contrast range: with a min of -0.8 and a step of
            // 0.1, contrast 0 maps to 8 and 1.2 maps to 20.
            index = exact(contrast).divide(interval, MathContext.DECIMAL64).add(abs);
        }
        return index.setScale(0, RoundingMode.CEILING).intValue();
    }

    public void setUseGlobal(boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("pref_key_use_global", value).commit();
    }

    public boolean useGlobal()
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        // Defaults to false when never set, so nothing is saved until setUseGlobal(true) has been
        // called.
        return prefs.getBoolean("pref_key_use_global", false);
    }
}
