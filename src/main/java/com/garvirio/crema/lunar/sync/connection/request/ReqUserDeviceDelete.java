/*
 * Request payload holding account fields, a version string and the inherited device record;
 * setData fills them all in one call.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.module.db.object.DeviceInfo;

public class ReqUserDeviceDelete extends ReqBaseObject {
    public String storeId = "";
    public String userId = "";
    public String userNo = "";
    public String password = "";
    public String version = "1";

    @Override
    public String getMethodName() {
        return "RequestUserDeviceDelete";
    }

    public void setData(String p_storeid, String p_userid, String p_userno, String p_password, com.garvirio.crema.module.db.object.DeviceInfo p_deviceinfo, String p_versionNum) {
        storeId = p_storeid;
        userId = p_userid;
        userNo = p_userno;
        password = p_password;

        version = p_versionNum;

        // A null device skips this copy and leaves the inherited deviceInfo values as they were.
        // The fields are copied one by one, so the caller's object is not stored.
        if(p_deviceinfo != null) {
            deviceInfo.deviceId = p_deviceinfo.deviceId;
            deviceInfo.deviceType = p_deviceinfo.deviceType;
            deviceInfo.deviceName = p_deviceinfo.deviceName;
        }
    }
}
