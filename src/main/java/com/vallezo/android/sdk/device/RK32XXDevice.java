/*
 * Adapts the device API to an e-ink platform by calling hidden platform methods through
 * reflection. The first call to createDevice looks up every needed Method on View, Environment and
 * two classes loaded by name, and ORs integer constants read from the helper class into
 * update-mode flag words kept in static fields. Public methods convert SDK enums into those flag
 * words through toWaveformMode, toPolicyFlags or toSchemeFlags, then invoke the stored Method:
 * with a null receiver for static calls, or on the given View. Missing methods and reflective
 * failures become defaults such as 0, false, GU or an unchanged input.
 */
package com.vallezo.android.sdk.device;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.vallezo.android.sdk.api.device.epd.EPDMode;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdatePolicy;
import com.vallezo.android.sdk.api.device.epd.UpdateScheme;
import com.vallezo.android.sdk.utils.ReflectUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class RK32XXDevice extends BaseDevice {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String TAG = RK32XXDevice.class.getSimpleName();

    /**
     * Singleton built lazily by createDevice. The constructor is private, so any instance method
     * runs only after createDevice has filled every static field below.
     */
    private static RK32XXDevice instance = null;

    /**
     * modes for mode/scheme api.
     */
    private static int autoMask = 0;
    private static int gcMask = 0;
    /**
     * Each mode field holds an OR of helper-class constants, composed once in createDevice. Every
     * field stays 0 until then.
     */
    private static int duMode = 0;
    private static int guMode = 0;
    private static int gcMode = 0;
    private static int animationMode = 0;
    private static int a2QualityMode = 0;
    private static int gc4Mode = 0;
    private static int regalMode = 0;
    private static int regalDMode = 0;

    /**
     * Resolved reflective handles. One may stay null when the platform lacks that method, and most
     * callers tolerate this. Handles used with a null receiver are static methods; those given a
     * View are instance methods.
     */
    private static Method openFrontLightMethod = null;
    private static Method closeFrontLightMethod = null;
    private static Method getFrontLightValueMethod = null;
    private static Method setFrontLightValueMethod = null;
    private static Method getFrontLightConfigValueMethod = null;
    private static Method setFrontLightConfigValueMethod = null;
    private static Method ledMethod = null;
    private static Method setLedColorMethod = null;
    private static Method setVComMethod = null;
    private static Method getVComMethod = null;
    private static Method updateWaveformMethod = null;
    private static Method readSystemConfigMethod = null;
    private static Method saveSystemConfigMethod = null;
    private static Method updateMetadataDBMethod = null;
    private static Method gotoSleepMethod = null;
    private static Method useBigPenMethod = null;
    private static Method stopTpdMethod = null;
    private static Method startTpdMethod = null;
    private static Method enableOnyxTpdMethod = null;
    private static Method getWindowRotationMethod = null;
    private static Method setWindowRotationMethod = null;
    private static Method getDefaultUpdateModeMethod = null;
    private static Method setDefaultUpdateModeMethod = null;
    private static Method refreshScreenMethod = null;
    private static Method refreshScreenRegionMethod = null;
    private static Method enableA2Method = null;
    private static Method disableA2Method = null;
    private static Method screenshotMethod = null;
    private static Method supportRegalMethod = null;
    private static Method getGlobalUpdateModeMethod = null;
    private static Method setGlobalUpdateModeMethod = null;
    private static Method setFirstDrawUpdateModeMethod = null;
    private static Method moveToMethod = null;
    private static Method setStrokeColorMethod = null;
    private static Method setStrokeStyleMethod = null;
    private static Method setStrokeWidthMethod = null;
    private static Method setPainterStyleMethod = null;
    private static Method lineToMethod = null;
    private static Method quadToMethod = null;
    private static Method getTouchWidthMethod = null;
    private static Method getTouchHeightMethod = null;
    private static Method resetUpdateModeMethod = null;
    private static Method enablePostMethod = null;
    private static Method setUpdatePolicyMethod = null;
    private static Method enableScreenUpdateMethod = null;
    private static Method setScreenHandWritingPenStateMethod = null;
    private static Method setScreenHandWritingRegionLimitMethod = null;
    private static Method applyGammaCorrectionMethod = null;
    private static Method setDisplaySchemeMethod = null;
    private static Method setWaveformAndSchemeMethod = null;
    private static Method startStrokeMethod = null;
    private static Method addStrokePointMethod = null;
    private static Method finishStrokeMethod = null;
    private static Method invalidateMethod = null;
    private static Method invalidateRegionMethod = null;
    private static Method storageRootDirectoryMethod = null;
    private static Method removableSDCardDirectoryMethod = null;
    private static Method resetWaveformAndSchemeMethod = null;
    private static Method applyApplicationFastModeMethod = null;
    private static Method waitForUpdateFinishedMethod = null;
    private static Method postInvalidateMethod = null;

    private RK32XXDevice() {
    }


    /**
     * Always starts from guMode and adds one extra mask bit. Automatic gives guMode | autoMask,
     * and GUIntervally gives guMode | gcMask. Any other policy only trips the assert, which is
     * active only with assertions on, and otherwise returns bare guMode.
     */
    private static int toPolicyFlags(final UpdatePolicy policy) {
        int flags = guMode;
        switch (policy) {
            case Automatic:
                flags |= autoMask;
                break;
            case GUIntervally:
                flags |= gcMask;
                break;
            default:
                assert false;
        }
        return flags;
    }

    /**
     * Maps the scheme enum to the integer that setWaveformAndScheme takes: SNAPSHOT is 0, QUEUE is
     * 1 and QUEUE_AND_MERGE is 2. The trailing return 1 is reached only for a value outside these
     * cases once assertions are off.
     */
    private int toSchemeFlags(final UpdateScheme scheme) {
        switch (scheme) {
            case SNAPSHOT:
                return 0;
            case QUEUE:
                return 1;
            case QUEUE_AND_MERGE:
                return 2;
            default:
                assert false;
        }
        return 1;
    }

    /**
     * Reverses toWaveformMode for only three modes, checked in order DU, GU, GC. If two of these
     * fields hold the same value, the earlier check wins. For example, equal duMode and guMode
     * make a GU value come back as DU. Any value matching none of them, including the animation or
     * REGAL flag words, falls through to GC.
     */
    private UpdateMode intToUpdateMode(int mode) {
        if (mode == RK32XXDevice.duMode) {
            return UpdateMode.DU;
        }
        if (mode == RK32XXDevice.guMode) {
            return UpdateMode.GU;
        }
        if (mode == RK32XXDevice.gcMode) {
            return UpdateMode.GC;
        }

        return UpdateMode.GC;
    }

    /**
     * Returns null without calling anything when the handle is null. Otherwise it delegates with a
     * null receiver, so only static methods should be passed here. Callers treat a null result as
     * failure or as "use the default".
     */
    private Object invokeSafely(Context context, Method method, Object... args) {
        if (method == null) {
            return null;
        }

        return ReflectUtil.invokeMethodSafely(method, null, args);
    }

    /**
     * The work inside the null check runs only on the first call, and later calls return the same
     * instance without looking anything up again. Lookups go through the ReflectUtil "safely"
     * helpers, so a missing class, field or method leaves its handle or value unset instead of
     * stopping initialization.
     */
    public static RK32XXDevice createDevice() {
        if (instance == null) {
            instance = new RK32XXDevice();

            // Window rotation handles are static methods on View, invoked later with a null
            // receiver.
            getWindowRotationMethod = ReflectUtil.getMethodSafely(View.class, "getWindowRotation");
            setWindowRotationMethod = ReflectUtil.getMethodSafely(View.class, "setWindowRotation", int.class, boolean.class, int.class);

            // Helper class whose static int fields are the flag bits combined below.
            final Class viewUpdateHelperClass = ReflectUtil.classForName("android.onyx.ViewUpdateHelper");
            // These locals shadow the static fields of the same names. That is why the assignments
            // below must name RK32XXDevice explicitly to store into the class fields.
            int autoMask = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_ONYX_AUTO_MASK");
            int gcMask = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_ONYX_GC_MASK");
            int regional = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_AUTO_MODE_REGIONAL");
            int nowait = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAIT_MODE_NOWAIT");
            int wait = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAIT_MODE_WAIT");
            int du = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAVEFORM_MODE_DU");
            int anim = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAVEFORM_MODE_ANIM");
            int gc4 = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAVEFORM_MODE_GC4");
            int gc16 = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAVEFORM_MODE_GC16");
            int reagl = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_WAVEFORM_MODE_REAGL");
            int reagld = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_REAGL_MODE_REAGLD");
            int partial = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_UPDATE_MODE_PARTIAL");
            int full = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "EINK_UPDATE_MODE_FULL");
            RK32XXDevice.autoMask = autoMask;
            RK32XXDevice.gcMask = gcMask;
            // Each mode is an OR of four flag groups: the regional auto bit, a wait bit, a
            // waveform bit and an update-extent bit. Every mode except gcMode uses nowait and
            // partial. gcMode combines wait with gc16 and full, so GC requests block and cover the
            // whole area.
            RK32XXDevice.duMode = regional | nowait | du | partial;
            // guMode and gcMode share the gc16 waveform and differ only in the wait bit and the
            // partial or full bit.
            RK32XXDevice.guMode = regional | nowait | gc16 | partial;
            RK32XXDevice.gcMode = regional | wait | gc16 | full;
            RK32XXDevice.animationMode = regional | nowait | anim | partial;
            // Unlike its neighbours, this mode is read as one ready-made constant instead of being
            // composed from bits.
            RK32XXDevice.a2QualityMode = ReflectUtil.getStaticIntFieldSafely(viewUpdateHelperClass, "UI_A2_QUALITY_MODE");
            RK32XXDevice.gc4Mode = regional | nowait | gc4 | partial;
            RK32XXDevice.regalMode = regional | nowait | reagl | partial;
            // regalDMode adds the reagld bit on top of regalMode's bits.
            RK32XXDevice.regalDMode = regional | nowait | reagl | reagld | partial;

            // Controller class for front light, LED, sleep, VCom, system config and metadata
            // calls. Most of its methods take a Context first.
            final Class deviceControllerClass = ReflectUtil.classForName("android.onyx.hardware.DeviceController");
            openFrontLightMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "openFrontLight", Context.class);
            closeFrontLightMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "closeFrontLight", Context.class);
            getFrontLightValueMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "getFrontLightValue", Context.class);
            setFrontLightValueMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "setFrontLightValue", Context.class, int.class);
            getFrontLightConfigValueMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "getFrontLightConfigValue", Context.class);
            setFrontLightConfigValueMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "setFrontLightConfigValue", Context.class, int.class);
            useBigPenMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "useBigPen", boolean.class);
            stopTpdMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "stopTpd");
            startTpdMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "startTpd");
            gotoSleepMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "gotoSleep", Context.class, long.class);
            // Unlike the neighbouring controller lookups, this handle is looked up on View.
            // enableTpd passes it 1 or 0.
            enableOnyxTpdMethod = ReflectUtil.getMethodSafely(View.class, "enableOnyxTpd", int.class);
            ledMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "led", boolean.class);
            setLedColorMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "setLedColor", String.class, int.class);
            setUpdatePolicyMethod = ReflectUtil.getMethodSafely(View.class, "setUpdatePolicy", int.class, int.class);
            // Each View overload is picked by its parameter list. refreshScreen(int) and
            // refreshScreen with four extra ints for left, top, right and bottom are stored in two
            // separate handles.
            postInvalidateMethod = ReflectUtil.getMethodSafely(View.class, "postInvalidate", int.class);
            refreshScreenMethod = ReflectUtil.getMethodSafely(View.class, "refreshScreen", int.class);
            refreshScreenRegionMethod = ReflectUtil.getMethodSafely(View.class, "refreshScreen", int.class, int.class, int.class, int.class, int.class);

            screenshotMethod = ReflectUtil.getMethodSafely(View.class, "screenshot", int.class, String.class);
            setStrokeColorMethod = ReflectUtil.getMethodSafely(View.class, "setStrokeColor", int.class);
            setStrokeStyleMethod = ReflectUtil.getMethodSafely(View.class, "setStrokeStyle", int.class);
            setStrokeWidthMethod = ReflectUtil.getMethodSafely(View.class, "setStrokeWidth", float.class);
            setPainterStyleMethod = ReflectUtil.getMethodSafely(View.class, "setPainterStyle", boolean.class, Paint.Style.class, Paint.Join.class, Paint.Cap.class);
            supportRegalMethod = ReflectUtil.getMethodSafely(View.class, "supportRegal");

            moveToMethod = ReflectUtil.getMethodSafely(View.class, "moveTo", float.class, float.class, float.class);
            lineToMethod = ReflectUtil.getMethodSafely(View.class, "lineTo", float.class, float.class, int.class);
            quadToMethod = ReflectUtil.getMethodSafely(View.class, "quadTo", float.class, float.class, int.class);
            getTouchWidthMethod = ReflectUtil.getMethodSafely(View.class, "getTouchWidth");
            getTouchHeightMethod = ReflectUtil.getMethodSafely(View.class, "getTouchHeight");

            enablePostMethod = ReflectUtil.getMethodSafely(View.class, "enablePost", int.class);
            setScreenHandWritingPenStateMethod = ReflectUtil.getMethodSafely(View.class, "setScreenHandWritingPenState", int.class);
            setScreenHandWritingRegionLimitMethod = ReflectUtil.getMethodSafely(View.class, "setScreenHandWritingRegionLimit", int.class, int.class, int.class, int.class);
            applyGammaCorrectionMethod = ReflectUtil.getMethodSafely(View.class, "applyGammaCorrection", boolean.class, int.class);

            startStrokeMethod = ReflectUtil.getMethodSafely(View.class, "startStroke", float.class, float.class, float.class, float.class, float.class, float.class);
            addStrokePointMethod = ReflectUtil.getMethodSafely(View.class, "addStrokePoint", float.class, float.class, float.class, float.class, float.class, float.class);
            finishStrokeMethod = ReflectUtil.getMethodSafely(View.class, "finishStroke", float.class, float.class, float.class, float.class, float.class, float.class);

            // The one-int invalidate takes a mode, and the five-int form adds the region bounds
            // before the mode. View's ordinary invalidate overloads do not match these parameter
            // lists.
            invalidateMethod = ReflectUtil.getMethodSafely(View.class, "invalidate",int.class);
            invalidateRegionMethod = ReflectUtil.getMethodSafely(View.class, "invalidate", int.class, int.class, int.class, int.class, int.class);

            setDefaultUpdateModeMethod = ReflectUtil.getMethodSafely(View.class, "setDefaultUpdateMode", int.class);
            getDefaultUpdateModeMethod = ReflectUtil.getMethodSafely(View.class, "getDefaultUpdateMode");
            resetUpdateModeMethod = ReflectUtil.getMethodSafely(View.class, "resetUpdateMode");

            getGlobalUpdateModeMethod = ReflectUtil.getMethodSafely(View.class, "getGlobalUpdateMode");
            setGlobalUpdateModeMethod = ReflectUtil.getMethodSafely(View.class, "setGlobalUpdateMode", int.class);
            setFirstDrawUpdateModeMethod = ReflectUtil.getMethodSafely(View.class, "setFirstDrawUpdateMode", int.class);

            // Takes the waveform flag word, the scheme integer from toSchemeFlags and a pid, in
            // that order.
            setWaveformAndSchemeMethod = ReflectUtil.getMethodSafely(View.class, "setWaveformAndScheme", int.class, int.class, int.class);
            resetWaveformAndSchemeMethod = ReflectUtil.getMethodSafely(View.class, "resetWaveformAndScheme");
            applyApplicationFastModeMethod = ReflectUtil.getMethodSafely(View.class, "applyApplicationFastMode", String.class, boolean.class, boolean.class);

            enableScreenUpdateMethod = ReflectUtil.getMethodSafely(View.class, "enableScreenUpdate", boolean.class);
            setDisplaySchemeMethod = ReflectUtil.getMethodSafely(View.class, "setDisplayScheme", int.class);
            waitForUpdateFinishedMethod = ReflectUtil.getMethodSafely(View.class, "waitForUpdateFinished");

            setVComMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "setVCom", Context.class, int.class, String.class);
            getVComMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "getVCom", String.class);
            updateWaveformMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "updateWaveform", String.class, String.class);
            readSystemConfigMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "readSystemConfig", String.class);
            saveSystemConfigMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "saveSystemConfig", String.class, String.class);
            updateMetadataDBMethod = ReflectUtil.getMethodSafely(deviceControllerClass, "updateMetadataDB", String.class, String.class);

            enableA2Method = ReflectUtil.getMethodSafely(View.class, "enableA2");
            disableA2Method = ReflectUtil.getMethodSafely(View.class, "disableA2");

            // Static methods on Environment that return File. The storage directory getters below
            // cast the result directly.
            storageRootDirectoryMethod = ReflectUtil.getMethodSafely(Environment.class, "getStorageRootDirectory");
            removableSDCardDirectoryMethod = ReflectUtil.getMethodSafely(Environment.class, "getRemovableSDCardDirectory");

            // Logged once, only when the first initialization finishes.
            Log.d(TAG, "init device " + "EINK_ONYX_GC_MASK.");
        }

        return instance;
    }

    /**
     * Converts the SDK enum to the flag word the platform calls expect. GU_FAST shares DU's word.
     * REGAL and REGAL_D fall back to guMode when their word is 0, so a platform without the reagl
     * constants still gets a GU update. ANIMATION_QUALITY returns the directly read constant. The
     * final return gcMode is reached only by an unmatched value with assertions off.
     */
    int toWaveformMode(final UpdateMode mode) {
        switch (mode) {
            case GU_FAST:
            case DU:
                return duMode;
            case GU:
                return guMode;
            case GC:
                return gcMode;
            case ANIMATION:
                return animationMode;
            case ANIMATION_QUALITY:
                return a2QualityMode;
            case GC4:
                return gc4Mode;
            case REGAL:
                return regalMode != 0 ? regalMode : guMode;
            case REGAL_D:
                return regalDMode != 0 ? regalDMode : guMode;
            default:
                assert false;
        }
        return gcMode;
    }

    /**
     * AUTO, TEXT and AUTO_PART all map to GU, FULL maps to GC, and any other EPD mode falls
     * through to DU.
     */
    UpdateMode epdToUpdateMode(final EPDMode mode) {
        switch (mode) {
            case AUTO:
            case TEXT:
            case AUTO_PART:
                return UpdateMode.GU;
            case FULL:
                return UpdateMode.GC;
        }
        return UpdateMode.DU;
    }

    @Override
    public boolean isFileOnRemovableSDCard(File file) {
        // Plain string prefix test on absolute paths. For example, /storage/sd/book.epub against a
        // root of /storage/sd reports true. It depends on getRemovableSDCardDirectory returning a
        // File.
        return file.getAbsolutePath().startsWith(getRemovableSDCardDirectory().getAbsolutePath());
    }

    @Override
    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public File getStorageRootDirectory() {
        // Casts the reflective result to File, so the caller receives whatever the platform method
        // returned.
        return (File) ReflectUtil.invokeMethodSafely(storageRootDirectoryMethod, null);
    }

    @Override
    public File getRemovableSDCardDirectory() {
        return (File) ReflectUtil.invokeMethodSafely(removableSDCardDirectoryMethod, null);
    }

    @Override
    public EPDMode getEpdMode() {
        // Fixed value. The platform's current EPD mode is not queried.
        return EPDMode.AUTO;
    }

    @Override
    public boolean setEpdMode(final Context context, final EPDMode mode) {
        // Sends the mapped mode with QUEUE_AND_MERGE, which becomes scheme 2, and
        // Integer.MAX_VALUE as the pid argument. For example, FULL becomes GC and is sent as
        // gcMode, 2, Integer.MAX_VALUE.
        setSystemUpdateModeAndScheme(epdToUpdateMode(mode), UpdateScheme.QUEUE_AND_MERGE, Integer.MAX_VALUE);
        return false;
    }

    @Override
    public boolean openFrontLight(Context context) {
        // A null result, from a missing handle or from the call, reports false. Otherwise the
        // returned Boolean is unboxed.
        Boolean result = (Boolean) invokeSafely(context, openFrontLightMethod, context);
        if (result == null) {
            return false;
        }
        return result;
    }

    @Override
    public boolean closeFrontLight(Context context) {
        // Same null-to-false rule as openFrontLight.
        Boolean result = (Boolean) invokeSafely(context, closeFrontLightMethod, context);
        if (result == null) {
            return false;
        }
        return result;
    }

    @Override
    public int getFrontLightBrightnessMinimum(Context context) {
        // Fixed lower bound. Together with the maximum below, it declares brightness values in the
        // range 0 to 255.
        return 0;
    }

    @Override
    public int getFrontLightBrightnessMaximum(Context context) {
        return 255;
    }

    @Override
    public int getFrontLightDeviceValue(Context context) {
        // A missing handle or null result yields 0, the declared minimum brightness.
        Integer value = (Integer) invokeSafely(context, getFrontLightValueMethod, context);
        if (value == null) {
            return 0;
        }
        return value;
    }

    @Override
    public boolean setFrontLightDeviceValue(Context context, int value) {
        // Success here means only that the call produced a non-null result. The returned value
        // itself is not inspected.
        return invokeSafely(context, setFrontLightValueMethod, context, value) != null;
    }

    @Override
    public int getFrontLightConfigValue(Context context) {
        // A null result, such as when the method is missing, yields 0.
        Integer value = (Integer) invokeSafely(context, getFrontLightConfigValueMethod, context);
        return value == null ? 0 : value;
    }

    @Override
    public boolean setFrontLightConfigValue(Context context, int value) {
        // The result of the call is discarded and true is returned whatever happens.
        invokeSafely(context, setFrontLightConfigValueMethod, context, value);
        return true;
    }

    @Override
    public List<Integer> getFrontLightValueList(Context context) {
        // Fixed brightness steps: 21 values from 0 to 160 in steps of 8, all inside the 0 to 255
        // range reported above.
        return Arrays.asList(0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 80, 88,
                96, 104, 112, 120, 128, 136, 144, 152, 160);
    }

    @Override
    public void led(Context context, boolean on) {
        // Only the on flag is passed. The context is not forwarded to this controller method.
        invokeSafely(context, ledMethod, on);
    }

    @Override
    public boolean setLedColor(String color, int value) {
        // The result is discarded, so true does not depend on whether the call happened.
        invokeSafely(null, setLedColorMethod, color, value);
        return true;
    }

    @Override
    public void setVCom(Context context, int vCom, String path) {
        // Passes context, vCom and path in the order of the resolved signature (Context, int,
        // String).
        invokeSafely(context, setVComMethod, context, vCom, path);
    }

    @Override
    public int getVCom(Context context, String path) {
        // A null result, for example when the handle is missing, reads as VCom 0.
        Integer vCom = (Integer) invokeSafely(context, getVComMethod, path);
        if (vCom == null) {
            return 0;
        }
        return vCom;
    }

    @Override
    public void updateWaveform(Context context, String path, String extraArgs) {
        invokeSafely(context, updateWaveformMethod, path, extraArgs);
    }

    @Override
    public String readSystemConfig(Context context, String cmd) {
        // Null and the empty string both give "". Any other result is converted with toString, so
        // a non-String result is still returned as text.
        Object obj = invokeSafely(context, readSystemConfigMethod, cmd);
        if (obj == null || obj.equals("")) {
            return "";
        } else {
            return obj.toString();
        }
    }

    @Override
    public boolean saveSystemConfig(Context context, String cmd, String content) {
        // A null result reports false, like the null-checked getters.
        Boolean result = (Boolean) invokeSafely(context, saveSystemConfigMethod, cmd, content);
        // Unlike setLedColor and setFrontLightConfigValue, this setter reports the platform's own
        // Boolean.
        return result != null && result;
    }

    /**
     * Static call on View. The Object result is unboxed to int. Any of the three reflection
     * exceptions, or a missing handle, gives rotation 0.
     */
    public int getWindowRotation() {
        if (getWindowRotationMethod != null) {
            try {
                return (int) getWindowRotationMethod.invoke(null);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
        }
        return 0;
    }
    @Override
    public UpdateMode getViewDefaultUpdateMode(final View view) {
        // Instance call on the view. A null result defaults to GU, and other values go through
        // intToUpdateMode.
        Integer result = (Integer) ReflectUtil.invokeMethodSafely(getDefaultUpdateModeMethod, view);
        if (result == null){
            return UpdateMode.GU;
        }
        return intToUpdateMode(result);
    }

    @Override
    public boolean setViewDefaultUpdateMode(View view, UpdateMode updateMode) {
        // The mode is converted with toWaveformMode before the call. True means only that a
        // non-null result came back.
        return ReflectUtil.invokeMethodSafely(setDefaultUpdateModeMethod, view, toWaveformMode(updateMode)) != null;
    }

    @Override
    public void resetViewUpdateMode(final View view) {
        ReflectUtil.invokeMethodSafely(resetUpdateModeMethod, view);
    }

    @Override
    public UpdateMode getSystemDefaultUpdateMode() {
        // Static counterpart of getViewDefaultUpdateMode, with the same GU default for a null
        // result.
        Integer result = (Integer) ReflectUtil.invokeMethodSafely(getGlobalUpdateModeMethod, null);
        if (result == null){
            return UpdateMode.GU;
        }
        return intToUpdateMode(result);
    }

    @Override
    public boolean setSystemDefaultUpdateMode(UpdateMode updateMode) {
        // Same conversion and non-null success rule as setViewDefaultUpdateMode, but through the
        // static global setter.
        return ReflectUtil.invokeMethodSafely(setGlobalUpdateModeMethod, null, toWaveformMode(updateMode)) != null;
    }

    public boolean setFirstDrawUpdateMode(UpdateMode updateMode) {
        // Static call that takes the converted flag word for the first draw. Success means a
        // non-null result.
        return ReflectUtil.invokeMethodSafely(setFirstDrawUpdateModeMethod, null, toWaveformMode(updateMode)) != null;
    }

    @Override
    public void moveTo(float x, float y, float pressure) {
        try {
            // Static pen-drawing call taking coordinates and pressure. Any exception is swallowed,
            // so drawing continues silently when the platform lacks it.
            ReflectUtil.invokeMethodSafely(moveToMethod, null, x, y, pressure);
        }catch (Exception e) {

        }
    }

    @Override
    public void setStrokeColor(int color) {
        try {
            // Like the other stroke setters, this is a static call whose failure is ignored.
            ReflectUtil.invokeMethodSafely(setStrokeColorMethod, null, color);
        } catch (Exception e) {

        }
    }

    @Override
    public void setStrokeStyle(int style) {
        try {
            ReflectUtil.invokeMethodSafely(setStrokeStyleMethod, null, style);
        }catch (Exception e) {

        }
    }

    @Override
    public void setStrokeWidth(float width) {
        try {
            ReflectUtil.invokeMethodSafely(setStrokeWidthMethod, null, width);
        }catch (Exception e) {

        }
    }

    @Override
    public void setPainterStyle(boolean isAntiAlias, Paint.Style style, Paint.Join join, Paint.Cap cap) {
        try {
            // The Paint enums are passed unchanged, because the resolved signature takes
            // Paint.Style, Paint.Join and Paint.Cap.
            ReflectUtil.invokeMethodSafely(setPainterStyleMethod, null, isAntiAlias, style, join, cap);
        }catch (Exception e) {

        }
    }

    @Override
    public void lineTo(float x, float y, UpdateMode updateMode) {
        // The update mode is converted before the call, so the platform receives a flag word and
        // not the enum.
        int mode = toWaveformMode(updateMode);
        try {
            ReflectUtil.invokeMethodSafely(lineToMethod, null, x, y, mode);
        } catch (Exception e) {

        }
    }

    @Override
    public void quadTo(float x, float y, UpdateMode updateMode) {
        // Same mode conversion and silent failure as lineTo.
        int mode = toWaveformMode(updateMode);
        try {
            ReflectUtil.invokeMethodSafely(quadToMethod, null, x, y, mode);
        } catch (Exception e) {

        }
    }

    @Override
    public float getTouchWidth() {
        try {
            // The result is cast to float, which unboxes a Float. Any exception, including
            // unboxing a null result or a missing handle, gives 0.
            return (float) ReflectUtil.invokeMethodSafely(getTouchWidthMethod, null);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public float getTouchHeight() {
        try {
            // Same unboxing and 0-on-exception rule as getTouchWidth.
            return (float) ReflectUtil.invokeMethodSafely(getTouchHeightMethod, null);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void invalidate(final View view, final UpdateMode updateMode) {
        // Converts the mode first, then invokes the one-int invalidate on the view. Only the three
        // reflection exceptions are caught, and they are ignored, so a failed invalidate produces
        // no signal to the caller.
        final int mode = toWaveformMode(updateMode);
        try {
            assert (invalidateMethod != null);
            invalidateMethod.invoke(view, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public void postInvalidate(final View view, final UpdateMode updateMode) {
        // Same pattern as invalidate, but through postInvalidate(int). The converted flag word is
        // logged before the call.
        final int mode = toWaveformMode(updateMode);
        try {
            assert (postInvalidateMethod != null);
            Log.d(TAG, "dst mode: " + mode);
            postInvalidateMethod.invoke(view, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public void invalidate(final View view, final int left, final int top, final int right, final int bottom, final UpdateMode updateMode) {
        // Region bounds are passed unchanged, followed by the converted mode, to match the
        // five-int overload.
        final int mode = toWaveformMode(updateMode);
        try {
            assert (invalidateRegionMethod != null);
            invalidateRegionMethod.invoke(view, left, top, right, bottom, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public void refreshScreen(final View view, final UpdateMode updateMode) {
        final int mode = toWaveformMode(updateMode);
        try {
            assert (refreshScreenMethod != null);
            refreshScreenMethod.invoke(view, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public void refreshScreenRegion(View view, int left, int top, int right, int bottom, UpdateMode updateMode) {
        // Unlike the whole-screen refresh, this variant catches every Exception.
        final int mode = toWaveformMode(updateMode);
        try {
            assert (refreshScreenRegionMethod != null);
            refreshScreenRegionMethod.invoke(view, left, top, right, bottom, mode);
        } catch (Exception e) {

        }
    }

    @Override
    public void enableA2ForSpecificView(View view) {
        // Instance call on the view with no arguments. A failure gives no result to the caller.
        ReflectUtil.invokeMethodSafely(enableA2Method, view);
    }

    @Override
    public void disableA2ForSpecificView(View view) {
        ReflectUtil.invokeMethodSafely(disableA2Method, view);
    }

    @Override
    public void gotoSleep(Context context) {
        // The current wall-clock time is passed as the long argument of gotoSleep. The context
        // is passed as the first argument of the static call.
        long interval = System.currentTimeMillis();
        ReflectUtil.invokeMethodSafely(gotoSleepMethod, null, context, interval);
    }

    @Override
    public void useBigPen(boolean big) {
        // Static controller call routed through invokeSafely, so a missing handle is skipped.
        invokeSafely(null, useBigPenMethod, big);
    }

    @Override
    public boolean supportRegal() {
        // A missing handle and a null result both report false, and only a returned Boolean true
        // reports support.
        if (supportRegalMethod == null) {
            return false;
        }

        Boolean support = (Boolean) ReflectUtil.invokeMethodSafely(supportRegalMethod, null);
        if (support == null) {
            return false;
        }
        return support;
    }

    @Override
    public boolean supportDFB() {
        // Support is inferred only from whether the lineTo handle was resolved. The method is
        // never called.
        return lineToMethod != null;
    }

    @Override
    public void stopTpd() {
        // stopTpd and startTpd are static controller calls with no arguments, skipped when
        // unresolved.
        invokeSafely(null, stopTpdMethod);
    }

    @Override
    public void startTpd() {
        invokeSafely(null, startTpdMethod);
    }

    @Override
    public void enableTpd(boolean enable) {
        // Converts the flag to 1 or 0, because the resolved View method takes an int.
        ReflectUtil.invokeMethodSafely(enableOnyxTpdMethod, null, enable ? 1 : 0);
    }

    @Override
    public void updateMetadataDB(Context context, String type, String path) {
        // The context is not forwarded, only type and path, matching the two-String signature.
        invokeSafely(context, updateMetadataDBMethod, type, path);
    }

    @Override
    public void enablePost(View view, int on) {
        try {
            // The caller's value is passed through unchanged. The two scribble methods below are
            // fixed forms of this call.
            ReflectUtil.invokeMethodSafely(enablePostMethod, view, on);
        } catch (Exception e) {

        }
    }

    @Override
    public void enterScribbleMode(View view) {
        try {
            // Entering scribble mode passes 0 to enablePost.
            ReflectUtil.invokeMethodSafely(enablePostMethod, view, 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void leaveScribbleMode(View view) {
        try {
            // Leaving scribble mode passes 1, the opposite of enterScribbleMode.
            ReflectUtil.invokeMethodSafely(enablePostMethod, view, 1);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean enableScreenUpdate(View view, boolean enable) {
        try {
            // Called directly instead of through ReflectUtil. Any exception is caught, and true is
            // returned either way.
            enableScreenUpdateMethod.invoke(view, enable);
        } catch (Exception e) {

        }
        return true;
    }

    public boolean supportScreenHandWriting() {
        // Support is inferred only from whether the pen state handle was resolved.
        return setScreenHandWritingPenStateMethod != null;
    }

    public boolean setWindowRotation(int mainViewRotation) {
        if (setWindowRotationMethod != null) {
            try {
                // Static call passing the rotation, true and 1. True is returned only when invoke
                // completes without one of the three reflection exceptions.
                setWindowRotationMethod.invoke(null, mainViewRotation, true, 1);
                return true;
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException E) {
            }
        }
        return false;
    }

    @Override
    public void setScreenHandWritingPenState(View view, int state) {
        try {
            // Instance call on the view. Exceptions are swallowed.
            ReflectUtil.invokeMethodSafely(setScreenHandWritingPenStateMethod, view, state);
        } catch (Exception e) {

        }
    }

    @Override
    public void setScreenHandWritingRegionLimit(View view, int left, int top, int right, int bottom) {
        try {
            // Region bounds go to the view in left, top, right, bottom order.
            ReflectUtil.invokeMethodSafely(setScreenHandWritingRegionLimitMethod, view, left, top, right, bottom);
        } catch (Exception e) {

        }
    }

    public void applyGammaCorrection(boolean success, int violet) {
        // Static call. Both arguments are passed in the order of the (boolean, int) signature.
        ReflectUtil.invokeMethodSafely(applyGammaCorrectionMethod, null, success, violet);
    }

    @Override
    public boolean setDisplayScheme(int scheme) {
        // The result is discarded, and true is returned regardless.
        ReflectUtil.invokeMethodSafely(setDisplaySchemeMethod, null, scheme);
        return true;
    }

    @Override
    public void screenshot(View view, int pid, String path) {
        try {
            // Instance call on the view with the pid and target path. Failures are ignored.
            ReflectUtil.invokeMethodSafely(screenshotMethod, view, pid, path);
        } catch (Exception e) {

        }
    }

    public boolean setUpdatePolicy(final View view, final UpdatePolicy policy, final int pid) {
        // Flags come from toPolicyFlags, so the call always carries guMode plus the policy's mask
        // bit. For example, Automatic sends guMode | autoMask. False is returned only when one of
        // the three reflection exceptions is thrown.
        final int flags = toPolicyFlags(policy);
        try {
            assert (setUpdatePolicyMethod != null);
            setUpdatePolicyMethod.invoke(view, flags, pid);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            return false;
        }

        return true;
    }

    @Override
    public float startStroke(float screenX, float screenY, float pressure, float size, float tiltX, float tiltY) {
        try {
            // On success, the parameter is overwritten with the platform's float result. On any
            // exception, including unboxing a null result, the caller's screenX comes back
            // unchanged.
            screenX = (float) ReflectUtil.invokeMethodSafely(startStrokeMethod, null, screenX, screenY, pressure, size, tiltX, tiltY);
        } catch (Exception e) {

        }
        return screenX;
    }

    @Override
    public float addStrokePoint(float screenX, float screenY, float pressure, float size, float tiltX, float tiltY) {
        try {
            // Same return rule as startStroke: the platform's value on success, otherwise the
            // input screenX.
            screenX = (float) ReflectUtil.invokeMethodSafely(addStrokePointMethod, null, screenX, screenY, pressure, size, tiltX, tiltY);
        } catch (Exception e) {

        }
        return screenX;
    }

    @Override
    public float finishStroke(float screenX, float screenY, float pressure, float size, float tiltX, float tiltY) {
        try {
            // Same return rule as startStroke and addStrokePoint.
            screenX = (float) ReflectUtil.invokeMethodSafely(finishStrokeMethod, null, screenX, screenY, pressure, size, tiltX, tiltY);
        } catch (Exception e) {

        }
        return screenX;
    }

    @Override
    public boolean setSystemUpdateModeAndScheme(UpdateMode updateMode, UpdateScheme updateScheme, int pid) {
        // Converts both enums before the static call. For example, REGAL with QUEUE and pid 42
        // sends regalMode, or guMode when that is 0, followed by 1 and 42. Success means a
        // non-null result.
        return ReflectUtil.invokeMethodSafely(setWaveformAndSchemeMethod, null, toWaveformMode(updateMode), toSchemeFlags(updateScheme), pid) != null;
    }

    @Override
    public boolean clearSystemUpdateModeAndScheme() {
        // Static call with no arguments. Success means only that a non-null result came back.
        return ReflectUtil.invokeMethodSafely(resetWaveformAndSchemeMethod, null) != null;
    }

    @Override
    public boolean applyApplicationFastMode(String packageName, boolean enable,boolean anim) {
        // Package name and both flags are passed through unchanged. A non-null result reports
        // true.
        return ReflectUtil.invokeMethodSafely(applyApplicationFastModeMethod, null, packageName, enable,anim) != null;
    }

    @Override
    public void waitForUpdateFinished() {
        // Static call on View with no arguments. The result is ignored.
        ReflectUtil.invokeMethodSafely(waitForUpdateFinishedMethod, null);
    }

}
