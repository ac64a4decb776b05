package com.garvirio.crema.lunar.sync.connection.request;

import java.util.ArrayList;

/**
 * Bookshelf sync request: the shelf state of each of the account's books; the reply is a
 * ResBookSyncList.
 */
public class ReqBookshelfSync extends ReqBaseObject {
    public String storeId = "";
    public String userNo = "";
    public ArrayList<com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList> syncEbookList = new ArrayList<>();

    public class SyncBookshelfEbookList extends com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList {
    }

    @Override
    public String getMethodName() {
        return "BookshelfSync";
    }

    public void setSyncData(com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList data) {
        syncEbookList.add(data);
    }
}
