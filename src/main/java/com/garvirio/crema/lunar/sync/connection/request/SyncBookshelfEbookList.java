package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * One book's shelf state in a bookshelf sync request.
 */
public class SyncBookshelfEbookList extends CremaJsonObject {
    public String seq;
    public String statusCd;
    public String lastReadPercent;
    public String lastUpdateDate;
    public String favor;
    public String finishRead;
    public String finishReadDate;
    public String finishReadCount;
    public String ebookId;
}
