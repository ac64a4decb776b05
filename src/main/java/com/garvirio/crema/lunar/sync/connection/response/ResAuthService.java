package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

/**
 * Reply of the authentication service (device auth, check, update, delete, one-time auth):
 * the account and its registered devices.
 */
public class ResAuthService extends ResBaseObject {
    public String storeId;
    public String userId;
    public String userNo;
    public ArrayList<ResDeviceInfo> deviceList;

    public static class ResDeviceInfo extends CremaJsonObject {
        public String deviceId;
        public String deviceType;
        public String deviceName;
        public String regDate;
    }
}
