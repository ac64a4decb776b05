// Stand-in for the e-ink SDK's BaseDevice: a device with no e-ink controls. Every call does
// nothing and answers false, 0 or null; RK32XXDevice overrides them on its firmware.
package com.vallezo.android.sdk.device;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.vallezo.android.sdk.api.device.epd.EPDMode;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdateScheme;

import java.io.File;
import java.util.List;

public class BaseDevice {

    public boolean isFileOnRemovableSDCard(File file) { return false; }
    public File getExternalStorageDirectory() { return null; }
    public File getStorageRootDirectory() { return null; }
    public File getRemovableSDCardDirectory() { return null; }
    public EPDMode getEpdMode() { return null; }
    public boolean setEpdMode(Context context, EPDMode mode) { return false; }
    public boolean openFrontLight(Context context) { return false; }
    public boolean closeFrontLight(Context context) { return false; }
    public int getFrontLightBrightnessMinimum(Context context) { return 0; }
    public int getFrontLightBrightnessMaximum(Context context) { return 0; }
    public int getFrontLightDeviceValue(Context context) { return 0; }
    public boolean setFrontLightDeviceValue(Context context, int value) { return false; }
    public int getFrontLightConfigValue(Context context) { return 0; }
    public boolean setFrontLightConfigValue(Context context, int value) { return false; }
    public List<Integer> getFrontLightValueList(Context context) { return null; }
    public void led(Context context, boolean on) { }
    public boolean setLedColor(String color, int value) { return false; }
    public void setVCom(Context context, int vCom, String path) { }
    public int getVCom(Context context, String path) { return 0; }
    public void updateWaveform(Context context, String path, String extraArgs) { }
    public String readSystemConfig(Context context, String cmd) { return null; }
    public boolean saveSystemConfig(Context context, String cmd, String content) { return false; }
    public UpdateMode getViewDefaultUpdateMode(View view) { return null; }
    public boolean setViewDefaultUpdateMode(View view, UpdateMode updateMode) { return false; }
    public void resetViewUpdateMode(View view) { }
    public UpdateMode getSystemDefaultUpdateMode() { return null; }
    public boolean setSystemDefaultUpdateMode(UpdateMode updateMode) { return false; }
    public void moveTo(float x, float y, float pressure) { }
    public void setStrokeColor(int color) { }
    public void setStrokeStyle(int style) { }
    public void setStrokeWidth(float width) { }
    public void setPainterStyle(boolean isAntiAlias, Paint.Style style, Paint.Join join, Paint.Cap cap) { }
    public void lineTo(float x, float y, UpdateMode updateMode) { }
    public void quadTo(float x, float y, UpdateMode updateMode) { }
    public float getTouchWidth() { return 0; }
    public float getTouchHeight() { return 0; }
    public void invalidate(View view, UpdateMode updateMode) { }
    public void postInvalidate(View view, UpdateMode updateMode) { }
    public void invalidate(View view, int left, int top, int right, int bottom, UpdateMode updateMode) { }
    public void refreshScreen(View view, UpdateMode updateMode) { }
    public void refreshScreenRegion(View view, int left, int top, int right, int bottom, UpdateMode updateMode) { }
    public void enableA2ForSpecificView(View view) { }
    public void disableA2ForSpecificView(View view) { }
    public void gotoSleep(Context context) { }
    public void useBigPen(boolean big) { }
    public boolean supportRegal() { return false; }
    public boolean supportDFB() { return false; }
    public void stopTpd() { }
    public void startTpd() { }
    public void enableTpd(boolean enable) { }
    public void updateMetadataDB(Context context, String type, String path) { }
    public void enablePost(View view, int on) { }
    public void enterScribbleMode(View view) { }
    public void leaveScribbleMode(View view) { }
    public boolean enableScreenUpdate(View view, boolean enable) { return false; }
    public void setScreenHandWritingPenState(View view, int state) { }
    public void setScreenHandWritingRegionLimit(View view, int left, int top, int right, int bottom) { }
    public boolean setDisplayScheme(int scheme) { return false; }
    public void screenshot(View view, int pid, String path) { }
    public float startStroke(float screenX, float screenY, float pressure, float size, float tiltX, float tiltY) { return 0; }
    public float addStrokePoint(float screenX, float screenY, float pressure, float size, float tiltX, float tiltY) { return 0; }
    public float finishStroke(float screenX, float screenY, float pressure, float size, float tiltX, float tiltY) { return 0; }
    public boolean setSystemUpdateModeAndScheme(UpdateMode updateMode, UpdateScheme updateScheme, int pid) { return false; }
    public boolean clearSystemUpdateModeAndScheme() { return false; }
    public boolean applyApplicationFastMode(String packageName, boolean enable,boolean anim) { return false; }
    public void waitForUpdateFinished() { }
}
