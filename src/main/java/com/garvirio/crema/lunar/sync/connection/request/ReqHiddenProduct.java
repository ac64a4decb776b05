package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Hides one purchase from the purchase list; the reply is a ResHiddenProduct.
 */
public class ReqHiddenProduct extends ReqBaseObject {
    public String storeId;
    public String userNo;
    public EbookInfo ebook;

    public class EbookInfo extends CremaJsonObject {
        public String purchaseListSeq;
    }

    @Override
    public String getMethodName() {
        return "HiddenProduct";
    }

    public void setData(String p_storeid, String p_userno) {
        storeId = p_storeid;
        userNo = p_userno;
    }
}
