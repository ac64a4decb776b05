package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Book-club (flat rate) list request; an empty syncDate asks for the whole list.
 */
public class ReqGetEbookFlatRateList extends ReqBaseObject {
    public int version;
    public String storeId;
    public String userNo;
    public String userId;
    public String syncDate;

    @Override
    public String getMethodName() {
        return "GetEbookFlatRateList";
    }
}
