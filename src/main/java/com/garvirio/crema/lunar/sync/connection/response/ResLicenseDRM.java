/*
 * Response carrying license data for a title along with purchase, rental and device fields, an
 * optional MaLicenseInfo block and a traceParam list. It replaces the base success test with an
 * exact string match.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResLicenseDRM extends ResBaseObject {
    public String storeId;
    public String deviceId;
    public String deviceType;
    public String userNo;
    public String productCode;
    public String license;
    public String spid;
    public String contentId;
    public String ebookCode;
    public String drmType;
    public String productType; // (e북) 상품유형
    public String purchaseListSeq;
    public String saleType; // (e북) 구매유형
    public String orderSeq;
    public String orderDetailSeq;
    public String rentStartDate;
    public String rentEndDate;
    public String rentPeriod;
    public String sellerOrderCd;

    public String objLicense;
    public MaLicenseInfo maLicenseInfo;

    public String licenseId;
    public String downloadUrl;
    public ArrayList<trace> traceParam;

    /**
     * MaLicenseInfo and trace are inner classes, so creating either in code needs an enclosing
     * ResLicenseDRM instance.
     */
    public class MaLicenseInfo extends CremaJsonObject{

        public String maCid;
        public String maSpId;
        public String maLicenseId;
        public String maDownloadUrl;

    }

    public class trace extends CremaJsonObject
    {
        public String packageName; //=> 패키지명
        public String applicationVersion;  //=> 버전

        public String osVersion;   //=> OS 버전정보
        public String deviceModel; //=> 기기모델명
    }

    /**
     * Only resultCode "100" counts as success. Null or "" returns false before equals is reached,
     * and "1", which passes the base check, fails here.
     */
    @Override
    public boolean isSuccess() {
        if(TextUtils.isEmpty(resultCode)) return false;
        if(resultCode.equals("100")) return true;
        return false;
    }
}
