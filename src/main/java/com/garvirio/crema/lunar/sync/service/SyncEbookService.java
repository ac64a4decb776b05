/*
 * Sends one full annotation sync request for a single book. When the server reports success, the
 * returned data is written into the local database through SyncAnnotationHelper before the
 * listener is notified. The DB helper and book are kept in fields between the request and its
 * reply, so a second request made before the first reply replaces them. Failures and progress go
 * straight to the listener.
 */
package com.garvirio.crema.lunar.sync.service;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;

public class SyncEbookService implements JHHttpConnection.IConnListener{

    private static final String TAG             = "SyncEbookService";
    private static final String IDENTIFIER      = "SyncEbookService";

    private Context mContext                    = null;
    private JHHttpConnection.IConnListener mListener = null;

    private DBHelper dbHelper                   = null;
    private BookInfo mBookInfo                  = null;

    public void setConnectionListener(JHHttpConnection.IConnListener listener) {
        mListener = listener;
    }

    /**
     * A null book is reported as a failure of type -1 under the resolved tag, and nothing is sent.
     */
    public void requestSyncEbook(Context context, BookInfo bookInfo, String tag){
        if(null == tag) tag = IDENTIFIER;

        if(null == bookInfo){
            if(null != mListener)
                mListener.connectionFailed(-1, "bookInfo is null", tag);
            return;
        }
        dbHelper = DBHelper.getInstance(context);
        mBookInfo = bookInfo;
        // The request body is built by SyncAnnotationHelper.makeReqSyncAllData from the database
        // and the book.
        CremaRequest.send(context, this, Const.SYNC_SERVICE_URL,  SyncAnnotationHelper.makeReqSyncAllData(dbHelper, bookInfo, tag), tag, new CremaDataSet(ResAnnotatePageSync.class));
    }

    /**
     * The listener is told of success even when res.isSuccess() is false, so it has to check the
     * result itself.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String tag) {
        ResAnnotatePageSync res = (ResAnnotatePageSync) ((CremaDataSet)dataSet).getData();
        Log.d(TAG, "response : " + res.toJson());
        if(res.isSuccess()) {     // 동기화 성공시 새롭게 응답받은 필요 데이터로 업데이트 처리
            SyncAnnotationHelper helper = new SyncAnnotationHelper();
            helper.setDBHelper(dbHelper);
            helper.processSyncResponse(mBookInfo, mBookInfo.storeId, res);
        }
        if(null != mListener)
            mListener.connectionSuccess(dataSet, tag);
    }

    @Override
    public void connectionFailed(int type, String message, String tag) {
        if(null != mListener)
            mListener.connectionFailed(type, message, tag);
    }

    @Override
    public void connectionProgress(int from, int to) {
        if(null != mListener)
            mListener.connectionProgress(from, to);
    }
}
