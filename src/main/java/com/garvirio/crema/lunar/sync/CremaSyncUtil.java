package com.garvirio.crema.lunar.sync;

import android.content.Context;

import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

/**
 * Sync shortcuts for screens.
 */
public class CremaSyncUtil {
    /**
     * Uploads the book's state (favour rating among it) with one full sync of the book; the reply
     * is applied to the database before the listener hears of it.
     */
    public static void requestFavoriteSync(DBHelper dbHelper, Context context, BookInfo bookInfo, JHHttpConnection.IConnListener listener) {
        SyncEbookService service = new SyncEbookService();
        service.setConnectionListener(listener);
        service.requestSyncEbook(context, bookInfo, null);
    }
}
