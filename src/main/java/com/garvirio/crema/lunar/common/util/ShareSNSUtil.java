package com.garvirio.crema.lunar.common.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.garvirio.crema.lunar.sns.TwitterActivity;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookKepubGoodsNo;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.quavolio.ebook.einkstore.R;

/**
 * Shares the text selected in a viewer to Facebook, Twitter or Evernote. For books of other
 * stores the store's goods number is fetched first (GetEbookKepubGoodsNo); the viewer's listener
 * receives it under "IDENTIFIER_GETDATA" + the service name and calls back excutePublishRequest,
 * publishStoryTwitter or publishEvernote with it. Publishing needs the account linked in
 * settings (FacebookFragment, TwitterFragment, EvernoteFragment); without one the user is asked
 * to sign in.
 */
public class ShareSNSUtil {
    private final Activity mActivity;
    private final Fragment mFragment;
    private BookInfo mBookInfo;
    private final JHHttpConnection.IConnListener mListener;
    private String mSelectedText;

    public AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    public ShareSNSUtil(Activity activity, Fragment fragment, BookInfo bookInfo, JHHttpConnection.IConnListener listener) {
        mActivity = activity;
        mFragment = fragment;
        mBookInfo = bookInfo;
        mListener = listener;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    public void setBookInfo(BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public void setSelectedText(String text) {
        mSelectedText = text;
    }

    /** Called from the viewer's onActivityCreated: the Facebook sign-in result and token changes. */
    public void onActivityCreated() {
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Fetches the store's goods number of the book; the listener gets it under "IDENTIFIER_GETDATA" + type. */
    public void requestPublishingSNS(String type, BookInfo bookInfo) {
        mBookInfo = bookInfo;
        new JHHttpConnection().get(mActivity, mListener,
                "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookKepubGoodsNo?setYn=N&ebookCode=" + bookInfo.ebookCode
                        + "&goodsGb=" + (bookInfo.saleType.equals("2") ? "11" : "02"),
                "IDENTIFIER_GETDATA" + type, new GSONDataSet(ResEbookKepubGoodsNo.class), false, 10000);
    }

    public void publishStoryFacebook(String text) {
        mSelectedText = text;
        if (AccessToken.getCurrentAccessToken() == null) {
            askSignIn();
            return;
        }
        if (mBookInfo.storeId.equals(com.garvirio.crema.module.common.Const.STORE_CODES[5]))
            excutePublishRequest(null);
        else
            requestPublishingSNS("facebook", mBookInfo);
    }

    public void excutePublishRequest(String goodsNo) {
        if (AccessToken.getCurrentAccessToken() == null) {
            askSignIn();
            return;
        }
        shareText(goodsNo);
    }

    public void publishStoryTwitter(String goodsNo) {
        if ("Y".equals(TwitterActivity.isTwitterUnAuth(mActivity))) {
            askSignIn();
            return;
        }
        shareText(goodsNo);
    }

    public void publishEvernote(String goodsNo) {
        EvernoteSession session = EvernoteSession.getInstance();
        if (session == null || !session.isLoggedIn()) {
            askSignIn();
            return;
        }
        shareText(goodsNo);
    }

    private void askSignIn() {
        Toast.makeText(mActivity, R.string.retry_authentication, Toast.LENGTH_LONG).show();
    }

    /** The text a post carries: the book's title, its store page and the selected text. */
    private void shareText(String goodsNo) {
        String ebookPath = "http://m.bookstore.example/Main/EBook";
        if (!TextUtils.isEmpty(goodsNo)) {
            ebookPath = "http://m.bookstore.example/Goods/Detail/" + goodsNo;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format("[Bookstore eBook]-%s\n%s\n%s", mBookInfo.title, ebookPath, mSelectedText));
        mFragment.startActivity(intent);
    }
}
