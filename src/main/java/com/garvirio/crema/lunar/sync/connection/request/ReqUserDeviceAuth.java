package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Request body for signing in a store account on this device (login with id and password).
 */
public class ReqUserDeviceAuth extends ReqBaseObject {
    public String storeId = "";
    public String userId = "";
    public String password = "";

    @Override
    public String getMethodName() {
        return "RequestUserDeviceAuth";
    }

    public void setData(String p_storeid, String p_userid, String p_password) {
        storeId = p_storeid;
        userId = p_userid;
        password = p_password;
    }
}
