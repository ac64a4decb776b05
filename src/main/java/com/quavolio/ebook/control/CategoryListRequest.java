/*
 * Downloads the e-book category list for a signed-in user, replaces the locally stored categories
 * with it and then refreshes the my-page screen. Creating the object starts the request at once.
 * The HTTP layer then calls back connectionSuccess or connectionFailed, matched by the identifier
 * string. The success path does its database work on a new thread, then returns to the UI thread
 * to dismiss the loading dialog and refresh the fragment. The callbacks cast the Context to
 * several activity types, so it must be the main activity.
 */
package com.quavolio.ebook.control;

import android.content.Context;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookCategoryList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.mypage.MyPageFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.api.Yes24API;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;

/**
 * CategoryListRequest 처리하는 클래스 입니다
 */
public class CategoryListRequest implements JHHttpConnection.IConnListener {

    Context mContext = null;
    DBHelper _dbHelper;
    CommonLogic cLogic;

    public static int CATEGORY_LIST_REQUEST_SUCCESS = 100;
    public static int CATEGORY_LIST_REQUEST_FAIL = -100;

    /**
     * 생성자
     *
     * @param mContext Context
     */
    public CategoryListRequest(Context mContext) {
        this.mContext = mContext;
        _dbHelper = getDBHelper();
        // The request is sent from the constructor, so callers need not call requestCategoryList
        // themselves.
        requestCategoryList();
    }

    public DBHelper getDBHelper() {
        return DBHelper.getInstance(mContext);
    }

    /**
     * [오픈API] 전자책 분류명 리스트
     */
    public void requestCategoryList() {
        // The account manager is given this DBHelper before the user info is read from it.
        CremaAccountManager.getInstance().setDBHelper(_dbHelper);
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if (cLogic == null) cLogic = new CommonLogic(mContext);

        // Without a signed-in user or a network connection nothing is sent, and neither callback
        // runs.
        if (userInfo != null && NetworkUtil.isNetworkStat(mContext)) {
            JHHttpConnection httpConnection = new JHHttpConnection();
            // The identifier passed here must match the one checked in connectionSuccess.
            httpConnection.get(mContext, this, Yes24API.URL_GET_EBOOK_CATEGORY_LIST, "IDENTIFIER_GETDATAcategory", new GSONDataSet(ResEbookCategoryList.class), false, 10000);
        }
    }

    @Override
    public void connectionSuccess(final JHHttpConnection.IDataSet result, String identifier) {

        if ("IDENTIFIER_GETDATAcategory".equals(identifier)) {
            // The database delete and inserts run on a new thread, off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ResEbookCategoryList ebookCategoryList = (ResEbookCategoryList)((GSONDataSet)result).getData();
                    // Old rows are deleted only when the reply holds at least one category, so an
                    // empty or null list keeps the categories already stored.
                    if (ebookCategoryList != null && ebookCategoryList.Items != null && ebookCategoryList.Items.size() > 0) {
                        // resCategoryList 파싱
                        DBHelper.getInstance(mContext).deleteAllEbookCategory();
                        for (ResEbookCategoryList.EbookCategory category : ebookCategoryList.Items) {
                            DBHelper.getInstance(mContext).insertEbookCategory(new EbookCategory(category));
                        }
                    }
                    // The flag is set even when nothing was stored, which marks only that a
                    // successful reply arrived.
                    Constants.IS_CATEGORY_LIST_REQUEST = true;
					((BaseActivity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((CremaActivity)mContext).dismissLoadingDialog();

                            // The fragment is refreshed only if it is currently found under its
                            // tag.
                            MyPageFragment fragment = (MyPageFragment)((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag(MyPageFragment.FRAGMENT_ID);
                            if(fragment!=null) {
                                fragment.refreshList();
                            }
						}
					});
                }
            }).start();
        }
    }

    @Override
    public void connectionFailed(int errorCode, String identifier, String errorMsg) {
        // On failure the flag is not set and the stored categories stay as they were.
        Log.i("park", "connectionFailed : " + errorMsg);
        ((CremaActivity)mContext).dismissLoadingDialog();
    }

    @Override
    public void connectionProgress(int totalSize, int currentSize) {
        Log.i("park", "connectionProgress : " + totalSize);
    }
}
