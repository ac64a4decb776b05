// Stand-in for the e-ink SDK's EpdController: hands each call to the device. On the firmware that
// RK32XXDevice drives (android.onyx.ViewUpdateHelper present) that is RK32XXDevice; elsewhere,
// as here, it is BaseDevice, a screen with no e-ink controls, where the calls do nothing.
package com.vallezo.android.sdk.api.device.epd;

import android.view.View;

import com.vallezo.android.sdk.device.BaseDevice;
import com.vallezo.android.sdk.device.RK32XXDevice;
import com.vallezo.android.sdk.utils.ReflectUtil;

public class EpdController {

    private static BaseDevice device;

    private static BaseDevice device() {
        if (device == null) {
            device = ReflectUtil.classForName("android.onyx.ViewUpdateHelper") != null
                    ? RK32XXDevice.createDevice() : new BaseDevice();
        }
        return device;
    }

    public static void invalidate(View view, UpdateMode mode) {
        device().invalidate(view, mode);
    }

    public static boolean setViewDefaultUpdateMode(View view, UpdateMode mode) {
        return device().setViewDefaultUpdateMode(view, mode);
    }
}
