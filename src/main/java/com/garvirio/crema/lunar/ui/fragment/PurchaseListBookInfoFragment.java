/*
 * Shows the detail panel for one purchased book and lets the user download, open, hide or (for
 * saleType "3") select or deselect it. The view is filled from a PurchaseInfo.
 * resetDownloadButtonText reloads that record from the local database and rebuilds both action
 * buttons from the stored book row and the download manager's queue state. It runs on creation,
 * after download clicks and on each download-complete broadcast. Download progress arrives through
 * the manager's listener callbacks. A delete sends a hidden-product request; its success removes
 * the local row, resyncs purchases in the background, refreshes the purchase list and closes this
 * panel.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.common.util.StringUtil;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqHiddenProduct;
import com.garvirio.crema.lunar.sync.connection.request.ReqSetFlatRateEbookSelect;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResHiddenProduct;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.einkstore.R;

import java.util.Date;

/**
 * Acts as its own click handler, download-manager listener and HTTP callback target, so each
 * callback has to check which item or request key it concerns.
 */
public class PurchaseListBookInfoFragment extends CremaFragment implements View.OnClickListener,
        CremaBookDownloadManager.IAddBookListener, JHHttpConnection.IConnListener {
    /**
     * Starts as the object passed to newInstance, but resetDownloadButtonText swaps it for the
     * database copy. Later equals checks in the download callbacks compare against that reloaded
     * object.
     */
    private PurchaseInfo mPurchaseInfo;
    private TextView mTitleTextView;
    private TextView mPublishTextView;
    private TextView mAuthorTextView;
    private TextView mDownloadTextView;
    /**
     * Created with the fragment, so the delayed orientation runnable in onResume runs on the
     * thread that built the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Tested in addBookProgress: once it equals 100, any later progress event shows the
     * registering state. addBookFailed sets it back to 0.
     */
    private int _lastPercent = 0;
    private UserInfo yes24UserInfo;
    /**
     * Mirrors the delete dialog's checkbox. The dialog's dismiss listener sets it back to false so
     * a stale tick never carries over.
     */
    private boolean isChecked;
    private ProgressBar mDownloadProgressView;
    /**
     * Request key for the hidden-product call. connectionSuccess only acts on responses tagged
     * with this key.
     */
    private static final String REQUEST_HIDDEN_PRODOUCT = "request_hidden_prodouct";
    /**
     * Task code passed to AsyncRequest; only this value makes doInBackground run the purchase
     * sync.
     */
    private static final int DELETE_BOOKS_LOCAL_PURCHASE = 1111;
    private TextView deleteButton;
    /**
     * Rebuilds the buttons when the download-complete broadcast arrives, so the panel moves to the
     * open state without user input.
     */
    private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetDownloadButtonText();
        }
    };

    /**
     * The purchase is held only in a field set through the setter, not in an arguments Bundle.
     */
    public static PurchaseListBookInfoFragment newInstance(PurchaseInfo purchaseInfo) {
        PurchaseListBookInfoFragment f = new PurchaseListBookInfoFragment();
        f.setPurchaseInfo(purchaseInfo);
        return f;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        mPurchaseInfo = purchaseInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The two calls must stay paired on the
        // same activity, or unregisterReceiver throws.
        getActivity().registerReceiver(purchaseBookDownloadSuccess,
                new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
        // Subscribes to download events for the fragment's whole life; onDestroy removes the
        // listener again.
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
        CremaBookDownloadManager.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation; the select or deselect request in onClick takes its storeId
        // and userNo from this object.
        yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        View root = inflater.inflate(R.layout.purchaselist_bookinfo, null);
        Button closeButton = (Button) root.findViewById(R.id.purchaseList_bookInfo_closeBtn);
        closeButton.setOnClickListener(this);

        AsyncImageView bookCoverImage = (AsyncImageView) root.findViewById(R.id.purchaseList_bookInfo_book_cover);
        bookCoverImage.setVisibility(View.VISIBLE);
        bookCoverImage.setIsAsyncFileLoad(true);
        // loadImage returning false means no cover could be queued, so the bundled placeholder is
        // shown at once.
        if (!bookCoverImage.loadImage(mPurchaseInfo.thumbnailUrl, false)) {
            bookCoverImage.setImageResource(R.drawable.icon_noimage);
        }

        mTitleTextView = (TextView) root.findViewById(R.id.purchaseList_bookInfo_book_title);
        mTitleTextView.setText(mPurchaseInfo.title);

        mPublishTextView = (TextView) root.findViewById(R.id.purchaseList_bookInfo_book_publish);
        mPublishTextView.setText(mPurchaseInfo.publishingName);

        mAuthorTextView = (TextView) root.findViewById(R.id.purchaseList_bookInfo_book_author);
        mAuthorTextView.setText(mPurchaseInfo.authorName);

        Context context = root.getContext();

        TextView mall = (TextView) root.findViewById(R.id.purchaseList_bookInfo_info_mallName);
        // Appends the store name to the label text already in the layout instead of replacing it.
        // The content-type and purchase-date rows use the same pattern.
        mall.setText(mall.getText() + CremaCommon.getStoreName(context, mPurchaseInfo.storeId));

        TextView buyDate = (TextView) root.findViewById(R.id.purchaseList_bookInfo_info_buyDate);

        TextView contentType = (TextView) root.findViewById(R.id.purchaseList_bookInfo_contentInfo_contentType);
        contentType.setText(contentType.getText() + CremaCommon.getContentTypeName(context, mPurchaseInfo.contentsType, mPurchaseInfo.contentsSubType));

        TextView contentSize = (TextView) root.findViewById(R.id.purchaseList_bookInfo_contentInfo_contentSize);
        contentSize.setText(StringUtil.getFileSizeString(mPurchaseInfo.fileSize));

        deleteButton = (TextView) root.findViewById(R.id.purchaseList_bookInfo_delete);
        deleteButton.setOnClickListener(this);

        mDownloadTextView = (TextView) root.findViewById(R.id.purchaseList_bookInfo_download);
        mDownloadTextView.setOnClickListener(this);
        mDownloadProgressView = (ProgressBar) root.findViewById(R.id.bdownload_progress);

        // Must run after deleteButton and mDownloadTextView are found, because it writes to both.
        // It also reloads mPurchaseInfo, so the saleType and date checks below read the database
        // copy.
        resetDownloadButtonText();
        // For saleType "3", the date row shows an expiry message when the stored preference flag
        // is false, otherwise the ebookDate as yy.MM.dd.
        if (mPurchaseInfo.saleType.equals("3")) {
            if (!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
                buyDate.setText(R.string.msg_book_club_use_date_expired);
            } else {
                buyDate.setText(String.format("출간일 : %s", CremaDateUtil.changeDateString(mPurchaseInfo.ebookDate, "yy.MM.dd")));
            }
        } else {
            if (Utils.isRentType(mPurchaseInfo)) {
                // Rental end dates arrive as an ISO-style timestamp with a zone offset and are
                // re-rendered as yyyy.MM.dd HH:mm inside a labelled "until" sentence.
                buyDate.setText(String.format("이용기간 : %s", Utils.DateFormatChanger(mPurchaseInfo.rentEndDate, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd HH:mm")) + " 까지");
            } else {
                buyDate.setText(buyDate.getText() + CremaDateUtil.changeDateString(mPurchaseInfo.orderDate, "yy.MM.dd"));
            }
        }

        // An empty or null author hides both the author label and its value, rather than showing a
        // bare caption.
        if (TextUtils.isEmpty(mPurchaseInfo.authorName)) {
            root.findViewById(R.id.purchaseList_bookInfo_book_author_title).setVisibility(View.GONE);
            mAuthorTextView.setVisibility(View.GONE);
        } else {
            mAuthorTextView.setText(mPurchaseInfo.authorName);
        }

        return root;
    }

    /**
     * Treats saleType "1" and a missing rentEndDate as still usable. Otherwise it compares the
     * current time to the parsed end date, and an end instant equal to now still counts as
     * remaining.
     */
    public static boolean isRemainRent(PurchaseInfo purchaseInfo)
    {
        if("1".equals(purchaseInfo.saleType))
        {
            return true;
        }
        if(TextUtils.isEmpty(purchaseInfo.rentEndDate))
        {
            return true;
        }
        Date endDate = Utils.convertToDateFromUTCstring(purchaseInfo.rentEndDate);
        Date currentdate = new Date(System.currentTimeMillis());
        return currentdate.compareTo(endDate) <= 0;
    }

    /**
     * Returns "" when there is no end date, the date cannot be parsed, or the end has passed.
     * Otherwise it formats whole days and leftover hours. Example: 2 days, 5 hours and 40 minutes
     * left gives 2, the days text, a space, then "05" and the hours text; minutes are dropped.
     */
    public static String getRemaingTimeString(Context context, PurchaseInfo purchaseInfo) {
        if (TextUtils.isEmpty(purchaseInfo.rentEndDate))
            return "";

        // Despite its name, this holds the current clock time; the branch condition and the
        // remaining-time arithmetic below both subtract from it.
        long rentEndTime = System.currentTimeMillis();

        long nowDate = new Date().getTime();
        System.out.println(nowDate);

        Date now = new Date(nowDate);
        Date endDate = Utils.convertToDateFromUTCstring(purchaseInfo.rentEndDate);

        // Enters only when the end time is at or after now, so a negative remainder never reaches
        // the formatting.
        if (endDate != null && rentEndTime - endDate.getTime() <= 0) {

            long diff = endDate.getTime() - now.getTime();

            long dateDiff = diff / (1000 * 60 * 60 * 24);

            System.out.println("날짜차이=" + dateDiff);

            long remainDate = endDate.getTime() - rentEndTime;

            long remainRentDate = (remainDate / (1000 * 60 * 60 * 24));
            // Integer division truncates. Remainder 190,800,000 ms gives 2 days (172,800,000 ms),
            // and the rest, 18,000,000 ms, gives 5 hours.
            long remainRentHours = (remainDate - ((remainRentDate) * 1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            StringBuilder sb = new StringBuilder(5);
            // Under one full day, the days part is omitted, so 7 hours left shows only "07" plus
            // the hours text.
            if (remainRentDate > 0) {
                sb.append(remainRentDate);
                sb.append(context.getText(R.string.days));
                sb.append(" ");
            }
            sb.append(String.format("%02d", remainRentHours));
            sb.append(context.getText(R.string.hours));
            return sb.toString();
        } else {
            return "";
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces portrait one second after resuming. The null check covers the fragment being
        // detached before the runnable fires.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }, 1000);
        // Selecting these TextViews is what lets them scroll when the layout gives them marquee
        // ellipsizing.
        mPublishTextView.setSelected(true);
        mTitleTextView.setSelected(true);
        mAuthorTextView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchaseList_bookInfo_closeBtn:
                closeFragment();
                break;
            case R.id.purchaseList_bookInfo_delete:
                // Both server-backed actions, hide and select or deselect, require a connection
                // and stop early with the network dialog when there is none.
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return;
                }
                if (mPurchaseInfo.saleType.equals("3")) {
                    // Book club titles are selected/deselected instead of removed from the list
                    ReqSetFlatRateEbookSelect request = new ReqSetFlatRateEbookSelect();
                    request.storeId = yes24UserInfo.storeId;
                    request.userNo = yes24UserInfo.userNo;
                    request.ebook.ebookCode = mPurchaseInfo.ebookCode;
                    // The button's selected state comes from userSelected in
                    // resetDownloadButtonText, so a click sends the opposite of the current state.
                    if (!v.isSelected()) {
                        request.methodName = "SetFlatRateEbookSelect";
                    } else {
                        request.methodName = "SetFlatRateEbookDeSelect";
                    }
                    // connectionSuccess in this class only reacts to the hidden-product key, so
                    // this response is handled by the superclass alone.
                    CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, request,
                            "IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT", new CremaDataSet<ResGetPurchaseList.PurchaseInfo>(ResGetPurchaseList.PurchaseInfo.class));
                } else {
                    showDeleteConfirmDialog();
                }
                break;
            case R.id.purchaseList_bookInfo_download:
                BookInfo bookInfo = getDBHelper().selectBookInfo(mPurchaseInfo);
                // A selected download button means resetDownloadButtonText found a usable local
                // copy, so the click opens the viewer instead of touching the queue.
                if (mDownloadTextView.isSelected()) {
                    runBookViewer(bookInfo);
                } else {
                    if (!NetworkUtil.isNetworkStat(getActivity())) {
                        showNetworkDialog(getActivity());
                        return;
                    }
                    checkAndShowDownloadPathAlertDialog(getActivity());
                    // Acts as a three-way toggle: cancel the running download, drop a queued one,
                    // or enqueue a new one.
                    if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo)) {
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(mPurchaseInfo);
                    } else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(mPurchaseInfo)) {
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(mPurchaseInfo);
                    } else {
                        // When the data-use preference is on, enqueueing waits for the user to
                        // confirm. In that case the refresh below runs before the book is queued.
                        if (Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_DATA_POPUP")) {
                            new AlertDialog.Builder(getActivity()).setMessage(R.string.msg_use_data).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CremaBookDownloadManager.getInstance(PurchaseListBookInfoFragment.this.getActivity()).addDownloadBook(mPurchaseInfo);
                                }
                            }).show();
                        } else {
                            CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(mPurchaseInfo);
                        }
                    }
                    // Updates the label immediately after cancel or enqueue so it reflects the
                    // manager's new queue state.
                    resetDownloadButtonText();
                }
                break;
        }

    }




    /**
     * Looks the local book up by purchaseListSeq, unlike the download path, which passes the whole
     * PurchaseInfo to selectBookInfo.
     */
    private BookInfo getDownloadedBookInfo(PurchaseInfo node) {
        return getDBHelper().selectBookInfoByPurchaseListSeq(node.purchaseListSeq);
    }

    /**
     * Builds a confirm dialog whose accept action only proceeds once the embedded checkbox is
     * ticked.
     */
    private void showDeleteConfirmDialog() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View dialogView = mInflater.inflate(R.layout.checkbox_delete_view, null);
        CheckBox checkBox = (CheckBox) dialogView.findViewById(com.vallezo.android.sdk.R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                isChecked = isCheck;
            }
        });

        // With this AlertDialog API, setButton fills the positive slot (labelled cancel here) and
        // setButton2 fills the negative slot (labelled accept). The empty listeners leave the
        // default tap-to-dismiss behaviour.
        final AlertDialog dlg = new CremaAlertBuilder(getActivity()).setView(dialogView).setTitle(R.string.remove_from_purchaselist_title).setMessage(R.string.remove_from_purchaselist_msg).create();
        dlg.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isChecked = false;
            }
        });
        // show must come first; the dialog's buttons can only be fetched after it is created. The
        // override below then replaces the default dismissal on the accept button.
        dlg.show();
        // Replace the accept button's handler so the dialog stays open until the checkbox is ticked
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the tick, a toast asks for agreement and the dialog stays open.
                if (isChecked) {
                    deleteBook();
                    dlg.dismiss();
                } else {
                    Toast.makeText(PurchaseListBookInfoFragment.this.getActivity(), PurchaseListBookInfoFragment.this.getString(R.string.toast_message_delete_purchase_agree), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes any downloaded local copy first, then asks the server to hide the purchase. The
     * local purchase row is only removed once the server reports success.
     */
    private void deleteBook() {
        BookInfo bi = getDownloadedBookInfo(mPurchaseInfo);
        if (bi != null) {
            /* 기존 구매했던것을 삭제시 바로 삭제 */
            cremaUtils.onDelete(bi, getDBHelper(), getActivity());
        }

        ReqHiddenProduct request = new ReqHiddenProduct();
        // Store and user come from the purchase record itself, not from the signed-in account used
        // by the select request.
        request.setData(mPurchaseInfo.storeId, mPurchaseInfo.userNo);
        ReqHiddenProduct.EbookInfo ebook = request.new EbookInfo();
        ebook.purchaseListSeq = mPurchaseInfo.purchaseListSeq;
        request.ebook = ebook;
        // The matching dismiss happens in connectionSuccess when the REQUEST_HIDDEN_PRODOUCT
        // response arrives.
        showLoadingDialog(R.drawable.loading_circle_ani);
        CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, request, REQUEST_HIDDEN_PRODOUCT, new CremaDataSet<ResHiddenProduct>(ResHiddenProduct.class));
        Log.d("DELETE PURCHASE_INFO", request.toJson());
    }

    private void closeFragment() {
        popBackStack();
    }

    @Override
    public void onBookDownLoadStart(PurchaseInfo purchase, int queueSize) {

    }

    @Override
    public void onBookDownloading() {

    }

    @Override
    public void onBookDownloadClear() {

    }

    @Override
    public void addBookSuccess(PurchaseInfo purchaseInfo) {
        Log.d("BookInfoDebug", "addBookSuccess : " + purchaseInfo);
        // Only events for this panel's purchase change the button; the manager reports on every
        // queued item.
        if (mPurchaseInfo.equals(purchaseInfo)) {
            mDownloadTextView.setBackgroundResource(R.drawable.btn_crema_down);
        }
    }

    @Override
    public void addBookFailed(PurchaseInfo purchaseInfo, long error) {

        // The long error code is cut to its low 32 bits and logged as hex.
        Log.i("DownloadDebug", "addBookFailed = " + Integer.toHexString((int) error));
        if (mPurchaseInfo.equals(purchaseInfo)) {
            _lastPercent = 0;
            mDownloadTextView.setText(R.string.download);
            mDownloadTextView.setTextColor(getResources().getColor(R.color.Black));
            mDownloadTextView.setBackgroundResource(R.drawable.btn_crema_down);
        }
    }

    @Override
    public void addBookProgress(PurchaseInfo purchaseInfo, int current, int total) {
        Log.i("DownloadDebug", "addBookProgress = ");

        if (mPurchaseInfo.equals(purchaseInfo)) {
            if (current != total && _lastPercent != 100) {
                int percent = (int) Math.ceil(((double) current / (double) total) * 100);
                mDownloadProgressView.setProgress(percent);
                mDownloadTextView.setText(R.string.download);
                mDownloadTextView.setTextColor(getResources().getColor(R.color.Shine_TextColor_Press_Grey));
            } else {
                mDownloadTextView.setText(R.string.registering);
                mDownloadTextView.setTextColor(getResources().getColor(R.color.Shine_TextColor_Press_Grey));
                mDownloadProgressView.setProgress(100);
            }
        }
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String key) {
        super.connectionSuccess(dataSet, key);
        if (REQUEST_HIDDEN_PRODOUCT.equals(key)) {
            dismissLoadingDialog();
            ResHiddenProduct response = ((CremaDataSet<ResHiddenProduct>) dataSet).getData();
            Log.d("DELETE PURCHASE_INFO", response.toJson());
            if (response != null && response.isSuccess()) {
                getDBHelper().deletePurchaseInfoBySeq(response.ebook.purchaseListSeq);
                new AsyncRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DELETE_BOOKS_LOCAL_PURCHASE);
            } else {
                String msg = response.resultMessage;
                if (response.resultCode.equals("-100")) {
                    msg = getString(R.string.error_PurchaseList_Request_Fail);
                }
                new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.alert)).setMessage(msg).setPositiveButton(getText(R.string.accept), null)
                        .show();
            }
        }
    }

    /**
     * Runs the purchase sync off the main thread after a hide, then refreshes the list and closes
     * this panel.
     */
    public class AsyncRequest extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            super.onPreExecute();
            // Only DELETE_BOOKS_LOCAL_PURCHASE triggers the sync; the code is returned unchanged
            // either way.
            if (params[0] == DELETE_BOOKS_LOCAL_PURCHASE) {
                CremaBookListManager.getInstance().syncPurchase(null, null);
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissLoadingDialog();
            // The list is found by the tag equal to its simple class name. If it is not attached,
            // no refresh happens, but the panel still closes.
            PurchaseListFragment listFragment = (PurchaseListFragment) findFragmentByTag(PurchaseListFragment.class.getSimpleName());
            if (listFragment != null) {
                listFragment.refreshList();
            }
            // Tablets show this panel as a popup and close it with popupClose; other devices pop
            // the back stack.
            if (Utils.isTablet(getActivity())) {
                PurchaseListBookInfoFragment.this.popupClose();
            } else {
                PurchaseListBookInfoFragment.this.popBackStack();
            }

        }
    }

    @Override
    public void connectionFailed(int responsType, String key, String msg) {
        super.connectionFailed(responsType, key, msg);
    }

    @Override
    public void connectionProgress(int ProgressType, int position) {
        super.connectionProgress(ProgressType, position);
    }

    /**
     * Each branch sets text, enabled state, selected state and progress together. Selected marks
     * the "open" state that onClick checks, so any new branch has to keep that meaning.
     */
    private void resetDownloadButtonText() {

        // Re-reading from the database picks up fields such as userSelected and download that
        // change after the panel opens.
        mPurchaseInfo = getDBHelper().selectPurchaseInfo(mPurchaseInfo);

        // For saleType "3", the download button appears only while userSelected is "1". For every
        // other saleType, the button is hidden and the delete button offers removal from the list.
        if (mPurchaseInfo.saleType.equals("3")) {
            if (mPurchaseInfo.userSelected.equals("1")) {
                deleteButton.setText(R.string.text_button_book_club_list_user_selected_true);
                deleteButton.setSelected(true);
                mDownloadTextView.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setText(R.string.text_button_book_club_list_user_selected_false);
                deleteButton.setSelected(false);
                mDownloadTextView.setVisibility(View.GONE);
            }
        } else {
            deleteButton.setText(R.string.removeFromPurchaseList);
            mDownloadTextView.setVisibility(View.GONE);
        }

        // Order matters. With no local book, queue and upload states win over rental checks. With
        // a local book, a pending content update wins over the open or expired states.
        BookInfo bookInfo = getDBHelper().selectBookInfo(mPurchaseInfo);
        if (bookInfo == null) {
            // Queued but not yet running shows the waiting label with the bar reset.
            if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(mPurchaseInfo) && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo)) {
                mDownloadTextView.setText(R.string.download_stay);
                mDownloadTextView.setEnabled(true);
                mDownloadTextView.setSelected(false);
                mDownloadProgressView.setProgress(0);
            } else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {
                mDownloadTextView.setText(R.string.purchase_download_ing);
                mDownloadTextView.setEnabled(true);
                mDownloadTextView.setSelected(false);
            } else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(mPurchaseInfo) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
                mDownloadTextView.setText(R.string.registering);
                mDownloadTextView.setSelected(false);
                mDownloadProgressView.setProgress(0);
            } else if ("0".equals(mPurchaseInfo.isCdnUpload)) {
                mDownloadTextView.setText(R.string.ready);
                mDownloadTextView.setEnabled(false);
                mDownloadProgressView.setProgress(0);
            } else if (Utils.isRentType(mPurchaseInfo)) {
                // Availability is checked only when download is non-empty and not "2"; otherwise
                // the rental is offered for download regardless of its dates.
                if (!TextUtils.isEmpty(mPurchaseInfo.download) && !"2".equals(mPurchaseInfo.download)) {
                    if (!Utils.isAvailableRent(mPurchaseInfo)) {
                        mDownloadTextView.setText(com.radaee.viewlib.R.string.remain_date_over);
                        mDownloadTextView.setEnabled(false);
                        mDownloadProgressView.setProgress(0);
                    } else {
                        mDownloadTextView.setText(R.string.download);
                        mDownloadTextView.setEnabled(true);
                        mDownloadTextView.setSelected(false);
                        mDownloadProgressView.setProgress(0);
                    }
                } else {
                    mDownloadTextView.setText(R.string.download);
                    mDownloadTextView.setEnabled(true);
                    mDownloadTextView.setSelected(false);
                    mDownloadProgressView.setProgress(0);
                }
            } else {
                mDownloadTextView.setText(R.string.download);
                mDownloadTextView.setEnabled(true);
                mDownloadTextView.setSelected(false);

                mDownloadProgressView.setProgress(0);
            }

        } else if (Utils.isUpdateContents(bookInfo, mPurchaseInfo)) {
                    mDownloadTextView.setText(R.string.update);
                    mDownloadTextView.setSelected(false);
                    mDownloadProgressView.setProgress(0);
        } else {
            if (Utils.isRentType(mPurchaseInfo)) {
                if (!Utils.isAvailableRent(mPurchaseInfo)) {
                    // An expired rental can still be opened when Utils.isExtendRentDate reports an
                    // extension against the stored book; otherwise the button is disabled with the
                    // date-over text.
                    if (Utils.isExtendRentDate(bookInfo, mPurchaseInfo)) {
                        mDownloadTextView.setText(com.radaee.viewlib.R.string.open);
                        mDownloadTextView.setSelected(true);
                        mDownloadProgressView.setProgress(0);
                    } else {
                        mDownloadTextView.setText(com.radaee.viewlib.R.string.remain_date_over);
                        mDownloadTextView.setEnabled(false);
                        mDownloadProgressView.setProgress(0);
                    }
                } else {
                    mDownloadTextView.setText(com.radaee.viewlib.R.string.open);
                    mDownloadTextView.setSelected(true);
                    mDownloadProgressView.setProgress(0);
                }
            } else {
                mDownloadTextView.setText(com.radaee.viewlib.R.string.open);
                mDownloadTextView.setSelected(true);

                mDownloadProgressView.setProgress(0);
            }

        }
    }
}
