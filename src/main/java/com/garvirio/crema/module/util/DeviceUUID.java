/*
 * Produces a device ID once, stores it under "device_uuid" in the "pref" preferences and caches it
 * in a static field. Later runs reuse the stored ID. generateUUID must run first, or getDeviceId
 * returns null.
 */
package com.garvirio.crema.module.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.util.UUID;

public class DeviceUUID {

    static String _deviceId;

    public static void generateUUID(Context context) {
        JHPreferenceManager pref = JHPreferenceManager.getInstance(context, "pref");
        String id = pref.getString("device_uuid", "");

        if (TextUtils.isEmpty(id)) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null identifier into the text "null", so hashCode is
            // never called on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            // context must be an Activity here, or the cast throws ClassCastException.
            androidId = "" + Settings.Secure.getString(((Activity) context).getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            id = deviceUuid.toString();
            pref.setString("device_uuid", id);
        }

        _deviceId = id;
    }

    public static String getDeviceId() {
        return _deviceId;
    }
}
