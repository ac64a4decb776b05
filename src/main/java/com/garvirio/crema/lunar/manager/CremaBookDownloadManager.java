/*
 * Queues purchased books and fetches each one in turn: a DRM license request, then a file
 * download, then a database insert and a server sync. addDownloadBook appends to _purchaseInfos,
 * and only an empty queue starts requestGetDRM at once. iconnListener routes the license reply by
 * the DRM identifier at the front of the request key. Each DRM type then either downloads through
 * AsyncDownloader (with an UNDRM unpack and auth step on a single-thread executor) or registers
 * the book directly. Every end path, whether success, failure or skip, runs delToDownLoadManager,
 * which drops the head item and requests the next one. Listener callbacks and toasts are posted to
 * the main thread, and UNDRM progress broadcasts are received on a dedicated HandlerThread.
 */
package com.garvirio.crema.lunar.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbevia.UnDrmAuthHelper;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.PublishTimeUtil;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.publicmodule.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App 내에서 구매한 책들에 대한 Queue 를 관리한다.
 * 관리자답게 항상 대부분의 리스너를 먼저 가지고 있는다.
 */
public class CremaBookDownloadManager {

    /**
     * Action of the broadcast sent by notifyNbroadcast once a book has been stored and synced; the
     * next constant is the extra key that carries the book's uniqueId.
     */
    public static final String BROADCAST_BOOK_DOWN_SUCCESS_FILTER = "com.garvirio.crema.publicmodule.MYYES_DOWN_OK";
    public static final String BROADCAST_BOOK_DOWN_SUCCESS_BOOK = "com.garvirio.crema.publicmodule.MYYES_DOWN_BOOK";
    /**
     * Holds one of the status constants below; it is reset to NONE whenever the queue empties.
     */
    public int mStatus = NONE;

    /**
     * These status codes are not final; DOWNNLOAD has no initializer, so it holds 0, which differs
     * from NONE (2), REGISTER (1) and OPEN (3).
     */
    public static int NONE = 2;
    public static int REGISTER = 1;
    public static int OPEN = 3;
    public static int DOWNNLOAD;
    static final String IDENTIFIER_KPC = "kpc";
    static final String IDENTIFIER_UNDRM = "undrm";
    static final String IDENTIFIER_LWD = "lwd";
    static final String IDENTIFIER_UNIDOCS = "unidocs";


    /**
     * Compared case-insensitively with Long.toHexString of the initDRMProcess result; a match
     * means the UNDRM setup succeeded.
     */
    private final String BDB_S_XML_ERR_NONE = "1120C00";

    /**
     * Indexed by drmType minus one, so drmType "2" selects "kpc"; a drmType outside 1..4 throws
     * ArrayIndexOutOfBoundsException in requestGetDRM.
     */
    static final String[] IDENTIFIER_DRM = {
            IDENTIFIER_UNDRM,                 // 1 = UNDRM
            IDENTIFIER_KPC,                   // 2 = KPC
            IDENTIFIER_LWD,                   // 3 = LWD
            IDENTIFIER_UNIDOCS                // 4 = UNIDOCS
    };
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static CremaBookDownloadManager _instance;

    // member
    private Context _context;

    private Gson _gson = new Gson();
    private DBHelper _dbHelper = null;
    private AsyncDownloader mKpcBookDownloader = null;
    private BookInfo mBookInfo;
    /**
     * The queue head that is being licensed or downloaded right now, or null when idle; callbacks
     * read it to know which book an event belongs to.
     */
    public PurchaseInfo _downPurchase = null;
    /**
     * Download queue; entries are unique by equals because addDownloadBook checks hasPurchase, and
     * the first entry is the one in progress.
     */
    private ArrayList<PurchaseInfo> _purchaseInfos;
    private ArrayList<IAddBookListener> listeners;
    /**
     * One worker thread, so unDrmProcessTask and the later unDrmProcessAuthTask for the same book
     * run in submission order and never overlap.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Created fresh for each UNDRM download; it decides which type-100 progress broadcasts are
     * forwarded.
     */
    private PublishTimeUtil timeUtil;

    private UnDrmAuthHelper _drmHelper;
    private unDrmProcessTask mUnDrmDownloader;

    // 인증 관련 Recivor
    private UnDrmCallbackReciever unDrmCallbackReciever;
    /**
     * Every listener callback and toast goes through this main-thread handler, so IAddBookListener
     * implementations run on the UI thread.
     */
    private Handler uiThreadHandler;
    /**
     * Gives UnDrmCallbackReciever its own looper, so progress broadcasts are handled off the main
     * thread.
     */
    private HandlerThread broadcastThread;
    private Handler broadcastHandler;
    /**
     * Remembers the item already retried after result code 903, so failAlert retries it at most
     * once.
     */
    private PurchaseInfo prevPurchaseInfo;

    /**
     * Wires the handlers and the empty queue; the broadcast thread starts here and runs for as
     * long as the singleton lives.
     */
    private CremaBookDownloadManager(Context context) {
        // Only the application context is kept, because the singleton outlives any Activity that
        // calls getInstance.
        _context = context.getApplicationContext();
        _dbHelper = DBHelper.getInstance(_context);

        final Looper mainLooper = Looper.getMainLooper();
        this.uiThreadHandler = new Handler(mainLooper);

        _drmHelper = new UnDrmAuthHelper();
        listeners = new ArrayList<>();
        _purchaseInfos = new ArrayList<>();

        // The HandlerThread must be started before getLooper is called, or the looper would not
        // exist yet.
        broadcastThread = new HandlerThread("undrm_progress_broadcast_handle_thread");
        broadcastThread.start();

        // 송수신 처리를 위한 핸들러
        final Looper broadcastLooper = broadcastThread.getLooper();
        this.broadcastHandler = new Handler(broadcastLooper);
    }

