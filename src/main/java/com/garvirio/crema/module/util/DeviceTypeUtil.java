/*
 * Resolves a device type string from Build.MODEL by matching known model codes in a fixed order.
 * When nothing matches, it falls back to a stored type that starts as DEFAULT and that
 * setDeviceType can change. The device name is stored separately and starts as Build.MODEL.
 */
package com.garvirio.crema.module.util;

import android.os.Build;

public class DeviceTypeUtil {

    /**
     * DEFAULT is a compile-time constant, so referring to it before its declaration still yields
     * its value rather than null.
     */
    static String _deviceType = DeviceTypeUtil.DEFAULT;
    static String _deviceName = Build.MODEL;

    public final static String DEFAULT = "Android";
    public final static String CREMA_TOUCH = "e-crema";
    public final static String CREMA_SHINE = "CREMA-SHINE";
    public final static String CREMA_CARTA = "CREMA-CARTA";
    public final static String CREMA_SOUND = "CREMA-SOUND";
    public final static String CREMA_LINE = "CREMA-LINE";
    public final static String CREMA_CARTA_PLUS = "CREMA-CARTA-PLUS";
    public final static String CREMA_GRANDE = "CREMA-GRANDE";
    public final static String CREMA_PAPERLITE = "PAPER Lite";
    public final static String CREMA_PAPER = "PAPER";
    public final static String CREMA_SOUND_UP = "CREMA-SOUND-UP";

    public static void setDeviceType(String type){
        _deviceType = type;
    }

    public static void setDeviceName(String name){
        _deviceName = name;
    }

    /**
     * Reads Build.MODEL on every call. A matching model always wins over any value set with
     * setDeviceType, which only applies to unmatched models.
     */
    public static String getDeviceType() {
        if (Build.MODEL.equals("kepub_crema")) {
            return CREMA_TOUCH;
        } else if (Build.MODEL.equals("CREMA-0610L")) {
            return CREMA_SHINE;
        } else if (Build.MODEL.equals("CREMA-0630L")) {
            return CREMA_CARTA;
        } else if (Build.MODEL.equals("CREMA-0640L")) {
            return CREMA_SOUND;
        } else if (Build.MODEL.equals("CREMA-0640N")) {
            return CREMA_LINE;
        } else if (Build.MODEL.equals("CREMA-0650L")) {
            return CREMA_CARTA_PLUS;
        } else if (Build.MODEL.equals("CREMA-0710C")) {
            return CREMA_GRANDE;
        } else if(Build.MODEL.contains("PAPER Lite")) {
            return CREMA_PAPERLITE;
        } else if(Build.MODEL.contains("PAPER")) {
            return CREMA_PAPER;
        } else if(Build.MODEL.equals("CREMA-0660L")) {
            return CREMA_SOUND_UP;
        }

        return _deviceType;
    }

    public static String getDeviceName(){
        return _deviceName;
    }
}
