package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Selects or deselects a book-club book; callers set methodName to "SetFlatRateEbookSelect" or
 * "SetFlatRateEbookDeSelect".
 */
public class ReqSetFlatRateEbookSelect extends ReqBaseObject {
    public String storeId;
    public String userNo;
    public EbookInfo ebook = new EbookInfo();
    public String methodName;

    public static class EbookInfo extends CremaJsonObject {
        public String ebookCode;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }
}
