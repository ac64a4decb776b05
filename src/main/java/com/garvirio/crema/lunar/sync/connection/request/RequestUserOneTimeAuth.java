/*
 * Request payload with a store id and a numeric authNo, both left at Java defaults (null and 0)
 * until assigned.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class RequestUserOneTimeAuth extends ReqBaseObject {

    public String storeId;
    public int authNo;

    @Override
    public String getMethodName() {
        return "RequestUserOneTimeAuth";
    }
}
