/*
 * Shows one EPUB spine document in a WebView, exposes a script helper to the page's JavaScript,
 * paints annotation and selection overlays over the rendered text, and tracks the current page
 * while in scroll mode. init wires the chrome and page clients, the settings, the touch listener
 * and the JavaScript bridge. InitPage passes the page size and density to the script helper, and
 * ResetData readies the view for another spine index. onDraw reads the parent's shared
 * webViewHelper tables (annotationItems, selectionItems, pageMode) and the helper's spineIndex and
 * currentPage. Scroll callbacks update currentPage and schedule delayed tasks through a single
 * Handler.
 */
package com.lanbevia.runaengine.epubviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

class BDBWebView extends WebView implements android.view.View.OnTouchListener {
    private static final boolean DEBUG = false;
    private static final String ANDROID_JS_BRIDGE_NAME = "android";
    private static final String TAG = "EPUBENGINE";
    private static final String CLASS = "BDBWebView";
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

    BDBePubView mParentView;
    Context mContext;
    View mCustomView;
    FrameLayout mFullscreenContainer;
    int mOriginalOrientation;
    WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Size of one page in pixels; onScrollChanged divides the scroll offset by mContentHeight, so
     * it must be nonzero in scroll mode.
     */
    int mContentWidth = 0;
    int mContentHeight = 0;
    /**
     * Read and written only through getNeedToMove and setNeedToMove; ResetData sets it back to
     * true for each newly loaded spine document.
     */
    private boolean bFirstPage = true;
    com.lanbevia.runaengine.epubviewer.BDBePubScriptHelper mScriptHelper = null;
    private FullscreenChromeClient mWebChromeClient = null;
    private PageWebViewClient mWebClient = null;
    private BDBePubViewConfig mConfig = null;
    IBDBePubViewListener mListener = null;
    boolean hastSwipe = false;
    boolean bLoaded = false;
    public String OPFBasePath;
    boolean mPageFinished = false;
    float mDPI = 0.0f;
    DisplayMetrics dm;
    BDBePubAnnotationItem item;
    private Handler mHandler = new Handler();
    /**
     * Replaces each annotation's own color when the parent reports an e-book device.
     */
    String highlightColor = "#800080";
    private Paint paint = new Paint();
    /**
     * Scratch values reused on every draw or scroll callback rather than kept as lasting state.
     */
    boolean result = false;
    int current = 0;

    /**
     * Both tasks are posted through mHandler, and any pending copy is removed before reposting, so
     * a burst of calls runs each task only once, after the last delay.
     */
    private Runnable pageInfoRunnable = new PageInfoTask(this);
    private Runnable overScrollRunnable = new ScrollPageRunnable(this);

    /**
     * The two shorter constructors chain into this one; lwidth and lheight are only forwarded to
     * the script helper.
     */
    public BDBWebView(Context context, AttributeSet attr, int defStyle,
                      BDBePubView parentView, BDBePubViewConfig config,
                      BDBWebViewHelper helper, IBDBePubViewListener listener,
                      int newWidth, int newHeight, boolean lwidth,
                      boolean lheight) {
        super(context, attr, defStyle);
        init(context, parentView, config, helper, listener, newWidth, newHeight,
                lwidth, lheight);
    }

    public BDBWebView(Context context, AttributeSet attr,
                      BDBePubView parentView, BDBePubViewConfig config,
                      BDBWebViewHelper helper, IBDBePubViewListener listener,
                      int newWidth, int newHeight, boolean lwidth,
                      boolean lheight) {
        this(context, attr, 0, parentView, config, helper, listener, newWidth,
                newHeight, lwidth, lheight);
    }

    public BDBWebView(Context context, BDBePubView parentView,
                      BDBePubViewConfig config, BDBWebViewHelper helper,
                      IBDBePubViewListener listener, int newWidth, int newHeight,
                      boolean lwidth, boolean lheight) {
        this(context, null, parentView, config, helper, listener, newWidth,
                newHeight, lwidth, lheight);
    }

