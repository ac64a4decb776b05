/*
 * Response whose syncEbookList holds per-book sync entries of type EbookInfo.EbookList. User
 * number and store id sit at the top, and success is judged by the inherited positive-resultCode
 * check.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResBookSyncList extends ResBaseObject {
    public String userNo;
    public String storeId;
    /**
     * The element type is nested two levels deep and is non-static, so creating one in code needs
     * an EbookInfo, which itself needs a ResBookSyncList, as in outer.new EbookInfo().new
     * EbookList().
     */
    public ArrayList<EbookInfo.EbookList> syncEbookList;

    public class EbookInfo extends CremaJsonObject {
        public String storeId;
        public String userNo;
        public String userId;
        public class TraceInfo extends CremaJsonObject {
            public String packageName;
            public String applicationVersion;
            public String osVersion;
            public String deviceModel;
        }

        public TraceInfo trace;
        public class EbookList extends CremaJsonObject {
            public String seq;
            public String storeUserSeq;
            public String statusCd;
            public String lastReadPercent;
            public String lastUpdateDate;
            public String regDt;
            public String favor;
            public String finishRead;
            public String finishReadDate;
            public String finishReadCount;
            public String ebookId;
        }

        public ArrayList<EbookList> syncEbookList;
    }
}
