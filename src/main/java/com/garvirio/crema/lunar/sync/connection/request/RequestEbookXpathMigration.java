package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Asks the sync service to move a book's stored positions to XPath form; the reply is a
 * ResAnnotatePageSync.
 */
public class RequestEbookXpathMigration extends ReqBaseObject {
    public String userNo;
    public String storeId;
    public ebook ebook;

    public class ebook extends CremaJsonObject {
        public String ebookId;
    }

    @Override
    public String getMethodName() {
        return "RequestEbookXpathMigration";
    }
}