    /**
     * Debounces page-info requests: calls at 0, 50 and 100 ms with millis 200 give one run at 300
     * ms. Nothing is scheduled while TTS is active or selectionState is 1.
     */
    private void getPageInfo(long millis) {
        if (mParentView.ttsActive) return;
        if (mParentView.selectionState == 1) return;

        mHandler.removeCallbacks(pageInfoRunnable);
        mHandler.postDelayed(pageInfoRunnable, millis);
    }

    /**
     * The context must be an Activity, because the display metrics come from its window manager
     * and later calls cast it the same way.
     */
    private void init(Context context, BDBePubView parentView,
                      BDBePubViewConfig config, BDBWebViewHelper helper,
                      IBDBePubViewListener listener, int newWidth, int newHeight,
                      boolean lwidth, boolean lheight) {
        mContext = context;
        mContentWidth = newWidth;
        mContentHeight = newHeight;
        mParentView = parentView;
        dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWebChromeClient = new FullscreenChromeClient(this);
        mWebClient = new PageWebViewClient(this);
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(mWebClient);
        mListener = listener;
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            settings.setUseWideViewPort(true);
        } else {
            settings.setUseWideViewPort(false);
        }

        // File-URL access limits and gesture-free media playback apply only on Honeycomb and newer
        // and only when the parent is not an e-book device; the inner checks guard calls that need
        // API 16 and API 17.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                && !mParentView.isEbookDevice()) {
            if (Build.VERSION.SDK_INT >= 16) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        }
        this.setLayerType(View.LAYER_TYPE_NONE, null);
        this.setClickable(true);
        // Installing a long-click listener makes the view long-clickable, so
        // setLongClickable(false) must come after it.
        setOnLongClickListener(new ConsumeLongClickListener(this));
        this.setLongClickable(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        setScrollContainer(false);
        setOnTouchListener(this);
        mConfig = config;
        // The helper needs this view and the parent, so it is built here and then registered under
        // ANDROID_JS_BRIDGE_NAME for page scripts to call.
        mScriptHelper = new BDBePubScriptHelper(parentView, this, helper,
                mListener, lwidth, lheight);
        this.addJavascriptInterface(this.mScriptHelper, ANDROID_JS_BRIDGE_NAME);
        this.setDownloadListener(new DownloadHandler(this));
    }

    /**
     * Toggles FLAG_FULLSCREEN on the activity window. The change takes effect only when the edited
     * attributes are written back with setAttributes. Leaving fullscreen also clears any system UI
     * flags on mCustomView.
     */
    final void setFullscreen(boolean enabled) {
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(0);
            }
        }
        window.setAttributes(winParams);
    }

    /**
     * Below API 14, Init is deferred by 200 ms through ScriptInitRunnable. Otherwise the helper is
     * initialised at once with the page size, the double-page flag and the screen's scaled
     * density.
     */
    void InitPage() {
        if (mHandler == null) return;
        if (Build.VERSION.SDK_INT < 14) {
            mHandler.postDelayed(new ScriptInitRunnable(this), 200);
        } else {
            if (this.mScriptHelper != null) {
                mScriptHelper.Init(mContentWidth, mContentHeight,
                        mParentView.mUseDoublePage, dm.scaledDensity);
            }
        }
    }

    /**
     * Shrinks the view by annotationWidth only when there is more than one page and 0 <
     * annotationWidth < mContentHeight / 2. With mContentHeight 1000, a width of 120 gives height
     * 880, while 600 leaves it unchanged. It requires RelativeLayout params and does not change
     * mContentHeight.
     */
    public void ReCalHeight(int annotationWidth) {
        if (mScriptHelper != null && mScriptHelper.totalPages > 1
                && mContentHeight / 2 > annotationWidth && annotationWidth > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.height = mContentHeight - annotationWidth;
            setLayoutParams(params);
        }
    }

    /**
     * Prepares for loading spine document index: stops any load in progress, clears history and
     * load flags, and sets needToMove. mScriptHelper must still exist, because it is used without
     * a null check.
     */
    void ResetData(int index, float dpi) {
        this.stopLoading();
        this.bLoaded = false;
        setNeedToMove(true);
        mScriptHelper.spineIndex = index;
        this.clearHistory();
        mDPI = dpi;
        mPageFinished = false;
    }

    /**
     * Releases the helper and clients and destroys the WebView, so the view cannot be used after
     * this.
     */
    public void dismis() {
        if (mScriptHelper != null) {
            mScriptHelper.dismiss();
            mScriptHelper = null;
        }
        dm = null;
        mWebClient = null;
        mWebChromeClient = null;
        this.clearHistory();
        removeAllViews();
        destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public Activity getActivityContext() {
        return (Activity) mContext;
    }

    public boolean getNeedToMove() {
        return bFirstPage;
    }

    /**
     * Links with no "//" part, or with an empty part before it, are anchors inside the current
     * document; for example, "#note3" gives tagId "note3". A known anchor for the current spine
     * gets its Href filled in and is passed to the listener; otherwise the script helper scrolls
     * to the tag.
     */
    public void moveAnchor(String anchorUrl) {
        String URI[] = anchorUrl.split("//");
        if (URI == null || URI.length <= 1 || URI[0].length() == 0) {
            int pos = anchorUrl.indexOf("#");
            if (pos >= 0) {
                String tagId = anchorUrl.substring(pos + 1);
                if (mParentView != null) {
                    BDBePubAnchor anc = mParentView.anchorList.findLink(
                            mScriptHelper.spineIndex, tagId);
                    if (anc != null) {
                        anc.Href = mParentView.getHrefBySpine(anc.SpineIdx);
                        if (mListener != null) {
                            mListener.OnAnchorFired(anc, true);
                        }
                    } else {
                        if (mScriptHelper != null) {
                            mScriptHelper.GotoPageByAnchor(tagId);
                        }
                    }
                }
            }
            return;
        }

        String[] str = URI[1].split("#");
        if (str == null) {
            return;
        } else if (str.length == 2) {
            try {
                String href = URLDecoder.decode(str[0], "UTF-8");
                String tagId = URLDecoder.decode(str[1], "UTF-8");
                href = href.replace("//", "/");
                if (mParentView == null) {
                    return;
                }
                // OPFBasePath must be set and be a prefix of href; the +1 drops the joining slash,
                // so base "/a/OEBPS" turns "/a/OEBPS/ch2.html" into "ch2.html".
                href = href.substring(OPFBasePath.length() + 1, href.length());
                int index = mParentView.getSpineIndexByHref(href);
                // A spine entry may be registered with its fragment, so the lookup retries with
                // "#" and the raw tag.
                if (index == -1) {
                    index = mParentView.getSpineIndexByHref(href + "#"
                            + str[1]);
                }
                BDBePubAnchor ann = mParentView.anchorList.findLink(
                        index, tagId);
                if (ann != null) {
                    if (mListener != null) {
                        ann.Href = href + "#" + tagId;
                        mListener.OnAnchorFired(ann, true);
                    }
                } else {
                    if (mListener == null) {
                        return;
                    }
                    mListener.OnGotoPage(href, tagId);
                }
            } catch (UnsupportedEncodingException e) {
            }
        } else if (str.length == 1) {
            try {
                String href = URLDecoder.decode(str[0], "UTF-8");
                href = href.replace("//", "/");
                if (mListener == null) {
                    return;
                }
                href = href.substring(OPFBasePath.length() + 1, href.length());
                mListener.OnGotoPage(href, "");
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Overlays are painted after the page content so they sit on top. The annotation table is
        // locked while it is iterated.
        super.onDraw(canvas);

        synchronized (mParentView.webViewHelper.annotationItems) {
            for (Iterator iter = mParentView.webViewHelper.annotationItems
                    .keySet().iterator(); iter.hasNext();) {
                Object key = iter.next();
                item = mParentView.webViewHelper.annotationItems
                        .get(key);
                try {
                    // Only annotations whose SpineId matches the loaded spine index are drawn. A
                    // bad SpineId or color throws into the catch and skips just that item.
                    if (mScriptHelper.spineIndex != Integer
                            .parseInt(item.SpineId)) {
                        continue;
                    }

                    // Underlines are solid red lines along each rectangle's bottom edge.
                    // Highlights are filled at alpha 64 of 255, about a quarter opacity.
                    if (item.Color.equalsIgnoreCase("UNDERLINE")) {
                        paint.setColor(Color.RED);
                    } else {
                        if (mParentView.isEbookDevice()) {
                            paint.setColor(Color.parseColor(highlightColor));
                        } else {
                            paint.setColor(Color.parseColor(item.Color));
                        }
                        paint.setAlpha(64);
                    }
                    // Each rectangle i carries its own page number. It is drawn in scroll mode
                    // when the spine matches, when its page is the current page in single or
                    // double mode, or, in double mode, when it is on the right-hand page (current
                    // + 1).
                    for (int i = 0; i < item.Left.size(); i++) {
                        result = false;
                        if (mScriptHelper != null
                                && (mParentView.mUseScrollMode == true
                                && Integer.parseInt(item.SpineId.trim()) == mScriptHelper.spineIndex || (mScriptHelper.currentPage == item.pageNumbers
                                .get(i)

                                && (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE || mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) || (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && mScriptHelper.currentPage + 1 == item.pageNumbers
                                .get(i))))
                                result = true;

                        if (result == true) {
                            float l = item.Left.get(i);
                            float t = item.Top.get(i);
                            float r = l + item.Width.get(i);
                            float b = t + item.Height.get(i);
                            if (item.Color.equalsIgnoreCase("UNDERLINE")) {
                                canvas.drawLine(l, b, r, b, paint);
                            } else {
                                canvas.drawRect(l, t, r, b, paint);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        for (Iterator iter1 = mParentView.webViewHelper.selectionItems
                .values().iterator(); iter1.hasNext();) {
            BDBePubAnnotationItem selectionItem = (BDBePubAnnotationItem) iter1
                    .next();
            try {
                if (mScriptHelper.spineIndex != Integer
                        .parseInt(selectionItem.SpineId)) {
                    continue;
                }

                // The TTS selection is drawn like any other selection but never moves the start or
                // end handles.
                boolean bTTS = false;
                if (selectionItem.AnnotationId
                        .compareToIgnoreCase("bdb_tts_selection") == 0) {
                    bTTS = true;
                }

                if (selectionItem.Color.equalsIgnoreCase("UNDERLINE")) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.parseColor(selectionItem.Color));
                    paint.setAlpha(64);
                }
                for (int i = 0; i < selectionItem.Left.size(); i++) {
                    float l = selectionItem.Left.get(i);
                    float t = selectionItem.Top.get(i);
                    float r = l + selectionItem.Width.get(i);
                    float b = t + selectionItem.Height.get(i);
                    // A rectangle is followed in scroll mode, when its page is at or before the
                    // current page in single or double mode, or when it is on the right-hand page
                    // of a double spread and this is not the sub web view.
                    boolean bFollow = false;
                    if (mParentView.mUseScrollMode == true
                            || (mScriptHelper.currentPage >= selectionItem.pageNumbers.get(i) && (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE || mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
                            || (mParentView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE
                            && mScriptHelper.currentPage + 1 == selectionItem.pageNumbers
                            .get(i) && !mParentView
                            .isSubWebView(this))) {
                        bFollow = true;
                    }
                    // The first rectangle past the visible pages ends the selection. The end
                    // handle is placed on the previous rectangle, and the return stops the whole
                    // draw pass, including any remaining selection items.
                    if (i > 0 && !bFollow && !bTTS) {
                        i--;
                        mParentView
                                .setSelectionEndHandler(
                                        selectionItem.Left.get(i)
                                                + selectionItem.Width.get(i)
                                                - mParentView.mEndHandle
                                                .getWidth() / 2,
                                        selectionItem.Top.get(i)
                                                - this.getScrollY()
                                                + selectionItem.Height.get(i));
                        return;
                    }

                    if (selectionItem.Color.equalsIgnoreCase("UNDERLINE")) {
                        canvas.drawLine(l, b, r, b, paint);
                    } else {
                        canvas.drawRect(l, t, r, b, paint);
                    }

                    // Handles are centred horizontally on the selection edge and placed at its
                    // bottom, with getScrollY subtracted to move content coordinates into view
                    // coordinates. For a rectangle at left 100 and width 50 with a 40 px handle,
                    // the end handle's x is 130.
                    if (i == 0 && bFollow && !bTTS) {
                        mParentView.setSelectionStartHandler(
                                selectionItem.Left.get(i)
                                        - mParentView.mStartHandle.getWidth()
                                        / 2, selectionItem.Top.get(i)
                                        - this.getScrollY()
                                        + selectionItem.Height.get(i));
                    }

                    if (i == selectionItem.Left.size() - 1 && !bTTS) {
                        mParentView.setSelectionEndHandler(
                                selectionItem.Left.get(i)
                                        + selectionItem.Width.get(i)
                                        - mParentView.mEndHandle.getWidth()
                                        / 2, selectionItem.Top.get(i)
                                        - this.getScrollY()
                                        + selectionItem.Height.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In scroll mode only, hitting a vertical edge schedules overScrollRunnable 200 ms later;
     * repeated clamps keep pushing that back.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (!mParentView.mUseScrollMode)
            return;

        if (clampedY == true) {
            mHandler.removeCallbacks(overScrollRunnable);
            mHandler.postDelayed(overScrollRunnable, 200);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mParentView.mUseScrollMode)
            return;

        // Page numbers are 1-based: with mContentHeight 800, a scroll of 1700 gives 1700 / 800 + 1
        // = 3. With content height 3000 at scale 1.0, any scroll of 2195 or more gives totalPages.
        current = (t) / mContentHeight;
        current++;
        if (t >= getContentHeight() * mScriptHelper.scale
                - mContentHeight - 5) { // within a few pixels of the end counts as the last page
            current = mScriptHelper.totalPages;
        }

        // The parent is notified only when the page number changes, but the memo view is
        // repositioned and a page-info request scheduled on every scroll.
        if (mScriptHelper.currentPage != current) {
            mScriptHelper.currentPage = current;
            mParentView.bdbWebViewMoveDidFinishLoad(this);
        }

        mParentView.alterMemoViewPosition();
        getPageInfo(200);
    }

    /**
     * Returning true consumes the event so the WebView does not handle it. ACTION_DOWN always
     * passes through, and so does everything while selectionState is 2. In paged mode only
     * ACTION_MOVE is consumed, which stops the WebView from dragging. In scroll mode, events are
     * consumed while selecting, while a dialog is open or while TTS is active.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }

        if ((event.getAction() == MotionEvent.ACTION_POINTER_UP)
                || (event.getAction() == MotionEvent.ACTION_UP)) {
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
        }

        if (null != mParentView && mParentView.selectionState == 2) {
            return false;
        }

        if (!mParentView.mUseScrollMode) {
            if (event.getAction() == MotionEvent.ACTION_MOVE)
                return true;
            else
                return false;
        }
        return ((mParentView.selectionState == 1) || mParentView.dialogOpen
                || mParentView.selectionDialogOpen || mParentView.ttsActive);
    }

    /**
     * Only stores the values used by InitPage and onScrollChanged; it does not resize the view.
     */
    public void setContentWidthHeight(int width, int height) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setNeedToMove(boolean needToMove) {
        bFirstPage = needToMove;
    }

    public void setOPFBasePath(String pPath) {
        OPFBasePath = pPath;
    }

}
