/*
 * Response model for a per-book sync. The top level names the user, store, device and trace
 * details, and syncEbookList holds one EbookList per book. Each EbookList bundles the book's
 * status entries and its highlight, bookmark and memo lists, plus a single last-page record and a
 * single PDF record. Every value, including counters, percents and dates, is kept as a String, so
 * callers must parse numbers themselves. Success is judged by the inherited isSuccess, which
 * requires a positive numeric resultCode.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResAnnotatePageSync extends ResBaseObject {
    public String userNo;
    public String storeId;
    public Device deviceInfo;
    public TraceInfo trace;
    public ArrayList<EbookList> syncEbookList;

    public static class Device extends CremaJsonObject {
        public String deviceId;
        public String deviceType;
        public String deviceName;
    }

    /**
     * Unlike the other nested types, TraceInfo is an inner (non-static) class, so building one in
     * code needs an enclosing ResAnnotatePageSync instance, as in outer.new TraceInfo().
     */
    public class TraceInfo extends CremaJsonObject {
        public String packageName;
        public String applicationVersion;
        public String osVersion;
        public String deviceModel;
    }

    public static class EbookList extends CremaJsonObject {
        public String seq;
        public String statusCd;
        public String lastReadPercent;
        public String lastUpdateDate;
        public String favor;
        public String regDt;
        public String finishRead;
        public String finishReadDate;
        public String finishReadCount;
        public String ebookId;
        public ArrayList<StatusList> syncStatusList;
        public ArrayList<SyncHighlightList> syncHighlightList;
        public ArrayList<SyncBookmarkList> syncBookmarkList;
        public ArrayList<SyncMemoList> syncMemoList;
        public SyncLastpage syncLastpage;
        public SyncUnidocsPdf syncUnidocsPdf;
    }

    /**
     * SyncStatus defaults its fields to "0", "0" and "", so they are never null unless set to
     * null. StatusList carries the same three values plus the last updating device.
     */
    public static class SyncStatus extends CremaJsonObject {
        public String syncTypeCd = "0";
        public String lastUpdateSeq = "0";
        public String lastUpdateDate = "";
    }

    public static class StatusList extends CremaJsonObject {
        public String syncTypeCd;
        public String lastUpdateSeq;
        public String lastUpdateDate;
        public String lastUpdateDeviceId;
        public String LastUpdateDeviceName;
    }

    public static class SyncHighlightList extends CremaJsonObject {
        public String seq;
        public String ebookSeq;
        public String syncType;
        public String statusCd;
        public String chapterNo;
        public String backColor;
        public String startPath;
        public String endPath;
        public String startOffset;
        public String endOffset;
        public String selectedText;
        public String pagePercent;
        public String regDt;
        /**
         * Holds another highlight of the same type, so one highlight can nest inside another. It
         * is null unless set, and each level can nest again.
         */
        public SyncHighlightList syncHighlightXPath;
    }

    public static class SyncBookmarkList extends CremaJsonObject {
        public String seq;
        public String ebookSeq;
        public String syncType;
        public String statusCd;
        public String chapterNo;
        public String startPath;
        public String startOffset;
        public String memo;
        public String regDt;
        public String pagePercent;
        public SyncBookmarkList syncBookmarkXPath;
    }

    /**
     * Unlike highlights and bookmarks, memo fields start as empty strings, so an unset field reads
     * "" rather than null.
     */
    public static class SyncMemoList extends CremaJsonObject {
        public String seq = "";
        public String ebookSeq = "";
        public String syncType = "";
        public String statusCd = "";
        public String chapterNo = "";
        public String backColor = "";
        public String startPath = "";
        public String endPath = "";
        public String startOffset = "";
        public String endOffset = "";
        public String selectedText = "";
        public String memo = "";
        public String pagePercent = "";
        public String regDt = "";
        public SyncMemoList syncMemoXPath;
    }

    /**
     * SyncLastpage is a single record per book, not a list, and defaults every string to "" just
     * as SyncMemoList does.
     */
    public static class SyncLastpage extends CremaJsonObject {
        public String seq = "";
        public String ebookSeq = "";
        public String syncType = "";
        public String statusCd = "";
        public String chapterNo = "";
        public String startPath = "";
        public String startOffset = "";
        public String regDt = "";
        public SyncLastpage syncLastpageXPath;
    }

    public static class SyncUnidocsPdf extends CremaJsonObject {
        public String seq = "";
        public String ebookSeq = "";
        public String syncType = "";
        public String statusCd = "";
        public String message = "";
        public String regDt = "";
    }
}
