/*
 * Fetches the purchase list of the single free store account and writes it into the local
 * database. The constructor sends the request at once through CremaRequest, with this object as
 * the connection listener. On success, connectionSuccess does the database work on a new thread;
 * on failure, connectionFailed shows a toast. Both paths end by calling the result listener
 * without a null check, so callers set it before the response arrives.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetLoginPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.control.PurchaseInfoSync;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class FreeeBookListRequest implements JHHttpConnection.IConnListener {
    public static final String TAG = "FreeeBookListRequest";
    Context mContext;
    ArrayList<UserInfo> _users=null;
    static final String KEY_PREFERENCE = "pref";
    DBHelper _dbHelper=null;
    IfreeeBookConnectionResultListener  listener;
    CremaFragment mCremaFragment;
    /**
     * When true, the next successful response runs the free-book column migration. The flag is
     * cleared after that first success, whatever its value was.
     */
    boolean isNeedMirgraion = false;

    public FreeeBookListRequest(Context context,CremaFragment cremaFragment,boolean _isNeedMirgraion){
        mContext=context;
        this._dbHelper = DBHelper.getInstance(this.mContext);
        this._users = CremaAccountManager.getInstance().getUserInfoList();
        this.mCremaFragment=cremaFragment;
        this.isNeedMirgraion=_isNeedMirgraion;
        ReqGetLoginPurchaseList req = new ReqGetLoginPurchaseList();
        // Only one account is requested: the first store code, paired with the free account's ID
        // and credentials.
        req.addUserInfo(Const.STORE_CODES[0],MainActivity.Yes24FreeIDs.EXP.ID, "FREE_ACCOUNT_PASSWORD");
        req.version = "6";
        // connectionSuccess matches on this identifier string. A response carrying any other
        // identifier skips the database work but still notifies the listener.
        CremaRequest.send(mContext, this, Const.PRODUCT_URL, req, "IDENTIFIER_GETDATA", new CremaDataSet(ResGetPurchaseList.class));
    }

    public void setFreeeBookConnectionResultListener(IfreeeBookConnectionResultListener _listener) {
        this.listener = _listener;
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, final String identifier) {
        Log.d("devtag","FreeeBookListRequest ======== connectionSuccess: " + identifier);

        // The deletes and inserts run off the caller's thread, so the listener is also called from
        // this worker thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("IDENTIFIER_GETDATA".equals(identifier)) {

                    ResGetPurchaseList res = (ResGetPurchaseList) ((CremaDataSet) result).getData();

                    if (res.isSuccess()) {
                        // Old rows for each account's store and user are deleted before its new
                        // rows go in. Repeating the request therefore replaces purchases instead
                        // of duplicating them.
                        for (ResGetPurchaseList.PurchaseInfo purchaseInfo : res.purchaseList) {
                            // 이전 데이터를 삭제한다.
                            _dbHelper.deletePurchaseInfo(purchaseInfo.storeId, purchaseInfo.userNo);
                            // 구매 데이터를 삽입한다.
                            PurchaseInfoSync purchaseInfoSync = new PurchaseInfoSync(mContext);
                            try {
                                // One compiled insert statement is reused for every ebook of this
                                // account and closed after the loop. A failure on a single ebook
                                // is logged and skipped, so the rest are still inserted.
                                SQLiteStatement insertPurchaseInfo = _dbHelper.setCompileStateMent(_dbHelper.getInsertPurchaseInfoQuery());

                                for (ResGetPurchaseList.EbookInfo info : purchaseInfo.ebookList) {
                                    try {
                                        purchaseInfoSync.insertPurchaseInfo(insertPurchaseInfo, info, purchaseInfo.storeId, purchaseInfo.userNo, "");
                                    } catch (Exception e) {
                                        android.util.Log.e("yes24", e.toString());
                                    }
                                }
                                insertPurchaseInfo.close();
                            } catch (Exception e) {
                                // If the statement cannot be compiled, all inserts for this
                                // account are skipped. Series metadata and the sync below still
                                // run.
                                android.util.Log.e("yes24", e.toString());
                            }
                            // 시리즈 메타를 구성한다.
                            try {
                                // Series metadata is built from the whole purchase entry after its
                                // ebooks have been inserted.
                                purchaseInfoSync.seriesMetaBuilder(purchaseInfo);
                            } catch (Exception e) {
                                android.util.Log.e("yes24", e.toString());
                            }

                            // 무료 계정의 구매 목록을 동기화한다.
                            if (purchaseInfo.storeId.equals(MainActivity.Yes24FreeIDs.EXP.ID) &&
                                    purchaseInfo.userNo.equals(MainActivity.Yes24FreeIDs.EXP.No)) {
                                // Only the free account's entry triggers a book list sync; other
                                // accounts in the response are stored without one.
                                CremaBookListManager.getInstance().syncPurchase(purchaseInfo.storeId, purchaseInfo.userNo);
                            }
                        }
                        // 신규 데이터 마이그레이션
                        if (isNeedMirgraion) _dbHelper.udpateNewColumnMigrationForFreeeBook();
                        isNeedMirgraion=false;


                        // Runs once after all accounts are stored. Each BookInfo returned by the
                        // select is then written back as a book row.
                        _dbHelper.updateEmptySeriesBookInfo();
                        ArrayList<BookInfo> emptySeriesBookInfos = _dbHelper.selectEmptySeriesParentBookInfoEqualUserNo();
                        for (BookInfo book : emptySeriesBookInfos) {
                            _dbHelper.insertBookInfo(book);
                        }
                    } else {
                        // A non-success result logs its code and message and shows a short toast.
                        // The listener below is still called.
                        android.util.Log.w("yes24", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
                        // 작업 스레드에서는 Toast 를 띄울 수 없으므로 메인 스레드에서 띄운다.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"무료 계정 구매목록 동기화 오류",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                // Reached for every identifier and both outcomes, always on the worker thread.
                listener.freeeBookConnectionResult();
            }
        }).start();


    }

    @Override
    public void connectionProgress(int arg0, int arg1) {
        return;
    }

    @Override
    public void connectionFailed(int resCode, String resMsg, String i_strURL) {
        String errorMessage = mContext.getString(R.string.error_PurchaseList_Request_Fail);
        // The code is hex plus an L suffix, upper-cased. For example, 404 gives "194L" and then
        // "[0x194L]"; -1 gives "[0xFFFFFFFFL]".
        String errorCode = String.format("[0x%s]", (Integer.toHexString(resCode) + "L").toUpperCase());
        errorMessage = errorCode + errorMessage;

        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
        listener.freeeBookConnectionResult();
    }


    /**
     * Single callback signalling that the request has finished, whether it succeeded or failed; it
     * carries no result data.
     */
    public interface IfreeeBookConnectionResultListener {
        void freeeBookConnectionResult();
    }

}
