package app.image.contrast;

import android.content.Context;
import android.content.SharedPreferences;

public class ContrastSettings
{
    protected ContrastControl controller;
    protected Context context;



    public ContrastSettings(Context context, ContrastControl controller){
        // The application context is kept so that this object does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.controller = controller;
    }



    public void setBrightness(float newBrightness)
    {
        // The clamped value returned by the controller is saved, not the raw input.
        newBrightness = controller.setBrightness(newBrightness);
        if(useGlobal()){
            // Values are saved only when the global setting is on. Otherwise the change lasts only
            // for this controller.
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
        float interval = controller.getMaxBrightness() - controller.getMinBrightness();
        // This is the number of steps across the range. For example, (0.7 - -0.7) / 0.1 = 14, but
        // float rounding can make ceil return 15.
        return (int) Math.ceil(interval / controller.getBrightnessStep());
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
        float interval = controller.getMaxContrast() - controller.getMinContrast();
        return (int) Math.ceil(interval / controller.getContrastStep());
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
        // When nothing is stored yet, the controller default is returned. The stored value is not
        // clamped here.
        return prefs.getFloat("pref_key_brightness", controller.getDefaultBrightness());
    }

    public float loadContrast()
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        return prefs.getFloat("pref_key_contrast", controller.getDefaultContrast());
    }

    public void restoreDefaults()
    {
        // Each reset call applies the filter separately, so the filter is applied twice here.
        float newBrightness = controller.resetBrightness();
        float newContrast = controller.resetContrast();
        if(useGlobal()) {
            saveBrightness(newBrightness);
            saveContrast(newContrast);
        }
    }

    public void resetAll()
    {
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
        float interval = controller.getBrightnessStep();
        float minBrightness = controller.getMinBrightness();
        float abs = Math.abs(minBrightness/interval);
        float index;
        if(brightness < 0) {
            // For a negative value this is the distance from the minimum in steps. For example,
            // brightness -0.3 with minimum -0.7 and step 0.1 gives 4.
            index = Math.abs(minBrightness - brightness) / interval;
        }
        else {
            // For a non-negative value this adds the steps below zero. For example, 0.3 gives 3 +
            // 7 = 10. Float error can push ceil up by one.
            index = brightness / interval + abs;
        }
        return (int) Math.ceil(index);
    }

    public int getContrastIndex(float contrast)
    {
        float interval = controller.getContrastStep();
        float minContrast = controller.getMinContrast();
        float abs = Math.abs(minContrast/interval);
        float index;
        if(contrast < 0) {
            index = Math.abs(minContrast - contrast) / interval;
        }
        else {
            index = contrast / interval + abs;
        }
        return (int) Math.ceil(index);
    }

    public void setUseGlobal(boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("pref_key_use_global", value).commit();
    }

    public boolean useGlobal()
    {
        SharedPreferences prefs = context.getSharedPreferences("pref_name_contrast", Context.MODE_PRIVATE);
        return prefs.getBoolean("pref_key_use_global", false);
    }
}