    /**
     * 싱글턴 인스턴스를 반환한다.
     */
    public static CremaBookDownloadManager getInstance(Context context) {
        // Not synchronized; the context from the first call is the one used, and later contexts
        // are ignored.
        if (_instance == null) {
            _instance = new CremaBookDownloadManager(context);
        }
        return _instance;
    }

    /**
     * Adds each listener at most once, so no listener hears the same event twice.
     */
    public void addDownloadListener(final IAddBookListener listener) {
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public void removeListener(final IAddBookListener listener) {
        if (listeners.contains(listener) == true) {
            listeners.remove(listener);
        }
    }

    /**
     * 해당 아이템이 redownload 일시 현재 다운되고 있는 아이템인지 여부를 체크한다.
     */
    public boolean isCurrentDownloadingItem(PurchaseInfo downloadingItem) {
        // Compares with equals against the current item only; items still waiting in the queue
        // return false.
        if (_downPurchase == null) {
            return false;
        }
        if (_downPurchase.equals(downloadingItem)) {
            return true;
        }
        return false;
    }

    /**
     * Kept for old callers; the broadcast context is ignored.
     */
    @Deprecated
    public synchronized void addDownloadBook(final Context broadcastContext, final PurchaseInfo purchaseInfo) {
        this.addDownloadBook(purchaseInfo);
    }


    /**
     * Same as the two-argument form with the rental-date check turned on.
     */
    public synchronized void addDownloadBook(final PurchaseInfo purchaseInfo) {
        this.addDownloadBook(purchaseInfo, true);
    }

    /**
     * Adds a purchase to the queue if it is ready, still rentable and not already queued. Only
     * when the queue was empty does it start the license request; otherwise the item waits until
     * delToDownLoadManager reaches it.
     */
    public synchronized void addDownloadBook(final PurchaseInfo purchaseInfo, boolean isCheckRentDate) {
        // Items whose isCdnUpload is anything but "1", including null, are skipped without a
        // callback.
        if (!"1".equals(purchaseInfo.isCdnUpload)) {
            Log.d("DownloadQueue", "addDownloadBook not ready");
            return;
        }

        // An expired rental is skipped unless its download flag is "2"; passing false for
        // isCheckRentDate bypasses the rental check entirely.
        if (isCheckRentDate && Utils.isRentType(purchaseInfo) &&
                !Utils.isAvailableRent(purchaseInfo) &&
                !"2".equals(purchaseInfo.download)) {
            Log.d("DownloadQueue", "addDownloadBook rent date out");
            return;
        }

        // 이미 큐에 담겨 있는 아이템이다
        if (this.hasPurchase(purchaseInfo)) {
            Log.d("DownloadQueue", "addDownloadBook exist");
            return;
        }

        // Posted before the item is added, but it runs later on the main thread, so listeners see
        // the queue size as it stands at that moment.
        this.onBookDownLoadStart();
        // 아이템을 큐에 추가하고 다음 다운로드 시작.
        if (this._purchaseInfos.size() == 0) {
            Log.d("DownloadQueue", "addDownloadBook start drm request");
            this._purchaseInfos.add(purchaseInfo);
            this.onBookDownloading();
            this.requestGetDRM(purchaseInfo);
        } else {
            Log.d("DownloadQueue", "addDownloadBook queue added");
            this._purchaseInfos.add(purchaseInfo);
        }

    }

    /**
     * Strips one trailing slash, for example "/base/UNDRM/" becomes "/base/UNDRM"; a path without
     * one is returned unchanged.
     */
    private String getPathWithoutLastFileSeparator(String path) {
        if (path.endsWith("/")) {
            return path.substring(0, path.length() - 1);
        } else {
            return path;
        }
    }

    // 구매정보 삭제
    private synchronized PurchaseInfo delDownloadBook(PurchaseInfo purchaseInfo) {
        // Removes the finished head and returns the new head, or null after it has reset all
        // download state.
        boolean deleted = this._purchaseInfos.remove(purchaseInfo);

        Log.d("DownloadManager", "===== delete : " + deleted);

        // 다운로드 큐에 다른 구매정보가 있으면 반환
        if (!this._purchaseInfos.isEmpty()) {
            // The queue is FIFO, so the next book is always the first remaining entry.
            PurchaseInfo p = this._purchaseInfos.iterator().next();
            if (p != null && !p.equals("")) {
                return p;
            } else {
                if (unDrmCallbackReciever != null) {
                    _context.unregisterReceiver(unDrmCallbackReciever);
                }
                mStatus = NONE;
                _downPurchase = null;
                unDrmCallbackReciever = null;
                return null;
            }
        } else {
            // The queue is now empty: listeners are told, the UNDRM receiver is unregistered, and
            // status and current item are reset.
            this.onBookDownloadClear();

            if (unDrmCallbackReciever != null) {
                _context.unregisterReceiver(unDrmCallbackReciever);
            }
            mStatus = NONE;
            _downPurchase = null;
            unDrmCallbackReciever = null;
            return null;
        }
    }

    // 큐아이템 삭제, 다운로드 큐 삭제
    public synchronized void cancelDownloadBook(PurchaseInfo p) {
        // Cancels a book wherever it is in the queue; only the item in progress needs its transfer
        // stopped.
        Log.d("kgbvsfbi", "cancelDownloadBook : " + p.title);

        // Only the current item has a running transfer to stop; a waiting item is simply dropped
        // from the list below.
        if (_downPurchase != null && _downPurchase.equals(p)) {
            this.cancelDownloadingBook(p);
        }

        // 가지고 있는 Queue List 에서 삭제
        removePurchaseInfo(p);
    }

    private synchronized void removePurchaseInfo(PurchaseInfo p) {

        // Removes by index; because hasPurchase keeps entries unique, at most one element matches.
        for (int i = 0; i < _purchaseInfos.size(); i++) {
            PurchaseInfo curr = _purchaseInfos.get(i);
            if (curr.equals(p)) {
                _purchaseInfos.remove(i);
            }
        }

        // 큐중에 아무것도 없으면
        if (this.isEmpty()) {
            mStatus = NONE;

            if (unDrmCallbackReciever != null) {
                _context.unregisterReceiver(unDrmCallbackReciever);
            }
            mStatus = NONE;
            _downPurchase = null;
            unDrmCallbackReciever = null;

            // 다운로드 매니저 초기화하는 메시지 방송
            this.onBookDownloadClear();
        }
    }

    /**
     * If a file downloader exists, it is cancelled with interruption, and the queue is left for
     * its failure path to advance; otherwise the item is removed from the queue directly.
     */
    public synchronized void cancelDownloadingBook(PurchaseInfo p) {
        Log.d("kgbvsfbi", "cancelDownloadingBook : " + p.title);

        if (mKpcBookDownloader != null) {
            mKpcBookDownloader.cancel(true);
            Log.e(">>>>", "mKpcBookDownloader.isCancelled()" + mKpcBookDownloader.isCancelled());
        } else {
            removePurchaseInfo(p);
        }
    }

    // 구매 정보 큐가 비어 있는지 체크
    public synchronized Boolean isEmpty() {
        // Returns a boxed Boolean; callers that unbox it depend on the queue lock this method
        // takes.
        return this._purchaseInfos.isEmpty() ? true : false;
    }

    // 구매 정보가 있는지 체크
    public synchronized Boolean hasPurchase(PurchaseInfo p) {
        // A linear scan using PurchaseInfo.equals.
        for (PurchaseInfo pi : this._purchaseInfos) {
            if (pi.equals(p)) {
                return true;
            }
        }
        return false;
    }

    // 다운로드 큐의 상태를 반환
    public synchronized int getDownloadStatus() {
        return mStatus;
    }

    // 해당 책의 구매에 대한 DRM 을 가져온다.
    private synchronized void requestGetDRM(PurchaseInfo p) {
        // Current item and status are set before the disk check, so delToDownLoadManager removes
        // this item when the check fails.
        mStatus = DOWNNLOAD;
        _downPurchase = p;

        // fileSize must parse as a decimal long, or NumberFormatException is thrown here.
        if (!Utils.isAvailableDiskSpace(_context, Long.parseLong(_downPurchase.fileSize))) {
            uiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(_context, _context.getText(R.string.out_of_disk_space), Toast.LENGTH_LONG).show();
                }
            });
            // Skips this book and moves on; this can recurse through the queue if the following
            // books also lack space.
            this.delToDownLoadManager();
        } else {
            // 라이선스를 요청한다
            final String key = IDENTIFIER_DRM[Integer.parseInt(_downPurchase.drmType) - 1] + ";" + p.uniqueId;
            ReqGetDRMLicense req = new ReqGetDRMLicense();

            final String rentStartDate;
            // A missing or empty rental start or end date is sent as the current time in the same
            // format.
            if (p.rentStartDate == null || p.rentStartDate.length() <= 0) {
                SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                rentStartDate = dayTime.format(new Date(System.currentTimeMillis()));
            } else {
                rentStartDate = p.rentStartDate;
            }

            final String rentEndDate;
            if (p.rentEndDate == null || p.rentEndDate.length() <= 0) {
                SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                rentEndDate = dayTime.format(new Date(System.currentTimeMillis()));
            } else {
                rentEndDate = p.rentEndDate;
            }

            // The last argument, 2, is passed to ReqGetDRMLicense as given.
            req.setData(p.storeId, p.userNo, p.drmType, p.productType, p.productCode,
                    p.ebookCode, p.orderDetailSeq, p.purchaseListSeq,
                    p.rentPeriod, rentStartDate, rentEndDate, p.saleType, p.sellerOrderCd, p.ebookId, 2);

            Log.i("DrmLicense", req.toJson());

            // The key is handed to the request as its id and comes back in connectionSuccess or
            // connectionFailed.
            CremaRequest.send(_context, iconnListener, Const.LICENSE_URL, req, key, new CremaDataSet(ResLicenseDRM.class));
        }
    }

    // 다운로드 걸기
    private synchronized void downloadBook(String url, String savePath) {

        // Listeners first see progress 0 of 100 before any real progress arrives.
        broadcastAddBookProgress(_downPurchase, 0, 100);

        // The receiver is registered once and stays registered until the queue empties; its
        // onReceive runs on broadcastThread.
        if (unDrmCallbackReciever == null) {
            unDrmCallbackReciever = new UnDrmCallbackReciever();

            _context.registerReceiver(unDrmCallbackReciever, new IntentFilter("BR_UNDRM_FILTER"), null, broadcastHandler);
        }

        // 이전 도서 라이센스 날짜와 새로운 라이센스 날짜가 변경되었는지 확인.
        // 1. 라이센스 날짜가 변경되었을경우 이전 도서는 삭제한다.
        BookInfo oldBookInfo = _dbHelper.selectBookInfo(_downPurchase);
        if (oldBookInfo != null && com.garvirio.crema.module.util.Utils.isExtendRentDate(oldBookInfo, _downPurchase)) {
            _dbHelper.deleteBookInfo(oldBookInfo);
            com.garvirio.crema.module.util.Utils.DeleteBook(oldBookInfo);
        }
        // 2. 서버 컨텐츠가 업데이트 되었을 경우도 이전 도서는 삭제한다.
        if (oldBookInfo != null && com.garvirio.crema.module.util.Utils.isUpdateContents(oldBookInfo, _downPurchase)) {
            _dbHelper.deleteBookInfo(oldBookInfo);
            com.garvirio.crema.module.util.Utils.DeleteBook(oldBookInfo);
        }

        // A null savePath marks the UNDRM path used by the "undrm" branch of connectionSuccess.
        if (savePath == null) {
            Log.d("kgbvsfbi", "downloadBook : unDrmProcessTask");
            timeUtil = new PublishTimeUtil();
            _drmHelper.setContext(_context);
            _drmHelper.setDeviceID(DeviceUUID.getDeviceId());
            mUnDrmDownloader = new unDrmProcessTask(url);
            executor.execute(mUnDrmDownloader);
        } else {
            Log.d("kgbvsfbi", "downloadBook : AsyncDownloader");
            // A new AsyncDownloader is created for each file; its callbacks go to
            // idownloadListener.
            mKpcBookDownloader = new AsyncDownloader();
            mKpcBookDownloader.addDownloadListener(idownloadListener);
            mKpcBookDownloader.execute(new String[]{url, savePath});
        }
    }

    /**
     * Posted to the main thread, so listeners run there.
     */
    private void onBookDownloading() {
        this.uiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                for (IAddBookListener listener : listeners) {
                    if (listener != null) {
                        listener.onBookDownloading();
                    }
                }
            }
        });
    }

    private void onBookDownloadClear() {
        this.uiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                for (IAddBookListener listener : listeners) {
                    if (listener != null) {
                        listener.onBookDownloadClear();
                    }
                }
            }
        });
    }

    /**
     * Reads _downPurchase and the queue size when the post runs, not when it was scheduled; it
     * passes null when the current item is still queued and passes the item itself once it has
     * been removed.
     */
    private void onBookDownLoadStart() {
        this.uiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                for (IAddBookListener listener : listeners) {
                    if (listener != null && _downPurchase != null) {
                        if (hasPurchase(_downPurchase)) {
                            listener.onBookDownLoadStart(null, _purchaseInfos.size());
                        } else {
                            listener.onBookDownLoadStart(_downPurchase, _purchaseInfos.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * add book success 를 broadcast 한다.
     */
    private void broadcastAddBookSuccess(final PurchaseInfo purchaseInfo) {
        // Each broadcast method here posts to the main thread and skips null listeners.
        this.uiThreadHandler.post(new Runnable() {

            @Override
            public void run() {

                for (IAddBookListener listener : listeners) {
                    if (listener != null) {
                        listener.addBookSuccess(purchaseInfo);
                    }
                }
            }
        });
    }

    /**
     * add book progress 를 broadcast 한다.
     */
    private void broadcastAddBookProgress(final PurchaseInfo purchaseInfo, final int current, final int total) {
        this.uiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                for (IAddBookListener listener : listeners) {
                    if (listener != null) {
                        listener.addBookProgress(purchaseInfo, current, total);
                    }
                }
            }
        });
    }

    /**
     * add book failed 를 broadcast 한다.
     */
    private void broadcastAddBookFailed(final PurchaseInfo purchaseInfo, final long erorcode) {
        // Logged at once on the calling thread, before the listeners are called on the main
        // thread.
        Log.i("DownloadQueue", "broadcastAddBookFailed uniqueId = " + purchaseInfo + "erorcode = " + erorcode);
        this.uiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                for (IAddBookListener listener : listeners) {
                    if (listener != null) {
                        listener.addBookFailed(purchaseInfo, erorcode);
                    }
                }
            }
        });
    }

    // 구매정보삭제 후 다음 도서 다운로드 요청
    private synchronized boolean delToDownLoadManager() {
        // Ends the current item and starts the next one. It returns false only when a next item
        // exists but there is no network, in which case the whole queue is cleared.
        Log.d("DownloadQueue", "delToDownLoadManager");
        // 이전정보 삭제
        PurchaseInfo p = null;

        // When the queue is already empty there is nothing to remove, so only the clear notice is
        // sent.
        if (!this.isEmpty()) {
            p = delDownloadBook(_downPurchase);
        } else {
            this.onBookDownloadClear(); // Simply send the msg
        }

        if (p != null) {

            // The network is checked only when another book is waiting; with no connection, every
            // remaining book is dropped at once.
            if (!NetworkUtil.isNetworkStat(this._context)) {
                this.clearAllDownload();

                // 다운로드  큐 삭제 알림 팝업
                this.uiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(_context, _context.getText(R.string.need_check_network), Toast.LENGTH_LONG).show();
                    }
                });
                return false; // 이후 다른 동작 수행 금지.
            } else {
                // 다음 도서 다운로드
                requestGetDRM(p);
            }
        } else {
            // The queue is empty, so the current item is cleared and onBookDownloadClear is posted
            // again.
            this.onBookDownloadClear();
            _downPurchase = null;
        }
        return true;
    }

    // 다운로드 큐 전체 삭제
    public void clearAllDownload() {
        if (mUnDrmDownloader != null)
            mUnDrmDownloader.cancel();
        if (mKpcBookDownloader != null)
            mKpcBookDownloader.cancel(true);
        _purchaseInfos.clear();

        // The list was just cleared, so this teardown branch runs unless another thread adds an
        // item in between.
        if (this.isEmpty()) {
            mStatus = NONE;

            if (unDrmCallbackReciever != null) {
                _context.unregisterReceiver(unDrmCallbackReciever);
            }
            mStatus = NONE;
            _downPurchase = null;
            unDrmCallbackReciever = null;
            this.onBookDownloadClear();
        }
    }

    // 책 저장경로 생성
    private String makeSaveBookPath() {
        // The file name is the hex form of ebookCode plus sellerOrderCd when saleType is "2", or
        // plus storeId otherwise; a null saleType throws here.
        String fileNmae;
        if (_downPurchase.saleType.equals("2")) {
            fileNmae = stringToHex(_downPurchase.ebookCode + _downPurchase.sellerOrderCd);
        } else {
            fileNmae = stringToHex(_downPurchase.ebookCode + _downPurchase.storeId);
        }

        // For example, a hex name of "414231" and contentsType "epub" give the base path plus
        // "414231.epub".
        return Const.getBookBasePath() + fileNmae + "." + _downPurchase.contentsType;
    }

    /**
     * Writes each char's code as at least two uppercase hex digits, so "AB1" becomes "414231";
     * chars above 0xFF produce more than two digits.
     */
    private String stringToHex(String value) {
        String temp = "";
        String str = "";
        for (int i = 0; i < value.length(); i++) {
            temp = String.format("%02X", (int) value.charAt(i));
            str = str + temp;
        }
        return str;
    }

    /*********************************************************************************
     *	Interface
     *********************************************************************************/

    /**
     * AddBookListener 에 대한 리스너
     */
    public interface IAddBookListener {

        /**
         * All methods are called on the main thread through uiThreadHandler.
         */
        public void onBookDownloading();

        /**
         * purchaseInfo is null while the current item is still in the queue; purchaseInfoSize is
         * the queue length when the call runs.
         */
        public void onBookDownLoadStart(PurchaseInfo purchaseInfo, int purchaseInfoSize);

        public void onBookDownloadClear();

        /**
         * 진행률
         */
        public void addBookProgress(PurchaseInfo purchaseInfo, int current, int total);

        /**
         * Called with the result of the license step; errorcode 0 means no specific code was
         * available.
         */
        public void addBookSuccess(PurchaseInfo purchaseInfo);

        public void addBookFailed(PurchaseInfo purchaseInfo, long errorcode);

    }

    /**********************************************************************************
     * DRM Callback
     ***********************************************************************************/

    class unDrmProcessTask implements Runnable {

        /**
         * Holds the license string from the "undrm" response, which is handed to
         * UnDrmAuthHelper.setBaseInfo.
         */
        private String license;

        /**
         * The constructor argument is the license value, not a download address.
         */
        public unDrmProcessTask(String license) {
            this.license = license;
        }

        @Override
        public void run() {
            // If the item was removed before the task ran, the queue is simply advanced.
            if (_downPurchase == null) {

                delToDownLoadManager();
                return;
            }

            Log.d("kgbvsfbi", "unDrmProcessTask run()");


            String downInfoPath;

            // The base book path may not be set yet on this worker thread, so it is initialised on
            // demand.
            if (Const.getBookBasePath() == null) {
                Const.initPath(_context);
            }
            downInfoPath = Const.getBookBasePath() + "UNDRM/";

            // UNDRM files are first written to an "UNDRM" subfolder of the base book path.
            File saveFolder = new File(downInfoPath);
            if (!saveFolder.exists()) {
                saveFolder.mkdirs();
            }

            JHPreferenceManager pref = JHPreferenceManager.getInstance(_context, "pref");
            pref.getInt("key_save_path");
            String unzipPath = Const.getBookBasePath();

            // Both paths are passed to the helper without a trailing slash.
            _drmHelper.setDownloadPath(getPathWithoutLastFileSeparator(downInfoPath));
            _drmHelper.setBookBasePath(getPathWithoutLastFileSeparator(unzipPath));

            _drmHelper.setBaseInfo(license);

            // The helper prepares the download from the license and returns a result code that is
            // checked as hex.
            long drmError = _drmHelper.initDRMProcess();
            String hexCode = Long.toHexString(drmError);

            Log.w("DrmLicense", "DRM :" + drmError);
            Log.w("DrmLicense", "DRM :" + hexCode);
            Log.i("DrmLicense", "unzipPath = " + unzipPath);

            if (BDB_S_XML_ERR_NONE.equalsIgnoreCase(Long.toHexString(drmError))) {
                //success to download
                String downUrl = _drmHelper.getDownURL();
                // For example, download path D, UUID X and file type T give "D/X.T" as the target
                // file.
                String downloadFilePath = _drmHelper.getDownloadPath()
                        + File.separator + _drmHelper.getUUID() + "." + _drmHelper.getFileType();
                _drmHelper.setDownloadFilePath(downloadFilePath);

                mKpcBookDownloader = new AsyncDownloader();
                mKpcBookDownloader.addDownloadListener(idownloadListener);
                mKpcBookDownloader.execute(new String[]{downUrl, _drmHelper.getDownloadFilePath()});
            } else {
                Log.w("BUILDBOOK", "DRM Error :" + drmError);

                String unzipFilePath = _drmHelper.getDownloadBookPath();
                Utils.getSize(new File(unzipFilePath));
                Utils.DeleteDir(unzipFilePath);
                Utils.DeleteUndrmOrgFile(_drmHelper.getBookBasePath(), _downPurchase.contentsType);
            }
        }

        public synchronized void cancel() {
        }
    }

    /**
     * Runs after the UNDRM file has downloaded, on the same single-thread executor. An auth result
     * of 0 registers the book; any other value is reported as the failure code. The UNDRM temp
     * folder is deleted either way.
     */
    class unDrmProcessAuthTask implements Runnable {

        @Override
        public void run() {
            // Uses the file path set by unDrmProcessTask, so it depends on that task having run
            // first for the same book.
            long drmError = _drmHelper.startAuthDRMProcess(_drmHelper.getDownloadFilePath());
            if (drmError == 0) { //success to book auth
                // Gson copies every matching field by turning the purchase into JSON and back.
                mBookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);
                mBookInfo.savePath = _drmHelper.getDownloadBookPath();
                downloadBookSuccessProcess();
            } else {
                broadcastAddBookFailed(_downPurchase, drmError);
            }

            // Runs on both outcomes, so the temporary UNDRM folder is not kept.
            Utils.DeleteDir(Const.getBookBasePath() + "UNDRM/");
        }
    }


    /**
     * DRM Progress Callback
     */
    class UnDrmCallbackReciever extends BroadcastReceiver {

        /**
         * Receives UNDRM progress on broadcastThread and forwards it to listeners.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing extras default to 0.
            int callbackType = intent.getIntExtra("BR_UNDRM_TYPE", 0);
            int current = intent.getIntExtra("BR_UNDRM_FILTER_CURRENT", 0);
            int total = intent.getIntExtra("BR_UNDRM_FILTER_TOTAL", 0);

            // Progress is ignored once no item is current.
            if (_downPurchase == null || _downPurchase.toJson().length() <= 0) {
                return;
            }

            // Type 100 is throttled through timeUtil, while type 101 is always forwarded; any
            // other type is ignored.
            if (callbackType == 100) {
                if (timeUtil != null && timeUtil.isAvailablePublish(current, total)) {
                    broadcastAddBookProgress(_downPurchase, current, total);
                }
            } else if (callbackType == 101) {
                broadcastAddBookProgress(_downPurchase, current, total);
            }
        }
    }

    /**********************************************
     *	콜백 리스너
     **********************************************/
    JHHttpConnection.IConnListener iconnListener = new JHHttpConnection.IConnListener() {

        // Handles the license reply. The key prefix selects the DRM branch; each branch either
        // starts a download or registers the book, and a failed result goes to failAlert.
        @Override
        public synchronized void connectionSuccess(JHHttpConnection.IDataSet data, String id) {
            Log.d("kgbvsfbi", "connectionSuccess() : " + id);

            // ids[0] is the DRM identifier put in front of the key by requestGetDRM.
            String[] ids = id.split(";");
            String identifier = ids[0];

            // 다운로드 도중 remove 되었다면
            if (_downPurchase == null || !hasPurchase(_downPurchase)) {
                mStatus = NONE;
                return;
            }

            if (identifier.equals(IDENTIFIER_UNDRM)) {
                ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) data).getData();
                Log.d("DownloadManager", res.toJson());
                if (res.isSuccess()) {

                    String url = res.license;

                    // 대여기간 설정
                    _downPurchase.rentStartDate = res.rentStartDate;
                    _downPurchase.rentEndDate = res.rentEndDate;
                    // 다운로드 받으라고 설정
                    _downPurchase.download = "1";
                    // DB 업데이트
                    _dbHelper.updatePurchaseInfo(_downPurchase);

                    // The null savePath sends this license down the UNDRM path.
                    downloadBook(url, null);
                } else {
                    Log.d("DownloadQueue", "=====" + identifier + " : " + res.resultCode + ", " + res.resultMessage);
                    failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
                }
            } else if (identifier.equals(IDENTIFIER_KPC)) {
                ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) data).getData();
                Log.d("DownloadManager", res.toJson());
                if (res.isSuccess()) {

                    String url = res.license;

                    Log.d("DownloadManager", "===== " + url);

                    // A missing URL fails the book with code 0 and moves on.
                    if (url == null) {
                        Toast.makeText(_context, "URL is N/A", Toast.LENGTH_SHORT).show();

                        broadcastAddBookFailed(_downPurchase, 0);
                        delToDownLoadManager();
                    } else {
                        // For kpc, the license field itself is the file URL.
                        String savePath = makeSaveBookPath();
                        downloadBook(url, savePath);
                    }
                } else {
                    Log.d("DownloadManager", "=====" + identifier + " : " + res.resultCode + ", " + res.resultMessage);
                    failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
                }
            } else if (identifier.equals(IDENTIFIER_LWD)) {
                ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) data).getData();

                if (res.isSuccess()) {
                    // For lwd, the URL and three ids come from maLicenseInfo, and the ids are
                    // copied onto the purchase.
                    String url = res.maLicenseInfo.maDownloadUrl;

                    Log.d("DownloadManager", "===== " + url);
                    Log.d("DownloadManager", "===== " + res.toJson());

                    if (url == null) {
                        Toast.makeText(_context, "URL is N/A", Toast.LENGTH_SHORT).show();

                        broadcastAddBookFailed(_downPurchase, 0);
                        delToDownLoadManager();
                    } else {
                        String savePath = makeSaveBookPath();
                        _downPurchase.maCid = res.maLicenseInfo.maCid;
                        _downPurchase.maLicenseId = res.maLicenseInfo.maLicenseId;
                        _downPurchase.maSpId = res.maLicenseInfo.maSpId;
                        downloadBook(url, savePath);
                    }
                } else {
                    Log.d("DownloadManager", "=====" + identifier + " : " + res.resultCode + ", " + res.resultMessage);
                    failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
                }
            } else if (identifier.equals(IDENTIFIER_UNIDOCS)) {

                // Unidocs downloads no file here; the book is registered at once.
                ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet) data).getData();
                Log.d("DownloadManager", res.toJson());

                if (res.isSuccess()) {
                    // fromJson() 이용하면 BookInfo 로 간단하게 파싱
                    mBookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);

                    // savePath packs the download URL and the local target joined by "^".
                    mBookInfo.savePath = res.downloadUrl + "^" + makeSaveBookPath();
                    mBookInfo.maCid = res.contentId;
                    mBookInfo.maLicenseId = res.licenseId;
                    mBookInfo.maSpId = res.spid;
                    // Set before insertBookInfo, matching the REGISTER state set after a file
                    // download.
                    mStatus = REGISTER;

                    insertBookInfo(mBookInfo); // DB Insert
                    bookSync(mBookInfo);       // Book Sync
                } else {
                    Log.d("DownloadManager", "=====" + identifier + " : " + res.resultCode + ", " + res.resultMessage);
                    failAlert(_downPurchase.uniqueId, res.resultCode, res.resultMessage);
                }
            }
        }

        // Any transport failure of the license request fails the current item and advances the
        // queue; with no current item it does nothing.
        @Override
        public synchronized void connectionFailed(int errorCode, String errMsg, String id) {
            Log.d("kgbvsfbi", "connectionFailed() : " + errMsg + "errrorcode = " + errorCode + "identifier = " + id);
            // 그냥 로그아웃 될 때도 불린다.
            if (_downPurchase == null) {
                Log.d("DownloadManager", "===== connectionFailed" + errMsg + " failed");
                return;
            }

            // The error code from the connection is passed on unchanged.
            broadcastAddBookFailed(_downPurchase, errorCode);
            delToDownLoadManager();
        }

        // Forwards request progress for the current item, which may be null.
        @Override
        public synchronized void connectionProgress(int current, int total) {
            Log.d("DownloadManager", "=====값이 오나?");
            broadcastAddBookProgress(_downPurchase, current, total);
        }
    };


    /**
     * Receives AsyncDownloader results for all DRM types that download a file.
     */
    AsyncDownloader.IDownloadListener idownloadListener = new AsyncDownloader.IDownloadListener() {
        @Override
        public synchronized void downloadSuccess(String url, String savePath) {
            // Marks the register stage, which covers the DRM auth, database insert and sync steps
            // still to run.
            mStatus = REGISTER;

            // drmType "1" (undrm) still needs authentication on the executor before it can be
            // stored.
            if (_downPurchase.drmType.equals("1")) {
                executor.execute(new unDrmProcessAuthTask());
            } else {
                // Other types are stored as soon as the file exists, with savePath pointing to it.
                mBookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);

                mBookInfo.savePath = savePath;
                downloadBookSuccessProcess();
            }
        }

        @Override
        public synchronized void downloadFailed(String errMsg) {
            // For UNDRM, both the unpack folder and the temp folder are removed.
            if (_downPurchase.drmType.equals("1")) {
                Utils.DeleteDir(_drmHelper.getDownloadBookPath());
                Utils.DeleteDir(Const.getBookBasePath() + "UNDRM/");
            }
            // The disk space is checked again to tell a full disk apart from other failures.
            boolean isAvailable = Utils.isAvailableDiskSpace(_context, Long.parseLong(_downPurchase.fileSize));
            Log.i("DownloadQueue", "downloadFailed isAvailableDiskSpace = " + isAvailable);
            long errorCode = 0;
            if (isAvailable == false) {
                // This code is reported for a full disk; every other download failure reports 0.
                errorCode = 0xC1120011L;
            }
            broadcastAddBookFailed(_downPurchase, errorCode);
            delToDownLoadManager();
        }

        @Override
        public synchronized void downloadProgress(String url, int current, int total) {
            // Progress is dropped when no item is current.
            if (_downPurchase != null && _downPurchase.toJson().length() > 0) {
                broadcastAddBookProgress(_downPurchase, current, total);
            }
        }
    };

    /**
     * Inserts mBookInfo and then syncs it; the sync callback is what advances the queue.
     */
    private void downloadBookSuccessProcess() {
        insertBookInfo(mBookInfo); // DB Insert
        bookSync(mBookInfo);       // Book Sync
    }

    /**
     * Puts the book on a shelf with fresh reading state, then creates or updates the parent rows
     * of its subscription or series.
     */
    private void insertBookInfo(BookInfo bookInfo) {
        String where = "type<'4'";
        // For this one userNo, a stored shelf id in the preferences replaces the default shelf
        // filter.
        if (bookInfo.userNo.equals("15872091")) {
            if (!TextUtils.isEmpty(JHPreferenceManager.getInstance(_context).getString("KEY_KAMCO_SHELF_ID"))) {
                where = "bookshelfId = '" + JHPreferenceManager.getInstance(_context).getString("KEY_KAMCO_SHELF_ID") + "'";
            }
        }
        // Expects at least one matching shelf; get(0) throws on an empty list.
        BookShelf bookShelf = _dbHelper.selectBookShelfList(where).get(0);
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String downDate = dayTime.format(new Date(System.currentTimeMillis()));
        bookInfo.downloadDate = downDate;
        bookInfo.bookshelfId = bookShelf.bookshelfId;
        // Status "U" and the zeroed reading fields give the new book a starting reading state.
        bookInfo.ebookSyncStatusCd = "U";
        bookInfo.lastPageSyncSeq = "0";
        bookInfo.favor = "0";
        bookInfo.finishReadCount = "0";
        bookInfo.isFinishReading = "0";
        bookInfo.lastReadPercent = "0";

        _dbHelper.insertBookInfo(bookInfo);

        // 정기구독 시리즈 처리
        // 이미 기존에 parent 가 있으면, rentEndDate 를 최신으로 update
        if (Integer.toString(1).equals(bookInfo.productType)) {
            BookInfo parentInfo = _dbHelper.selectBookInfoSetParent(bookInfo.productCode, bookInfo.sellerOrderCd);
            // With no parent book yet, one is created from the matching purchase row, with this
            // book's download date, shelf and rental end.
            if (parentInfo == null) {
                BookInfo parentPurchaseInfo = _dbHelper.selectPurchaserInforSetParent(bookInfo.productCode, bookInfo.sellerOrderCd);
                if (parentPurchaseInfo != null) {
                    // parent 가 없으면, parent 를 bookInfo 로 하나 추가한다.
                    parentPurchaseInfo.downloadDate = bookInfo.downloadDate;
                    parentPurchaseInfo.bookshelfId = bookInfo.bookshelfId;
                    parentPurchaseInfo.rentEndDate = bookInfo.rentEndDate;
                    _dbHelper.insertBookInfo(parentPurchaseInfo);
                }
            } else {
                // The parent's end date is replaced only when the new one sorts lower by
                // String.compareTo; an empty new date changes nothing.
                if (!TextUtils.isEmpty(bookInfo.rentEndDate)
                        && bookInfo.rentEndDate.compareTo(parentInfo.rentEndDate) < 0) {
                    parentInfo.rentEndDate = bookInfo.rentEndDate;
                    _dbHelper.updateBookInfo(parentInfo);
                }
            }
        }

        // 시리즈 책 처리. 이미 기존에 parent 가 있으면, rentEndDate 를 최신으로 update
        if (!"0".equals(bookInfo.seriesCode)) {
            BookInfo parentInfo = _dbHelper.selectBookInfoSeriesParent(bookInfo.seriesCode);
            if (parentInfo == null) {
                BookInfo parentPurchaseInfo = _dbHelper.selectPurchaseInfoSeriesParent(bookInfo.seriesCode);
                if (parentPurchaseInfo != null) {
                    // parent 가 없으면, parent 를 bookInfo 로 하나 추가한다.
                    parentPurchaseInfo.downloadDate = bookInfo.downloadDate;
                    parentPurchaseInfo.bookshelfId = bookInfo.bookshelfId;
                    parentPurchaseInfo.rentEndDate = bookInfo.rentEndDate;
                    _dbHelper.insertBookInfo(parentPurchaseInfo);
                }
            } else {
                if (!TextUtils.isEmpty(bookInfo.rentEndDate)
                        && bookInfo.rentEndDate.compareTo(parentInfo.rentEndDate) < 0) {
                    parentInfo.rentEndDate = bookInfo.rentEndDate;
                    _dbHelper.updateBookInfo(parentInfo);
                }
            }
        }
    }

    /**
     * Sends the new book to the server; whichever callback fires, the success notice runs and the
     * queue advances.
     */
    private void bookSync(final BookInfo bookInfo) {
        Log.d("kgbvsfbi", "bookSync");
        SyncEbookService syncEbookService = new SyncEbookService();
        // connectionProgress calls notifyNbroadcast as well, not only the success and failure
        // callbacks.
        syncEbookService.setConnectionListener(new JHHttpConnection.IConnListener() {

            @Override
            public void connectionSuccess(JHHttpConnection.IDataSet data, String key) {
                notifyNbroadcast(bookInfo);
            }

            @Override
            public void connectionProgress(int total, int current) {
                notifyNbroadcast(bookInfo);
            }

            @Override
            public void connectionFailed(int errorCode, String errMsg, String identifier) {
                notifyNbroadcast(bookInfo);
            }
        });
        syncEbookService.requestSyncEbook(_context, bookInfo, null);
    }

    // 다운로드 완료 노티피케이션
    private void notifyNbroadcast(BookInfo bookInfo) {
        // Shows the completion toast, then advances the queue before the broadcast is sent.
        notification(bookInfo.title);
        // The next book's license request can start before the success broadcast below is sent.
        delToDownLoadManager();
        Intent intent = new Intent(BROADCAST_BOOK_DOWN_SUCCESS_FILTER);
        intent.putExtra(BROADCAST_BOOK_DOWN_SUCCESS_BOOK, bookInfo.uniqueId);
        _context.sendBroadcast(intent);
    }

    /**
     * Turns a license error code into a toast, reports failure code 0 and advances the queue. Code
     * 903 gets one delayed retry instead.
     */
    private void failAlert(final String uniqueId, String code, String msg) {
        String alertMsg = "";
        // Codes -100, -101, -102 and -104 map to string resources; any other code is shown as code
        // and message.
        if (code.equals("-100")) {
            alertMsg = _context.getString(R.string.error_License_Issue_Fail);
        } else if (code.equals("-101")) {
            alertMsg = _context.getString(R.string.error_License_Issue_Data_InVaild);
        } else if (code.equals("-102")) {
            alertMsg = _context.getString(R.string.error_License_Issue_date_expire);
        } else if (code.equals("-104")) {
            alertMsg = _context.getString(R.string.error_Device_Authentication_No_Data);
        } else if (code.equals("903")) {
            // Retry happens only when prevPurchaseInfo is set and differs from the current item. A
            // null value alerts at once; a second 903 for the same item alerts and resets it to
            // null.
            if (prevPurchaseInfo == null || prevPurchaseInfo.equals(_downPurchase)) {
                alertMsg = "[error code:" + code + "] " + msg;
                prevPurchaseInfo = null;
            } else {
                // After 3000 ms the current item is marked as retried and requested again; the
                // queue is not advanced in this case.
                uiThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        prevPurchaseInfo = _downPurchase;
                        requestGetDRM(_downPurchase);
                    }
                }, 3000);

                return;
            }
        } else {
            alertMsg = code + ", " + msg;
        }
        Toast.makeText(_context, alertMsg, Toast.LENGTH_SHORT).show();

        // The server code is shown only in the toast; listeners get 0.
        broadcastAddBookFailed(_downPurchase, 0);
        delToDownLoadManager();
    }

    // 다운로드 완료 알림 팝업
    private void notification(final String bookTitle) {
        // The book title is joined with the completion text resource.
        final String msg = bookTitle + _context.getString(R.string.book_down_end_noti);
        Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Not synchronized; it reads the queue size without taking the lock.
     */
    public int getDownloadBookCount() {
        return _purchaseInfos.size();
    }

    /**
     * Has no effect; kept for old callers.
     */
    @Deprecated
    public void setBroadcastContext(Context context) {
    }

    /**
     * Has no effect; the DBHelper comes from DBHelper.getInstance in the constructor.
     */
    @Deprecated
    public void setDBHelper(DBHelper dbHelper) {
    }
}
