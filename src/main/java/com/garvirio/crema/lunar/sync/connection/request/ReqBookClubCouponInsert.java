package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Registers a book-club coupon for a member; the caller gives the whole URL.
 */
public class ReqBookClubCouponInsert extends ReqBaseObject {
    public String memNo;
    public String coupPubNo;

    @Override
    public String getMethodName() {
        return "";
    }
}
