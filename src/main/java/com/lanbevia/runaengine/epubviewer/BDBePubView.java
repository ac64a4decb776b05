/*
 * Displays a book on screen by stacking a pool of web views over one page container. Each pooled
 * view holds one spine item; the main view is the one shown, and in landscape double-page mode a
 * sub view shows the right-hand page. Navigation calls either reuse the pooled view that already
 * holds the target spine or reset the main view and post a load through the handler. Load
 * callbacks, chiefly handlePageLoaded, then record the spine's page count, preload neighbouring
 * spines, and send two spare views through every spine until pageCalcDone makes book-wide page
 * numbers available. Page turns capture bitmaps of the container for the curl animation, while
 * annotations, dialogs, selection handles, TTS, search and media calls all act on the main and sub
 * views. init must run after InitView, because it builds every view from the activity, config and
 * handler that InitView stores.
 */
package com.lanbevia.runaengine.epubviewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbevia.runaengine.animation.BDBAnimationProvider;
import com.lanbevia.runaengine.animation.BDBAnimationView;
import com.lanbevia.runaengine.animation.BDBBitmapManager;
import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epub.BDBAPubController;
import com.lanbevia.runaengine.epub.BDBApub;
import com.lanbevia.runaengine.epub.BDBEPUBTocType;
import com.lanbevia.runaengine.epub.BDBePubController;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubSearchParser;
import com.lanbevia.runaengine.epub.BDBePubSpineItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.parser.Parser;

public class BDBePubView extends FrameLayout implements View.OnTouchListener {

    /**
     * Content type that makes isAudioContent true. InitView compares it ignoring case before it
     * sets up the audio controller, while isAudioContent compares it exactly.
     */
    public static final String CONTENT_TYPE_APUB = "AUDIO";

    /**
     * Built once by getAnimationTypeMap and shared by every instance. It is indexed by
     * PAGE_ANIMATION_EFFECT ordinal and holds 2 for CURL, 1 for NONE and 0 for any other effect.
     */
    private static int[] pageEffectSwitchMap;

    /**
     * Static, so setDefaultBack on one instance changes the fallback for every instance.
     * setBackGroundColorCheck uses it when it is given an empty color.
     */
    public static String dafaultBackGround = "#ffffff";

    /**
     * One shared params object used when init adds pageContainer, so every instance's container
     * fills its parent.
     */
    private static FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Static flag set through setFontNotLoadSetting and read through isFontNotLoad. It is shared
     * by all instances.
     */
    private static boolean fontNotLoad = false;

    /**
     * Last title passed to StartTTSSpine or StartTTSWithSelection. checkNeedTTSSpine and
     * startTTSWhenSubviewExist reuse it when they restart reading on another page.
     */
    private String ttsSpineTitle;
    boolean ebookDevice;
    int endHandleResId;
    private IBDBaPubListener apubListener;
    BDBepubDisplaymetrics displayMetrics;
    int startHandleResId;
    float x;
    float y;
    int touchPointer;
    /**
     * Number of spare views. They count pages in the background and are stored in spareWebViews
     * under the Integer keys 0 to spareViewCount - 1, which every loop over them relies on.
     */
    private int spareViewCount;
    /**
     * Size of the webViews pool. InitView sets 6 for double-page use or 3 otherwise, unless
     * setCalViewCount has already fixed it.
     */
    private int webViewCount;
    /**
     * Set by updateContentSize to the root size minus the page margins. Every pooled, spare and
     * search view is sized to it.
     */
    int contentWidth;
    int contentHeight;
    int rootWidth;
    int rootHeight;
    /**
     * Pixel margins around the content. InitView replaces this with the caller's rect, and
     * updateMarginsFromConfig then overwrites its four sides from the config.
     */
    Rect pageMargins;
    /**
     * Memo icons currently attached to pageContainer by addMemoIcon. applyOrientation removes them
     * all and empties the list.
     */
    ArrayList memoIcons;
    /**
     * Maps each spine already searched to its page offset. A missing key means the spine is still
     * to be searched, which is the test loadNextSearchPage uses.
     */
    private Hashtable searchResults;
    /**
     * Pool of webViewCount views. A view whose script helper has spineIndex -1 holds no spine and
     * can be taken by getFreeWebView.
     */
    private ArrayList webViews;
    BDBWebView mainWebView;
    /**
     * Right-hand page in double-page mode. It is null in single-page mode and whenever only one
     * page of the spread is shown.
     */
    BDBWebView subWebView;
    /**
     * View the current selection or annotation dialog belongs to. CreateAnnotation and
     * ChangeAnnotationColor do nothing useful while it is null, and several calls clear it after
     * use.
     */
    BDBWebView selectionWebView;
    /**
     * View TTS reads from. It is chosen by StartTTSSpine or by showSelectionDialog, and null means
     * no reading is in progress.
     */
    private BDBWebView ttsWebView;
    Handler handler;
    /**
     * Spare views keyed by Integer 0 to spareViewCount - 1. They are filled by init and ReConfig
     * through createWebView.
     */
    private Hashtable spareWebViews;
    private BDBWebView searchWebView;
    BDBePubController controller;
    BDBWebViewHelper webViewHelper;
    BDBePubViewConfig viewConfig;
    public IBDBePubViewListener mListener;
    private BDBePubLoadTask loadTask;
    float density;
    Activity activity;
    /**
     * True once every spine has a page count. Until then book-wide page numbers are unknown, so
     * GotoPage does nothing and navigation falls back to per-spine script calls.
     */
    boolean pageCalcDone;
    private boolean searchStopped;
    boolean preparingContent;
    String bookId;
    /**
     * Reading position used to reload after relayout. getLastReadPosition refreshes it only while
     * pageCalcDone is true.
     */
    BDBePubPosition readPosition;
    /**
     * Book-wide page of the main view once page counting is done. It starts at 1, or at -1 in
     * scroll mode.
     */
    private int currentPage;
    /**
     * Last page reported to the listener, so notifyPageChanged skips repeats. Starting at -1 lets
     * the first report through.
     */
    private int lastNotifiedPage;
    int totalPage;
    /**
     * Equals 1 while a selection drag is in progress, which dispatchTouchEvent turns into
     * selection moves and ends. Values 1 and 2 also stop clearDialogs from reporting
     * onSelection(false) and block the brightness gesture.
     */
    int selectionState;
    private GestureDetector gestureDetector;
    boolean dialogPending;
    boolean imageSelected;
    IBDBePubDrmHelper drmHelper;
    BDBePubSelectionDialog selectionDialog;
    BDBePubHighlightDialog highlightDialog;
    BDBePubShareDialog shareDialog;
    BDBePubMemoDialog memoDialog;
    FrameLayout pageContainer;
    BDBAnimationView pageAnimationView;
    /**
     * Snapshot of the page before a turn, taken by captureCurlBitmap. It is recycled when replaced
     * or when the orientation changes.
     */
    private Bitmap currentPageBitmap;
    /**
     * Snapshot of the page after a turn, taken in startPageAnimation. Together with
     * currentPageBitmap it feeds the curl animation.
     */
    private Bitmap nextPageBitmap;
    private BDBAnimationProvider.onAnimationEndListener animationEndListener;
    boolean dialogOpen;
    boolean selectionDialogOpen;
    boolean useLongTapMenu;
    BDBePubSearchParser searchParser;
    boolean ttsEnabled;
    boolean ttsActive;
    BDBePubAnchorList anchorList;
    boolean touchPortrait;
    boolean useSecondaryPage;
    /**
     * Set once background page counting starts from handlePageLoaded. While it is set,
     * getFreeWebView stops forcing a span of 2 in double-page mode.
     */
    private boolean backgroundLoading;
    private boolean calViewCountSet;
    /**
     * Set while a double-page media check waits for two script replies. applyMultimediaStates
     * notifies the listener only on the reply that finds it cleared.
     */
    private boolean pendingMediaCheck;
    private boolean realSizeDisplay;
    public ImageView mStartHandle;
    public ImageView mEndHandle;
    public boolean mUseDoublePage;
    public boolean mUseScrollMode;
    int useSideKey;
    private boolean useSystemShareMenu;
    boolean useGestureBrightness;
    private float brightnessDelta;
    private int statusBarHeight;
    private BDBAPubController apubController;
    /**
     * False after GetPrevSentenceForTTS and true after GetNextSentenceForTTS or EndTTS. It is
     * exposed through getIsRightDirection.
     */
    private boolean rightDirection;
    private BDBApub apubList;
    private String contentType;
    private boolean selectionScrollEnable;
    boolean useSelectionContinuously;
    /**
     * Time of the first selection move near an edge. checkSelectionMore throttles auto-scrolling
     * against it, and 0 means no edge move is pending.
     */
    private long selectionScrollStart;
    private long selectionScrollNow;
    View.OnTouchListener handleTouchListener;
    private Runnable selectionScrollRunnable;
    private Runnable selectionLimitRunnable;
    private boolean gestureStarted;
    private final GestureDetector.SimpleOnGestureListener gestureListener;

    public static boolean isFontNotLoad() {
        return BDBePubView.fontNotLoad;
    }

