package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Request body asking whether this device is still registered to the account.
 */
public class ReqUserDeviceCheck extends ReqBaseObject {
    public String storeId = "";
    public String userId = "";
    public String userNo = "";

    @Override
    public String getMethodName() {
        return "RequestUserDeviceCheck";
    }

    public void setData(String p_storeid, String p_userid, String p_userno) {
        storeId = p_storeid;
        userId = p_userid;
        userNo = p_userno;
    }
}
