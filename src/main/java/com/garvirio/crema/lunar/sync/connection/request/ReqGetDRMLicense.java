package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Licence request for one purchase; the reply is a ResLicenseDRM.
 */
public class ReqGetDRMLicense extends ReqBaseObject {
    public String storeId;
    public String userNo;
    public String drmType;
    public String productType;
    public String productCode;
    public String ebookCode;
    public String orderDetailSeq;
    public String purchaseListSeq;
    public String rentPeriod;
    public String rentStartDate;
    public String rentEndDate;
    public String saleType;
    public String sellerOrderCd;
    public String ebookId;
    public int version;

    @Override
    public String getMethodName() {
        return "GetDRMLicense";
    }

    public void setData(String p_storeid, String p_userno, String p_drmtype, String p_producttype, String p_productcode,
            String p_ebookcode, String p_orderdetailseq, String p_purchaselistseq, String p_rentperiod,
            String p_rentstartdate, String p_rentenddate, String p_saletype, String p_sellerordercd, String p_ebookid,
            int p_version) {
        storeId = p_storeid;
        userNo = p_userno;
        drmType = p_drmtype;
        productType = p_producttype;
        productCode = p_productcode;
        ebookCode = p_ebookcode;
        orderDetailSeq = p_orderdetailseq;
        purchaseListSeq = p_purchaselistseq;
        rentPeriod = p_rentperiod;
        rentStartDate = p_rentstartdate;
        rentEndDate = p_rentenddate;
        saleType = p_saletype;
        sellerOrderCd = p_sellerordercd;
        ebookId = p_ebookid;
        version = p_version;
    }
}
