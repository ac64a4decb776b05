package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Purchase list request; an empty syncDate asks for the whole list, otherwise only what changed
 * since that date.
 */
public class ReqGetPurchaseList extends ReqBaseObject {
    public String storeId = "";
    public String userNo = "";
    public String syncDate = "";
    public String version = "";

    @Override
    public String getMethodName() {
        return "GetPurchaseList";
    }

    public void setData(String p_storeid, String p_userno, String p_syncdate, String p_version) {
        storeId = p_storeid;
        userNo = p_userno;
        syncDate = p_syncdate;
        version = p_version;
    }
}
