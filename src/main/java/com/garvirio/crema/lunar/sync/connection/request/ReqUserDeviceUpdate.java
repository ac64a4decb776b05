/*
 * Request payload holding store id, user id, user number and the inherited device record, all
 * filled by setData.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.module.db.object.DeviceInfo;

public class ReqUserDeviceUpdate extends ReqBaseObject {
    public String storeId = "";
    public String userId = "";
    public String userNo = "";

    @Override
    public String getMethodName() {
        return "RequestUserDeviceUpdate";
    }

    public void setData(String p_storeid, String p_userid, String p_userno, com.garvirio.crema.module.db.object.DeviceInfo p_deviceinfo) {
        storeId = p_storeid;
        userId = p_userid;
        userNo = p_userno;

        // There is no null check here: a null p_deviceinfo throws NullPointerException after the
        // three ids are already set.
        deviceInfo.deviceId = p_deviceinfo.deviceId;
        deviceInfo.deviceType = p_deviceinfo.deviceType;
        deviceInfo.deviceName = p_deviceinfo.deviceName;

    }
}
