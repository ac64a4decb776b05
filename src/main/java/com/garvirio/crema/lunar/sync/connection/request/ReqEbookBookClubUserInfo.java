package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Book-club membership request; the caller gives the whole URL.
 */
public class ReqEbookBookClubUserInfo extends ReqBaseObject {
    public String memNo;

    @Override
    public String getMethodName() {
        return "";
    }
}
