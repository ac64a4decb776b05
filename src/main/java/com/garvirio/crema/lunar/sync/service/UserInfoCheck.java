/*
 * Per-account record that SyncDeviceCheckService fills in when the device-check reply for the
 * wrapped UserInfo's storeId arrives.
 */
package com.garvirio.crema.lunar.sync.service;

import com.garvirio.crema.module.db.object.UserInfo;

public class UserInfoCheck {

    public UserInfo mInfo = null;

    public boolean isConnecct = false;
    public String ResultCode = "";
    public boolean isSuccess = false;

    public UserInfoCheck(UserInfo info){
        mInfo = info;
    }
}