    /**
     * Returns the shared map, building it on first use. The switches in applyOrientation, ReConfig
     * and init read case 2 as curl (or twocurl in double-page mode) and every other value as no
     * animation.
     */
    private static int[] getAnimationTypeMap() {
        if (BDBePubView.pageEffectSwitchMap != null) {
            return BDBePubView.pageEffectSwitchMap;
        }
        // Slots start at 0, so an effect with no entry falls to the default branch. Each store is
        // wrapped on its own, so a constant that cannot be resolved leaves only its own slot at 0.
        int[] map = new int[PAGE_ANIMATION_EFFECT.values().length];
        try {
            map[PAGE_ANIMATION_EFFECT.CURL.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            map[PAGE_ANIMATION_EFFECT.NONE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        BDBePubView.pageEffectSwitchMap = map;
        return map;
    }

    /**
     * Sets defaults only; no child views exist yet. InitView must then store the activity, config
     * and handler, and init builds the views from them.
     */
    public BDBePubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Two spare views count pages in the background. The six pooled views are a default that
        // InitView replaces unless setCalViewCount has been called.
        spareViewCount = 2;
        webViewCount = 6;
        contentWidth = 0;
        contentHeight = 0;
        rootWidth = 0;
        rootHeight = 0;
        pageMargins = new Rect();
        memoIcons = new ArrayList();
        searchResults = new Hashtable();
        webViews = new ArrayList();
        mainWebView = null;
        subWebView = null;
        selectionWebView = null;
        ttsWebView = null;
        handler = null;
        spareWebViews = new Hashtable();
        searchWebView = null;
        controller = null;
        webViewHelper = new BDBWebViewHelper();
        viewConfig = null;
        mListener = null;
        loadTask = null;
        density = 0f;
        activity = null;
        pageCalcDone = false;
        searchStopped = false;
        preparingContent = false;
        bookId = "";
        readPosition = new BDBePubPosition();
        currentPage = 1;
        lastNotifiedPage = -1;
        totalPage = 0;
        selectionState = 0;
        gestureDetector = null;
        dialogPending = false;
        imageSelected = false;
        drmHelper = null;
        selectionDialog = null;
        highlightDialog = null;
        shareDialog = null;
        memoDialog = null;
        pageContainer = null;
        pageAnimationView = null;
        currentPageBitmap = null;
        nextPageBitmap = null;
        animationEndListener = null;
        dialogOpen = false;
        selectionDialogOpen = false;
        useLongTapMenu = true;
        searchParser = new BDBePubSearchParser();
        ttsEnabled = false;
        ttsActive = false;
        anchorList = new BDBePubAnchorList();
        touchPortrait = true;
        useSecondaryPage = false;
        backgroundLoading = false;
        calViewCountSet = false;
        pendingMediaCheck = false;
        realSizeDisplay = true;
        mStartHandle = null;
        mEndHandle = null;
        mUseDoublePage = false;
        mUseScrollMode = false;
        useSideKey = 0;
        useSystemShareMenu = false;
        useGestureBrightness = false;
        brightnessDelta = 0.0f;
        statusBarHeight = 0;
        apubController = new BDBAPubController();
        rightDirection = true;
        apubList = null;
        contentType = "";
        selectionScrollEnable = true;
        useSelectionContinuously = true;
        selectionScrollStart = 0;
        selectionScrollNow = 0;
        // The selection handle listener, the scroll and toast runnables and the gesture listener
        // all get this view so they can call back into it.
        handleTouchListener = new SelectionHandleTouchListener(this);
        selectionScrollRunnable = new ScrollToHandleRunnable(this);
        selectionLimitRunnable = new SelectionLimitToastRunnable(this);
        gestureStarted = false;
        gestureListener = new BDBePubViewGestureListener(this);
    }

    public BDBePubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDBePubView(Context context) {
        this(context, null);
    }

    /**
     * Book-wide page for a page inside a spine, or -1 while counting is incomplete. For example,
     * if webViewHelper gives spine 3 an offset of 40, page 5 of that spine becomes 45.
     */
    int getPageOffsetChecked(int spineIndex, int page) {
        if (!pageCalcDone) {
            return -1;
        }
        return page + (int) webViewHelper.getPageOffset(spineIndex);
    }

    /**
     * Converts a web view's scroll position into the one a dialog needs when a sub view splits the
     * content width. For example, with contentWidth 1000 and scrollX 2000, the sub view gives
     * 1500, while the main view gives 2500 for webX 700 and 2000 for webX 300.
     */
    private int adjustedScrollX(BDBWebView webView, int webX) {
        int scrollX = webView.getScrollX();
        if (!isSubWebViewExist()) {
            return scrollX;
        }
        int adjusted = isSubWebView(webView) ? scrollX - (contentWidth / 2) :
                (webX > contentWidth / 2 ? scrollX + (contentWidth / 2) : scrollX);
        return adjusted;
    }

    // Adds a memo marker beside the annotation when it lies on the visible page.
    void addMemoIcon(int spineIndex, BDBePubAnnotationItem item, int resId, int size) {
        // The icon is added only for the spine in the main view, and outside scroll mode only when
        // the item's first page equals the page the main view is on.
        if (spineIndex == mainWebView.mScriptHelper.spineIndex
                && (mUseScrollMode || item.pageList.get(0).intValue() == mainWebView.mScriptHelper.currentPage)) {
            ImageView memoIcon = new ImageView(activity);
            memoIcon.setImageResource(resId);
            memoIcon.setTag(item.AnnotationId);
            int scrollY = mainWebView.getScrollY();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            // The icon is placed one pixel inside the right edge, at the annotation's first raw
            // top minus the vertical scroll, plus the top margin. For example, rawTop 900, scrollY
            // 600 and margin 32 give a top of 332.
            params.setMargins(rootWidth - size - 1,
                    item.rawTop.get(0).intValue() - scrollY + pageMargins.top, 0, 0);
            // Gravity.TOP | Gravity.LEFT (0x33) makes the margins act as absolute x and y.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The icon is tracked so applyOrientation can detach it before a relayout.
            memoIcons.add(memoIcon);
            pageContainer.addView(memoIcon, params);
        }
    }

    /**
     * API 16 replaced removeGlobalOnLayoutListener with removeOnGlobalLayoutListener, so the SDK
     * level picks which one to call on the root's observer.
     */
    void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        int sdk = Build.VERSION.SDK_INT;
        ViewTreeObserver observer = getRootView().getViewTreeObserver();
        if (sdk >= 16) {
            observer.removeOnGlobalLayoutListener(listener);
            return;
        }
        observer.removeGlobalOnLayoutListener(listener);
    }

    /**
     * Stops, detaches, clears and dismisses every spare view, then empties the map so init or
     * ReConfig can refill it. The argument is not read.
     */
    private void removeSpareWebViews(boolean full) {
        int i = 0;
        while (i < spareWebViews.size()) {
            // Hashtable.get autoboxes i to Integer, which matches the keys put by init and
            // ReConfig. A missing key yields null and is skipped.
            BDBWebView webView = (BDBWebView) spareWebViews.get(i);
            if (webView != null) {
                webView.stopLoading();
                pageContainer.removeView(webView);
                webView.clearCache(true);
                webView.clearHistory();
            }
            if (webView != null) {
                webView.dismis();
            }
            ++i;
        }
        spareWebViews.clear();
    }

    /**
     * Hit test that treats the view's FrameLayout margins as its origin, so the view must carry
     * FrameLayout.LayoutParams. The test is strict, so a point exactly on an edge misses, and a
     * null view always misses.
     */
    boolean isPointInView(float touchX, float touchY, View view) {
        if (view != null) {
            float left = ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
            float top = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
            float right = view.getWidth() + left;
            float bottom = view.getHeight() + top;
            if (touchX > left && touchX < right && touchY > top && touchY < bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same sum as getPageOffsetChecked but without the pageCalcDone guard. Callers use it only
     * where the spine's offset is already wanted.
     */
    private int getPageOffset(int spineIndex, int page) {
        return page + (int) webViewHelper.getPageOffset(spineIndex);
    }

    /**
     * Builds one spare view. The last two constructor flags differ from those of the pooled views
     * (false, false) and the search view (true, false).
     */
    private BDBWebView createWebView() {
        BDBWebView webView = new BDBWebView(activity, this, viewConfig, webViewHelper,
                mListener, contentWidth, contentHeight,
                false, true);
        // The view is added full size first and then resized to the content area at the margins,
        // so its params are FrameLayout params that later code casts.
        pageContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        webView.setContentWidthHeight(contentWidth, contentHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        params.width = contentWidth;
        params.height = contentHeight;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.setMargins(pageMargins.left, pageMargins.top, pageMargins.right, pageMargins.bottom);
        webView.setLayoutParams(params);
        return webView;
    }

    /**
     * Rebuilds the layout for a new orientation and reloads the page at readPosition. Callers that
     * change mode save the position first with saveCurrentState, because this method does not
     * refresh readPosition itself. It does nothing before InitView has set viewConfig.
     */
    private void applyOrientation(int orientation) {
        if (viewConfig == null) {
            return;
        }
        // Tells the listener content is being prepared. thirdFlag below blocks page-turn animation
        // until sendOnReadyContentCallback clears it.
        sendOnPrepareCallback();
        clearDialogs(null, false);
        if (webViewHelper != null) {
            webViewHelper.thirdFlag = true;
        }
        // Both turn snapshots belong to the old size, so they are recycled and dropped.
        if (currentPageBitmap != null) {
            if (!currentPageBitmap.isRecycled()) {
                currentPageBitmap.recycle();
            }
            currentPageBitmap = null;
        }
        if (nextPageBitmap != null) {
            if (!nextPageBitmap.isRecycled()) {
                nextPageBitmap.recycle();
            }
            nextPageBitmap = null;
        }
        // Memo icons are placed for the old geometry, so they are detached; addMemoIcon places
        // them again later.
        for (int i = 0; i < memoIcons.size(); ++i) {
            ImageView icon = (ImageView) memoIcons.get(i);
            pageContainer.removeView(icon);
        }
        memoIcons.clear();
        if (webViewHelper == null) {
            return;
        }
        deleteSelectionHandle();
        // Raw rectangles were measured in the old layout. They are emptied so the reloaded pages
        // can measure them again, and the selection items go with them.
        if (webViewHelper.annotationItems != null) {
            Iterator iterator = webViewHelper.annotationItems.values().iterator();
            while (iterator.hasNext()) {
                BDBePubAnnotationItem item = (BDBePubAnnotationItem) iterator.next();
                item.rawLeft.clear();
                item.rawTop.clear();
                item.rawWidth.clear();
                item.rawHeight.clear();
            }
        }
        webViewHelper.selectionItems.clear();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            webViewHelper.orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;
            viewConfig.setLastViewMode(webViewHelper.orientation);
            webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
            // In portrait pageMode has just been set to single page, so case 2 always picks the
            // single curl here.
            PAGE_ANIMATION_EFFECT effect = viewConfig.getPageEffect();
            switch (BDBePubView.getAnimationTypeMap()[effect.ordinal()]) {
                case 2: {
                    if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                        pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
                        break;
                    }
                    pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.curl);
                    break;
                }
                default: {
                    pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.none);
                }
            }
            // layoutWebViews resets every view to spine -1 and reloadWebViews restores cached page
            // counts. After that the main view is pointed at the saved spine and told to land on
            // the saved CFI once the posted load runs.
            webViewHelper.resetAll();
            layoutWebViews();
            reloadWebViews(true);
            setMainWebView(mainWebView);
            mainWebView.ResetData(readPosition.SpineIdx, density);
            mainWebView.mScriptHelper.startXPath = readPosition.LastReadPosition;
            mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
            loadPageAsync(mainWebView, readPosition.SpineIdx, false);
            // The posted load has not run yet; the sub view is only hidden and released, since
            // single page never uses it.
            if (subWebView != null) {
                subWebView.setVisibility(View.INVISIBLE);
                subWebView = null;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            webViewHelper.orientation = BDB_DEVICE_ORIENTATION.LANDSCAPE;
            viewConfig.setLastViewMode(webViewHelper.orientation);
            webViewHelper.resetAll();
            // Double page applies only when the caller asked for it and scroll mode is off;
            // otherwise landscape also shows a single page.
            webViewHelper.pageMode = this.mUseDoublePage && !this.mUseScrollMode
                    ? BDB_EPUB_PAGE_MODE.DOUBLE_PAGE : BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
            PAGE_ANIMATION_EFFECT effect = viewConfig.getPageEffect();
            switch (BDBePubView.getAnimationTypeMap()[effect.ordinal()]) {
                case 2: {
                    if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                        pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
                        break;
                    }
                    pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.curl);
                    break;
                }
                default: {
                    pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.none);
                }
            }
            layoutWebViews();
            reloadWebViews(true);
            setMainWebView(mainWebView);
            mainWebView.ResetData(readPosition.SpineIdx, density);
            mainWebView.mScriptHelper.startXPath = readPosition.LastReadPosition;
            mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
            loadPageAsync(mainWebView, readPosition.SpineIdx, false);
        }
    }

    /**
     * Stops every web view and resets it to spine -1, then restores cached page counts for the
     * current key of page mode, content size and scroll mode. The argument is not read.
     */
    private void reloadWebViews(boolean bl) {
        // Stops each pooled and spare view and marks it free. These loops read webViewCount and
        // spareViewCount entries, so both collections must already be filled by init.
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView webView = (BDBWebView) webViews.get(i);
            webView.stopLoading();
            if (webView.mScriptHelper != null) {
                webView.mScriptHelper.ResetData(-1, density);
            }
        }
        for (int i = 0; i < spareViewCount; ++i) {
            BDBWebView webView = (BDBWebView) spareWebViews.get(i);
            webView.stopLoading();
            webView.ResetData(-1, density);
        }
        // Background counting restarts from scratch, so the flag that widens getFreeWebView's span
        // is cleared.
        backgroundLoading = false;
        searchWebView.stopLoading();
        webViewHelper.resetAll();
        // Cached counts are keyed by page mode, content size and scroll mode, so any change to one
        // of these finds no cache, or another one.
        BDBePubSpineInfo spineInfo = viewConfig.getSpineInfo(webViewHelper.pageMode, contentWidth, contentHeight, this.mUseScrollMode);
        if (spineInfo != null) {
            // A full cache, with one count per spine, restores pageCalcDone at once and reports
            // counting as finished. A partial cache only seeds the known spines and reports
            // counting as started.
            if (spineInfo.mPages.size() == controller.Package.SpineData.GetItemCount()) {
                pageCalcDone = true;
                Iterator iterator = spineInfo.mPages.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer n = (Integer) iterator.next();
                    webViewHelper.addPageSize(n.intValue(), ((Integer) spineInfo.mPages.get(n)).intValue());
                }
                currentPage = 1;
                totalPage = webViewHelper.getTotalSize();
                if (mListener != null) {
                    mListener.OnPageCalcEnd(currentPage, totalPage);
                }
                updateTocPageNumbers(pageCalcDone);
                return;
            }
            Iterator iterator = spineInfo.mPages.keySet().iterator();
            while (iterator.hasNext()) {
                Integer n = (Integer) iterator.next();
                webViewHelper.addPageSize(n.intValue(), ((Integer) spineInfo.mPages.get(n)).intValue());
            }
            currentPage = 1;
            pageCalcDone = false;
            if (mListener != null) {
                mListener.OnPageCalcStart();
            }
            return;
        }
        // No cache for this layout key: every spine is counted again by the spare views.
        pageCalcDone = false;
        if (mListener != null) {
            mListener.OnPageCalcStart();
        }
    }

    // True when the stored orientation differs from the given configuration orientation.
    boolean isDoubleOrLandscape(int using) {
        if (webViewHelper != null && (using == Configuration.ORIENTATION_PORTRAIT && webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE || using == Configuration.ORIENTATION_LANDSCAPE && webViewHelper.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT)) {
            return true;
        }
        return false;
    }

    /**
     * Content size is the root size minus the margins, with a further 16 pixels taken from the
     * height. It must be recomputed whenever margins or root size change, and InitDefaultValue
     * does so.
     */
    final void updateContentSize() {
        rootWidth = getRootView().getWidth();
        rootHeight = getRootView().getHeight();
        contentWidth = rootWidth - pageMargins.left - pageMargins.right;
        contentHeight = rootHeight - pageMargins.top - pageMargins.bottom - 16;
    }

    /**
     * Fills pageNo for each TOC entry whose spine is known. A value cached for this layout key
     * (page mode, content size, scroll mode) wins. Otherwise, when final_flag is set, the entry's
     * page in its spine plus the spine offset is stored and cached.
     */
    private void updateTocPageNumbers(boolean final_flag) {
        try {
            // NCX and TOC lists both hold BDBePubNcxItem keyed by Content; any other TOC type
            // holds BDBePubTocItem keyed by href. A cached page wins over a computed one in every
            // branch.
            if (controller.getTocType() == BDBEPUBTocType.NCX) {
                List ncx_list = (List) GetToc();
                if (ncx_list != null) {
                    int i = 0;
                    int ncx_len = ncx_list.size();
                    while (i < ncx_len) {
                        BDBePubNcxItem ncx_item = (BDBePubNcxItem) ncx_list.get(i);
                        if (ncx_item._spineIdx != -1) {
                            String anchor = ncx_item.Content;
                            if (viewConfig != null) {
                                int cached = viewConfig.getTocPage(anchor, this.webViewHelper.pageMode,
                                        this.contentWidth, this.contentHeight, this.mUseScrollMode);
                                if (cached > 0) {
                                    ncx_item.pageNo = cached;
                                    ++i;
                                    continue;
                                }
                            }
                            if (final_flag) {
                                // _pageNo is the entry's page inside its spine, as set by
                                // applyTocPages or buildSpineAnchorJson; adding the spine offset
                                // makes it book-wide.
                                ncx_item.pageNo = this.getPageOffset(ncx_item._spineIdx, ncx_item._pageNo);
                                if (viewConfig != null) {
                                    viewConfig.setTocPage(anchor, ncx_item.pageNo, this.webViewHelper.pageMode,
                                            this.contentWidth, this.contentHeight, this.mUseScrollMode);
                                }
                            }
                        }
                        ++i;
                    }
                }
            } else if (controller.getTocType() == BDBEPUBTocType.TOC) {
                List opf_list = (List) GetToc();
                if (opf_list != null) {
                    int i = 0;
                    int opf_len = opf_list.size();
                    while (i < opf_len) {
                        BDBePubNcxItem opf_item = (BDBePubNcxItem) opf_list.get(i);
                        if (opf_item._spineIdx != -1) {
                            String anchor = opf_item.Content;
                            if (viewConfig != null) {
                                int cached = viewConfig.getTocPage(anchor, this.webViewHelper.pageMode,
                                        this.contentWidth, this.contentHeight, this.mUseScrollMode);
                                if (cached > 0) {
                                    opf_item.pageNo = cached;
                                    ++i;
                                    continue;
                                }
                            }
                            if (final_flag) {
                                opf_item.pageNo = this.getPageOffset(opf_item._spineIdx, opf_item._pageNo);
                                if (viewConfig != null) {
                                    viewConfig.setTocPage(anchor, opf_item.pageNo, this.webViewHelper.pageMode,
                                            this.contentWidth, this.contentHeight, this.mUseScrollMode);
                                }
                            }
                        }
                        ++i;
                    }
                }
            } else {
                List nav_list = (List) GetToc();
                if (nav_list != null) {
                    int i = 0;
                    int nav_len = nav_list.size();
                    while (i < nav_len) {
                        BDBePubTocItem nav_item = (BDBePubTocItem) nav_list.get(i);
                        if (nav_item._spineIdx != -1) {
                            String href = nav_item.href;
                            if (viewConfig != null) {
                                int cached = viewConfig.getTocPage(href, this.webViewHelper.pageMode,
                                        this.contentWidth, this.contentHeight, this.mUseScrollMode);
                                if (cached > 0) {
                                    nav_item.pageNo = cached;
                                    ++i;
                                    continue;
                                }
                            }
                            if (final_flag) {
                                nav_item.pageNo = this.getPageOffset(nav_item._spineIdx, nav_item._pageNo);
                                if (viewConfig != null) {
                                    viewConfig.setTocPage(href, nav_item.pageNo, this.webViewHelper.pageMode,
                                            this.contentWidth, this.contentHeight, this.mUseScrollMode);
                                }
                            }
                        }
                        ++i;
                    }
                }
            }
            // Audio content builds its play list from the TOC once the page numbers are in place.
            // Any exception here is swallowed, leaving entries already updated as they are.
            if (this.isAudioContent()) {
                setBdbApubList();
            }
        }
        catch (Exception e) { }
    }

    /**
     * Valid spine indexes run from 0 to the content file count minus one. The answer is false
     * while no controller exists.
     */
    private boolean isValidContentIndex(int idx) {
        if (controller == null) {
            return false;
        }
        int count = controller.GetContentFileCount();
        return idx >= 0 && idx < count;
    }

    /**
     * Order matters: getLastReadPosition refreshes readPosition while counting is done, and
     * saveState then persists page sizes and settings before a mode change rebuilds the layout.
     */
    final void saveCurrentState() {
        getLastReadPosition();
        saveState();
    }

    // Loads or recycles one web view for a spine near the given one; returns whether a view was used.
    private boolean preloadAdjacentPage(int spine) {
        // With a single pooled view there is nothing to preload.
        if (webViewCount == 1) {
            return false;
        }
        BDBWebView webView = null;
        int n = controller.GetContentFileCount();
        // At the first spine the loop tries spine, spine+1 and spine+2 in that order, loading the
        // first one that has no view, provided a free view exists.
        if (spine == 0) {
            int idx = 0;
            while (idx < 3) {
                int target = spine + idx;
                if (this.isValidContentIndex(target) && this.findWebViewBySpine(target) == null &&
                        (webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                    break;
                }
                ++idx;
            }
        } else if (spine == n - 1) {
            int idx = 0;
            while (idx < 3) {
                int target = spine - idx;
                if (this.isValidContentIndex(target) && this.findWebViewBySpine(target) == null &&
                        (webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                    break;
                }
                ++idx;
            }
        } else {
            // In the middle the target is reassigned inside the conditions, so later branches see
            // spine+1 until a branch sets spine-2, spine+2 or spine+3. The order is: load spine-1,
            // load spine+1, recycle an unfinished spine+1 while hidden, and then, only with six or
            // more views, the same pattern for spine-2, spine+2 and spine+3.
            int target = spine - 1;
            if (this.isValidContentIndex(target) && this.findWebViewBySpine(target) == null) {
                if ((webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                }
            } else if (this.isValidContentIndex(target = spine + 1) && this.findWebViewBySpine(target) == null) {
                if ((webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                }
            } else if (!this.isShown() &&
                    this.isValidContentIndex(target) &&
                    this.findWebViewBySpine(target) != null &&
                    !this.findWebViewBySpine(target).mPageFinished) {
                webView = this.recycleWebViewForSpine(target);
            } else if (this.webViewCount >= 6 &&
                    this.isValidContentIndex((target = spine - 2)) &&
                    this.findWebViewBySpine(target) == null) {
                if ((webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                }
            } else if (this.webViewCount >= 6 &&
                    this.isValidContentIndex((target = spine + 2)) &&
                    this.findWebViewBySpine(target) == null) {
                if ((webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                }
            } else if (!this.isShown() && this.webViewCount >= 6 &&
                    this.isValidContentIndex(target = spine + 2) &&
                    this.findWebViewBySpine(target) != null &&
                    !this.findWebViewBySpine(target).mPageFinished) {
                webView = this.recycleWebViewForSpine(target);
            } else if (this.webViewCount >= 6 &&
                    this.isValidContentIndex(target = spine + 3) &&
                    this.findWebViewBySpine(target) == null) {
                if ((webView = this.getFreeWebView(spine)) != null) {
                    webView.mScriptHelper.ResetData(target, this.density);
                    this.loadPageAsync(webView, target, false);
                }
            } else if (!this.isShown() &&
                    this.webViewCount >= 6 &&
                    this.isValidContentIndex((target = spine + 3)) &&
                    this.findWebViewBySpine(target) != null &&
                    !this.findWebViewBySpine(target).mPageFinished) {
                webView = this.recycleWebViewForSpine(target);
            }
        }
        // True when a view was loaded or recycled. handlePageLoaded treats false as the point
        // where neighbours are settled and background counting can start.
        return webView != null;
    }

    /**
     * Searches only the pooled views, never the spare or search views. The first view whose script
     * helper holds the spine wins, and null means no pooled view holds it.
     */
    private BDBWebView findWebViewBySpine(int spineIndex) {
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView webView = (BDBWebView) webViews.get(i);
            if (webView.mScriptHelper.spineIndex != spineIndex) {
                continue;
            }
            return webView;
        }
        return null;
    }

    private void layoutWebViews() {
        // Refreshes density and root and content sizes first, because every size below reads them.
        InitDefaultValue();
        searchWebView.setContentWidthHeight(contentWidth, contentHeight);
        // This view, the container and the animation overlay take the root size, while the web
        // views take the content size inside the margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = rootWidth;
        params.height = rootHeight;
        setLayoutParams(params);
        pageAnimationView.setViewWidth(rootWidth);
        pageAnimationView.setViewHeight(rootHeight);
        pageContainer.setLayoutParams(params);
        pageAnimationView.setLayoutParams(params);
        pageAnimationView.setVisibility(View.GONE);
        params = (FrameLayout.LayoutParams) searchWebView.getLayoutParams();
        params.width = contentWidth;
        params.height = contentHeight;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.setMargins(pageMargins.left, pageMargins.top, pageMargins.right, pageMargins.bottom);
        searchWebView.setLayoutParams(params);
        // Spare views can still be missing when init reaches this point, because init creates them
        // afterwards, so null entries are skipped.
        for (int i = 0; i < spareViewCount; ++i) {
            BDBWebView webView = (BDBWebView) spareWebViews.get(i);
            if (webView != null) {
                webView.setContentWidthHeight(contentWidth, contentHeight);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = contentHeight;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.setMargins(pageMargins.left, pageMargins.top, pageMargins.right, pageMargins.bottom);
                webView.ResetData(-1, density);
                webView.setLayoutParams(layoutParams);
            }
        }
        // Makes the first pooled view the main view before all pooled views are reset to spine -1.
        setMainWebView((BDBWebView) webViews.get(0));
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView webView = (BDBWebView) webViews.get(i);
            webView.setContentWidthHeight(contentWidth, contentHeight);
            webView.ResetData(-1, density);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.width = contentWidth;
            layoutParams.height = contentHeight;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.setMargins(pageMargins.left, pageMargins.top, pageMargins.right,
                    pageMargins.bottom);
            webView.setLayoutParams(layoutParams);
        }
        // Clears any animation-in-progress mark left from before the relayout.
        webViewHelper.firstFlag = false;
    }

    private boolean isSpareWebView(BDBWebView webView) {
        for (int i = 0; i < spareViewCount; ++i) {
            if (webView.equals((BDBWebView) spareWebViews.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the pooled view holding the spine with a new one in the same list slot, and reloads
     * the old base URL at the current font size. Returns the new view, or null if no pooled view
     * holds the spine.
     */
    private BDBWebView recycleWebViewForSpine(int spine) {
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView old = (BDBWebView) webViews.get(i);
            if (old.mScriptHelper.spineIndex != spine) {
                continue;
            }
            // The base URL must be read before the old view is dismissed.
            String baseUrl = old.mScriptHelper.getBaseUrl();
            pageContainer.removeView(old);
            old.stopLoading();
            old.clearCache(true);
            old.clearHistory();
            old.dismis();
            BDBWebView fresh = new BDBWebView(activity, this, viewConfig, webViewHelper,
                    mListener, contentWidth, contentHeight, false, false);
            fresh.setContentWidthHeight(contentWidth, contentHeight);
            fresh.mScriptHelper.ResetData(spine, density);
            webViews.set(i, fresh);
            pageContainer.addView(fresh, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            fresh.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fresh.getLayoutParams();
            params.width = contentWidth;
            params.height = contentHeight;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.setMargins(pageMargins.left, pageMargins.top, pageMargins.right, pageMargins.bottom);
            fresh.setLayoutParams(params);
            fresh.mScriptHelper.LoadUrlData(baseUrl, viewConfig.getFontsize());
            return fresh;
        }
        return null;
    }

    /**
     * Config margins are multiplied by 16 and truncated; for example 1.5 gives 24 pixels on each
     * side.
     */
    private void updateMarginsFromConfig() {
        pageMargins.left = (int) (viewConfig.getLeftRightMargin() * 16.0f);
        pageMargins.right = (int) (viewConfig.getLeftRightMargin() * 16.0f);
        pageMargins.top = (int) (viewConfig.getTopBottomMargin() * 16.0f);
        pageMargins.bottom = (int) (viewConfig.getTopBottomMargin() * 16.0f);
    }

    /**
     * True when either open flag is set or any of the four dialog objects still exists.
     */
    boolean isAnyDialogShown() {
        if (!selectionDialogOpen && !dialogOpen) {
            if (selectionDialog != null) {
                return true;
            }
            if (highlightDialog != null) {
                return true;
            }
            if (memoDialog != null) {
                return true;
            }
            return shareDialog != null;
        }
        return true;
    }

    /**
     * Picks a pooled view that can be reused without dropping one near the spine being shown. A
     * view is kept when its spine lies within span of index. The first free view, or the first
     * view outside the span in list order, is returned; null means every view is near.
     */
    private BDBWebView getFreeWebView(int index) {
        int n = controller.GetContentFileCount();
        // For example, with six views in single-page mode the span is 2, so around spine 5 the
        // views on spines 3 to 7 are kept. At the first or last spine the span widens to
        // webViewCount - 1, except in double-page mode before background loading, where it stays
        // 2.
        int span = webViewCount == 6 ? 2 : 1;
        if (mUseDoublePage && !backgroundLoading) {
            span = 2;
        }
        if (index == 0 || index == n - 1) {
            span = webViewCount - 1;
            if (mUseDoublePage && !backgroundLoading) {
                span = 2;
            }
        }
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView wv = (BDBWebView) webViews.get(i);
            if (wv.mScriptHelper.spineIndex == -1) {
                return wv;
            }
            if (Math.abs(index - wv.mScriptHelper.spineIndex) <= span) {
                continue;
            }
            return wv;
        }
        return null;
    }

    /**
     * Loads the first spine with no entry in searchResults into the search view. It returns false
     * once every spine has been searched. A stopped search still returns true but posts no load,
     * so the chain of search loads ends there.
     */
    private boolean loadNextSearchPage() {
        int n = controller.GetContentFileCount();
        for (int i = 0; i < n; ++i) {
            if (searchResults.get(i) != null) {
                continue;
            }
            if (!searchStopped) {
                loadPageAsync(searchWebView, i, false);
            }
            return true;
        }
        return false;
    }

    boolean isAnnotationDialogShown() {
        if (highlightDialog != null) {
            return true;
        }
        return memoDialog != null;
    }

    /**
     * In double-page mode, resets any pooled view whose spine lies more than two away from
     * spineIndex so getFreeWebView can reuse it. Views on spine 0 or with no spine are left alone.
     * The return value is always null.
     */
    private BDBWebView releaseDistantWebViews(int spineIndex) {
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView wv = (BDBWebView) webViews.get(i);
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE ||
                    wv == null || wv.mScriptHelper.spineIndex <= 0) {
                continue;
            }
            if (spineIndex + 2 < wv.mScriptHelper.spineIndex ||
                    spineIndex - 2 > wv.mScriptHelper.spineIndex) {
                wv.ResetData(-1, density);
            }
        }
        return null;
    }

    /**
     * Runs once, when background counting ends. It writes final TOC page numbers, converts each
     * annotation's raw rectangles into positions on its page, then marks counting done, saves
     * state and reports the page.
     */
    private void calcAnnotationPositions() {
        if (pageCalcDone) {
            return;
        }
        updateTocPageNumbers(true);
        try {
            synchronized (this.webViewHelper.annotationItems) {
                Iterator iterator = this.webViewHelper.annotationItems.keySet().iterator();
                while (iterator.hasNext()) {
                    BDBePubAnnotationItem item = this.webViewHelper.annotationItems.get(iterator.next());
                    // SpineId must parse as an integer; a bad value throws, and the catch below
                    // then skips every annotation not yet handled.
                    int spine = Integer.parseInt(item.SpineId);
                    item.PageNo = this.getPageOffset(spine, item.pageList.get(0).intValue());
                    if (this.webViewHelper != null) {
                        for (int i = 0; i < item.Left.size(); ++i) {
                            // Single page: a raw left beyond the content width is brought back
                            // onto its page. For example, width 1000, rawLeft 2300 on page 3 gives
                            // 2300 - 2000 = 300.
                            if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                                if (this.contentWidth < item.rawLeft.get(i).intValue()) {
                                    item.Left.add(i, item.rawLeft.get(i).intValue() - this.contentWidth * (item.pageList.get(i).intValue() - 1));
                                } else {
                                    item.Left.add(i, item.rawLeft.get(i));
                                }
                            } else if (item.pageList.get(i).intValue() % 2 == 0) {
                                if (item.rawLeft.get(i).intValue() > this.contentWidth / 2) {
                                    item.Left.add(i, item.rawLeft.get(i).intValue() % (this.contentWidth / 2) + this.contentWidth / 2);
                                } else {
                                    item.Left.add(i, item.rawLeft.get(i).intValue() + this.contentWidth / 2);
                                }
                            } else if (item.rawLeft.get(i).intValue() > this.contentWidth / 2) {
                                item.Left.add(i, item.rawLeft.get(i).intValue() % (this.contentWidth / 2));
                            } else {
                                item.Left.add(i, item.rawLeft.get(i));
                            }
                            // A raw top below the first page is brought back onto its page, less
                            // the top margin. For example, height 1200, rawTop 2500 on page 3 and
                            // margin 32 give 68.
                            if (this.contentHeight < item.rawTop.get(i).intValue()) {
                                item.Top.add(i, item.rawTop.get(i).intValue() - this.contentHeight * (item.pageList.get(i).intValue() - 1) - this.pageMargins.top);
                            } else {
                                item.Top.add(i, item.rawTop.get(i));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
        // Reports counting as finished starting from page 1. Anchors are saved if the config asked
        // for it, and only then is pageCalcDone set, so saveState stores the full page table.
        if (this.mListener != null) {
            this.mListener.OnPageCalcEnd(1, this.webViewHelper.getTotalSize());
        }
        if (this.viewConfig.mIsNeedAnchorsCal) {
            this.viewConfig.saveAnchores(this.anchorList, true);
        }
        this.pageCalcDone = true;
        this.saveState();
        this.notifyPageChanged();
    }

    /**
     * Reports the main view's book-wide page once counting is done and the main view has loaded.
     * It skips repeats of the last page it reported.
     */
    private void notifyPageChanged() {
        if (pageCalcDone && mainWebView.bLoaded) {
            int spineIdx = mainWebView.mScriptHelper.spineIndex;
            int idx = (int) webViewHelper.getPageOffset(spineIdx);
            totalPage = webViewHelper.getTotalSize();
            currentPage = mainWebView.mScriptHelper.currentPage;
            // Book page is the page inside the spine plus the spine's offset; for example, page 4
            // of a spine with offset 40 is page 44.
            currentPage = currentPage + idx;
            if (lastNotifiedPage == currentPage) {
                return;
            }
            lastNotifiedPage = currentPage;
            // A real page change closes any open dialog on the main view and its selection
            // handles.
            clearDialogs(mainWebView, true);
            if (!pageCalcDone) {
                int total = controller.GetContentFileCount();
                int spine = mainWebView.mScriptHelper.spineIndex;
                int page = mainWebView.mScriptHelper.currentPage;
                int pages = mainWebView.mScriptHelper.totalPages;
                float percent = 100.0f;
                if (spine == 0 && page == 1) {
                    percent = 0.0f;
                } else if (spine != total - 1 || page != pages) {
                    percent = (spine + 1) * 100.0f / total;
                }
                if (!Float.isNaN(percent) && this.mListener != null) {
                    this.postRefresh();
                    this.mListener.OnPageChanged((int) percent, 100);
                }
                return;
            }
            if (this.mListener == null) return;
            // Double page reports a spread. Page 1 alone is shown as (0, 1). An even page n is
            // shown as (n, n+1). An odd page goes back through GotoPage, which rounds it down, so
            // page 7 is shown as 6 and 7.
            if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (currentPage - 1 == 0) {
                    this.postRefresh();
                    this.mListener.OnDualPageChanged(0, this.currentPage, this.totalPage);
                } else {
                    // When pages n and n+1 fall in different spines, GotoPage lays out the main
                    // and sub views again for the split spread.
                    if (this.webViewHelper.findPageIndex(this.currentPage) != this.webViewHelper.findPageIndex(this.currentPage + 1)) {
                        this.GotoPage(this.currentPage);
                        this.mainWebView.mScriptHelper.getCurrentPageInfo(this.mainWebView.mScriptHelper.totalPages != 1);
                    }
                    if (this.currentPage % 2 == 0) {
                        this.postRefresh();
                        this.mListener.OnDualPageChanged(this.currentPage, this.currentPage + 1, this.totalPage);
                    } else {
                        this.GotoPage(this.currentPage);
                    }
                }
            } else {
                this.postRefresh();
                this.mListener.OnPageChanged(this.currentPage, this.totalPage);
            }
            // After each reported page, TTS is restarted on the new page if reading was active.
            this.checkNeedTTSSpine();
        }
    }

    /**
     * True when Build.MODEL contains any of five fixed model strings. getDisplayMetrics then keeps
     * the plain metrics width instead of the real width.
     */
    public static boolean isGalaxyEdgeModel() {
        return Build.MODEL.contains("SM-G935") || Build.MODEL.contains("SM-N915F") || Build.MODEL.contains("SM-N925L") || Build.MODEL.contains("SM-N915S") || Build.MODEL.contains("SM-G928");
    }

    /**
     * Tells the listener whether a bookmark sits on a visible page. Double-page mode checks the
     * second page of the spread as well. Only bookmarks whose spine is held by a pooled view and
     * whose page list is not empty count.
     */
    private void checkBookmarkExist() {
        int spineIdx = mainWebView.mScriptHelper.spineIndex;
        BDBePubAnnotationItem bookmarkItem = null;
        if (spineIdx != -1 && webViewHelper.annotationItems.size() != 0) {
            int nCurPageIdx = mainWebView.mScriptHelper.spineIndex;
            int nCurPageNo = mainWebView.mScriptHelper.currentPage;
            int nCurPageTotal = mainWebView.mScriptHelper.totalPages;

            int nTargetIdx;
            int nTargetPageNo;

            // With no sub view, the second page is the next page of the same spine, capped at its
            // last page; for example, page 9 of 9 checks page 9 again.
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (subWebView == null) {
                    // 2페이지 모드에서 단독 페이지 일 경우 처리
                    nTargetPageNo = Math.min(nCurPageNo + 1, nCurPageTotal);
                    nTargetIdx = nCurPageIdx;
                } else {
                    nTargetPageNo = subWebView.mScriptHelper.currentPage;
                    nTargetIdx = subWebView.mScriptHelper.spineIndex;
                }
            } else {
                // Single page has no second page, so a target of -1 matches no spine.
                nTargetPageNo = -1;
                nTargetIdx = -1;
            }

            for (String key : webViewHelper.annotationItems.keySet()) {
                BDBePubAnnotationItem item = webViewHelper.annotationItems.get(key);
                if (item != null && item.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
                    int nSpineId = Integer.parseInt(item.SpineId);
                    if (nSpineId != nCurPageIdx && nSpineId != nTargetIdx) {
                        continue;
                    }
                    if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && nTargetIdx == -1) {
                        continue;
                    }
                    if (findWebViewBySpine(nSpineId) == null || item.pageList.size() == 0) {
                        continue;
                    }
                    // A bookmark's first page decides the match: it must be the main view's
                    // current page in its spine, or the second page of the spread.
                    if ((nSpineId == nCurPageIdx && item.pageList.get(0).intValue() == nCurPageNo)
                            || (nSpineId == nTargetIdx && nTargetPageNo == item.pageList.get(0).intValue())) {
                        bookmarkItem = item;
                        break;
                    }
                }
            }
        }
        boolean bookmarkExist = false;
        if (bookmarkItem != null) bookmarkExist = true;

        if (mListener != null) mListener.OnBookmarkExist(bookmarkExist);
    }

    /**
     * Starts the curl once the new page has loaded. It runs only when no animation is running
     * (firstFlag), none is suppressed for this load (secondFlag) and no relayout is pending
     * (thirdFlag). When blocked it clears secondFlag, which handlePageLoaded sets to skip exactly
     * one animation.
     */
    private void startPageAnimation() {
        if (webViewHelper != null && !webViewHelper.thirdFlag && !webViewHelper.firstFlag && !webViewHelper.secondFlag) {
            if (viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.NONE) {
                webViewHelper.firstFlag = false;
                return;
            }
            // The page now drawn in the container is captured as the after-turn picture, and the
            // previous one is recycled.
            if (webViewHelper != null && viewConfig != null && !webViewHelper.thirdFlag && !webViewHelper.firstFlag
                    && viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.CURL) {
                Bitmap nextBitmap = captureCurrentPage();
                if (nextBitmap != null && webViewHelper != null) {
                    if (nextPageBitmap != null) {
                        if (!nextPageBitmap.isRecycled()) {
                            nextPageBitmap.recycle();
                        }
                        nextPageBitmap = null;
                    }
                    nextPageBitmap = nextBitmap;
                }
            }
            // Both snapshots are needed; without them the overlay is hidden and no animation runs.
            if (currentPageBitmap != null && nextPageBitmap != null) {
                try {
                    BDBBitmapManager bitmapManager = pageAnimationView.getBitmapManager();
                    if (bitmapManager != null) {
                        // The bitmap manager gets the screen density scaled by 160 as its DPI.
                        bitmapManager.setDPI(getDisplayMetrics().density * 160.0f);
                        // fourthFlag marks a backward turn. Forward turns fill slots (current,
                        // next, current) and backward turns fill (current, current, next).
                        if (!webViewHelper.fourthFlag) {
                            bitmapManager.setBitmap(currentPageBitmap, 0);
                            bitmapManager.setBitmap(nextPageBitmap, 1);
                            bitmapManager.setBitmap(currentPageBitmap, 2);
                        } else {
                            bitmapManager.setBitmap(currentPageBitmap, 0);
                            bitmapManager.setBitmap(currentPageBitmap, 1);
                            bitmapManager.setBitmap(nextPageBitmap, 2);
                        }
                    }
                    if (viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.CURL) {
                        // Forward turns start the curl at the right edge and animate towards x 0;
                        // backward turns start at the left edge and animate towards rootWidth. The
                        // step is 5 in double-page mode and 7 in single-page mode.
                        int scrollStep = webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ? 5 : 7;
                        int targetX = 0;
                        if (webViewHelper.fourthFlag) {
                            pageAnimationView.startManualScrolling(0, rootHeight, BDBAnimationView.Direction.leftToRight);
                            targetX = rootWidth;
                        } else {
                            pageAnimationView.startManualScrolling(rootWidth, rootHeight, BDBAnimationView.Direction.rightToLeft);
                        }
                        pageAnimationView.startAnimatedScrolling(targetX, rootHeight, scrollStep);
                    }
                    // firstFlag marks the animation as running. Navigation calls reset the overlay
                    // when they see it set.
                    webViewHelper.firstFlag = true;
                } catch (Exception e) {
                }
                return;
            }
            webViewHelper.firstFlag = false;
            if (pageAnimationView != null) {
                pageAnimationView.setVisibility(View.GONE);
            }
            return;
        }
        webViewHelper.secondFlag = false;
    }

    /**
     * Draws the container into a new ARGB bitmap filled with the config background color first.
     * Any exception, such as a zero size, yields null. The caller owns the bitmap and recycles it.
     */
    private Bitmap captureCurrentPage() {
        Bitmap pageBitmap;
        try {
            pageBitmap = Bitmap.createBitmap(pageContainer.getMeasuredWidth(),
                    pageContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.parseColor(viewConfig.getBackColor()));
            Canvas canvas = new Canvas(pageBitmap);
            int saveCount = canvas.save();
            pageContainer.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        catch (Exception e) {
            pageBitmap = null;
        }
        return pageBitmap;
    }

    /**
     * Before a turn, snapshots the page still on screen as the before picture, only for the curl
     * effect and only when no animation is running or relayout pending.
     */
    private void captureCurlBitmap() {
        if (webViewHelper != null && viewConfig != null) {
            if (webViewHelper.thirdFlag || webViewHelper.firstFlag || viewConfig.getPageEffect() != PAGE_ANIMATION_EFFECT.CURL) {
                return;
            }
            Bitmap nextBitmap = captureCurrentPage();
            if (nextBitmap != null && webViewHelper != null) {
                if (!(currentPageBitmap == null)) {
                    if (!currentPageBitmap.isRecycled()) {
                        currentPageBitmap.recycle();
                    }
                    currentPageBitmap = null;
                }
                currentPageBitmap = nextBitmap;
            }
        }
    }

    /**
     * Memo icons are placed on the UI thread because callers may run on other threads.
     */
    private void postRefresh() {
        activity.runOnUiThread(new MemoIconRunnable(this));
    }

    /**
     * Returns screen metrics. With realSizeDisplay, API 16 and later use getRealMetrics, while
     * older levels call getRawWidth and getRawHeight by reflection. Models matched by
     * isGalaxyEdgeModel keep the width from getMetrics.
     */
    private BDBepubDisplaymetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        BDBepubDisplaymetrics result = new BDBepubDisplaymetrics();
        // Holds the width from getMetrics, because the real-size calls overwrite dm.
        int beforeRealSize = dm.widthPixels;
        if (this.realSizeDisplay) {
            if (Build.VERSION.SDK_INT >= 16) {
                display.getRealMetrics(dm);
                result.widthPixels = dm.widthPixels;
                result.heightPixels = dm.heightPixels;
                result.densityDpi = dm.densityDpi;
                result.density = dm.density;
                if (BDBePubView.isGalaxyEdgeModel()) {
                    result.widthPixels = beforeRealSize;
                }
                return result;
            }
            try {
                Method getRawH = Display.class.getMethod("getRawHeight");
                result.widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                result.heightPixels = (Integer) getRawH.invoke(display);
                display.getMetrics(dm);
                result.densityDpi = dm.densityDpi;
                result.density = dm.density;
                if (BDBePubView.isGalaxyEdgeModel()) {
                    result.widthPixels = beforeRealSize;
                }
                return result;
            }
            catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                display.getMetrics(dm);
            }
        } else {
            // Without realSizeDisplay every field comes from getMetrics.
            result.widthPixels = dm.widthPixels;
        }
        result.heightPixels = dm.heightPixels;
        result.densityDpi = dm.densityDpi;
        result.density = dm.density;
        return result;
    }

    /**
     * Creates the pool of webViewCount hidden views in the container. Their sizes are set later by
     * layoutWebViews.
     */
    private void createBackgroundWebViews() {
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView wv = new BDBWebView(activity, this, viewConfig, webViewHelper,
                    mListener, contentWidth, contentHeight,
                    false, false);
            webViews.add(wv);
            pageContainer.addView(wv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            wv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exact match only; InitView's check of the same constant ignores case.
     */
    private boolean isAudioContent() {
        if (this.contentType.equals(CONTENT_TYPE_APUB)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the stored height equals the root's current width and the stored
     * width equals its current height, that is, when the stored size is the current size turned by
     * 90 degrees. Any other size returns true.
     */
    boolean isRootSizeSwapped() {
        return rootHeight != getRootView().getWidth() || rootWidth != getRootView().getHeight();
    }

    /**
     * Works only while a selection or dialog has set selectionWebView. It recolours the stored
     * item, redraws both visible views and ends the selection context.
     */
    public void ChangeAnnotationColor(String annotationId, String color) {
        if (selectionWebView == null) {
            return;
        }
        BDBePubAnnotationItem item = this.webViewHelper.annotationItems.get(annotationId);
        if (item != null) {
            item.Color = color;
        }
        this.invalidateWebView();
        this.selectionWebView = null;
    }

    /**
     * Needs no selection context. Returns false when the id is unknown, and otherwise refreshes
     * memo icons and redraws.
     */
    public boolean ChangeAnnotationType(String annotationId, BDBEPUB_ANNOTATION_TYPE type, String color) {
        BDBePubAnnotationItem item = this.webViewHelper.annotationItems.get(annotationId);
        if (item != null) {
            item.type = type;
            item.Color = color;
            this.postRefresh();
            this.invalidateWebView();
            return true;
        }
        return false;
    }

    public void CreateAnnotation(String annotationId, BDBEPUB_ANNOTATION_TYPE type, String spineId, String startCfi, String endCfi, String startXPath, int startXPathOffset, String endXPath, int endXPathOffset, String color, String text, String memo) {
        // Without a selection context the listener is told creation failed with code -8.
        if (selectionWebView == null) {
            if (mListener != null) {
                mListener.OnAnnotationCreated(-8, null);
            }
            return;
        }
        // The stored id is built from the current time in milliseconds. CreateHighlight later
        // finds the item by this id when the page script reports the drawn highlight.
        final String createHighlightId = "bdbanno_" + Long.toString(new Date().getTime());
        BDBePubAnnotationItem info = new BDBePubAnnotationItem(createHighlightId,
                spineId, type,
                startCfi, endCfi, color,
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                new ArrayList(), text, memo);
        info.StartXPath = startXPath;
        info.StartXPathOffset = startXPathOffset;
        info.EndXPath = endXPath;
        info.EndXPathOffset = endXPathOffset;
        webViewHelper.annotationItems.put(createHighlightId, info);
        // The page script draws the highlight and then calls back into CreateHighlight, which sets
        // the page and reports creation.
        selectionWebView.mScriptHelper.CreateHighLight(info, true);
        selectionWebView = null;
    }

    /**
     * Asks the main view's script for the current bookmark position. In double-page mode with a
     * sub view, the argument is true when the main spine has more than one page.
     */
    public void CreateBookmark() {
        if (mainWebView == null) {
            return;
        }
        try {
            if (webViewHelper != null && webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && isSubWebViewExist()) {
                mainWebView.mScriptHelper.getBookmarkInfo(mainWebView.mScriptHelper.totalPages != 1);
                return;
            }
            mainWebView.mScriptHelper.getBookmarkInfo(false);
        }
        catch (Exception e) {
        }
    }

    /**
     * Removes the item and always reports code 0, even when no item had that id.
     */
    public void DeleteAnnotation(String annotationId) {
        webViewHelper.annotationItems.remove(annotationId);
        if (mListener != null) {
            mListener.OnAnnotationDeleted(0, annotationId);
        }
        postRefresh();
        invalidateWebView();
        selectionWebView = null;
    }

    /**
     * Removes silently and redraws only when the id existed.
     */
    public void DeleteAnyAnnotation(String annotationId) {
        BDBePubAnnotationItem item = this.webViewHelper.annotationItems.get(annotationId);
        if (item != null) {
            this.webViewHelper.annotationItems.remove(annotationId);
            this.invalidateWebView();
        }
        this.selectionWebView = null;
    }

    /**
     * Removes without redrawing. Returns whether an item existed.
     */
    public boolean DeleteBookmark(String annotationId) {
        if (this.webViewHelper.annotationItems.get(annotationId) != null) {
            this.webViewHelper.annotationItems.remove(annotationId);
            return true;
        }
        return false;
    }

    public void DeleteSelection() {
        if (selectionWebView == null) {
            return;
        }
        selectionWebView.mScriptHelper.DeleteSelection();
    }

    /**
     * Ends reading on the TTS view and redraws through the handler, then forgets the view. In
     * scroll mode the main view's page info is also requested again.
     */
    public void EndTTS() {
        if (!ttsEnabled) {
            return;
        }
        if (ttsWebView != null) {
            ttsWebView.mScriptHelper.EndTTSPage();
            handler.post(new InvalidateWebViewRunnable(this));
            ttsWebView = null;
            ttsActive = false;
            rightDirection = true;
        }
        if (mUseScrollMode && mainWebView != null && mainWebView.mScriptHelper != null) {
            mainWebView.mScriptHelper.getCurrentPageInfo(false);
        }
    }

    /**
     * Builds the HTML of the main view's spine with another config and frame size. Returns null
     * before a controller or main view exists.
     */
    public String GetCurrentHtmlForPreview(BDBePubViewConfig config, int frame_width, int frame_height) {
        String result = null;
        if (this.mainWebView != null && this.controller != null) {
            result = this.controller.MakePage(this.activity, this.mainWebView.mScriptHelper.spineIndex, config, this.density, frame_width, frame_height, this.ttsEnabled, false, true, this.mUseScrollMode);
        }
        return result;
    }

    public String GetCurrentHtmlPathForPreview() {
        String result = null;
        if (this.mainWebView != null && this.controller != null) {
            result = this.controller.getFilename(this.mainWebView.mScriptHelper.spineIndex);
        }
        return result;
    }

    /**
     * Resets play state for every media item and marks which ones lie on a spine now visible. It
     * then asks the visible views' scripts to report their media state, and applyMultimediaStates
     * receives each report.
     */
    public void GetMultimediaList() {
        for (BDBePubMultimediaItem item : (List<BDBePubMultimediaItem>) this.viewConfig.mMultiMediaList.getList()) {
            item.IsPlay = false;
            item.CurrentTime = 0.0;
            if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                if (this.mainWebView.mScriptHelper.spineIndex == item.Spine) {
                    item.IsPlayNowView = true;
                } else {
                    item.IsPlayNowView = false;
                }
            }
            if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                item.IsPlayNowView = false;
                if (this.mainWebView.mScriptHelper.spineIndex == item.Spine
                        || (this.subWebView != null && this.subWebView.mScriptHelper.spineIndex == item.Spine)) {
                    item.IsPlayNowView = true;
                }
            }
        }
        if (this.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
            if (this.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                return;
            }
            // Two scripts will answer, so pendingMediaCheck makes the first answer stay silent and
            // only the second notify the listener.
            if (this.subWebView != null) {
                this.pendingMediaCheck = true;
                this.mainWebView.mScriptHelper.CheckPlayStateMedia();
                this.subWebView.mScriptHelper.CheckPlayStateMedia();
                return;
            }
        }
        this.mainWebView.mScriptHelper.CheckPlayStateMedia();
    }

    /**
     * Reading direction is recorded before asking the script for the next sentence.
     */
    public void GetNextSentenceForTTS() {
        if (!this.ttsEnabled || this.ttsWebView == null) {
            return;
        }
        this.rightDirection = true;
        this.ttsWebView.mScriptHelper.GetTTSNextSentence();
    }

    public void GetPrevSentenceForTTS() {
        if (!this.ttsEnabled || this.ttsWebView == null) {
            return;
        }
        this.rightDirection = false;
        this.ttsWebView.mScriptHelper.GetTTSPrevSentence();
    }

    /**
     * Returns the controller's TOC list. Its element type depends on getTocType, and it is null
     * before a controller exists.
     */
    public Object GetToc() {
        if (controller != null) {
            return controller.getTocList();
        }
        return null;
    }

    /**
     * Goes to a page counted from the start of the main view's spine. For example, offset 40 and
     * delta 3 go to page 43. It does nothing while counting is incomplete.
     */
    public void GotoCurrentPage(int delta) {
        if (pageCalcDone) {
            int idx = mainWebView.mScriptHelper.spineIndex;
            int chapterOffset = (int) webViewHelper.getPageOffset(idx);
            GotoPage(chapterOffset + delta);
        }
    }

    public boolean GotoNextPage() {
        // A running curl is cut short so a new turn can start from a clean overlay.
        if (webViewHelper.firstFlag) {
            if (pageAnimationView.getVisibility() == View.VISIBLE) {
                pageAnimationView.reset();
                webViewHelper.firstFlag = false;
                pageAnimationView.setVisibility(View.GONE);
            }
            webViewHelper.firstFlag = false;
        }
        // Marks a forward turn, snapshots the page and shows the overlay before the page changes
        // under it.
        webViewHelper.fourthFlag = false;
        captureCurlBitmap();
        ShowPageStartAnimation();
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }
        int contentFileCount = controller.GetContentFileCount();
        // Once counting is done the turn is a book-wide jump: +1 in single-page mode, +2 in
        // double-page mode, so spread 6-7 moves to 8.
        if (pageCalcDone) {
            int dual = (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) ? 1 : 0;
            return GotoPage(currentPage + 1 + dual);

        } else {
            // Without page counts the script decides whether a next page exists.
            if (!mainWebView.mScriptHelper.enableMoveToNext(contentFileCount)) {
                return false;
            }
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                return mainWebView.mScriptHelper.GotoNextPage(contentFileCount);
            }
            int currentIndex = mainWebView.mScriptHelper.spineIndex;
            int currentPage = mainWebView.mScriptHelper.currentPage;
            int totalPage = mainWebView.mScriptHelper.totalPages;
            // In double-page mode, unless the main spine is on its last two pages, the full layout
            // is restored and the script moves ahead a spread.
            if (currentPage != totalPage && currentPage != totalPage - 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                        mainWebView.getLayoutParams();
                params.width = contentWidth;
                params.height = contentHeight;
                params.setMargins(pageMargins.left, pageMargins.top, pageMargins.right, pageMargins.bottom);
                mainWebView.setLayoutParams(params);
                return mainWebView.mScriptHelper.moveToMoreNextPage(contentFileCount);
            } else {
                // At the end of a spine the next spine is shown from its first page, reusing its
                // pooled view when one exists and otherwise reloading the main view with it.
                if (isValidContentIndex(currentIndex + 1)) {
                    BDBWebView relatedWebView =
                            findWebViewBySpine(currentIndex + 1);
                    if (relatedWebView != null) {
                        setMainWebView(relatedWebView);
                        relatedWebView.mScriptHelper.GotoFirstPage();
                    } else {
                        mainWebView.mScriptHelper.ResetData(currentIndex + 1, density);
                        mainWebView.mScriptHelper.sentenceIndex = 1;
                        mainWebView.mScriptHelper.loadSequence =
                                BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
                        loadPageAsync(mainWebView, currentIndex + 1, false);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Jumps to a book-wide page. It returns false for a page out of range or for an unknown spine.
     * While counting is incomplete it only clears dialogs and returns true.
     */
    public boolean GotoPage(int nTargetPage) {
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }

        clearDialogs(selectionWebView, true);

        // The lowest page is 1 in single-page mode and 0 in double-page mode, where page 0 stands
        // for the spread with page 1 alone on the right.
        if (nTargetPage < 1 - (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ? 1 : 0)) {
            // 첫페이지 이전이면..
            return false;
        }

        if (nTargetPage > totalPage) return false;

        if (pageCalcDone) {
            // The sub view is reset to full size and released, and a split spread gets a new one
            // below.
            if (subWebView != null) {
                FrameLayout.LayoutParams newSubLayoutParams =
                        (FrameLayout.LayoutParams) subWebView.getLayoutParams();
                newSubLayoutParams.width = contentWidth;
                newSubLayoutParams.height = contentHeight;
                newSubLayoutParams.topMargin = pageMargins.top;
                newSubLayoutParams.setMargins(pageMargins.left, pageMargins.top,
                        pageMargins.right, pageMargins.bottom);
                subWebView.setLayoutParams(newSubLayoutParams);
                subWebView.setVisibility(View.INVISIBLE);
                subWebView = null;
            }

            mainWebView.setVisibility(View.VISIBLE);
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                // These give the spine holding the book page and the page inside it, as used by
                // the loads below; a spine of -1 means no spine holds it.
                int spineIndex = webViewHelper.findPageIndex(nTargetPage);
                int spinePage = webViewHelper.toPagePosition(nTargetPage);

                if (spineIndex == -1) {
                    return false;
                }

                BDBWebView targetWebView = findWebViewBySpine(spineIndex);
                if (targetWebView != null) {
                    setMainWebView(targetWebView);
                    // A pooled view whose page is not loaded yet is told to land on the page once
                    // loading finishes.
                    if (targetWebView.bLoaded == false) {
                        mainWebView.mScriptHelper.sentenceIndex = spinePage;
                        mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
                    } else {
                        targetWebView.mScriptHelper.GotoPage(spinePage);
                    }

                    // Landing on a spine's first page preloads a neighbouring spine.
                    if (spinePage == 1) {
                        // 페이지 넘어갔을때 결과가 1페이지면 전이나(-1), 뒤에(+1) 페이지를 프리로드 해논다.
                        preloadAdjacentPage(spineIndex);
                    }
                    return true;
                } else {
                    sendOnPrepareCallback();
                    mainWebView.mScriptHelper.ResetData(spineIndex, density);
                    mainWebView.mScriptHelper.sentenceIndex = spinePage;
                    mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
                    loadPageAsync(mainWebView, spineIndex, false);
                    setMainWebView(mainWebView);
                    return true;
                }
            } else {
                // 2페이지 모드
                nTargetPage = nTargetPage - (nTargetPage % 2);
                if (nTargetPage < 0) {
                    return false;
                }
                // Page 0 shows the first page alone, with the main view shifted right by half the
                // content width.
                if (nTargetPage == 0) {
                    int nCurrentSpineIndex = webViewHelper.findPageIndex(nTargetPage + 1);
                    int nCurrentSpinePage = webViewHelper.toPagePosition(nTargetPage + 1);

                    if (nCurrentSpineIndex == -1) {
                        return false;
                    }

                    BDBWebView targetWebView = findWebViewBySpine(nCurrentSpineIndex);
                    if (targetWebView != null) {
                        setMainWebView(targetWebView);
                        FrameLayout.LayoutParams mainLayoutParams = (FrameLayout.LayoutParams) mainWebView.getLayoutParams();
                        mainLayoutParams.width = contentWidth;
                        mainLayoutParams.height = contentHeight;
                        mainLayoutParams.topMargin = pageMargins.top;
                        mainLayoutParams.setMargins(pageMargins.left + (contentWidth / 2),
                                pageMargins.top, pageMargins.right, pageMargins.bottom);
                        mainWebView.setLayoutParams(mainLayoutParams);
                        targetWebView.mScriptHelper.GotoPage(nCurrentSpinePage);
                        return true;
                    } else {
                        sendOnPrepareCallback();
                        FrameLayout.LayoutParams newMainLayoutParams =
                                (FrameLayout.LayoutParams) mainWebView.getLayoutParams();
                        newMainLayoutParams.width = contentWidth;
                        newMainLayoutParams.height = contentHeight;
                        newMainLayoutParams.topMargin = pageMargins.top;
                        newMainLayoutParams.setMargins(pageMargins.left + (contentWidth / 2),
                                pageMargins.top, pageMargins.right, pageMargins.bottom);
                        mainWebView.setLayoutParams(newMainLayoutParams);

                        mainWebView.mScriptHelper.ResetData(nCurrentSpineIndex, density);
                        mainWebView.mScriptHelper.sentenceIndex = nCurrentSpinePage;
                        mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
                        loadPageAsync(mainWebView, nCurrentSpineIndex, false);
                    }
                    return true;
                } else {
                    int nCurrentSpineIndex = webViewHelper.findPageIndex(nTargetPage);
                    int nCurrentSpinePage = webViewHelper.toPagePosition(nTargetPage);

                    // Pooled views more than two spines away are freed before any view is looked
                    // up.
                    releaseDistantWebViews(nCurrentSpineIndex);

                    if (nCurrentSpineIndex == -1) {
                        return false;
                    }
                    // The right page of the spread, which may fall in the next spine.
                    int nCurrentSpineIndex2 = webViewHelper.findPageIndex(nTargetPage + 1);
                    int nCurrentSpinePage2 = webViewHelper.toPagePosition(nTargetPage + 1);

                    BDBWebView targetWebView = findWebViewBySpine(nCurrentSpineIndex);
                    if (targetWebView != null) {
                        setMainWebView(targetWebView);

                        // When both pages are in one spine the view shows them together. Otherwise
                        // the main view shows its spine's last page on the left.
                        if (nCurrentSpineIndex == nCurrentSpineIndex2) {
                            targetWebView.mScriptHelper.GotoPage(nCurrentSpinePage);
                        } else {
                            FrameLayout.LayoutParams mainLayoutParams = (FrameLayout.LayoutParams) mainWebView.getLayoutParams();

                            // A one-page spine gets a half-width view at the left margin. A longer
                            // spine is moved left by half the width, so its last page's column
                            // lands in the left half.
                            if (getPageCurrentSpine(mainWebView.mScriptHelper.spineIndex) == 1) {
                                mainLayoutParams.width = contentWidth / 2;
                                mainLayoutParams.setMargins(pageMargins.left, pageMargins.top, 0, pageMargins.bottom);
                            } else {
                                mainLayoutParams.width = contentWidth;
                                mainLayoutParams.setMargins(-(contentWidth / 2), pageMargins.top, 0, pageMargins.bottom);
                            }

                            mainLayoutParams.height = contentHeight;
                            mainLayoutParams.topMargin = pageMargins.top;
                            mainWebView.setLayoutParams(mainLayoutParams);

                            targetWebView.mScriptHelper.GotoLastPage();
                        }

                        if (nCurrentSpinePage == 1) {
                            preloadAdjacentPage(nCurrentSpineIndex2);
                        }
                        if (nCurrentSpineIndex == nCurrentSpineIndex2) return true;

                        // The next spine fills the right half from its first page, at half width
                        // when it has only one page.
                        targetWebView = findWebViewBySpine(nCurrentSpineIndex2);
                        if (targetWebView != null) {
                            subWebView = targetWebView;
                            subWebView.mScriptHelper.isLastPageSentence = true;
                            FrameLayout.LayoutParams subLayoutParams =
                                    (FrameLayout.LayoutParams) subWebView.getLayoutParams();
                            if (getPageCurrentSpine(subWebView.mScriptHelper.spineIndex) == 1) {
                                subLayoutParams.width = contentWidth / 2;
                            } else {
                                subLayoutParams.width = contentWidth;
                            }

                            subLayoutParams.height = contentHeight;
                            subLayoutParams.topMargin = pageMargins.top;
                            subLayoutParams.setMargins(pageMargins.left + (contentWidth / 2),
                                    pageMargins.top, pageMargins.right, pageMargins.bottom);
                            subWebView.setLayoutParams(subLayoutParams);
                            subWebView.setVisibility(View.VISIBLE);

                            targetWebView.mScriptHelper.GotoFirstPage();
                            preloadAdjacentPage(nCurrentSpineIndex2);
                            return true;
                        } else {
                            // The right spine has no pooled view, so a free one is loaded with it
                            // at the target page. Returns false if no view is free.
                            targetWebView = getFreeWebView(nCurrentSpineIndex2);
                            if (targetWebView == null) {
                                return false;
                            }
                            sendOnPrepareCallback();

                            subWebView = targetWebView;
                            FrameLayout.LayoutParams subLayoutParams =
                                    (FrameLayout.LayoutParams) subWebView.getLayoutParams();
                            if (getPageCurrentSpine(subWebView.mScriptHelper.spineIndex) == 1) {
                                subLayoutParams.width = contentWidth / 2;
                            } else {
                                subLayoutParams.width = contentWidth;
                            }

                            subLayoutParams.height = contentHeight;
                            subLayoutParams.topMargin = pageMargins.top;
                            subLayoutParams.setMargins(pageMargins.left + (contentWidth / 2),
                                    pageMargins.top, pageMargins.right, pageMargins.bottom);
                            subWebView.setLayoutParams(subLayoutParams);
                            subWebView.setVisibility(View.VISIBLE);

                            targetWebView.mScriptHelper.ResetData(nCurrentSpineIndex2, density);
                            targetWebView.mScriptHelper.sentenceIndex = nCurrentSpinePage2;
                            targetWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
                            loadPageAsync(targetWebView, nCurrentSpineIndex2, false);
                        }
                    } else {
                        // The left spine has no pooled view: the main view is reloaded with it,
                        // and the right half stays empty until a later call.
                        sendOnPrepareCallback();
                        mainWebView.mScriptHelper.ResetData(nCurrentSpineIndex, density);
                        mainWebView.mScriptHelper.sentenceIndex = nCurrentSpinePage;
                        mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX;
                        loadPageAsync(mainWebView, nCurrentSpineIndex, false);
                    }
                }

                return true;
            }
        }
        return true;
    }

    /**
     * Jumps to a TOC or link anchor. An empty TargetId means the spine's first page. Spines out of
     * range are ignored.
     */
    public void GotoPageByAnchor(BDBePubAnchor anchor) {
        if (webViewHelper.firstFlag) {
            if (pageAnimationView.getVisibility() == View.VISIBLE) {
                pageAnimationView.reset();
                webViewHelper.firstFlag = false;
                pageAnimationView.setVisibility(View.GONE);
            }
            webViewHelper.firstFlag = false;
        }
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }
        int spineIdx = anchor.SpineIdx;
        if (spineIdx < 0 || spineIdx >= controller.GetContentFileCount()) return;

        BDBWebView targetWebView = findWebViewBySpine(spineIdx);
        if (targetWebView != null) {
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                setMainWebView(targetWebView);
            }
            if (anchor.TargetId.equalsIgnoreCase("")) {
                targetWebView.mScriptHelper.GotoFirstPage();
            } else {
                targetWebView.mScriptHelper.GotoPageByAnchor(anchor.TargetId);
            }
            // In double-page mode the anchor's page becomes a book page and goes through GotoPage
            // so the spread is laid out. Before counting is done that page is -1, which GotoPage
            // rejects.
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                int spineIndex = targetWebView.mScriptHelper.spineIndex;
                int pageNo = targetWebView.mScriptHelper.currentPage;
                releaseDistantWebViews(spineIndex);
                int result = getPageOffsetChecked(spineIndex, pageNo);
                GotoPage(result);
            }
        } else {
            // No pooled view holds the spine, so the main view reloads it and the script lands on
            // the anchor, or on the start when the anchor is empty.
            sendOnPrepareCallback();
            mainWebView.mScriptHelper.ResetData(spineIdx, density);
            if (anchor.TargetId.equalsIgnoreCase("")) {
                mainWebView.mScriptHelper.targetAnchor = "";
                mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
            } else {
                mainWebView.mScriptHelper.targetAnchor = anchor.TargetId;
                mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_ANCHOR;
            }
            loadPageAsync(mainWebView, spineIdx, false);
        }
    }

    /**
     * Same as the anchor overload, but the spine is looked up from an href, and a path starting
     * with ".." is first resolved against the TOC file path.
     */
    public void GotoPageByAnchor(String href, String anchor) {
        if (webViewHelper.firstFlag) {
            if (pageAnimationView.getVisibility() == View.VISIBLE) {
                pageAnimationView.reset();
                webViewHelper.firstFlag = false;
                pageAnimationView.setVisibility(View.GONE);
            }
            webViewHelper.firstFlag = false;
        }
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }
        String path = href;
        int spineIdx;
        if (path.startsWith("..")) {
            path = controller.myPathToAbPath(controller.getTocFilePath(), path);
        }
        spineIdx = getSpineIndexByHref(path);
        if (spineIdx < 0 || spineIdx >= controller.GetContentFileCount()) return;

        BDBWebView targetWebView = findWebViewBySpine(spineIdx);
        if (targetWebView != null) {
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                setMainWebView(targetWebView);
            }
            if (anchor.equalsIgnoreCase("")) {
                targetWebView.mScriptHelper.GotoFirstPage();
            } else {
                targetWebView.mScriptHelper.GotoPageByAnchor(anchor);
            }
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                int spineIndex = targetWebView.mScriptHelper.spineIndex;
                int pageNo = targetWebView.mScriptHelper.currentPage;
                releaseDistantWebViews(spineIndex);
                int result = getPageOffsetChecked(spineIndex, pageNo);
                GotoPage(result);
            }
        } else {
            sendOnPrepareCallback();
            mainWebView.mScriptHelper.ResetData(spineIdx, density);
            if (anchor.equalsIgnoreCase("")) {
                mainWebView.mScriptHelper.targetAnchor = "";
                mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
            } else {
                mainWebView.mScriptHelper.targetAnchor = anchor;
                mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_ANCHOR;
            }
            loadPageAsync(mainWebView, spineIdx, false);
        }
    }

    /**
     * Jumps to a CFI inside a spine given as a decimal string; a non-numeric string throws
     * NumberFormatException. In every mode the target view becomes the main view before the script
     * moves.
     */
    public void GotoPageByCfi(String spineNumber, String cfi) {
        if (webViewHelper == null) {
            return;
        }
        int spineIdx;
        if (webViewHelper.firstFlag) {
            if (pageAnimationView.getVisibility() == View.VISIBLE) {
                pageAnimationView.reset();
                webViewHelper.firstFlag = false;
                pageAnimationView.setVisibility(View.GONE);
            }
            webViewHelper.firstFlag = false;
        }
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }
        spineIdx = Integer.parseInt(spineNumber);
        if (spineIdx < 0 || spineIdx >= controller.GetContentFileCount()) return;

        BDBWebView targetWebView = findWebViewBySpine(spineIdx);
        if (targetWebView != null) {
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                setMainWebView(targetWebView);
                targetWebView.mScriptHelper.GotoPageByCfi(cfi);
            } else {
                if (targetWebView == mainWebView) {
                    targetWebView.mScriptHelper.GotoPageByCfi(cfi);
                } else {
                    setMainWebView(targetWebView);
                    targetWebView.mScriptHelper.GotoPageByCfi(cfi);
                }
            }
        } else {
            // Without a pooled view the main view reloads the spine and lands on the CFI through
            // the CFI load sequence.
            sendOnPrepareCallback();
            mainWebView.mScriptHelper.ResetData(spineIdx, density);
            mainWebView.mScriptHelper.startXPath = cfi;
            mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
            loadPageAsync(mainWebView, spineIdx, false);
        }
    }

    /**
     * Jumps to an XPath. The pooled view moves first and then becomes the main view; otherwise the
     * main view reloads the spine with the XPath load sequence.
     */
    public void GotoPageByXPath(int spine, String xpath, int typoPageMode) {
        if (webViewHelper.firstFlag) {
            if (pageAnimationView.getVisibility() == View.VISIBLE) {
                pageAnimationView.reset();
                webViewHelper.firstFlag = false;
                pageAnimationView.setVisibility(View.GONE);
            }
            webViewHelper.firstFlag = false;
        }
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }
        if (spine < 0 || spine >= controller.GetContentFileCount()) return;

        BDBWebView targetWebView = findWebViewBySpine(spine);
        if (targetWebView != null) {
            targetWebView.mScriptHelper.GotoPageByXPath(xpath, typoPageMode);
            setMainWebView(targetWebView);
        } else {
            sendOnPrepareCallback();
            mainWebView.mScriptHelper.ResetData(spine, density);
            mainWebView.mScriptHelper.startXPath = xpath;
            // The caller's mode is handed to the script for the XPath load.
            mainWebView.mScriptHelper.pageMode = typoPageMode;
            mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH;
            loadPageAsync(mainWebView, spine, false);
        }
    }

    /**
     * Backward turn; it mirrors GotoNextPage.
     */
    public boolean GotoPreviousPage() {
        if (webViewHelper.firstFlag) {
            if (pageAnimationView.getVisibility() == View.VISIBLE) {
                pageAnimationView.reset();
                webViewHelper.firstFlag = false;
                pageAnimationView.setVisibility(View.GONE);
            }
            webViewHelper.firstFlag = false;
        }
        // fourthFlag true makes startPageAnimation fill the bitmaps for a backward curl.
        webViewHelper.fourthFlag = true;
        if (webViewHelper != null) {
            webViewHelper.clearAltLoaded();
            webViewHelper.clearLastLoaded();
        }
        captureCurlBitmap();
        ShowPageStartAnimation();
        if (pageCalcDone) {
            int dual = (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) ? 1 : 0;
            // For example, spread 8-9 minus 2 goes to page 6, and single page 8 goes to 7.
            return GotoPage(currentPage - dual - 1);
        } else {
            if (!mainWebView.mScriptHelper.enableMoveToPrev()) {
                return false;
            }
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                return mainWebView.mScriptHelper.GotoPrevPage();
            }
            int currentIndex = mainWebView.mScriptHelper.spineIndex;
            int currentPage = mainWebView.mScriptHelper.currentPage;
            // On the first spread of a spine the previous spine is shown from its last page.
            if (currentPage == 1 || currentPage == 2) {
                if (isValidContentIndex(currentIndex - 1)) {
                    BDBWebView relatedWebView =
                            findWebViewBySpine(currentIndex - 1);
                    if (relatedWebView != null) {
                        setMainWebView(relatedWebView);
                        relatedWebView.mScriptHelper.GotoLastPage();
                        // Spine 0 starts on the right half, so the main view is shifted right by
                        // half the width, as GotoPage does for page 0.
                        if (currentIndex - 1 == 0) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                                    mainWebView.getLayoutParams();
                            params.width = contentWidth;
                            params.height = contentHeight;
                            params.setMargins(pageMargins.left + contentWidth / 2,
                                    pageMargins.top, pageMargins.right, pageMargins.bottom);
                            mainWebView.setLayoutParams(params);
                        }
                    } else {
                        // Without a pooled view the previous spine is reloaded and told to land at
                        // 100 percent, which is its end.
                        mainWebView.mScriptHelper.ResetData(currentIndex - 1, density);
                        mainWebView.mScriptHelper.progressPercent = 100.0f;
                        mainWebView.mScriptHelper.loadSequence =
                                BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                        loadPageAsync(mainWebView, currentIndex - 1, false);
                    }
                } else {
                    return false;
                }
            } else {
                // Otherwise the full layout is restored and the script moves back a spread.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                        mainWebView.getLayoutParams();
                params.width = contentWidth;
                params.height = contentHeight;
                params.setMargins(pageMargins.left, pageMargins.top, pageMargins.right, pageMargins.bottom);
                mainWebView.setLayoutParams(params);
                return mainWebView.mScriptHelper.moveToMorePrevPage();
            }
        }
        return true;
    }

    /**
     * Screen metrics, density, root size and content size are refreshed together, in that order,
     * because content size uses the root size.
     */
    public void InitDefaultValue() {
        displayMetrics = getDisplayMetrics();
        density = displayMetrics.density;
        updateContentSize();
    }

    /**
     * Stores everything init needs. It creates no web views; init does that, using the activity,
     * config, margins and handler set here.
     */
    public void InitView(Context context, String bookId,
                         BDBePubPosition position, BDBePubViewConfig config, Rect rect,
                         IBDBePubDrmHelper drmHelper, IBDBePubViewListener listener,
                         ArrayList annotations, boolean ttsEnabled,
                         boolean useDoublePage, String contentType,
                         boolean useScrollMode) {
        this.ttsEnabled = ttsEnabled;
        activity = (Activity) context;
        pageMargins = rect;
        viewConfig = config;
        this.drmHelper = drmHelper;
        mListener = listener;
        this.bookId = bookId;
        this.contentType = contentType;
        this.mUseScrollMode = useScrollMode;

        // The fields are copied, so later changes to the caller's position object do not reach
        // readPosition.
        readPosition.LastReadPosition = position.LastReadPosition;
        readPosition.SpineIdx = position.SpineIdx;
        readPosition.lastReadPosiStringXPath = position.lastReadPosiStringXPath;
        readPosition.Offset = position.Offset;
        readPosition.Type = position.Type;

        if (this.contentType.equalsIgnoreCase(CONTENT_TYPE_APUB)) {
            apubController.initPosAndINdex(position.SpineIdx, position.LastReadPosition);
        }

        this.mUseDoublePage = useDoublePage;

        // Six pooled views are used for double-page mode and three otherwise, unless
        // setCalViewCount ran before this call.
        if (!calViewCountSet) {
            webViewCount = (mUseDoublePage) ? 6 : 3;
        }

        // Scroll mode has no page number until counting is done.
        currentPage = (this.mUseScrollMode ? -1 : 1);
        // The Handler binds to the calling thread's looper, so InitView must run on the UI thread
        // for the loads posted through it.
        handler = new Handler();

        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Annotations are keyed by id; a later item with the same id replaces an earlier one.
        if (annotations != null) {
            for (int i = 0; i < annotations.size(); ++i) {
                BDBePubAnnotationItem item = (BDBePubAnnotationItem) annotations
                        .get(i);
                webViewHelper.annotationItems.put(item.AnnotationId, item);
            }
        }
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Sets the secondary-page flag and then runs the main InitView.
     */
    public void InitView(Context context, String bookId,
                         BDBePubPosition position, BDBePubViewConfig config, Rect rect,
                         IBDBePubDrmHelper drmHelper, IBDBePubViewListener listener,
                         ArrayList annotations,
                         boolean ttsEnabled, boolean useSecondary,
                         boolean useDoublePage, String contentType,
                         boolean useScrollMode) {
        this.useSecondaryPage = useSecondary;
        this.InitView(context, bookId, position, config, rect, drmHelper,
                listener, annotations, ttsEnabled, useDoublePage, contentType, useScrollMode);
    }

    /**
     * Both visible views stop their media; the sub view exists only in double-page mode.
     */
    public void PauseAllMultimedia() {
        mainWebView.mScriptHelper.PauseAllMultimedia();
        if (subWebView != null)
            subWebView.mScriptHelper.PauseAllMultimedia();
    }

    /**
     * Index is a position in the config's media list; an index out of range throws.
     */
    public void PauseMultimedia(int index) {
        BDBePubMultimediaItem item = (BDBePubMultimediaItem) viewConfig.mMultiMediaList.getList().get(index);
        this.PauseMultimediaByItem(item);
    }

    /**
     * The item's spine picks the view: main first, then sub. An item on no visible spine is
     * ignored.
     */
    public void PauseMultimediaByItem(BDBePubMultimediaItem item) {
        if (this.mainWebView != null && this.mainWebView.mScriptHelper.spineIndex == item.Spine) {
            this.mainWebView.mScriptHelper.PauseMultimedia(item.Index);
            return;
        }
        if (this.subWebView != null && this.subWebView.mScriptHelper.spineIndex == item.Spine) {
            this.subWebView.mScriptHelper.PauseMultimedia(item.Index);
        }
    }

    /**
     * Resumes the item the media list reports as current, only when it is not already playing.
     */
    public void PlayCurrentMultimedia() {
        BDBePubMultimediaItem playingItem = this.viewConfig.mMultiMediaList.getOnPlayingItem();
        if (playingItem != null && !playingItem.IsPlay) {
            this.PlayMultimediaByItem(playingItem);
        }
    }

    public void PlayMultimedia(int index) {
        BDBePubMultimediaItem binding = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index);
        this.PlayMultimediaByItem(binding);
    }

    /**
     * Single page always plays on the main view. Double page plays on whichever visible view holds
     * the item's spine and ignores the item otherwise. Video items first get layer type 2 through
     * a posted runnable.
     */
    public void PlayMultimediaByItem(BDBePubMultimediaItem item) {
        BDBWebView webview = null;
        if (this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
            setBDBWebviewLayerType(item, this.mainWebView, 2);
            webview = this.mainWebView;
            webview.mScriptHelper.PlayMultimedia(item.Index);
            return;
        }
        else if (this.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
            return;
        }
        if (this.mainWebView.mScriptHelper.spineIndex == item.Spine) {
            setBDBWebviewLayerType(item, this.mainWebView, 2);
            webview = this.mainWebView;
        }
        else {
            if (this.subWebView == null) return;
            if (this.subWebView.mScriptHelper.spineIndex != item.Spine) return;
            setBDBWebviewLayerType(item, this.subWebView, 2);
            webview = this.subWebView;
        }
        webview.mScriptHelper.PlayMultimedia(item.Index);
    }

    public void PlayTimeMultimedia(int index, double currentTime) {
        BDBePubMultimediaItem binding = (BDBePubMultimediaItem) viewConfig.mMultiMediaList.getList().get(index);
        this.PlayTimeMultimediaByItem(binding, currentTime);
    }

    public void PlayTimeMultimediaByItem(BDBePubMultimediaItem item, double currentTime) {
        if (this.mainWebView != null && this.mainWebView.mScriptHelper.spineIndex == item.Spine) {
            setBDBWebviewLayerType(item, this.mainWebView, 2);
            this.mainWebView.mScriptHelper.PlayTimeMultimedia(item.Index, currentTime);
            return;
        }
        if (this.subWebView != null && this.subWebView.mScriptHelper.spineIndex == item.Spine) {
            setBDBWebviewLayerType(item, this.subWebView, 2);
            this.subWebView.mScriptHelper.PlayTimeMultimedia(item.Index, currentTime);
        }
    }

    /**
     * Pauses the current item only while it is playing.
     */
    public void PuaseCurrentMultimedia() {
        BDBePubMultimediaItem playingItem = this.viewConfig.mMultiMediaList.getOnPlayingItem();
        if (playingItem != null && playingItem.IsPlay) {
            this.PauseMultimediaByItem(playingItem);
        }
    }

    /**
     * Replaces all annotations and reloads the saved position, with page counts restored from the
     * cache where possible.
     */
    public void ReCalInfo(ArrayList annotations) {
        sendOnPrepareCallback();
        clearDialogs(selectionWebView, true);
        webViewHelper.annotationItems.clear();
        if (annotations != null) {
            for (int i = 0; i < annotations.size(); ++i) {
                BDBePubAnnotationItem item = (BDBePubAnnotationItem) annotations
                        .get(i);
                webViewHelper.annotationItems.put(item.AnnotationId, item);
            }
        }
        // State and reading position are saved before the reset, so the reload lands where the
        // reader was.
        saveState();
        getLastReadPosition();
        totalPage = 0;
        currentPage = 1;
        webViewHelper.resetAll();
        reloadWebViews(true);
        setMainWebView(mainWebView);
        mainWebView.ResetData(readPosition.SpineIdx, density);
        mainWebView.mScriptHelper.startXPath = readPosition.LastReadPosition;
        mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
        loadPageAsync(mainWebView, readPosition.SpineIdx, false);
    }

    /**
     * Applies new reading settings. Any difference from the stored ones forces a full rebuild: new
     * spare views, margins and layout. Otherwise the settings are stored and the views reloaded in
     * place. Both paths reload the saved position by CFI and end by setting the animation type and
     * background.
     */
    public void ReConfig(boolean bKeepBookStyle, String sFont, String sFontPath,
                         int nFontsize, String sFontWeight, float fLineHeight,
                         float fHorizontalPadding, float fVerticalPadding,
                         float fParagraphMargin, PARAGRAPH_ALIGN_MODE align,
                         float fTextIndent, PAGE_ANIMATION_EFFECT effect,
                         String sBackColor, boolean bChangeAllEbook) {
        viewConfig.setUseGlobalConfig(bChangeAllEbook);
        if (viewConfig.getKeepBookStyle() != bKeepBookStyle
                || viewConfig.getFont() != sFont
                || viewConfig.getFontPath() != sFontPath
                || viewConfig.getFontsize() != nFontsize
                || viewConfig.getFontWeight() != sFontWeight
                || viewConfig.getLineHeight() != fLineHeight
                || viewConfig.getLeftRightMargin() != fHorizontalPadding
                || viewConfig.getTopBottomMargin() != fVerticalPadding
                || viewConfig.getParagraphMargin() != fParagraphMargin
                || viewConfig.getAlignMode() != align
                || viewConfig.getTheme() != sBackColor
                || viewConfig.getIndent() != fTextIndent) {
            viewConfig.setForceFlag(true);
        } else if (viewConfig.getTheme() != sBackColor) {
            viewConfig.setNeedsSave(true);
        }
        // The position and old page sizes are saved before the new settings are stored, so the
        // cache is written under the old layout key.
        if (viewConfig.getForceFlag()) {
            sendOnPrepareCallback();
            InitDefaultValue();
            // Spare views are rebuilt so they count pages with the new settings.
            removeSpareWebViews(true);
            for (int i = 0; i < spareViewCount; ++i) {
                BDBWebView webView = createWebView();
                spareWebViews.put(i, webView);
            }
            clearDialogs(selectionWebView, true);
            getLastReadPosition();
            saveState();
            viewConfig.setKeepBookStyle(bKeepBookStyle);
            viewConfig.setFont(sFont);
            viewConfig.setFontPath(sFontPath);
            viewConfig.setFontsize(nFontsize);
            viewConfig.setFontWeight(sFontWeight);
            viewConfig.setLineHeight(fLineHeight);
            viewConfig.setLeftRightMargin(fHorizontalPadding);
            viewConfig.setTopBottomMargin(fVerticalPadding);
            viewConfig.setParagraphMargin(fParagraphMargin);
            viewConfig.setAlignMode(align);
            viewConfig.setIndent(fTextIndent);
            viewConfig.setPageEffect(effect);
            viewConfig.setTheme(sBackColor);
            // Margins come from the new config before layoutWebViews reads them.
            updateMarginsFromConfig();
            layoutWebViews();
            webViewHelper.resetAll();
            reloadWebViews(true);
            setMainWebView(mainWebView);
            mainWebView.ResetData(readPosition.SpineIdx, density);
            mainWebView.mScriptHelper.startXPath = readPosition.LastReadPosition;
            mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
            // flagKept tells the main view's script that this load follows a forced rebuild.
            mainWebView.mScriptHelper.flagKept = true;
        } else {
            if (viewConfig.getNeedsSave()) {
                sendOnPrepareCallback();
            }
            clearDialogs(selectionWebView, true);

            viewConfig.setKeepBookStyle(bKeepBookStyle);
            viewConfig.setFont(sFont);
            viewConfig.setFontPath(sFontPath);
            viewConfig.setFontsize(nFontsize);
            viewConfig.setFontWeight(sFontWeight);
            viewConfig.setLineHeight(fLineHeight);
            viewConfig.setLeftRightMargin(fHorizontalPadding);
            viewConfig.setTopBottomMargin(fVerticalPadding);
            viewConfig.setParagraphMargin(fParagraphMargin);
            viewConfig.setAlignMode(align);
            viewConfig.setIndent(fTextIndent);
            viewConfig.setPageEffect(effect);
            viewConfig.setTheme(sBackColor);
            getLastReadPosition();
            webViewHelper.resetAll();
            reloadWebViews(true);
            setMainWebView(mainWebView);
            mainWebView.ResetData(readPosition.SpineIdx, density);
            mainWebView.mScriptHelper.startXPath = readPosition.LastReadPosition;
            mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
        }
        // Loading runs through the handler after this method returns, by which time the flags
        // below are cleared.
        loadPageAsync(mainWebView, readPosition.SpineIdx, false);
        PAGE_ANIMATION_EFFECT effect2 = viewConfig.getPageEffect();
        switch (BDBePubView.getAnimationTypeMap()[effect2.ordinal()]) {
            case 2: {
                if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
                    break;
                }
                pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.curl);
                break;
            }
            default: {
                pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.none);
            }
        }
        viewConfig.setForceFlag(false);
        viewConfig.setNeedsSave(false);
        setBackGroundColorCheck(viewConfig.getBackColor());
    }

    /**
     * Replaces all annotations and hands each pooled view's script its new annotation JSON so it
     * can redraw them. No page reload happens.
     */
    public void RecalAnnotation(ArrayList annotations) {
        webViewHelper.annotationItems.clear();
        if (annotations != null) {
            for (int i = 0; i < annotations.size(); ++i) {
                BDBePubAnnotationItem item = (BDBePubAnnotationItem) annotations
                        .get(i);
                webViewHelper.annotationItems.put(item.AnnotationId, item);
            }
        }
        for (int i = 0; i < webViewCount; ++i) {
            BDBWebView webView = (BDBWebView) webViews.get(i);
            String json = webView.mScriptHelper.MakeAnnotationJSON();
            webView.mScriptHelper.recalAnnotation(json);
        }
    }

    /**
     * Searches every spine for the string, one spine at a time, through the search view. Each
     * finished spine comes back to handlePageLoaded, which parses it and loads the next. Strings
     * of one character are refused.
     */
    public void Search(String searchString) {
        if ((searchString.length() == 1) || searchString == "") {
            return;
        }
        searchStopped = false;
        // Clearing the results makes every spine count as unsearched, so the search starts at
        // spine 0.
        searchResults.clear();
        if (mListener != null) {
            mListener.OnSearchStart();
        }
        searchWebView.mScriptHelper.searchMode = true;
        searchWebView.mScriptHelper.searchKeyword = searchString;
        loadNextSearchPage();
    }

    /**
     * Shows the animation overlay carrying the page still on screen before the page changes. It is
     * skipped while an animation runs or is suppressed, or while a relayout is pending, and when
     * the effect is NONE.
     */
    public void ShowPageStartAnimation() {
        if (webViewHelper != null) {
            if (webViewHelper.thirdFlag || webViewHelper.firstFlag || webViewHelper.secondFlag) {
                return;
            }
        } else {
            return;
        }
        if (viewConfig.getPageEffect() == PAGE_ANIMATION_EFFECT.NONE) {
            webViewHelper.firstFlag = false;
            return;
        }
        if (pageAnimationView != null) {
            BDBBitmapManager bmpManager = pageAnimationView.getBitmapManager();
            if (currentPageBitmap != null && bmpManager != null) {
                bmpManager.setBitmap(currentPageBitmap, 1);
            }
            pageAnimationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts reading the page on the main view, or in double-page mode on the left or right view
     * chosen by bRightWebView. If neither view is chosen, ttsWebView keeps its previous value.
     */
    public void StartTTSSpine(String htmlText, String title, boolean bRightWebView) {
        if (!ttsEnabled) {
            return;
        }
        ttsSpineTitle = title;
        if (webViewHelper != null) {
            if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                if (mainWebView != null) {
                    ttsWebView = mainWebView;
                }
            } else if (mainWebView != null && !bRightWebView) {
                ttsWebView = mainWebView;
            } else if (subWebView != null && bRightWebView) {
                ttsWebView = subWebView;
            }
            ttsWebView.mScriptHelper.InitTTSSpine(htmlText, title, bRightWebView);
            ttsActive = true;
        }
    }

    /**
     * Only the title and HTML are used. Reading starts on the right view when the TTS view chosen
     * by the selection dialog is not the main view.
     */
    public void StartTTSWithSelection(String fromText, String htmlText, String toText, String selectedText, int fromPageX, int fromPageY, int toPageX, int toPageY, String title) {
        ttsSpineTitle = title;
        if (!ttsEnabled || ttsWebView == null) return;

        StartTTSSpine(htmlText, title, !mainWebView.equals(ttsWebView));
    }

    public void StopAllMultimedia() {
        mainWebView.mScriptHelper.StopAllMultimedia();
        if (subWebView != null)
            subWebView.mScriptHelper.StopAllMultimedia();
    }

    public void StopCurrentMultimedia() {
        BDBePubMultimediaItem playingItem = this.viewConfig.mMultiMediaList.getOnPlayingItem();
        if (playingItem != null) {
            this.StopMultimediaByItem(playingItem);
        }
    }

    public void StopMultimediaByItem(BDBePubMultimediaItem item) {
        if (this.mainWebView != null && this.mainWebView.mScriptHelper.spineIndex == item.Spine) {
            this.mainWebView.mScriptHelper.StopMultimedia(item.Index);
            return;
        }
        if (this.subWebView != null && this.subWebView.mScriptHelper.spineIndex == item.Spine) {
            this.subWebView.mScriptHelper.StopMultimedia(item.Index);
        }
    }

    /**
     * showSelectionDialog never reads this flag; it is read by loadNextSearchPage and isSearch.
     */
    public void StopSearch(boolean bStop) {
        searchStopped = bStop;
    }

    /**
     * Tears the reader down: the load task is cancelled, spare, search and pooled views are
     * stopped and dismissed, and helper, controller, dialogs, overlay, container and anchor list
     * are released. Afterwards webViewHelper, controller, pageContainer and anchorList are null,
     * so this view is not used again without a new init.
     */
    public void UnInitView() {
        if (loadTask != null) loadTask.cancel(true);
        removeSpareWebViews(true);
        if (searchWebView != null) {
            searchWebView.stopLoading();
            pageContainer.removeView(searchWebView);
            searchWebView.clearCache(true);
            searchWebView.clearHistory();
        }
        if (searchWebView != null) searchWebView.dismis();
        searchWebView = null;
        for (int i = 0; i < webViews.size(); i++) {
            BDBWebView webView = (BDBWebView) webViews.get(i);
            webView.stopLoading();
            pageContainer.removeView(webView);
            webView.clearCache(true);
            webView.clearHistory();
            webView.dismis();
        }
        webViews.clear();
        webViews.clear();
        searchResults.clear();
        if (webViewHelper != null) {
            webViewHelper.clearPageData();
            webViewHelper = null;
        }
        if (controller != null) {
            controller.dismis();
            controller = null;
        }
        clearDialogs(null, false);

        if (pageAnimationView != null) removeView(pageAnimationView);
        if (pageContainer != null) removeView(pageContainer);

        anchorList.dismiss();
        anchorList = null;
        pageContainer = null;
        pageAnimationView = null;
        removeAllViewsInLayout();
        // The WebView databases named here are deleted from the app's context.
        if (activity != null) {
            activity.getApplicationContext().deleteDatabase("webview.db");
            activity.getApplicationContext().deleteDatabase("webviewCache.db");
        }
    }

    /**
     * Returns the spine index for a manifest href, or -1 when no manifest item or spine item
     * matches. A path starting with ".." is resolved against the TOC file path.
     */
    final int getSpineIndexByHref(String href) {
        String internalHref = href;
        if (internalHref.startsWith("..")) {
            internalHref = controller.myPathToAbPath(controller.getTocFilePath(), internalHref);
        }
        String idref = controller.Package.getManifestItemIdByHref(internalHref);
        if (idref != "") {
            BDBePubSpineItem item = controller.Package.SpineData.GetItem(idref);
            if (item != null) return item.index;
        }
        return -1;
    }

    /**
     * Returns the manifest href of a spine, or an empty string for an unknown spine.
     */
    final String getHrefBySpine(int spineIdx) {
        BDBePubSpineItem item = controller.Package.SpineData.GetItem(spineIdx);
        if (item != null) {
            return controller.Package.getHrefManifestItemIdById(item.idHref);
        }
        return "";
    }

    /**
     * Stores a bookmark for the main view's spine and reports it through OnGetBookmarkInfo. Start
     * and end share the same path, XPath and offset.
     */
    final void addBookmarkItem(int spinePage, int pageNo, String startPath, String xPath, int xPathOffset, String title) {
        String annotationID = "bdbanno_" + Long.toString(new Date().getTime());
        // The XPath is upper-cased, a double DIV wrapper is collapsed and text() is restored; for
        // example "/html/body/div/div/p[2]/text()" becomes "/HTML/BODY/P[2]/text()".
        String upperXPath = xPath.toUpperCase().replace(
                "/HTML/BODY/DIV/DIV", "/HTML/BODY").replace(
                "TEXT()", "text()");
        BDBePubAnnotationItem info = new BDBePubAnnotationItem(annotationID,
                Integer.toString(mainWebView.mScriptHelper.spineIndex),
                BDBEPUB_ANNOTATION_TYPE.BOOKMARK, startPath, startPath,
                "#345345", new ArrayList(), new ArrayList(),
                new ArrayList(), new ArrayList(),
                title, "");
        info.PageNo = pageNo;
        // pageList holds the page inside the spine; PageNo holds the caller's page number.
        info.pageList.add(Integer.valueOf(spinePage));
        info.StartXPath = upperXPath;
        info.EndXPath = upperXPath;
        info.StartXPathOffset = xPathOffset;
        info.EndXPathOffset = xPathOffset;
        webViewHelper.annotationItems.put(annotationID, info);
        if (mListener != null) {
            mListener.OnGetBookmarkInfo(info);
        }
    }

    /**
     * Applies a script's media report, a JSON array of objects with index, duration and
     * currentTime, to items on this spine. Bad JSON stops at the failing entry and keeps earlier
     * updates.
     */
    final void applyMultimediaStates(int spineIdx, String jsonForm) {
        try {
            JSONArray arr = new JSONArray(jsonForm);
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                int index = ((JSONObject) arr.get(i)).getInt("index");
                double duration = ((JSONObject) arr.get(i)).getDouble("duration");
                double currentTime = ((JSONObject) arr.get(i)).getDouble("currentTime");
                for (BDBePubMultimediaItem item : (List<BDBePubMultimediaItem>) viewConfig.mMultiMediaList.getList()) {
                    if (item.Spine == spineIdx && item.Index == index) {
                        item.IsPlay = true;
                        item.DurationTime = duration;
                        item.CurrentTime = currentTime;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // During a two-view check the first report only clears the pending flag; the listener
        // hears once, after the second report.
        if (!pendingMediaCheck) {
            mListener.onCheckPlayStateMedia(viewConfig.mMultiMediaList.getList());
        }

        pendingMediaCheck = false;
    }

    /**
     * Adds the anchors a page script found in one spine to anchorList and marks that spine's
     * anchors as collected. rawPath must contain '/', since its directory resolves relative hrefs.
     */
    final void parseAnchors(int spineIndex, JSONArray jsonArray, String rawPath) {
        try {
            String contentPathWay = rawPath.substring(0, rawPath.lastIndexOf("/"));
            this.anchorList.setAnchorStatusBySpineNo(spineIndex, true);
            int arrayCount = jsonArray.length();
            for (int i = 0; i < arrayCount; i++) {
                String fileName = jsonArray.getJSONObject(i).getString("id");
                jsonArray.getJSONObject(i).getString("anchor");
                String refHref = jsonArray.getJSONObject(i).getString("href");
                String nameChunk = jsonArray.getJSONObject(i).getString("text");
                String bodyChunk = jsonArray.getJSONObject(i).getString("next");

                // HTML entities in the text are decoded with jsoup before the anchor is stored.
                if (!TextUtils.isEmpty(bodyChunk)) {
                    bodyChunk = Parser.unescapeEntities(bodyChunk, false);
                }
                if (!TextUtils.isEmpty(nameChunk)) {
                    nameChunk = Parser.unescapeEntities(nameChunk, false);
                }

                nameChunk.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");

                String bodyText = bodyChunk.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                        .replace("&gt;", ">");

                BDBePubAnchor entry = new BDBePubAnchor();
                // Hrefs starting with ".." are made absolute from the spine file's directory.
                if (refHref.startsWith("..")) {
                    refHref = controller.myPathToAbPath(contentPathWay, refHref);
                }
                entry.Id = fileName;
                entry.Href = refHref;
                entry.SpineIdx = spineIndex;
                entry.Text = bodyText;
                if (this.anchorList != null) this.anchorList.AddAnchor(this.controller, entry);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Records each media element a page script reports under "media" for this spine. Index is the
     * element's position in the array, and an item already stored for the same spine and index is
     * kept.
     */
    final void parseMultimedia(int spineIndex, JSONObject filter_obj) {
        try {
            JSONArray jsonArray = filter_obj.getJSONArray("media");
            int arrayCount = jsonArray.length();
            for (int i = 0; i < arrayCount; i++) {
                JSONObject curObj = jsonArray.getJSONObject(i);
                BDBePubMultimediaItem media = new BDBePubMultimediaItem();
                media.Type = curObj.getString("type");
                media.Path = curObj.getString("src").trim();
                media.Position = curObj.getString("pos");
                media.Spine = spineIndex;
                media.Index = i;
                media.IsPlay = false;
                media.IsPlayNowView = false;
                // The file name is the text after the last path separator, or the whole path when
                // there is none.
                int nPos = media.Path.lastIndexOf(File.separator);
                media.Filename = media.Path.substring(nPos + 1);
                if (viewConfig.mMultiMediaList.getItem(spineIndex, i) == null) {
                    viewConfig.mMultiMediaList.setItem(media);
                }
            }
            // The list is sorted after every spine so its order does not depend on load order.
            viewConfig.mMultiMediaList.Sort();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the load instead of running it, so it happens after the current call chain on the
     * handler's thread. Density and scroll mode are captured now.
     */
    final void loadPageAsync(BDBWebView webView, int index, boolean useEbas) {
        handler.post(new LoadPageRunnable(this, webView, index, useEbas,
                density, mUseScrollMode));
    }

    /**
     * Makes the item the only selection item and redraws the view through the handler. Its book
     * page is set only once counting is done.
     */
    final void postAnnotationToView(BDBWebView webView, BDBePubAnnotationItem item) {
        try {
            if (pageCalcDone) {
                int spine = webView.mScriptHelper.spineIndex;
                int pageNo = getPageOffset(spine, item.pageList.get(0).intValue());
                item.PageNo = pageNo;
            }
            webViewHelper.selectionItems.clear();
            webViewHelper.selectionItems.put(item.AnnotationId, item);
            handler.post(new InvalidateRunnable(this, webView));
        }
        catch (Exception e) { }
    }

    /**
     * Handles annotation data a page script reports. New items and items measured by a spare view
     * during counting are stored and the memo icons refreshed. The listener hears
     * OnAnnotationCreated or OnAnnotationData.
     */
    final void handleAnnotationData(BDBWebView webView, BDBePubAnnotationItem item,
                                    boolean createNew, int annotationId) {
        try {
            if (pageCalcDone) {
                int spine = webView.mScriptHelper.spineIndex;
                int pageNo = getPageOffset(spine, item.pageList.get(0).intValue());
                item.PageNo = pageNo;
            }
            if (createNew || isSpareWebView(webView)) {
                webViewHelper.annotationItems.put(item.AnnotationId, item);
                postRefresh();
            }
            if (mListener != null) {
                if (createNew) {
                    mListener.OnAnnotationCreated(annotationId, item);
                } else {
                    mListener.OnAnnotationData(item);
                }
            }
            webView.postInvalidate();
        }
        catch (Exception e) { }
    }

    final void showShareDialog(BDBWebView webView, IBDBePubViewListener listener,
                               int shareType, String shareTitle, String shareBody,
                               String shareText, int shareTextPosition, String shareImgPath,
                               int shareImgPosition, String shareExtra, int selLeft,
                               int selTop, int selWidth, int selHeight, String annotationId) {
        // Any open dialog is closed first, even when the share dialog is then not shown because
        // counting is incomplete.
        clearDialogs(webView, false);
        if (!pageCalcDone) return;

        int scrollY = webView.getScrollY();
        int scrollX = adjustedScrollX(webView, selLeft);
        int dialogX = selLeft - scrollX;
        shareDialog = new BDBePubShareDialog(activity, listener, shareType,
                shareTitle, shareBody, shareText, shareTextPosition,
                shareImgPath, shareImgPosition, shareExtra, dialogX + pageMargins.left,
                selTop - scrollY + pageMargins.top, selWidth, selHeight, annotationId);
        shareDialog.setWebView(this, webView);
        FrameLayout.LayoutParams dialogLayoutParam =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 112);
        // Dialog size comes from density; for example, density 2 gives a width of 601 and a gap of
        // 120 pixels.
        int dialogWidth = (int) (displayMetrics.density * 300.0f + 0.5) + 1;
        int space = (int) (displayMetrics.density * 60.0f + 0.5);
        float y;
        // The dialog is centred on the selection's left edge and kept inside the root width; past
        // the left edge it starts at the left margin.
        float x = dialogX - dialogWidth / 2;
        if (x + dialogWidth > rootWidth) {
            x = rootWidth - dialogWidth;
        } else if (x < 0) {
            x = pageMargins.left;
        }
        // For an existing annotation the dialog goes above its first line when there is room,
        // otherwise below its last line, otherwise in the middle of the screen.
        if (webViewHelper != null && !TextUtils.isEmpty(annotationId) && webViewHelper.annotationItems.get(annotationId) != null) {
            BDBePubAnnotationItem info = webViewHelper.annotationItems.get(annotationId);
            int annotationStartTop = info.rawTop.get(0).intValue() + pageMargins.top;
            int annotationEndTop = info.rawTop.get(info.rawTop.size() - 1).intValue() + pageMargins.top;
            int annotationEndHight = info.Height.get(info.Height.size() - 1).intValue();
            int visibleStartTop = annotationStartTop - scrollY;
            if (visibleStartTop <= space) {
                if (annotationEndTop < rootHeight - space - annotationEndHight) {
                    y = annotationEndTop - scrollY + space - annotationEndHight;
                } else {
                    y = rootHeight / 2 - space / 2;
                }
            } else {
                y = visibleStartTop - space;
            }
        } else if (mStartHandle.getY() > space + selHeight) {
            y = mStartHandle.getY() - space - selHeight;
        } else if (mEndHandle.getY() < rootHeight - space - mEndHandle.getHeight()) {
            y = mEndHandle.getY() + mEndHandle.getHeight();
        } else {
            y = mEndHandle.getY() - space;
        }
        dialogLayoutParam.setMargins((int) x, (int) y, 0, 0);
        shareDialog.setLayoutParams(dialogLayoutParam);
        selectionWebView = webView;
        dialogOpen = true;
        addView(shareDialog);
    }

    /**
     * Shows the highlight menu for a stored annotation near its first rectangle. Nothing happens
     * while counting is incomplete or when the id is unknown.
     */
    final void showHighlightDialog(BDBWebView webView, IBDBePubViewListener listener,
                                   String annotationId) {
        clearDialogs(webView, false);
        if (!pageCalcDone) return;

        if (webViewHelper != null && webViewHelper.annotationItems.get(annotationId) != null) {
            BDBePubAnnotationItem info = webViewHelper.annotationItems.get(annotationId);
            if (info != null) {
                int scrollY = webView.getScrollY();
                int scrollX = adjustedScrollX(webView, info.rawLeft.get(0).intValue());
                // For example, density 2 gives a menu of 703 by 120 pixels.
                int highlightWidth = (int) (displayMetrics.density * 350.0f + 0.5) + 3;
                int highlightHeight = (int) (displayMetrics.density * 60.0f + 0.5);
                float x = info.rawLeft.get(0).intValue() - scrollX - highlightWidth / 2;
                float y;
                if (x + highlightWidth > rootWidth) {
                    x = rootWidth - highlightWidth;
                } else if (x < 0) {
                    x = pageMargins.left;
                }
                int startTop = info.rawTop.get(0).intValue() + pageMargins.top;
                int endTop = info.rawTop.get(info.rawTop.size() - 1).intValue() + pageMargins.top;
                int endHight = info.Height.get(info.Height.size() - 1).intValue();
                startTop -= scrollY;
                // The menu goes above the first line when it fits below the top; otherwise below
                // the last line, or centred when that also does not fit.
                if (startTop > highlightHeight) {
                    y = startTop - highlightHeight;
                } else {
                    endTop -= scrollY;
                    y = endTop < rootHeight - highlightHeight - endHight
                            ? (float) (endTop + highlightHeight - endHight)
                            : rootHeight / 2 - highlightHeight / 2;
                }
                FrameLayout.LayoutParams dialogLayoutParam =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 112);
                dialogLayoutParam.setMargins((int) x, (int) y, 0, 0);
                highlightDialog = new BDBePubHighlightDialog(activity, listener,
                        annotationId, (int) x, (int) y, info);
                highlightDialog.setWebView(this, webView);
                highlightDialog.setLayoutParams(dialogLayoutParam);
                addView(highlightDialog);
                // dialogPending marks the dialog as just opened for the touch handling that reads
                // it.
                dialogPending = true;
                dialogOpen = true;
                selectionWebView = webView;
            }
        }
    }

    /**
     * Shows the selection menu. Dialogs on the other page of a spread are cleared as well, with
     * their handles. Nothing is shown while counting is incomplete.
     */
    final void showSelectionDialog(BDBWebView webView, IBDBePubViewListener listener,
                                   String selectedText, String startCfi,
                                   String endCfi, int startOffset, String startXPath,
                                   int endOffset, String endXPath, int selLeft, int selTop,
                                   int selWidth, int selHeight, boolean hasMemo,
                                   boolean typingErrorEnabled) {

        clearDialogs(webView, false);
        if (webView.equals(mainWebView) && subWebView != null) {
            clearDialogs(subWebView, true);
        } else if (subWebView != null && webView.equals(subWebView)) {
            clearDialogs(mainWebView, true);
        }
        if (!pageCalcDone || webView.mScriptHelper == null) return;

        selectionDialog = new BDBePubSelectionDialog(activity, listener, webView.mScriptHelper.spineIndex,
                selectedText, startCfi, endCfi, startOffset, startXPath, endOffset,
                endXPath, selLeft, selTop, selWidth, selHeight,
                ebookDevice, useSystemShareMenu, ttsEnabled, typingErrorEnabled);

        selectionDialog.setWebView(this, webView);
        FrameLayout.LayoutParams dialogLayoutParam =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 112);
        // For example, density 2 gives a menu of 844 by 120 pixels.
        int annotationWidth = (int) (displayMetrics.density * 420.0f + 0.5) + 4;
        int annotationHight = (int) (displayMetrics.density * 60.0f + 0.5);
        float y;
        float x = selLeft - annotationWidth / 2;
        if (x + annotationWidth > rootWidth) {
            x = rootWidth - annotationWidth;
        }
        if (x < 0) {
            x = pageMargins.left;
        }
        // A handle with x 0 counts as not placed. The menu goes above a placed start handle, else
        // below a placed end handle, centred when the end handle is not placed, and otherwise
        // above the end handle.
        if (mStartHandle.getX() > 0.0f && mStartHandle.getY() > annotationHight + selHeight) {
            y = mStartHandle.getY() - annotationHight - selHeight;
        } else if (mEndHandle.getX() > 0.0f && mEndHandle.getY() < rootHeight - annotationHight - mEndHandle.getHeight()) {
            y = mEndHandle.getY() + mEndHandle.getHeight();
        } else if (!(mEndHandle.getX() > 0.0f)) {
            y = rootHeight / 2 - annotationHight / 2;
        } else {
            y = (mEndHandle.getY() - annotationHight) - mEndHandle.getHeight() - selHeight;
        }
        this.selectionDialog.setPosition(selLeft, selTop);
        dialogLayoutParam.setMargins((int) x, (int) y, 0, 0);
        selectionDialog.setLayoutParams(dialogLayoutParam);
        selectionWebView = webView;
        // With TTS on, the selected view becomes the TTS view so reading can start from the
        // selection.
        if (ttsEnabled) {
            ttsWebView = webView;
        }
        addView(selectionDialog);
        selectionDialogOpen = true;
    }

    /**
     * A positive code refreshes memo icons before the listener hears of the deletion.
     */
    final void notifyAnnotationDeleted(String annotationId, int code) {
        if (code > 0) {
            postRefresh();
        }
        if (mListener != null) {
            mListener.OnAnnotationDeleted(code, annotationId);
        }
    }

    /**
     * Stores the page inside its spine for each TOC id a page script reports; updateTocPageNumbers
     * later adds the spine offset. ALL, NCX and TOC entries are BDBePubNcxItem, while NAV entries
     * are BDBePubTocItem.
     */
    final void applyTocPages(JSONArray jsonArray) {
        try {
            int arrayCount = jsonArray.length();
            for (int i = 0; i < arrayCount; i++) {
                String tocId = jsonArray.getJSONObject(i).getString("id");
                int pageNo = jsonArray.getJSONObject(i).getInt("page");
                if (controller != null) {
                    BDBEPUBTocType tocType = controller.getTocType();
                    if (tocType == BDBEPUBTocType.ALL || tocType == BDBEPUBTocType.NCX
                            || tocType == BDBEPUBTocType.TOC) {
                        BDBePubNcxItem ncx = (BDBePubNcxItem) controller.getToc(tocId);
                        ncx._pageNo = pageNo;
                    } else if (tocType == BDBEPUBTocType.NAV) {
                        ((BDBePubTocItem) controller.getToc(tocId))._pageNo = pageNo;
                    }
                }
            }
        } catch (JSONException e) { }
    }

    final boolean isEbookDevice() {
        return ebookDevice;
    }

    /**
     * Shows the previous spine from its end. An unloaded pooled view is told to land at 100
     * percent when its load ends. Returns false at the first spine.
     */
    final boolean gotoPreviousSpine(BDBWebView webView) {
        int spine = webView.mScriptHelper.spineIndex - 1;
        if (isValidContentIndex(spine)) {
            BDBWebView related = findWebViewBySpine(spine);
            if (related != null) {
                setMainWebView(related);
                if (!related.bLoaded) {
                    sendOnPrepareCallback();
                    related.mScriptHelper.progressPercent = 100.0f;
                    related.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                } else {
                    related.mScriptHelper.GotoLastPage();
                }
            } else {
                sendOnPrepareCallback();
                mainWebView.mScriptHelper.ResetData(spine, density);
                mainWebView.mScriptHelper.progressPercent = 100.0f;
                mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                loadPageAsync(mainWebView, spine, false);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Removes and dismisses every dialog. With nullCheck and a view, the selection handles and
     * edge-scroll timer go too. Both open flags are cleared, and onSelection(false) is reported
     * unless a selection drag is in state 1 or 2. Always returns false.
     */
    final boolean clearDialogs(BDBWebView webView, boolean nullCheck) {
        if (selectionDialog != null) {
            removeView(selectionDialog);
            selectionDialog.dismiss();
            selectionDialog = null;
            if (nullCheck && webView != null) {
                deleteSelectionHandle();
                selectionScrollStart = 0;
            }
        }
        if (highlightDialog != null) {
            removeView(highlightDialog);
            highlightDialog.dismiss();
            highlightDialog = null;
            if (nullCheck && webView != null) {
                deleteSelectionHandle();
                selectionScrollStart = 0;
            }
        }
        if (memoDialog != null) {
            removeView(memoDialog);
            memoDialog.dismiss();
            memoDialog = null;
            if (nullCheck && webView != null) {
                deleteSelectionHandle();
                selectionScrollStart = 0;
            }
        }
        if (shareDialog != null) {
            removeView(shareDialog);
            shareDialog.dismiss();
            shareDialog = null;
            if (nullCheck && webView != null) {
                deleteSelectionHandle();
                selectionScrollStart = 0;
            }
        }
        dialogOpen = false;
        selectionDialogOpen = false;
        if (mListener != null && selectionState != 2 && selectionState != 1) {
            mListener.onSelection(false);
        }
        return false;
    }

    /**
     * Moves every memo icon to follow the main view's current vertical scroll.
     */
    public void alterMemoViewPosition() {
        // Icons sit this gap inside the right edge; for example, density 2 gives 23, so x is
        // rootWidth - 24.
        int space = (int) (displayMetrics.density * 10.0f + 0.5) + 3;
        for (int i = 0; i < memoIcons.size(); i++) {
            ImageView memoIcon = (ImageView) memoIcons.get(i);
            String key = (String) memoIcon.getTag();
            BDBePubAnnotationItem item = webViewHelper.annotationItems.get(key);
            FrameLayout.LayoutParams memoParams = (FrameLayout.LayoutParams) memoIcon.getLayoutParams();
            memoParams.setMargins(rootWidth - space - 1,
                    item.rawTop.get(0).intValue() - mainWebView.getScrollY() + pageMargins.top, 0, 0);
            memoParams.gravity = Gravity.TOP | Gravity.LEFT;
            memoIcon.setLayoutParams(memoParams);
        }
    }

    /**
     * Shows the memo dialog for a stored annotation, placed like the highlight menu.
     */
    final void showMemoDialog(BDBWebView webView, IBDBePubViewListener listener, String annotationId) {
        clearDialogs(webView, false);
        if (!pageCalcDone) return;

        if (webViewHelper != null && webViewHelper.annotationItems.get(annotationId) != null) {
            BDBePubAnnotationItem info = webViewHelper.annotationItems.get(annotationId);
            if (info != null) {
                int scrollY = webView.getScrollY();
                int scrollX = adjustedScrollX(webView, info.rawLeft.get(0).intValue());
                int memoWidth = (int) (displayMetrics.density * 340.0f + 0.5) + 2;
                int memoHight = (int) (displayMetrics.density * 60.0f + 0.5);
                float y;
                // Unlike the highlight menu, x starts from the page-relative Left list, which
                // calcAnnotationPositions fills, and adds the left margin.
                float x = info.Left.get(0).intValue() - scrollX + pageMargins.left
                        - memoWidth / 2;
                info.Top.get(0);
                if (x + memoWidth > rootWidth) {
                    x = rootWidth - memoWidth;
                } else if (x < 0) {
                    x = pageMargins.left;
                }
                int annotationTop = info.rawTop.get(0).intValue() + pageMargins.top;
                int annotationEndTop = info.rawTop.get(info.rawTop.size() - 1).intValue() + pageMargins.top;
                int annotationEndHight = info.Height.get(info.Height.size() - 1).intValue();
                annotationTop -= scrollY;
                if (annotationTop > memoHight) {
                    y = annotationTop - memoHight;
                } else {
                    annotationEndTop -= scrollY;
                    y = annotationEndTop < rootHeight - memoHight - annotationEndHight
                            ? (float) (annotationEndTop + memoHight - annotationEndHight)
                            : rootHeight / 2 - memoHight / 2;
                }
                FrameLayout.LayoutParams dialogLayoutParam =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 112);
                dialogLayoutParam.setMargins((int) x, (int) y, 0, 0);
                memoDialog = new BDBePubMemoDialog(activity, listener, annotationId,
                        (int) x, (int) y, info);
                memoDialog.setWebView(this, webView);
                memoDialog.setLayoutParams(dialogLayoutParam);
                dialogPending = true;
                dialogOpen = true;
                selectionWebView = webView;
                addView(memoDialog);
            }
        }
    }

    /**
     * The image file is passed to the listener, and the selection flag is read by the touch
     * handling.
     */
    final void notifyImageSelected(String sFile) {
        if (mListener != null) mListener.OnSelectImage(sFile);
        imageSelected = true;
    }

    /**
     * Shows the next spine from its start, or at 0 percent once an unloaded pooled view finishes
     * loading. Returns false at the last spine.
     */
    final boolean gotoNextSpine(BDBWebView webView) {
        int spine = webView.mScriptHelper.spineIndex + 1;
        if (isValidContentIndex(spine)) {
            BDBWebView related = findWebViewBySpine(spine);
            if (related != null) {
                if (!related.bLoaded) {
                    sendOnPrepareCallback();
                    related.mScriptHelper.progressPercent = 0.0f;
                    related.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                } else {
                    related.mScriptHelper.GotoFirstPage();
                }
                setMainWebView(related);
            } else {
                sendOnPrepareCallback();
                mainWebView.mScriptHelper.ResetData(spine, density);
                mainWebView.mScriptHelper.progressPercent = 0.0f;
                mainWebView.mScriptHelper.loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT;
                loadPageAsync(mainWebView, spine, false);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs after a view finishes moving to a page. Only the main view counts: its page is
     * reported, the bookmark state checked, its page info requested and the curl started.
     * Exceptions are swallowed.
     */
    public void bdbWebViewMoveDidFinishLoad(BDBWebView webView) {
        try {
            boolean isSamePage = webView.equals(mainWebView);
            if (isSamePage && webViewHelper != null &&
                    webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                notifyPageChanged();
                checkBookmarkExist();
                // Scroll mode has no page turns, so neither the page info request nor the curl
                // runs there.
                if (mainWebView.equals(webView) && !this.mUseScrollMode) {
                    mainWebView.mScriptHelper.getCurrentPageInfo(false);
                    startPageAnimation();
                }
            } else if (webViewHelper != null &&
                    webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (this.mainWebView != null && this.subWebView != null) {
                    if (this.mainWebView.equals(webView)) {
                        // With two visible views, the page info flag is true when the main spine
                        // has more than one page.
                        this.mainWebView.mScriptHelper.getCurrentPageInfo(this.mainWebView.mScriptHelper.totalPages != 1);
                        this.startPageAnimation();
                        this.notifyPageChanged();
                        this.checkBookmarkExist();
                    }
                } else if (this.mainWebView != null && this.subWebView == null && this.mainWebView.equals(webView)) {
                    this.mainWebView.mScriptHelper.getCurrentPageInfo(false);
                    this.startPageAnimation();
                    this.notifyPageChanged();
                    this.checkBookmarkExist();
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Central load callback for pooled, spare and search views. It records the spine's page count,
     * then continues background counting, the search, or preloading, depending on which view
     * finished.
     */
    final void handlePageLoaded(BDBWebView bdbWebView) {
        if (bdbWebView == null || bdbWebView.mScriptHelper == null) return;
        try {
            if (bdbWebView.mScriptHelper.spineIndex == -1) return;
            // A count of 0 means layout was not ready, so the same spine is loaded again. A spare
            // view keeps its counting flag.
            if (bdbWebView.mScriptHelper.totalPages == 0) {
                int spineIdx = bdbWebView.mScriptHelper.spineIndex;
                bdbWebView.ResetData(spineIdx, this.density);
                this.loadPageAsync(bdbWebView, spineIdx, this.isSpareWebView(bdbWebView));
                return;
            }
            // the spine is laid out and counted: it can page now, and the main view reports its page
            bdbWebView.bLoaded = true;
            // Only the main view reports its page and ends the preparing state, which also clears
            // thirdFlag.
            if (bdbWebView == this.mainWebView) {
                this.notifyPageChanged();
                this.sendOnReadyContentCallback();
            }
            // After counting, a changed page count for a spine updates the table and the total.
            if (this.pageCalcDone && this.webViewHelper != null &&
                    this.webViewHelper.getPageSize(bdbWebView.mScriptHelper.spineIndex).intValue() !=
                            bdbWebView.mScriptHelper.totalPages) {

                this.webViewHelper.updatePageSize(bdbWebView.mScriptHelper.spineIndex,
                        bdbWebView.mScriptHelper.totalPages);
                this.totalPage = this.webViewHelper.getTotalSize();
            }
            this.webViewHelper.addPageSize(bdbWebView.mScriptHelper.spineIndex,
                    bdbWebView.mScriptHelper.totalPages);
            // A spare view is freed and the next uncounted spine given to it. When none is left,
            // annotation positions are worked out once and the main view is sent to its book page,
            // with secondFlag skipping that move's animation.
            if (this.isSpareWebView(bdbWebView)) {
                bdbWebView.ResetData(-1, this.density);
                this.totalPage = this.webViewHelper.getTotalSize();
                if (!this.loadBackgroundWebView()) {
                    this.calcAnnotationPositions();
                    if (this.pageCalcDone && this.webViewHelper != null) {
                        int targetPage = this.getPageOffsetChecked(this.mainWebView.mScriptHelper.spineIndex,
                                this.mainWebView.mScriptHelper.currentPage);
                        this.webViewHelper.secondFlag = true;
                        this.GotoPage(targetPage);
                    }
                }
                return;
            }
            // A search load parses hits with the spine's page offset, records the spine as
            // searched and loads the next one. When none is left the end runnable is posted and
            // the stop flag cleared.
            if (bdbWebView.equals(this.searchWebView)) {
                this.searchParser.reset();
                int searchSpine = this.searchWebView.mScriptHelper.spineIndex;
                int pageOffset = (int) this.webViewHelper.getPageOffset(searchSpine);
                int fileCount = this.controller.GetContentFileCount();
                if (this.searchWebView.mScriptHelper.searchResult != "") {
                    this.searchParser.parse(this.searchWebView.mScriptHelper.searchResult, searchSpine, pageOffset);
                    this.activity.runOnUiThread(new SearchStatusRunnable(this, searchSpine, fileCount));
                }
                this.searchResults.put(searchSpine, pageOffset);
                if (!this.loadNextSearchPage()) {
                    this.activity.runOnUiThread(new SearchEndRunnable(this));
                    this.searchStopped = false;
                }
                return;
            }
            int spineIdx = this.mainWebView.mScriptHelper.spineIndex;
            // Background counting starts only once no neighbour needs preloading, so the visible
            // pages load first.
            if (!this.preloadAdjacentPage(spineIdx)) {
                this.backgroundLoading = true;
                if (!this.loadBackgroundWebView()) {
                    this.calcAnnotationPositions();
                }
                // Spine 0 in double-page mode is shown on the right half.
                if (spineIdx == 0 && this.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    FrameLayout.LayoutParams mainParams =
                            (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
                    mainParams.width = this.contentWidth;
                    mainParams.height = this.contentHeight;
                    mainParams.topMargin = this.pageMargins.top;
                    mainParams.setMargins(this.pageMargins.left + this.contentWidth / 2,
                            this.pageMargins.top, this.pageMargins.right, this.pageMargins.bottom);
                    this.mainWebView.setLayoutParams(mainParams);
                    return;
                }
                // After counting, the main view is moved when its book page differs and the view
                // reports it must move.
                int targetPage = this.getPageOffsetChecked(spineIdx, this.mainWebView.mScriptHelper.currentPage);
                if (this.currentPage != targetPage && this.mainWebView.getNeedToMove()) {
                    this.GotoPage(targetPage);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Turns a drag length into a brightness change of length / 1000, for example 300 pixels gives
     * 0.3. An upward drag raises brightness and a downward drag lowers it.
     */
    public void changeBrightness(float firstY, float endY, float scrollY) {
        float absDistanceY = scrollY / 1000.0f;
        if (absDistanceY != 0.0f) {
            if (endY < firstY) {
                mListener.onChangedBrightness(absDistanceY);
            } else {
                mListener.onChangedBrightness(-absDistanceY);
            }
        }
    }

    /**
     * While reading is active, a page whose TTS view has not been set up starts reading again on
     * the left or only view.
     */
    public void checkNeedTTSSpine() {
        if (ttsActive) {
            if (ttsWebView == null) {
                StartTTSSpine("", ttsSpineTitle, false);
            } else if (ttsWebView.mScriptHelper != null) {
                if (!ttsWebView.mScriptHelper.getTTSInitSpine()) {
                    StartTTSSpine("", ttsSpineTitle, false);
                }
            }
        }
    }

    /**
     * Decides whether a selection move at height y is applied now. Outside scroll mode it follows
     * the scroll-enable setting, except that any y at or below 0 passes.
     */
    public boolean checkSelectionMore(float y) {
        if (!mUseScrollMode) {
            return selectionScrollEnable || !(y > 0f);
        } else if (y >= contentHeight - 100) {
            selectionScrollNow = System.currentTimeMillis();
            if (selectionScrollStart == 0) {
                selectionScrollStart = System.currentTimeMillis();
            }
            // At the end of the document, or within 50 ms of the first edge move, the move goes
            // through.
            if (mainWebView.getScrollY() + y >=
                    (contentHeight * mainWebView.mScriptHelper.totalPages - 100) ||
                    selectionScrollNow - selectionScrollStart <= 50) {
                return true;
            }
            selectionScrollStart = 0;
            // After scrolling, the scroll runnable is posted again 300 ms later. Without
            // scrolling, the view only moves enough to keep the end handle on screen.
            if (selectionScrollEnable) {
                mainWebView.scrollBy(0, mStartHandle.getHeight());
                handler.removeCallbacks(selectionScrollRunnable);
                handler.postDelayed(selectionScrollRunnable, 300);
                return false;
            } else if (mEndHandle.getY() + mEndHandle.getHeight() > rootHeight) {
                mainWebView.scrollBy(0, (int) mEndHandle.getY() +
                        mEndHandle.getHeight() - rootHeight);
            }
            return false;
        } else if (y >= 100.0f) {
            return true;
        } else {
            selectionScrollNow = System.currentTimeMillis();
            if (selectionScrollStart == 0) {
                selectionScrollStart = System.currentTimeMillis();
            }
            // Within 100 pixels of the top the same timing applies with 100 ms and an upward
            // scroll, unless the view is already at the top.
            if (mainWebView.getScrollY() - mStartHandle.getHeight() <= 0 ||
                    selectionScrollNow - selectionScrollStart <= 100) {
                return true;
            }
            selectionScrollStart = 0;
            if (selectionScrollEnable) {
                mainWebView.scrollBy(0, -mStartHandle.getHeight());
            }
            return false;
        }
    }

    /**
     * Builds the anchor list a page script receives for this view's spine, written with unquoted
     * keys, for example [{id : "ch1.xhtml#s2", anchor :"s2"}]. Entries for this spine with no
     * fragment get _pageNo 1. With no anchors the result is an empty string.
     */
    final String buildSpineAnchorJson(BDBWebView webView) {
        String result = "[";
        int index = 0;
        String anchor;
        try {
            String[] temp;

            if (controller.getTocType() == BDBEPUBTocType.NCX) {
                List tocArray = (List) GetToc();
                if (tocArray == null) return "";
                int ncx_len = tocArray.size();
                int i = 0;

                while (i < ncx_len) {
                    BDBePubNcxItem ncxItem = (BDBePubNcxItem) tocArray.get(i);
                    String content = ncxItem.Content;
                    if (webView != null) {
                        // indexOf > 0 requires text before '#', so a content that starts with '#'
                        // counts as having no fragment.
                        if (content.indexOf("#") > 0) {
                            temp = content.split("#");
                            if (temp.length <= 0) {
                                ncxItem._pageNo = 1;
                            } else {
                                anchor = temp[1].trim();
                                if (ncxItem._spineIdx == webView.mScriptHelper.spineIndex) {
                                    if (anchor.length() > 0) {
                                        if (index > 0) {
                                            result = String.valueOf(result) + ",";
                                        }
                                        String id = "{id : \"" + content + "\"";
                                        String AncLink = ", anchor :\"" + anchor + "\"}";
                                        result = String.valueOf(result) + id + AncLink;
                                        index++;
                                    } else {
                                        ncxItem._pageNo = 1;
                                    }
                                }
                            }
                        } else if (ncxItem._spineIdx == webView.mScriptHelper.spineIndex) {
                            ncxItem._pageNo = 1;
                        }
                    }
                    i++;
                }
            } else if (controller.getTocType() == BDBEPUBTocType.TOC) {
                List tocArray = (List) GetToc();
                if (tocArray == null) return "";

                int toc_len = tocArray.size();
                int i = 0;
                while (i < toc_len) {
                    BDBePubNcxItem ncxItem = (BDBePubNcxItem) tocArray.get(i);
                    String content = ncxItem.Content;
                    if (webView != null) {
                        if (content.indexOf("#") <= 0) {
                            if (ncxItem._spineIdx == webView.mScriptHelper.spineIndex) {
                                ncxItem._pageNo = 1;
                            }
                        } else {
                            temp = content.split("#");
                            if (temp.length <= 0) {
                                if (ncxItem._spineIdx == webView.mScriptHelper.spineIndex) {
                                    ncxItem._pageNo = 1;
                                }
                            } else {
                                anchor = temp[1].trim();
                                if (ncxItem._spineIdx == webView.mScriptHelper.spineIndex) {
                                    if (anchor.length() > 0) {
                                        if (index > 0) {
                                            result = String.valueOf(result) + ",";
                                        }
                                        String id = "{id : \"" + content + "\"";
                                        String AncLink = ", anchor :\"" + anchor + "\"}";
                                        result = String.valueOf(result) + id + AncLink;
                                        index++;
                                    } else {
                                        ncxItem._pageNo = 1;
                                    }
                                }
                            }
                        }
                    }
                    i++;
                }
            } else {
                List arrayList = (List) GetToc();
                if (arrayList == null) return "";
                int nav_len = arrayList.size();
                int i = 0;
                while (i < nav_len) {
                    BDBePubTocItem entry = (BDBePubTocItem) arrayList.get(i);
                    String content = entry.href;
                    if (webView != null) {
                        if (content.indexOf("#") <= 0) {
                            if (entry._spineIdx == webView.mScriptHelper.spineIndex) {
                                entry._pageNo = 1;
                            }
                        } else {
                            temp = content.split("#");
                            if (temp.length <= 0) {
                                if (entry._spineIdx == webView.mScriptHelper.spineIndex)
                                    entry._pageNo = 1;
                            } else {
                                anchor = temp[1].trim();
                                if (entry._spineIdx == webView.mScriptHelper.spineIndex && anchor.length() > 0) {
                                    if (index > 0) {
                                        result = String.valueOf(result) + ",";
                                    }
                                    String id = "{id : \"" + content + "\"";
                                    String AncLink = ", anchor :\"" + anchor + "\"}";
                                    result = String.valueOf(result) + id + AncLink;
                                    index++;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
        }
        // The closing bracket is added before the count is checked, so any anchor found keeps the
        // whole array.
        result = String.valueOf(result) + "]";
        if (index == 0) {
            result = "";
        }
        return result;
    }

    /**
     * Drops the selection items, hides both handles and redraws the visible views.
     */
    public void deleteSelectionHandle() {
        webViewHelper.selectionItems.clear();
        if (mStartHandle != null) {
            mStartHandle.setVisibility(View.INVISIBLE);
        }
        if (mEndHandle != null) {
            mEndHandle.setVisibility(View.INVISIBLE);
        }
        invalidateWebView();
    }

    /**
     * Turns raw touches into selection moves and ends, and into the brightness gesture, before the
     * normal dispatch. An up event the gesture detector consumes reaches children as
     * ACTION_CANCEL, so the web views do not also treat it as a tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On release, a selection drag in state 1 is ended on the view under the finger, and the
        // drag state returns to 0.
        if (((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP || (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
            gestureStarted = false;
            if (selectionState == 1) {
                if (webViewHelper != null && webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                    if (mainWebView != null) {
                        mainWebView.mScriptHelper.SetSelectionEnd(ev.getX(), ev.getY(), true, false, false);
                    }
                } else if (webViewHelper != null && webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    int nOffset = 0;
                    if (mainWebView != null && subWebView != null) {
                        // In a split spread the right half belongs to the sub view, whose x starts
                        // at the middle; for example, rootWidth 2000 and x 1300 give 300.
                        if (ev.getX() > rootWidth / 2) {
                            nOffset = rootWidth / 2;
                            if (subWebView != null) {
                                subWebView.mScriptHelper.SetSelectionEnd(ev.getX() - nOffset, ev.getY(), true, false, false);
                            }
                        } else {
                            // The main view is shifted left by half the width when its spine has
                            // more than one page, so that half is added back; for example, x 300
                            // becomes 1300.
                            if (mainWebView.mScriptHelper.totalPages == 1) nOffset = 0;
                            else nOffset = rootWidth / 2;
                            if (mainWebView != null) {
                                mainWebView.mScriptHelper.SetSelectionEnd(ev.getX() + nOffset, ev.getY(), true, (mainWebView.mScriptHelper.totalPages == 1) ? false : true, false);
                            }
                        }
                    } else {
                        if (mainWebView != null) {
                            mainWebView.mScriptHelper.SetSelectionEnd(ev.getX(), ev.getY(), true, true, false);
                        }
                    }
                }
                selectionState = 0;
            }
        } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // Touches that start inside the status bar height do not start the brightness gesture.
            if (ev.getY() > statusBarHeight) {
                gestureStarted = true;
            }
        } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            if (selectionState == 1) {
                int nOffset = 0;
                if (webViewHelper != null && webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                    if (mainWebView != null) {
                        clearDialogs(mainWebView, false);
                        if (checkSelectionMore(ev.getY())) {
                            mainWebView.mScriptHelper.SetSelectionMove(ev.getX(), ev.getY(), true, false);
                        }
                    }
                } else if (webViewHelper != null && webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    if (mainWebView != null && subWebView != null) {
                        if (ev.getX() > rootWidth / 2) {
                            nOffset = rootWidth / 2;
                            if (subWebView != null) {
                                clearDialogs(subWebView, false);
                                subWebView.mScriptHelper.SetSelectionMove(ev.getX() - nOffset, ev.getY(), true, false);
                            }
                        } else {
                            if (mainWebView.mScriptHelper.totalPages == 1) nOffset = 0;
                            else nOffset = rootWidth / 2;
                            if (mainWebView != null) {
                                clearDialogs(mainWebView, false);
                                mainWebView.mScriptHelper.SetSelectionMove(ev.getX() + nOffset, ev.getY(), true, false);
                            }
                        }
                    } else {
                        if (mainWebView != null) {
                            clearDialogs(mainWebView, false);
                            mainWebView.mScriptHelper.SetSelectionMove(ev.getX(), ev.getY(), true, false);
                        }
                    }
                }
                // Dialogs stay closed for the whole drag.
                clearDialogs(null, false);
            } else if (!this.mUseScrollMode && useGestureBrightness && gestureStarted) {
                if ((selectionState != 1 && selectionState != 2) && (!selectionDialogOpen && !dialogOpen)) {
                    // Vertical drag length over the touch history drives the brightness change.
                    try {
                        float endY = ev.getY();
                        // A drag under 15 pixels from the first historical point is ignored.
                        // Longer drags add the absolute step between each historical point and the
                        // current one.
                        if (Math.abs(ev.getHistoricalY(0) - endY) > 15) {
                            float prevY = endY;
                            float scrollY = 0;
                            for (int i = 0, h = ev.getHistorySize(); i < h; i++) {
                                float historicalY = ev.getHistoricalY(0, i);
                                float deltaY = historicalY - prevY;
                                scrollY += Math.sqrt(deltaY * deltaY);
                                prevY = historicalY;
                            }
                            float lastDeltaY = ev.getY(0) - prevY;
                            scrollY += Math.sqrt(lastDeltaY * lastDeltaY);
                            brightnessDelta = scrollY;
                            changeBrightness(ev.getHistoricalY(0, 0), endY, brightnessDelta);
                        }
                    } catch (IllegalArgumentException e) {
                    } catch (IndexOutOfBoundsException e2) {
                    }
                }
            }
        }

        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)
                && ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP || (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
            MotionEvent event = MotionEvent.obtain(ev.getDownTime(),
                    ev.getEventTime(), MotionEvent.ACTION_CANCEL,
                    ev.getX(), ev.getY(), ev.getMetaState());
            super.dispatchTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void endApub() {
        if (isAudioContent()) {
            if (apubController != null) {
                apubController.endApub();
            }
        }
    }

    /**
     * Play list built by setBdbApubList.
     */
    public List getApubItems() {
        return apubList.getItems();
    }

    public BDBApubItem getCurrentApubItem() {
        return apubController.getmCurrentApubItem();
    }

    /**
     * Hit test of a tap against every annotation rectangle in the given spine. Outside scroll mode
     * the rectangle's page must equal pageNo. A hit closes dialogs and opens the highlight or memo
     * dialog for that item. Returns whether anything was hit.
     */
    public boolean getHighlightResult(float x, float y, BDBWebView webView, int spineIndex, int pageNo) {
        boolean result = false;
        Iterator iterator = webViewHelper.annotationItems.values().iterator();
        int leftPos, topPos, endLeftPos, endTopPos;
        while (iterator.hasNext()) {
            BDBePubAnnotationItem item = (BDBePubAnnotationItem) iterator.next();
            for (int i = 0; i < item.rawLeft.size(); i++) {
                leftPos = item.rawLeft.get(i).intValue();
                topPos = item.rawTop.get(i).intValue();
                endLeftPos = leftPos + item.rawWidth.get(i).intValue();
                endTopPos = topPos + item.rawHeight.get(i).intValue();
                if (new Rect(leftPos, topPos, endLeftPos, endTopPos).contains((int) x, (int) y)
                        && spineIndex == Integer.parseInt(item.SpineId)) {
                    if (mUseScrollMode
                            || (pageNo == item.pageList.get(i).intValue()
                                    && (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE
                                            || webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))) {
                        result = true;
                    }
                    if (result) {
                        if (webView != null) {
                            clearDialogs(webView, true);
                            if (item != null) {
                                selectionWebView = webView;
                                if (item.type == BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT) {
                                    showHighlightDialog(webView, mListener, item.AnnotationId);
                                } else if (item.type == BDBEPUB_ANNOTATION_TYPE.MEMO) {
                                    showMemoDialog(webView, mListener, item.AnnotationId);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean getIsRightDirection() {
        return this.rightDirection;
    }

    /**
     * Returns the first metadata language, an empty string when the book lists none, or null
     * before the package metadata exists.
     */
    public String getLanguage() {
        if (controller == null || controller.Package == null || controller.Package.Metadata == null) {
            return null;
        }
        if (controller.Package.Metadata.Language.size() > 0) {
            return controller.Package.Metadata.Language.get(0).toString();
        }
        return "";
    }

    /**
     * Returns the position to save. Audio content uses the audio controller's item and state.
     * Landscape prefers the last loaded path and portrait the alternative path, each falling back
     * to the other. readPosition is updated only once counting is done.
     */
    public BDBePubPosition getLastReadPosition() {
        BDBePubPosition position = new BDBePubPosition();
        if (isAudioContent()) {
            position.LastReadPosition = String.valueOf(apubController.getmCurrentApubItem().getiCurrnetState());
            position.Offset = 0;
            position.lastReadPosiStringXPath = "";
            position.SpineIdx = apubController.getmCurrentApubItem().getIndex();
            position.Type = BDB_EPUB_POS_TYPE.CFI;
        } else if (controller != null && webViewHelper != null && mainWebView != null
                && mainWebView.mScriptHelper != null) {
            if (webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE) {
                position.LastReadPosition = (webViewHelper.getLastLoadedPath() != "") ? webViewHelper.getLastLoadedPath() : webViewHelper.getAltPath();
                position.Offset = webViewHelper.getLastLoadedIndex();
                position.lastReadPosiStringXPath = webViewHelper.getLastLoadedId();
                position.SpineIdx = mainWebView.mScriptHelper.spineIndex;
                position.Type = BDB_EPUB_POS_TYPE.CFI;
            } else if (webViewHelper.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT) {
                position.LastReadPosition = (webViewHelper.getAltPath() != "") ? webViewHelper.getAltPath() : webViewHelper.getLastLoadedPath();
                position.Offset = webViewHelper.getAltIndex();
                position.lastReadPosiStringXPath = webViewHelper.getAltId();
                position.SpineIdx = mainWebView.mScriptHelper.spineIndex;
                position.Type = BDB_EPUB_POS_TYPE.CFI;
            }
        }
        if (this.pageCalcDone) {
            this.readPosition.lastReadPosiStringXPath = position.lastReadPosiStringXPath;
            this.readPosition.LastReadPosition = position.LastReadPosition;
            this.readPosition.Offset = position.Offset;
            this.readPosition.SpineIdx = position.SpineIdx;
            this.readPosition.Type = position.Type;
        }
        return position;
    }

    /**
     * Page count of a spine, or 0 while it is still uncounted.
     */
    public int getPageCurrentSpine(int spineIndex) {
        if (this.webViewHelper.getPageSize(spineIndex) == null) {
            return 0;
        }
        return this.webViewHelper.getPageSize(spineIndex).intValue();
    }

    public BDB_EPUB_PAGE_MODE getPageMode() {
        if (this.webViewHelper != null) {
            return this.webViewHelper.pageMode;
        }
        return BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
    }

    /**
     * Reads the system's status bar height resource, or 0 when the resource is missing.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public BDBEPUBTocType getTocType() {
        if (controller != null) {
            return controller.getTocType();
        }
        return null;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public boolean getUseScrollMode() {
        return mUseScrollMode;
    }

    /**
     * Builds the views after InitView. It does nothing without a helper.
     */
    public void init() {
        if (webViewHelper == null) {
            return;
        }
        statusBarHeight = getStatusBarHeight();
        // Landscape becomes double page only with double-page use on and scroll mode off.
        webViewHelper.orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? BDB_DEVICE_ORIENTATION.PORTRAIT : BDB_DEVICE_ORIENTATION.LANDSCAPE;
        webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
        if ((webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE) && (mUseDoublePage) && (!mUseScrollMode)) {
            webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.DOUBLE_PAGE;
        } else {
            webViewHelper.pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
        }
        viewConfig.setLastViewMode(webViewHelper.orientation);
        // Config files are loaded with the anchor list before margins and sizes are computed from
        // the config.
        viewConfig.loadConfigFiles(anchorList);
        updateMarginsFromConfig();
        updateContentSize();
        pageContainer = new FrameLayout(activity);
        addView(pageContainer, fullScreenLayoutParams);
        pageAnimationView = new BDBAnimationView(activity);
        animationEndListener = new BDBePubViewAnimationEndListener(this);
        pageAnimationView.setAnimationListener(animationEndListener);
        addView(pageAnimationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pageAnimationView.setViewWidth(rootWidth);
        pageAnimationView.setViewHeight(rootHeight);
        searchWebView = new BDBWebView(activity, this, viewConfig,
                webViewHelper, this.mListener, contentWidth, contentHeight,
                true, false);
        pageContainer.addView(searchWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The pool must exist before layoutWebViews, which makes its first view the main view.
        createBackgroundWebViews();
        layoutWebViews();
        setBackGroundColorCheck(viewConfig.getBackColor());
        searchWebView.setVisibility(View.INVISIBLE);
        // The load task starts with the views in place; handlePageLoaded then drives the rest.
        loadTask = new BDBePubLoadTask(this);
        loadTask.execute("");
        setOnTouchListener(this);
        setOnLongClickListener(null);
        // Drawing cache is turned on for the container that page snapshots draw.
        pageContainer.setDrawingCacheEnabled(true);
        PAGE_ANIMATION_EFFECT effect = viewConfig.getPageEffect();
        switch (BDBePubView.getAnimationTypeMap()[effect.ordinal()]) {
            case 2: {
                if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.twocurl);
                    break;
                }
                pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.curl);
                break;
            }
            default: {
                pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.none);
            }
        }
        // Spare views are created after layoutWebViews, so createWebView sizes them itself.
        for (int i = 0; i < spareViewCount; ++i) {
            BDBWebView webView = createWebView();
            spareWebViews.put(i, webView);
        }
        mStartHandle = new ImageView(activity);
        mEndHandle = new ImageView(activity);
        // Handle images are looked up by drawable name at run time. Their resource ids also serve
        // as the handle views' ids.
        startHandleResId = BDBUtil.getDrawableResourceId(activity, "icon_highlight_left");
        endHandleResId = BDBUtil.getDrawableResourceId(activity, "icon_highlight_right");
        mStartHandle.setId(startHandleResId);
        mEndHandle.setId(endHandleResId);
        mStartHandle.setImageResource(endHandleResId);
        mEndHandle.setImageResource(endHandleResId);
        mStartHandle.setVisibility(View.INVISIBLE);
        mEndHandle.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layoutParms = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mStartHandle.setOnTouchListener(handleTouchListener);
        mEndHandle.setOnTouchListener(handleTouchListener);
        addView(mStartHandle, layoutParms);
        addView(mEndHandle, layoutParms);
    }

    /**
     * Redraws both visible views from any thread.
     */
    public void invalidateWebView() {
        if (mainWebView != null) mainWebView.postInvalidate();
        if (subWebView != null) subWebView.postInvalidate();
    }

    public boolean isAPubPlaying() {
        if (apubController != null) {
            return apubController.isApubPlaying();
        }
        return false;
    }

    /**
     * True unless StopSearch(true) was the last call, so it is also true before any search.
     */
    public boolean isSearch() {
        return !this.searchStopped;
    }

    public boolean isSubWebView(BDBWebView webView) {
        if (subWebView != null && subWebView.equals(webView)) {
            return true;
        }
        return false;
    }

    public boolean isSubWebViewExist() {
        if (subWebView != null) {
            return true;
        }
        return false;
    }

    /**
     * Gives each uncounted spine to a free spare view, posting its load with the counting flag and
     * reporting progress as (spine + 1, total). It returns true while work is still pending or
     * when no spare is free, and false only once every spine has a count. For example, five spines
     * with 0 and 1 counted and two spares give spines 2 and 3 to the spares, then stop at 4 and
     * return true.
     */
    public synchronized boolean loadBackgroundWebView() {
        int n = controller.GetContentFileCount();
        boolean result = false;
        for (int i = 0; i < n; ++i) {
            if (webViewHelper == null) {
                return false;
            }
            if (webViewHelper.getPageSize(i) != null) {
                continue;
            }
            BDBWebView webView = null;
            boolean alreadyLoading = false;
            for (int j = 0; j < spareViewCount; ++j) {
                if (((BDBWebView) spareWebViews.get(j)).mScriptHelper.spineIndex == i) {
                    alreadyLoading = true;
                    break;
                }
            }
            if (!alreadyLoading) {
                for (int j = 0; j < spareViewCount; ++j) {
                    BDBWebView spare = (BDBWebView) spareWebViews.get(j);
                    if (spare.mScriptHelper.spineIndex == -1) {
                        webView = spare;
                        break;
                    }
                }
            }
            if (webView == null) {
                return true;
            }
            // The spine is claimed before the posted load runs, so the next iteration does not
            // pick the same spare.
            webView.mScriptHelper.spineIndex = i;
            loadPageAsync(webView, i, true);
            if (mListener != null) {
                mListener.OnPageCalcStatus(i + 1, n);
            }
            result = true;
        }
        return result;
    }

    public void moveApubSeekTo(int nPlayIndex) {
        if (apubController != null) {
            apubController.moveApubSeekTo(nPlayIndex);
        }
    }

    /**
     * Reports that content is being prepared, then waits for the next global layout, when the root
     * has its new size, before the listener applies the new orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sendOnPrepareCallback();
        if (this.getRootView() != null && this.handler != null) {
            this.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new OrientationLayoutListener(this, newConfig));
        }
    }

    /**
     * Never intercepts, so child views always receive touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int nOldWidth, int nOldHeight) {
        super.onSizeChanged(w, h, nOldWidth, nOldHeight);
        // Root sizes follow later size changes only after init has set them once; content sizes
        // are not recomputed here.
        if ((rootWidth != 0) && (rootHeight != 0) && ((w != rootWidth) || (h != rootHeight))) {
            rootWidth = w;
            rootHeight = h;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * When the window becomes visible again during TTS reading, the current page is shown again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            if (ttsEnabled) {
                if (ttsWebView != null && ttsActive) GotoPage(currentPage);
            }
        }
    }

    public void pauseApub() {
        if (apubController != null) {
            apubController.pauseApub();
        }
    }

    public void playApub() {
        if (apubController != null) {
            apubController.playApub();
        }
    }

    /**
     * True when the audio controller moved to another item.
     */
    public boolean playNextApub() {
        if (apubController != null) {
            if (apubController.playNextApub() != null) {
                return true;
            }
        }
        return false;
    }

    public boolean playPrevApub() {
        if (apubController != null) {
            if (apubController.playPrevApub() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes a typo report to the listener with the spine file's name after its last '/', then
     * closes dialogs and handles.
     */
    public void reportTypingError(String typoInxPaths, String typoField, int spineIndex, BDBWebView webView) {
        String spineFilename;
        if (mListener != null) {
            String filename = controller.getFilename(spineIndex);
            if (filename.lastIndexOf("/") != -1) {
                spineFilename = filename.substring(filename.lastIndexOf("/") + 1);
            } else {
                spineFilename = filename;
            }
            mListener.OnTypingErrorReportMenuSelected(typoInxPaths, typoField, spineFilename);
            clearDialogs(webView, true);
        }
    }

    /**
     * Persists anchors when the config needs them, and the page table under the current layout
     * key, orientation, page mode, TTS, content size and scroll mode.
     */
    public void saveState() {
        if (controller != null && webViewHelper != null && viewConfig != null) {
            if (viewConfig.mIsNeedAnchorsCal) {
                viewConfig.saveAnchores(anchorList, false);
            }
            viewConfig.setLastViewMode(webViewHelper.orientation);
            viewConfig.setSpineInfo(webViewHelper.getPageSizes(), webViewHelper.pageMode, ttsEnabled, contentWidth, contentHeight, mUseScrollMode);
            viewConfig.saveSettings(true);
        }
    }

    /**
     * The listener is told content is loading. sendOnReadyContentCallback answers only after this
     * has set preparingContent.
     */
    public void sendOnPrepareCallback() {
        if (mListener != null) {
            preparingContent = true;
            mListener.OnPrepareContent();
        }
    }

    /**
     * Ends the preparing state once, and clears thirdFlag so page-turn animation is allowed again.
     */
    public void sendOnReadyContentCallback() {
        if ((mListener != null) && (preparingContent)) {
            preparingContent = false;
            mListener.OnReadyContent(true, "");
            if (webViewHelper != null) {
                webViewHelper.thirdFlag = false;
            }
        }
    }

    public void setApub(int useList, int autoPlay) {
        if (apubController != null) {
            apubController.setApub(useList, autoPlay);
        }
    }

    /**
     * The layer type change is posted so it runs on the handler's thread.
     */
    public void setBDBWebviewLayerType(int layerType) {
        handler.post(new LayerTypeRunnable(this, layerType));
    }

    /**
     * Only video items change the view's layer type.
     */
    public void setBDBWebviewLayerType(BDBePubMultimediaItem item, BDBWebView webView, int layerType) {
        if (item.Type.equalsIgnoreCase("video")) {
            handler.post(new SingleLayerTypeRunnable(this, webView, layerType));
        }
    }

    public void setBDBaPubController(IBDBaPubListener listener) {
        apubListener = listener;
    }

    /**
     * Applies the color to this view and the container. An empty color uses the static default; an
     * unparseable color throws.
     */
    public void setBackGroundColorCheck(String sColor) {
        if (!TextUtils.isEmpty(sColor)) {
            setBackgroundColor(Color.parseColor(sColor));
            pageContainer.setBackgroundColor(Color.parseColor(sColor));
        } else {
            setBackgroundColor(Color.parseColor(BDBePubView.dafaultBackGround));
            pageContainer.setBackgroundColor(Color.parseColor(BDBePubView.dafaultBackGround));
        }
    }

    /**
     * Builds the audio play list once from the TOC, one item per entry in list order. The TOC list
     * must hold BDBePubTocItem entries.
     */
    public void setBdbApubList() {
        if (this.apubList == null) {
            this.apubList = new BDBApub();
            List list = (List) this.GetToc();
            if (list != null) {
                BDBePubTocItem item_toc;
                for (int i = 0; i < list.size(); ++i) {
                    item_toc = (BDBePubTocItem) list.get(i);
                    BDBApubItem item_apub = new BDBApubItem();
                    item_apub.setStrFile(item_toc.href);
                    item_apub.setIndex(i);
                    this.apubList.SetItem(item_apub);
                }
            }
            this.apubController.Init(this.apubList, this.controller.Package.getOPFpath(), this.apubListener);
        }
    }

    /**
     * Must be called before InitView, which otherwise picks the pool size, and before init, which
     * creates the views.
     */
    public void setCalViewCount(int orientationViews, int contentViews) {
        calViewCountSet = true;
        webViewCount = orientationViews;
        spareViewCount = contentViews;
    }

    public void setDefaultBack(String sColor) {
        dafaultBackGround = sColor;
    }

    /**
     * Applies only in landscape outside scroll mode. The position is saved before the layout is
     * rebuilt for the new mode.
     */
    public void setDualPageMode(boolean useDoublePage) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mUseScrollMode) {
                saveCurrentState();
                mUseDoublePage = useDoublePage;
                applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    public void setEbookDevice(boolean isEbook) {
        ebookDevice = isEbook;
    }

    public void setFontNotLoadSetting(boolean bFontNotLoad) {
        fontNotLoad = bFontNotLoad;
    }

    /**
     * Makes a view the main view with full content layout. When it already is the main view it is
     * only laid out and shown again, and true is returned. Otherwise the old main view is restored
     * to full layout and hidden first, and false is returned.
     */
    public boolean setMainWebView(BDBWebView webView) {
        if (mainWebView != null && mainWebView.equals(webView)) {
            FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) mainWebView.getLayoutParams();
            currentParams.width = this.contentWidth;
            currentParams.height = this.contentHeight;
            currentParams.setMargins(this.pageMargins.left, this.pageMargins.top, this.pageMargins.right, this.pageMargins.bottom);
            this.mainWebView.setLayoutParams(currentParams);
            this.mainWebView.setVisibility(View.VISIBLE);
            return true;
        }
        if (this.mainWebView != null) {
            FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
            currentParams.width = this.contentWidth;
            currentParams.height = this.contentHeight;
            currentParams.topMargin = this.pageMargins.top;
            currentParams.setMargins(this.pageMargins.left, this.pageMargins.top, this.pageMargins.right, this.pageMargins.bottom);
            this.mainWebView.setLayoutParams(currentParams);
            this.mainWebView.setVisibility(View.INVISIBLE);
            this.mainWebView.mScriptHelper.isLastPageSentence = false;
            this.mainWebView = null;
        }
        this.mainWebView = webView;
        this.mainWebView.mScriptHelper.isLastPageSentence = false;
        FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) this.mainWebView.getLayoutParams();
        currentParams.width = this.contentWidth;
        currentParams.height = this.contentHeight;
        currentParams.setMargins(this.pageMargins.left, this.pageMargins.top, this.pageMargins.right, this.pageMargins.bottom);
        currentParams.topMargin = this.pageMargins.top;
        this.mainWebView.setLayoutParams(currentParams);
        this.mainWebView.setVisibility(View.VISIBLE);
        return false;
    }

    public void setOffPlaybackLoop(int index) {
        BDBePubMultimediaItem item = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index);
        this.setOffPlaybackLoopByItem(item);
    }

    /**
     * Turns looping off for the item in the list and for the entry stored under its spine and
     * index.
     */
    public void setOffPlaybackLoopByItem(BDBePubMultimediaItem item) {
        int nCount = this.viewConfig.mMultiMediaList.getList().size();
        for (int i = 0; i < nCount; i++) {
            BDBePubMultimediaItem listItem = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(i);
            if (listItem.Spine == item.Spine && listItem.Index == item.Index) {
                listItem.IsPlaybackLoop = false;
                listItem.LoopStartTime = -1.0;
                listItem.LoopEndTime = -1.0;

                BDBePubMultimediaItem storedItem = this.viewConfig.mMultiMediaList.getItem(listItem.Spine, listItem.Index);
                storedItem.IsPlaybackLoop = false;
                storedItem.LoopStartTime = -1.0;
                storedItem.LoopEndTime = -1.0;
            }
        }
    }

    public void setOnPlaybackLoop(int index, double startTime, double endTime) {
        BDBePubMultimediaItem item = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(index);
        this.setOnPlaybackLoopByItem(item, startTime, endTime);
    }

    /**
     * Turns looping on with the given bounds, then starts playback at the loop start on the
     * visible view holding the item's spine.
     */
    public void setOnPlaybackLoopByItem(BDBePubMultimediaItem item, double startTime, double endTime) {
        int nCount = this.viewConfig.mMultiMediaList.getList().size();
        for (int i = 0; i < nCount; i++) {
            BDBePubMultimediaItem listItem = (BDBePubMultimediaItem) this.viewConfig.mMultiMediaList.getList().get(i);
            if (listItem.Spine == item.Spine && listItem.Index == item.Index) {
                listItem.IsPlaybackLoop = true;
                listItem.LoopStartTime = startTime;
                listItem.LoopEndTime = endTime;

                BDBePubMultimediaItem storedItem = this.viewConfig.mMultiMediaList.getItem(listItem.Spine, listItem.Index);
                storedItem.IsPlaybackLoop = true;
                storedItem.LoopStartTime = startTime;
                storedItem.LoopEndTime = endTime;
            }
        }

        BDBWebView webview;
        if (this.mainWebView != null && this.mainWebView.mScriptHelper.spineIndex == item.Spine) {
            this.setBDBWebviewLayerType(item, this.mainWebView, 2);
            webview = this.mainWebView;
            webview.mScriptHelper.PlayTimeMultimedia(item.Index, startTime);
            return;
        }
        else if (this.subWebView == null || this.subWebView.mScriptHelper.spineIndex != item.Spine) {
            return;
        }

        this.setBDBWebviewLayerType(item, this.subWebView, 2);
        webview = this.subWebView;
        webview.mScriptHelper.PlayTimeMultimedia(item.Index, startTime);
    }

    /**
     * Only CURL changes the animation type here, and always to the single curl; other effects are
     * only stored in the config.
     */
    public void setPageEffect(PAGE_ANIMATION_EFFECT effect) {
        if ((pageAnimationView != null) && (effect == PAGE_ANIMATION_EFFECT.CURL)) {
            pageAnimationView.setAnimationType(BDBAnimationView.AnimationType.curl);
        }
        viewConfig.setPageEffect(effect);
    }

    public void setRealSizeDisplay(boolean bUseRealSize) {
        realSizeDisplay = bUseRealSize;
    }

    /**
     * Extends a selection onto the next page. After a successful turn the handles are removed and
     * the selection continues 300 ms later. Nothing happens on the spine's last page.
     */
    public void setSelectionContinuously(BDBWebView webView) {
        if (webView.mScriptHelper.currentPage < webView.mScriptHelper.totalPages) {
            boolean moved = GotoNextPage();
            if (moved) {
                deleteSelectionHandle();
                handler.postDelayed(new SelectionContinuousRunnable(this, webView), 300);
            }
        }
    }

    /**
     * Handles are children of this view while web coordinates start inside the content area, so y
     * is moved down by the top margin; x is used as given.
     */
    public void setSelectionEndHandler(int x, int y) {
        mEndHandle.setVisibility(View.VISIBLE);
        mEndHandle.setX(x);
        mEndHandle.setY(y + pageMargins.top);
    }

    public void setSelectionScrollEnable(boolean bSelectionScrollEnable) {
        selectionScrollEnable = bSelectionScrollEnable;
    }

    public void setSelectionStartHandler(int x, int y) {
        mStartHandle.setVisibility(View.VISIBLE);
        mStartHandle.setX(x);
        mStartHandle.setY(y + pageMargins.top);
    }

    /**
     * Passes the TTS selection mode to both visible views' scripts and redraws them.
     */
    public void setTTSSelectionMode(String sMode) {
        if (mainWebView != null) {
            mainWebView.mScriptHelper.setTTSSelectionMode(sMode);
        }

        if (subWebView != null) {
            subWebView.mScriptHelper.setTTSSelectionMode(sMode);
        }

        this.invalidateWebView();
    }

    public void setTouchPortrait(boolean touch) {
        this.touchPortrait = touch;
    }

    public void setUseGestureBrightness(boolean bUseGestureBrightness) {
        this.useGestureBrightness = bUseGestureBrightness;
    }

    public void setUseLongTabMenu(boolean bLongTapMenu) {
        this.useLongTapMenu = bLongTapMenu;
    }

    /**
     * Changing scroll mode saves the position and rebuilds the layout for the current orientation;
     * the same value changes nothing.
     */
    public void setUseScrollMode(boolean useScrollMode) {
        if (this.mUseScrollMode == useScrollMode) {
            return;
        }
        this.saveCurrentState();
        this.mUseScrollMode = useScrollMode;
        this.applyOrientation(this.getResources().getConfiguration().orientation);
    }

    public void setUseSelectionContinuously(boolean useSelectionContinuously) {
        this.useSelectionContinuously = useSelectionContinuously;
    }

    public void setUseSideKey(int key) {
        this.useSideKey = key;
    }

    public void setUseSytemShareMenu(boolean bSystemShareMenu) {
        this.useSystemShareMenu = bSystemShareMenu;
    }

    /**
     * Repeated calls within 300 ms post the toast runnable only once.
     */
    public void showSelectionLimitToast() {
        handler.removeCallbacks(selectionLimitRunnable);
        handler.postDelayed(selectionLimitRunnable, 300);
    }

    /**
     * In a split spread, starts reading on the side option asks for (true is the right view) when
     * TTS is on the other side, and returns true. Otherwise it returns false.
     */
    public boolean startTTSWhenSubviewExist(boolean option) {
        if (isSubWebViewExist() && webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE
                && (isSubWebView(ttsWebView) && !option || !isSubWebView(ttsWebView) && option)) {
            StartTTSSpine("", ttsSpineTitle, option);
            return true;
        }
        return false;
    }

    public void stopApub() {
        if (apubController != null) {
            apubController.stopApub();
        }
    }

    // Members the engine's helper classes (script helper, gesture, layout and load listeners) use.
    static final int BDBEPUB_HANDLER_PAGE_RELOAD = 1;
    static final int BDBEPUB_HANDLER_KEEP_FLAG = 2;
    static final int BDBEPUB_HANDLER_TTS_PLAY = 3;
    static final int BDBEPUB_HANDLER_TTS_END = 4;
    int startHandlePageNo;
    boolean isMoveSelection;
    ArrayList<PageMarkInfo> mPageArray = new ArrayList<PageMarkInfo>();

    /**
     * Returns dialogOpen.
     */
    static boolean isMediaActive(BDBePubView view) {
        return view.dialogOpen;
    }

    /**
     * Returns selectionDialogOpen.
     */
    static boolean isMediaPlaying(BDBePubView view) {
        return view.selectionDialogOpen;
    }

    /**
     * True when the point lies inside the given dialog view; false for a null dialog.
     */
    static boolean hitSelectionHandle(BDBePubView view, float x, float y, BaseOverlayView dialog) {
        return dialog != null && view.isPointInView(x, y, dialog);
    }

    static void updatePageCalcState(BDBePubView view, boolean done) {
        view.pageCalcDone = done;
    }

    static void setReadyState(BDBePubView view, boolean preparing) {
        view.preparingContent = preparing;
    }

    static boolean isPageCalcPending(BDBePubView view) {
        return !view.pageCalcDone;
    }

    /**
     * True when landscape-ness of the given configuration value differs from the helper's stored
     * orientation.
     */
    static boolean isOrientationChanged(BDBePubView view, int orientation) {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) != (view.webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE);
    }

    static void clearImageSelection(BDBePubView view, boolean selected) {
        view.imageSelected = selected;
    }

    static void clearDialogPending(BDBePubView view, boolean pending) {
        view.dialogPending = pending;
    }

    static void removeGlobalLayoutListener(BDBePubView view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.removeGlobalLayoutListener(listener);
    }

    static void applyOrientation(BDBePubView view, int orientation) {
        view.applyOrientation(orientation);
    }

    final void hidePageProgress() {
        invalidateWebView();
    }

    /**
     * The scroll height is not read; the main view goes through the normal load handling.
     */
    final void onWebViewInitFinished(int scrollHeight) {
        handlePageLoaded(mainWebView);
    }

    /**
     * Drops the reference without recycling the bitmap.
     */
    final void RemovePage() {
        nextPageBitmap = null;
    }

    final void RemoveCurrentPage() {
        currentPageBitmap = null;
    }

    final void finishSelection() {
        deleteSelectionHandle();
        selectionWebView = null;
    }

    final void restoreTtsStateAfterSelection(boolean active) {
        ttsActive = active;
    }

    /**
     * Looks up by id only; page and index are not read.
     */
    final BDBePubAnnotationItem findAnnotationById(int page, String annotationId, int index) {
        return webViewHelper.annotationItems.get(annotationId);
    }

    /**
     * The page script has drawn the highlight asked for by CreateAnnotation: the stored item gets
     * its page and is reported as created.
     */
    final void CreateHighlight(String startCfi, String endCfi, String color, String annotationId, String text, int pageNo) {
        BDBePubAnnotationItem item = webViewHelper.annotationItems.get(annotationId);
        if (item == null) {
            return;
        }
        // The script's page is recorded, then handleAnnotationData stores the item, refreshes
        // icons and reports it as created with code 0.
        item.pageList.add(Integer.valueOf(pageNo));
        handleAnnotationData(mainWebView, item, true, 0);
    }
}
