/*
 * Response for a purchase list. purchaseList holds PurchaseInfo groups, each with user, store and
 * sync date plus lists of EbookInfo and SeriesMeta. Nearly every value is a String, so callers
 * must parse numeric codes, sizes and dates. All nested types are inner classes, so creating them
 * in code needs an enclosing ResGetPurchaseList instance.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResGetPurchaseList extends ResBaseObject {
    public ArrayList<PurchaseInfo> purchaseList;

    /**
     * PurchaseInfo extends ResBaseObject, so each group carries its own resultCode and isSuccess,
     * separate from the outer ones.
     */
    public class PurchaseInfo extends ResBaseObject {
        public String userNo;
        public String storeId;
        public String syncDate;
        public ArrayList<EbookInfo> ebookList;
        public ArrayList<SeriesMeta> seriesMetaList;
    }

    public class SeriesMeta extends CremaJsonObject {
        public String seriesCode;
        public String publishingName;
        public String authorName;
        public String title;
        public String rating;
        public String thumnailUrl;
        public String purchaseStatusCd;
    }

    public class EbookInfo extends CremaJsonObject {
        public String seriesCode;
        public String purchaseStatusCd;
        public String ebookCode;
        public String title;
        public String ebookId;
        public String authorName;
        public String publishingName;
        public String sellerOrderCd;
        public String coverUrl;
        public String categoryNo;
        public String ebookDate;
        public String rating;
        public String version;
        public String contentsModDate;
        public String language;
        public String rentPeriod;
        public String serialNumber;
        public String readDirection;
        public String fileSize;
        public String download;
        public String contentsType;
        public String contentsSubType;
        public String regDate;
        public String tts;
        public String description;
        public String rentStartDate;
        public String rentEndDate;
        public String rentTimeInterval;
        public String userSelected;
        public String drmSellerSeq;
        public String isDisplay;
        public String purchaseListSeq;
        public String orderSeq;
        public String orderDetailSeq;
        public String drmType;
        public String ebookSeq;
        public String productType;
        public String productCode;
        public String orderDate;
        public String thumnailUrl;
        public String rank;
        /**
         * isCdnUpload is the only int field here and reads 0 until set; the other fields are
         * Strings and stay null until set.
         */
        public int isCdnUpload;
        public String saleType;

        public String bookclubEndDate;

        /**
         * An EbookInfo may hold child EbookInfo entries of the same type, and each child can nest
         * again. The list is null unless set.
         */
        public ArrayList<EbookInfo> ebookList;
    }
}
