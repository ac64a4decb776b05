package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

/**
 * Annotation and last-page upload for one ebook (shape of ResAnnotatePageSync): the reply is the
 * server's whole state of the book as a ResAnnotatePageSync. Type codes: "0" last page,
 * "1" bookmark, "2" highlight, "3" memo, "4" unidocs PDF.
 */
public class ReqAnnotationSyncUp extends ReqBaseObject {
    public String storeId;
    public String userNo;
    public ArrayList<SyncEbook> syncEbookList = new ArrayList<>();

    @Override
    public String getMethodName() {
        return "AnnotationSyncUp";
    }

    public void setEbookList(SyncEbook ebook) {
        syncEbookList.add(ebook);
    }

    public class SyncEbook extends CremaJsonObject {
        public String seq;
        public String statusCd;
        public String lastReadPercent;
        public String lastUpdateDate;
        public String favor;
        public String finishRead;
        public String finishReadDate;
        public String finishReadCount;
        public String ebookId;
        public ArrayList<SyncStatus> syncStatusList;
        public ArrayList<SyncHighlight> syncHighlightList;
        public ArrayList<SyncBookmark> syncBookmarkList;
        public ArrayList<SyncMemo> syncMemoList;
        public SyncLastpage syncLastpage;
        public SyncUnidocsPdf syncUnidocsPdf;
    }

    public static class SyncStatus extends CremaJsonObject {
        public String syncTypeCd = "0";
        public String lastUpdateSeq = "0";
        public String lastUpdateDate = "";
    }

    public class SyncHighlight extends CremaJsonObject {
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
        public SyncHighlightXPath syncHighlightXPath;
    }

    public class SyncHighlightXPath extends SyncHighlight {
        public String syncHighlightSeq;
    }

    public class SyncBookmark extends CremaJsonObject {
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
        public SyncBookmarkXPath syncBookmarkXPath;
    }

    public class SyncBookmarkXPath extends SyncBookmark {
        public String syncBookmarkSeq;
    }

    public class SyncMemo extends CremaJsonObject {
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
        public String memo;
        public String pagePercent;
        public String regDt;
        public SyncMemoXPath syncMemoXPath;
    }

    public class SyncMemoXPath extends SyncMemo {
        public String syncMemoSeq;
    }

    public class SyncLastpage extends CremaJsonObject {
        public String seq;
        public String ebookSeq;
        public String syncType;
        public String statusCd;
        public String chapterNo;
        public String startPath;
        public String startOffset;
        public String regDt;
        public syncLastpageXpath syncLastpageXPath;
    }

    public class syncLastpageXpath extends SyncLastpage {
    }

    public static class SyncUnidocsPdf extends CremaJsonObject {
        public String seq;
        public String ebookSeq;
        public String syncType;
        public String statusCd;
        public String message;
        public String regDt;
    }
}
