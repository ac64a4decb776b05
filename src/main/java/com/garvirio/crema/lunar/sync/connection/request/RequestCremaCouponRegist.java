package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Registers a store coupon for the account on this device; the reply is a ResCuponRegistration
 * ("100" is success).
 */
public class RequestCremaCouponRegist extends ReqBaseObject {
    public String deviceSerialNo;
    public String couponNo;
    public String storeId;
    public String userNo;
    public String userId;

    @Override
    public String getMethodName() {
        return "RequestCremaCouponRegist";
    }
}
