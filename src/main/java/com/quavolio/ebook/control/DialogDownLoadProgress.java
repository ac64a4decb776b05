/*
 * Shows a dim-backed dialog that starts and tracks the download of one purchased book. The caller
 * builds it with the product name, ebook code and purchase record, then shows it so that onCreate
 * can bind the views. It then calls runDownLoad, which checks the network and the save path and
 * either hands the book to the CremaBookDownloadManager queue or shows an alert instead.
 * addBookProgress and onBookDownLoadStart update the bar and the remaining-count text, while
 * addBookSuccess, addBookFailed, onBookDownloading and onBookDownloadClear only log. The cancel
 * button inside the dialog stops the download and, once the user confirms, closes the dialog.
 */
package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class DialogDownLoadProgress extends Dialog implements DialogInterface.OnCancelListener {
    /**
     * Log tag used by the callback methods at the end of the class.
     */
    String TAG = "DialogDownLoadProgress";
    public DialogLoading dlgLoading;
    /**
     * Preference name.
     */
    static final String KEY_PREFERENCE = "pref";
    /**
     * List of Users saved under the account.
     */
    ArrayList<UserInfo> _users = null;

    /**
     * Coloured bar whose pixel width is set directly to show progress; it is null-checked before
     * use because it comes from findViewById in onCreate.
     */
    View bdownloadProgress;
    /**
     * The width of this view is used as the full (100%) width of the progress bar once a download
     * is complete.
     */
    View btnBookDownload;
    TextView tv_downloadStatus;
    TextView tv_productname;
    TextView tv_download_cnt;

    Context mContext;
    /**
     * Pixel size of the progress bar, converted from dp in onCreate; both stay 0 until onCreate
     * has run.
     */
    int _progressWidth, _progressHeight;

    String sProductNo;
    String sProductName;
    /**
     * Compared with each callback's ebookCode in addBookProgress to tell this dialog's book apart
     * from other queued books.
     */
    String ePubEbookCode;
    /**
     * List of purchase information.
     */
    ArrayList<PurchaseInfo> _totalPurchases = new ArrayList<PurchaseInfo>();
    /**
     * Once set to 100 it stays at 100, so every later addBookProgress call for this book keeps the
     * bar full.
     */
    private int _lastPercent = 0;
    PurchaseInfo downEbook;

    /**
     * Only stored here; onBookDownLoadStart shows its own argument rather than this field.
     */
    int remainCnt = 0;

    /**
     * Leaves mContext and the product fields null, while onCreate and runDownLoad read mContext,
     * so these need the six-argument constructor.
     */
    public DialogDownLoadProgress(Context context) {
        super(context);
    }

    /**
     * Keeps references to the given objects; totalPurchases replaces the empty list that the field
     * starts with.
     */
    public DialogDownLoadProgress(
            Context context,
            String sProductNo,
            String sProductName,
            String ePubEbookCode,
            PurchaseInfo ebook,
            ArrayList<PurchaseInfo> totalPurchases) {
        super(context);
        this.mContext = context;
        this.sProductNo = sProductNo;
        this.sProductName = sProductName;
        this.ePubEbookCode = ePubEbookCode;
        this._totalPurchases = totalPurchases;
        this.downEbook = ebook;
    }

    /**
     * download dialog 에서 이벤트 받는 인터페이스
     */
    IdialogDownLoadProgressListener mIdialogDownLoadProgressListener;
    public void setDialogDownLoadProgressListener(IdialogDownLoadProgressListener listener) {
        mIdialogDownLoadProgressListener = listener;
    }
    public interface IdialogDownLoadProgressListener {
        void DownLoadProgressReady();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // background dim 처리
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A fresh LayoutParams sets the window attributes to their defaults plus the dim flag, so
        // 0.8 dims most of what lies behind the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_dialog_downloading);

        bdownloadProgress = (View)findViewById(R.id.bdownload_progress);
        btnBookDownload = (View)findViewById(R.id.btn_book_download);
        // progress bar 의 가로 세로 크기 (dp)
        int iWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                378f, mContext.getResources().getDisplayMetrics());
        int iHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8f, mContext.getResources().getDisplayMetrics());
        // For example, at a display density of 2.0 the 378dp by 8dp bar becomes 756 by 16 pixels;
        // addBookProgress scales against this width.
        _progressWidth = iWidth;
        _progressHeight = iHeight;

        tv_downloadStatus = (TextView)findViewById(R.id.tv_downloadStatus);
        tv_productname = (TextView)findViewById(R.id.tv_productname);
        tv_productname.setText(sProductName);

        tv_download_cnt = (TextView)findViewById(R.id.tv_download_cnt);

        // dialog 내부의 취소 버튼을 누를 시 다운로드를 진행 중이던 도서를 삭제 처리하도록 한다.
        Button btn_download_cancel = (Button)findViewById(R.id.btn_download_cancel);
        // The download is cancelled as soon as the button is pressed, before the alert appears;
        // only the alert's accept button also calls cancelDownloadingBook and closes this dialog.
        // If downEbook is null, the press does nothing.
        btn_download_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downEbook != null) {
                    // 다운로드 중지 하는 코드를 적용함.
                    CremaBookDownloadManager.getInstance(mContext).cancelDownloadBook(downEbook);

                    CremaAlertBuilder alertBuldier = new CremaAlertBuilder(mContext);
                    alertBuldier.setTitle(downEbook.title);
                    alertBuldier.setMessage(mContext.getString(R.string.alert_text_downloading_progress_cancel));
                    alertBuldier.setPositiveButton(mContext.getText(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CremaBookDownloadManager.getInstance(mContext).cancelDownloadingBook(downEbook);

                            dismiss();
                        }
                    });
                    alertBuldier.show();

                }
            }
        });

        // Loaded once at creation; init reloads the same list later.
        _users = CremaAccountManager.getInstance().getUserInfoList();
    }


    /**
     * Return local database helper object.
     * @return DBHelper
     */
    private DBHelper getDBHelper() {
        return DBHelper.getInstance(mContext);
    }

    /**
     * Reload the user list.
     */
    public void init()
    {
        _users = CremaAccountManager.getInstance().getUserInfoList();
    }
    /**
     * dialog dismiss 역할을 하기 위해 cancel 처리 하여 호출함.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Closes this dialog whenever it is notified of a cancel.
        dismiss();
    }

    public void onCurrentRemainDownLoadCount(int cnt) {
        this.remainCnt = cnt;
    }

    /**
     * Posts the text change to the UI thread, so it can be called from a worker thread; mContext
     * must be a BaseFragmentActivity for the cast. The book argument is not used.
     */
    public  void onBookDownLoadStart(PurchaseInfo book, final int remainCnt) {
        ((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_download_cnt.setText("다운로드 남은 권수 : " + remainCnt);
            }
        });
    }

    /**
     * If there is no network, only the Wi-Fi alert is shown and nothing is queued.
     */
    public void runDownLoad() {
        // 네트워크 상태를 확인해서 다운로드 받을지 말지 결정한다.
        if (!NetworkUtil.isNetworkStat(mContext)) {
            showNetworkDialog(mContext);
            return;
        }
        // May switch the save path back to internal storage and show an alert, but it does not
        // stop the download from going ahead.
        checkAndShowDownloadPathAlertDialog();

        if (downEbook != null) {
            ((TextView)findViewById(R.id.tv_productname)).setText(downEbook.title);
            // The loading dialog is only shown when the context is a BaseFragmentActivity, because
            // that class provides showLoadingDialog.
            if(mContext instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity)mContext).showLoadingDialog();
            }
            addToDownLoadManager(downEbook);

        }else {
            // With no purchase record to download, the user can go to the purchase list in the
            // library or carry on shopping.
            CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
            builder.setTitle(mContext.getResources().getText(R.string.alert));
            builder.setMessage(mContext.getText(R.string.alert_direct_read_msg2).toString());
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getResources().getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // NEW_TASK lets the activity start even when mContext is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.putExtra("GoLibrary", "GoPurchaseList");
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(mContext.getResources().getText(R.string.button_go_on_shopping), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    // Goes back to the store home by simulating a tap on the activity's home
                    // button.
                    if(mContext instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) mContext).btnHome.performClick();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Please add books to the download list.
     *
     * @param ebook
     */
    public void addToDownLoadManager(PurchaseInfo ebook) {
        // Picks one of three outcomes: offer to open a book already on the device, warn that the
        // queue already holds the book, or reset the bar and queue the book.
        BookInfo parent = getDBHelper().selectParentBookInfoByProductCode(ebook.productCode, ebook.sellerOrderCd);
        BookInfo bookinfo = getDBHelper().selectBookInfoByuniqueId(ebook.uniqueId);
        Log.v("qq", "qq info:" + bookinfo);
        // The book counts as already present when the manager reports the purchase and a local
        // BookInfo row exists for its uniqueId.
        if (CremaBookDownloadManager.getInstance(mContext).hasPurchase(ebook) && bookinfo !=null) {
            CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
            builder.setTitle(mContext.getText(R.string.alert));
            String info = mContext.getText(R.string.alert_direct_read_alreadyRead_msg).toString();
            builder.setMessage(info);
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Reads downEbook rather than the ebook parameter, so the viewer opens this
                    // dialog's own purchase.
                    if (mContext != null && downEbook != null) {
                        Intent intentRunViewer = new Intent(mContext, MainActivity.class);

                        intentRunViewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentRunViewer.setAction(Intent.ACTION_MAIN);
                        intentRunViewer.addCategory(Intent.CATEGORY_LAUNCHER);
                        intentRunViewer.putExtra("RUNVIEWER_FROM_STORE", downEbook.purchaseListSeq);
                        mContext.startActivity(intentRunViewer);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(mContext.getText(com.radaee.viewlib.R.string.no), null);
            builder.show();
        }
        else if (parent == null && !CremaBookDownloadManager.getInstance(mContext).isEmpty())
        {
            // Reached when there is no parent BookInfo and the manager's queue is not empty. If
            // the book is downloading now or is already held, an "already downloading" message is
            // shown; otherwise a "waiting" message is shown. The book is not added in either case.
            if (CremaBookDownloadManager.getInstance(mContext).isCurrentDownloadingItem(ebook)
                    || CremaBookDownloadManager.getInstance(mContext).hasPurchase(ebook)) {
                CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
                builder.setTitle(mContext.getText(R.string.alert));
                builder.setMessage(ebook.title + "은 이미 다운로드 중인 도서입니다. 다운로드가 완료될 때 까지 기다려주세요.");
                builder.setPositiveButton(mContext.getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
                builder.setTitle(mContext.getText(R.string.alert));
                builder.setMessage(ebook.title + "은 이미 다운로드를 위해 대기중인 도서입니다.");
                builder.setPositiveButton(mContext.getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        else {
            // 다운로드 진행상태를 표시하기 위해 progress bar 를 초기화한 후 다운로드를 시작한다.
            if(bdownloadProgress != null) {
                // The bar is reset to zero width so that an earlier book's progress is not shown
                // before the first callback arrives.
                bdownloadProgress.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = bdownloadProgress.getLayoutParams();
                lp.width = 0;
                bdownloadProgress.setLayoutParams(lp);
            }
            CremaBookDownloadManager.getInstance(mContext).addDownloadBook(ebook);
        }
    }


    /**
     * A null context returns at once; the texts and the settings launch still use mContext. The
     * yes button opens the system Wi-Fi settings.
     */
    public void showNetworkDialog(Context context) {
        if(context == null)
            return;

        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(mContext.getText(R.string.alert));
        builder.setMessage(mContext.getText(R.string.alert_network_not_use));
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(mContext.getText(com.radaee.viewlib.R.string.no), null);
        builder.show();
    }


    /**
     * Values 1 and 2 of key_save_path mean an SD-card save path. If no removable card is mounted,
     * the preference is set to 0 and the book path to internal storage before the user is told.
     */
    private void checkAndShowDownloadPathAlertDialog() {
        int bookPathId = JHPreferenceManager.getInstance(mContext, KEY_PREFERENCE).getInt("key_save_path");
        Log.d("redpig", "===== " + bookPathId);
        Log.d("redpig", "===== " + Const.getBookBasePath());

        // 1, 2 : SD 카드 저장 경로
        boolean sdCardIsVisible = false;
        if(bookPathId == 1 || bookPathId == 2) {
            sdCardIsVisible = true;
        }

        StorageUtil storageUtil = new StorageUtil();

        if (sdCardIsVisible && !storageUtil.isRemovebleSDCardMounted(mContext)) {
            JHPreferenceManager.getInstance(mContext, KEY_PREFERENCE).setInt("key_save_path", 0);
            Const.setBookPath(mContext, Const.BOOK_PATH_INTERNAL);
            new CremaAlertBuilder(mContext).setTitle(R.string.alert).setMessage(com.radaee.viewlib.R.string.alert_message_download_path_is_internal)
                                           .setPositiveButton(android.R.string.ok, null)
                                           .show();
            return;
        }

    }


    /**
     * Callbacks for other books only set the status text to waiting. For this book, the bar width
     * is downSize divided by progress, scaled to _progressWidth.
     */
    public void addBookProgress(PurchaseInfo ebook, int downSize, int progress)
    {
        if(!ePubEbookCode.equals(ebook.ebookCode)) {
            tv_downloadStatus.setText(mContext.getString(R.string.alert_text_downloading_progress_wating));
            return;
        }

        tv_downloadStatus.setText(mContext.getString(R.string.alert_text_downloading_progress_downloading));
        if(bdownloadProgress != null) {
            // Equal values mean the download is complete, so the bar is set to btnBookDownload's
            // width instead of a computed one.
            if (downSize == progress || _lastPercent == 100) {

                // 값이 동일한 경우 100%로 처리한다.
                this._lastPercent = 100;

                ViewGroup.LayoutParams lp = bdownloadProgress.getLayoutParams();
                lp.width = btnBookDownload.getWidth();
                bdownloadProgress.setLayoutParams(lp);

            } else {
                double width = downSize;
                double height = progress;
                double percent = width / height;
                // For example, with downSize 50, progress 200 and _progressWidth 378, percent is
                // 0.25 and the width is ceil(94.5) = 95 pixels.
                int widthProgress = (int) Math.ceil(percent * (double) _progressWidth);
                ViewGroup.LayoutParams lp = bdownloadProgress.getLayoutParams();
                lp.width = widthProgress;
                lp.height = _progressHeight;
                bdownloadProgress.setLayoutParams(lp);
                bdownloadProgress.setVisibility(View.VISIBLE);
                _lastPercent = (int) Math.ceil(percent);
                _lastPercent = (int) Math.ceil(percent);
            }
        }
    }

    /**
     * Notify when downloading is completed.
     *
     * @param ebook
     */
    public void addBookSuccess(String ebook) {
        // Only logs; the dialog's views are not changed when a download finishes.
        Log.v(TAG, "DialogDownLoadProgressing addBookSuccess uniqueId:" + ebook);
    }

    /**
     * Notify when downloading fails.
     *
     * @param depth
     * @param error
     */
    public void addBookFailed(String depth, long error) {
        // Only logs the given id and error code; nothing is shown to the user.
        Log.v(TAG, "DialogDownLoadProgressing addBookFailed uniqueId:" + depth + " /errorcode:" + error);
    }

    /**
     * Book download time
     */
    public void onBookDownloading() {
        Log.v(TAG, "DialogDownLoadProgressing onBookDownloading");
    }

    public void onBookDownloadClear() {
        Log.v(TAG, "DialogDownLoadProgressing onBookDownloadClear");
    }
}
