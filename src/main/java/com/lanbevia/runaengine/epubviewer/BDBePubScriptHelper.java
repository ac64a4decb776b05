/*
 * Connects one WebView page of an EPUB reader with the JavaScript loaded into it. Outbound methods
 * build "javascript:" URLs that call bdb_ script functions, quoting string arguments with
 * JSONObject.quote, and return without waiting. The script answers through the
 * @JavascriptInterface methods, which run on the WebView's bridge thread. These parse JSON
 * replies, update the paging, TTS, selection and multimedia state shared as fields, and post most
 * UI work through uiHandler. GetHitTest and GetHrefInfo are the exception: they block their caller
 * for up to about 500 ms until the matching result callback fills a shared result object and
 * notifies it. After dismiss nulls uiHandler, every callback that checks the handler returns
 * without acting.
 */
package com.lanbevia.runaengine.epubviewer;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.lanbevia.runaengine.epub.BDBePubHitTestResult;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BDBePubScriptHelper {
    BDBePubView epubView = null;
    BDBWebView webView = null;
    BDBWebViewHelper webViewHelper = null;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. The bridge
     * callbacks use it to move listener and view work off the JavaScript bridge thread. dismiss
     * sets it to null.
     */
    private Handler uiHandler = new Handler();
    /**
     * Page size in script units, sent to bdb_page_init. Init derives it from the screen size
     * divided by scale, with the width halved for two-page layouts.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    /**
     * Init records it; InitResult uses it so that a vertical layout still jumps to the last page
     * of a later spine even when the listener asks to keep the flag.
     */
    private boolean isVertical = false;
    /**
     * Divides screen sizes in Init and scales the 20-unit minimum edge used when clamping
     * selection coordinates.
     */
    protected float scale = 1.f;
    /**
     * The page counters are 1-based within the current spine, so currentPage == totalPages means
     * the last page. Every navigation and enable check compares these two values.
     */
    int totalPages = 0;
    int currentPage = 0;
    private String currentCfi = "";
    private String currentXPath = "";
    private int currentOffset = 0;
    /**
     * Stays -1 until ResetData assigns the spine this view shows. It filters annotations and
     * multimedia items to this spine.
     */
    int spineIndex = -1;
    int pageMode = 0;
    /**
     * Holds the XPath for an XPATH load. InitResult may overwrite it with a CFI when it switches
     * loadSequence to CFI. It is cleared once either value has been used.
     */
    String startXPath = "";
    String lastPageInfo = "";
    int sentenceIndex = 0;
    String searchKeyword = "";
    String searchResult = "";
    boolean flagKept = false;
    String targetAnchor = "";
    boolean searchMode = false;
    /**
     * Kept between 0 and 100 by updateProgress. For a PERCENT load, InitResult first reads it as
     * the target position and then resets it.
     */
    float progressPercent = 0f;
    int scrollHeight = 0;
    /**
     * Chooses how InitResult positions the view after loading. XPATH means the XPath was already
     * handed to bdb_page_init, CFI triggers GotoPageByCfi, PERCENT derives the page from
     * progressPercent, and any other value falls back to the first or last page.
     */
    BDBEPUB_LOAD_SEQ loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
    /**
     * Result objects owned by callers of GetHitTest and GetHrefInfo. They are kept only so the
     * matching callback can fill and notify them.
     */
    private BDBePubHitTestResult hitTestResult = null;
    private BDBePubGetHrefInfoResult hrefInfoResult = null;
    private int ttsSentenceTotal = 0;
    /**
     * Always points one past the last sentence requested. Example: after sentence 3 is fetched it
     * is 4, so the next fetch asks for 4 and a step back asks for 2.
     */
    int ttsSentenceIndex = 0;
    /**
     * Sent with every sentence request. The Init* methods and getTTSSentenceWithCfi replace it.
     */
    private String ttsBaseCfi = "";
    String ttsSentence = "";
    boolean isTtsInitSpine = false;
    private boolean isAnnotationDisabled = false;
    public boolean isPreloadEnabled = false;
    String pendingPath;
    boolean hasPendingLoad;
    boolean isPendingFlag;
    private String baseUrl = null;
    IBDBePubViewListener listener;
    boolean ttsSpineMode = false;
    boolean isLastPageSentence = false;

    /**
     * Only stores its collaborators and flags. No script call happens until a load method runs.
     */
    public BDBePubScriptHelper(final BDBePubView epubView, final BDBWebView webView, final BDBWebViewHelper helper, final IBDBePubViewListener listener, final boolean isDisable, final boolean isUsePreload) {
        this.epubView = epubView;
        this.webView = webView;
        this.webViewHelper = helper;
        this.listener = listener;
        loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
        isAnnotationDisabled = isDisable;
        isPreloadEnabled = isUsePreload;
    }

    // Converts a screen x coordinate into the content area, optionally shifted by half the handle width.
    private float toLocalX(final float screenX, final boolean subtractHandle) {
        // Example: screenX 300 with a 40-pixel left margin gives 260. Subtracting half of a
        // 60-pixel handle then gives 230.
        final float base = screenX - epubView.pageMargins.left;
        return subtractHandle ? base - (epubView.mStartHandle.getWidth() / 2) : base;
    }

    /**
     * Removes the top margin and, when asked, half or all of the start handle's height. Example: y
     * 500, top margin 50 and an 80-pixel handle give 450, or 410 for half the handle, or 370 for
     * the whole handle.
     */
    private float toLocalY(final float screenY, final boolean subtractHandle, final boolean shiftFullHandle) {
        final float base = screenY - epubView.pageMargins.top;
        if (!subtractHandle) {
            return base;
        }

        final int handleHeight = epubView.mStartHandle.getHeight();
        final int verticalOffset = shiftFullHandle ? handleHeight : (handleHeight / 2);
        return base - verticalOffset;
    }

    public void CheckPlayStateMedia() {

        if (webView == null) {
            return;
        }
        // The script reports back through ResultCheckPlayStateMedia.
        webView.loadUrl("javascript:bdb_Multi_CheckPlayStateMultimedia();");
    }

    public void GotoFirstPage() {

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_GotoFirstPage()");
    }

    public void GotoLastPage() {

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_GotoLastPage()");
    }

    public void GotoPage(final int page) {

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_GotoPage(" + page + ")");
    }

    public void GotoPageByXPath(final String xpath, final int offset) {

        if (webView == null) {
            return;
        }

        // JSONObject.quote wraps the value in quotes and escapes it, so quotes or backslashes in
        // an XPath cannot break the generated JavaScript call. The other quoted arguments rely on
        // the same step.
        webView.loadUrl("javascript:bdb_GotoPageByXPath(" + JSONObject.quote(xpath) + ", " + offset + ")");
    }

    public void GotoPageByAnchor(final String anchor) {

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_GotoPageByAnchor(" + JSONObject.quote(anchor) + ")");
    }

    public void GotoPageByCfi(final String cfi) {

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_GotoPageByCfi(" + JSONObject.quote(cfi) + ")");
    }

    public void Init(final int screenWidth, final int screenHeight, final boolean vertical, float scale) {
        int width = screenWidth;

        // Two-page paging without scroll mode gives each script page half the screen width.
        // Example: a 2000-pixel-wide screen at scale 2 becomes 1000 and then pageWidth 500, while
        // height 1200 becomes 600.
        if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
            if (!this.epubView.mUseScrollMode)
                width = width / 2;
        }

        this.scale = scale;
        pageWidth = (int) (width / this.scale);
        pageHeight = (int) (screenHeight / this.scale);
        isVertical = vertical;

        // A pending XPATH load sends its XPath with allowStyle 0. Every other load sends an empty
        // XPath with allowStyle 1.
        int allowStyle = (this.loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH) ? 0 : 1;
        String xpath = (this.loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH) ? this.startXPath : "";

        int orientation = (webViewHelper.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT) ? 0 : 1;
        // Uppercasing also turns text() into TEXT(), so that part is lowered again. Example:
        // /html/body/p[2]/text()[1] becomes /HTML/BODY/DIV/DIV/P[2]/text()[1], the form with two
        // DIV levels under BODY that the page uses. SetSelectionData and the position callbacks
        // undo this.
        xpath = xpath.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
        String spinePages = "";
        String annotationList = "";
        boolean needLinks = epubView.viewConfig.mIsNeedAnchorsCal;

        // Anchors are requested only when the config asks for them and the anchor list shows this
        // spine.
        if (needLinks) {
            needLinks = epubView.anchorList.isVisible(spineIndex);
        }

        // With annotations disabled, both the spine anchor data and the annotation list stay empty
        // strings. Preload then has no effect on allowStyle.
        if (!isAnnotationDisabled) {
            if (epubView != null) {
                // Every page view sends its spine's contents anchors, so the script answers
                // each entry's page whichever view counts the spine.
                spinePages = epubView.buildSpineAnchorJson(webView);
                if (isPreloadEnabled) {
                    allowStyle = 1;
                }
                annotationList = MakeAnnotationJSON();
            }
        }


        // The argument order must match the script function: width, height, vertical, orientation
        // (0 portrait, 1 otherwise), spine, scale, spine anchors, annotations, the constant 1,
        // allowStyle, XPath, page mode, anchors flag and scroll mode. Java prints the booleans as
        // true or false.
        webView.loadUrl("javascript:bdb_page_init(" + pageWidth + "," + pageHeight + ", " + vertical + ", " + orientation + "," + spineIndex + "," + this.scale + ", " + JSONObject.quote(spinePages) + "," + JSONObject.quote(annotationList) + ", 1, " + allowStyle + ", " + JSONObject.quote(xpath) + ", " + pageMode + ", " + needLinks + " , "+ this.epubView.mUseScrollMode +")");

    }

    public void InitTTS(final boolean next, String startCfi, final boolean isFirst) {
        // The TTS fields are reset before the WebView check, so they change even when there is no
        // WebView to call.
        ttsBaseCfi = startCfi;
        ttsSpineMode = isFirst;
        ttsSentenceIndex = 0;
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_tts_init(" + next + ");");
    }

    public void InitTTSSpine(String savedCfi, String pageCfi, final boolean hasCfi) {
        ttsSpineMode = hasCfi;
        // An empty page CFI leaves the previous base CFI in place, unlike InitTTS and
        // InitTTSWithCfi, which always overwrite it.
        if (!TextUtils.isEmpty(pageCfi)) {
            ttsBaseCfi = pageCfi;
        }
        ttsSentenceIndex = 0;
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_tts_initSpine(" + JSONObject.quote(savedCfi) + ");");
    }

    public void InitTTSWithCfi(final boolean first, String start, String pageCfi, final boolean next) {
        ttsBaseCfi = pageCfi;
        ttsSpineMode = next;
        ttsSentenceIndex = 0;
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_tts_initWithCfi(" + first + ", " + JSONObject.quote(start) + ", " + JSONObject.quote(ttsBaseCfi) + ");");
    }

    public boolean GotoNextPage(int totalSpineCount) {

        // Inside the spine, the script turns the page and the method reports success even with no
        // WebView. At the last page, control passes to the view's spine switch, and false means
        // the book's last spine was already showing. Example: five spines with spineIndex 4 on its
        // last page gives false.
        if (currentPage < totalPages) {
            if (webView == null) {
                return true;
            }

            webView.loadUrl("javascript:bdb_GotoNextPage()");
            return true;
        }

        if (spineIndex < totalSpineCount - 1) {
            return this.epubView.gotoNextSpine(webView);
        }

        return false;
    }

    public boolean GotoPrevPage() {

        // The mirror of GotoNextPage: page 1 of a spine leads to the previous spine, and spine 0
        // page 1 returns false.
        if (currentPage > 1) {
            if (webView == null) {
                return true;
            }
            webView.loadUrl("javascript:bdb_GotoPrevPage()");
            return true;
        }

        if (spineIndex > 0) {
            return this.epubView.gotoPreviousSpine(webView);
        }

        return false;
    }

    public void LoadUrlData(final String url, int zoom) {
        if (webView == null) {
            return;
        }

        WebSettings settings = webView.getSettings();
        // Text zoom is applied as a percentage. Below API 14 it is emulated by scaling the default
        // 16-point font, so zoom 150 gives 24. Any exception from setTextZoom is ignored.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            settings.setDefaultFontSize((int) (((float) zoom / 100.f) * 16));
        } else {
            try {
                settings.setTextZoom(zoom);
            } catch (Exception e) {

            }
        }

        baseUrl = url;
        webView.loadUrl("file://" + url);
    }

    @JavascriptInterface
    public void InitResult(final String scriptResult) {

        try {
            // The loaded file is removed as soon as the script reports back. baseUrl itself keeps
            // the path.
            if(baseUrl != null) {
                File tempFile = new File(baseUrl);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            // Script replies arrive with escaped quotes. Turning \" back into " lets the JSON
            // parser read them.
            String scriptResultWithQuotes = scriptResult.replace("\\\"", "\"");
            JSONArray jsonArray = new JSONArray(scriptResultWithQuotes);
            JSONObject pageObject = jsonArray.getJSONObject(0);


            JSONArray jsonTocArray, jsonAnnoArray;

            // Element 0 holds the page count. Elements 1 and 2 hold contents-entry pages and
            // annotation results. Elements 3, 4 and 5, when present, hold multimedia, anchors and
            // a CFI record. Nothing past element 0 is read unless there are more than two
            // elements.
            if (jsonArray.length() > 2) {
                JSONObject tocObject = jsonArray.getJSONObject(1);
                JSONObject annoObject = jsonArray.getJSONObject(2);
                jsonTocArray = tocObject.getJSONArray("tocs");
                jsonAnnoArray = annoObject.getJSONArray("annos");

                if (epubView != null) {
                    epubView.applyTocPages(jsonTocArray);
                    applyAnnotationResults(jsonAnnoArray);
                }
                if (jsonArray.length() > 3) {
                    JSONObject mediaRoot = jsonArray.getJSONObject(3);
                    this.epubView.parseMultimedia(this.spineIndex, mediaRoot);
                }

                if (jsonArray.length() > 4) {
                    JSONObject anchorRoot = jsonArray.getJSONObject(4);
                    JSONArray anchors = anchorRoot.getJSONArray("anchors");
                    if (epubView != null) {
                        this.epubView.parseAnchors(this.spineIndex, anchors, baseUrl);
                    }
                }

                if (jsonArray.length() > 5) {
                    JSONObject cfiRoot = jsonArray.getJSONObject(5);
                    // The string "0" switches the load to CFI, using the reported cfi as the
                    // start. Any other number resets loadSequence to NONE. A non-numeric value
                    // throws into the catch below.
                    if (Integer.parseInt(cfiRoot.getString("xpathtocfi")) == 0) {
                        startXPath = cfiRoot.getString("cfi");
                        loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
                    } else {
                        loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
                    }
                }
            }

            // Parsed last, so an exception anywhere above is swallowed and leaves totalPages at
            // its old value, which is 0 after ResetData. The UI task still runs in that case.
            totalPages = Integer.parseInt(pageObject.getString("total"));
        } catch (Exception e) {
        }

        if (uiHandler == null) {
            return;
        }

        // Everything below runs on the UI thread and reads loadSequence as it stands at that
        // moment.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                isLastPageSentence = false;
                epubView.invalidateWebView();
                // Example for a PERCENT load: 40 percent of 12 pages gives page 4. progressPercent
                // is zeroed afterward and recomputed by updateProgress. Other load kinds drop the
                // cached page views instead.
                if (loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT) {
                    updateCurrentPageFromProgress();
                    progressPercent = 0;
                } else {
                    epubView.RemovePage();
                    epubView.RemoveCurrentPage();
                }

                if (loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH) {
                    startXPath = "";
                }

                if (loadSequence == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI) {
                    GotoPageByCfi(startXPath);
                    startXPath = "";
                }

                // NONE and PERCENT loads end up here. Unless a swipe is flagged, spine 0 opens on
                // page 1. A later spine opens on its last page unless the listener asks to keep
                // the flag in a horizontal layout. Only currentPage changes here; no script call
                // moves the page.
                if ((loadSequence != BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI) && (loadSequence != BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH)) {
                    if (!webView.hastSwipe) {
                        if (spineIndex > 0) {
                            if ((!listener.IsFlagKeep()) || (isVertical)) {
                                // In two-page mode, when the page after currentPage counts as a
                                // single page, the spine stops one short. Example: with 10 pages,
                                // currentPage becomes 9.
                                if (webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && epubView.webViewHelper.getPageMode(currentPage + 1) == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                                    currentPage = totalPages - 1;
                                } else {
                                    currentPage = totalPages;
                                }
                            }
                        } else
                            currentPage = 1;

                        webView.hastSwipe = false;
                    }
                }
                // Example: page 3 of 12 reports 25.0 percent to the listener.
                updateProgress();

                listener.OnLoadPageCompleted(totalPages, currentPage, progressPercent, spineIndex, BDBPAGE_TURN.PAGE_REFRESH);
                // A search view looks for the keyword first; KeywordSearchResult reports the load.
                if (searchMode) {
                    KeywordSearch();
                } else {
                    uiHandler.post(new ViewRedrawTask(BDBePubScriptHelper.this));
                }
            }
        });

    }

    @JavascriptInterface
    public void GetTTSInitResult(int totalSentenceCount) {
        // Stores only the total. The sentence index keeps the 0 set by InitTTS, so the first
        // GetTTSNextSentence asks for sentence 0.
        ttsSentenceTotal = totalSentenceCount;

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.readySentence("", "", false);

                epubView.invalidateWebView();
            }
        });
    }

    @JavascriptInterface
    public void GetTTSInitWithCfiResult(int sentenceIndex, final int totalSentencecount) {
        isTtsInitSpine = true;
        ttsSentenceTotal = totalSentencecount;
        ttsSentenceIndex = sentenceIndex;

        // A negative index starts at the first sentence when reading in the right direction, and
        // at the last sentence otherwise. Example: 12 sentences and not the right direction gives
        // 11.
        if (ttsSentenceIndex < 0) {
            if (epubView.getIsRightDirection()) {
                ttsSentenceIndex = 0;
            } else {
                ttsSentenceIndex = ttsSentenceTotal - 1;
            }
        }

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.readySentence("", "", false);

                // A spine with no sentences moves straight on to the next spine.
                if (totalSentencecount == 0) {
                    notifyTtsSpineEnd(true);
                } else {
                    epubView.invalidateWebView();
                }
            }

        });
    }

    @JavascriptInterface
    public void GetTTSSentenceResult(final String scriptResult) {

        if (uiHandler == null) {
            return;
        }

        // A fresh item collects this sentence's rectangles. It is handed to the view only when
        // parsing succeeds.
        BDBePubAnnotationItem item = new BDBePubAnnotationItem();

        if (webViewHelper != null) {
            try {

                String scriptResultWithQuotes = scriptResult.replace("\\\"", "\"");
                JSONObject jsonObject = new JSONObject(scriptResultWithQuotes);

                ttsSentence = jsonObject.getString("sentence");

                String annotationId = jsonObject.getString("id");
                String color = jsonObject.getString("color");
                item.AnnotationId = annotationId;
                item.Color = color;
                item.SpineId = Integer.toString(spineIndex);
                parseAnnotationPositions(item, jsonObject);

                if (!epubView.mUseScrollMode) {
                    // && binds tighter than ||. The sentence counts as being on the shown page
                    // when its last rectangle's page equals currentPage in single or double mode,
                    // or equals currentPage + 1 on the main view of a double layout. Example:
                    // currentPage 7 with the sentence ending on page 8 in the main double view
                    // gives false. Scroll mode leaves the flag unchanged.
                    if (((epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) || (epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
                            && (currentPage == item.pageNumbers.get(item.pageNumbers.size() - 1).intValue()) ||
                            ((epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) && (!epubView.isSubWebView(webView)) && ((currentPage + 1) == item.pageNumbers.get(item.pageNumbers.size() - 1).intValue()))) {
                        isLastPageSentence = false;
                    } else
                        isLastPageSentence = true;
                }

                if (epubView != null) {
                    epubView.postAnnotationToView(webView, item);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Posted even when parsing failed, so the listener then receives the previous ttsSentence.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.readySentence(ttsSentence, "", isLastPageSentence);
                epubView.handler.sendEmptyMessage(epubView.BDBEPUB_HANDLER_PAGE_RELOAD);
            }
        });
    }

    @JavascriptInterface
    public void RecalAnnotationResult(String scriptResult) {

        // Runs on the bridge thread rather than through uiHandler. An empty annos array changes
        // nothing.
        String scriptResultWithQuotes = scriptResult.replace("\\\"", "\"");

        try {
            JSONArray jsonArray = new JSONArray(scriptResultWithQuotes);
            JSONArray jsonAnnoArray;

            JSONObject annoObject = jsonArray.getJSONObject(0);
            jsonAnnoArray = annoObject.getJSONArray("annos");

            if (epubView != null) {
                if (jsonAnnoArray.length() > 0)
                    applyAnnotationResults(jsonAnnoArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void DeleteHighLightResult(final int result, final String annotationID) {

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A temporary selection is checked first. Only when the id is not a selection does
                // the saved annotation map get searched.
                if (epubView.webViewHelper.selectionItems.containsKey(annotationID)) {
                    BDBePubAnnotationItem item = epubView.webViewHelper.selectionItems.get(annotationID);
                    listener.OnAnnotationItemRemoved(item.SelectedText, item);
                    epubView.webViewHelper.selectionItems.remove(annotationID);
                } else {
                    synchronized (epubView.webViewHelper.annotationItems) {
                        if (epubView.webViewHelper.annotationItems.containsKey(annotationID)) {
                            BDBePubAnnotationItem item = epubView.webViewHelper.annotationItems.get(annotationID);
                            // Bookmarks always report a bookmark deletion. Other types report a
                            // removal when result is 1 and a deletion otherwise.
                            if (item.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
                                listener.OnDeleteBookmarkItem(item.SelectedText, item);
                            } else {
                                if (result == 1) {
                                    listener.OnAnnotationItemRemoved(item.SelectedText, item);
                                } else {
                                    listener.OnDeleteAnnotationItem(item.SelectedText, item);
                                }
                            }
                            epubView.webViewHelper.annotationItems.remove(annotationID);
                            epubView.viewConfig.mAnnotationArray.remove(item);
                            
                            // Walks backward so removing an entry never shifts one still to be
                            // checked. This drops every cached entry for the current page of this
                            // spine so that it is rebuilt.
                            for (int i = epubView.mPageArray.size() - 1; i >= 0; i--) {
                                if ((epubView.mPageArray.get(i).PageNumber == currentPage) && (epubView.mPageArray.get(i).mSpineIndex == spineIndex)) {
                                    epubView.mPageArray.remove(i);
                                }
                            }
                        }
                    }

                }
                // Once no selection remains, result 1 ends selection mode. Any other result
                // schedules the keep-flag message after 100 ms. If TTS is active outside
                // selection-start mode, it resumes on result 2 and ends otherwise.
                if (epubView.webViewHelper.selectionItems.size() == 0) {
                    if (result == 1) {
                        epubView.finishSelection();
                        epubView.isMoveSelection = false;
                    } else {
                        epubView.handler.sendEmptyMessageDelayed(BDBePubView.BDBEPUB_HANDLER_KEEP_FLAG, 100);
                        if (epubView.ttsActive && !epubView.viewConfig.mIsTTSStartSelectionMode) {
                            if (result == 2) {
                                epubView.restoreTtsStateAfterSelection(true);

                                epubView.handler.sendEmptyMessage(BDBePubView.BDBEPUB_HANDLER_TTS_PLAY);
                            } else {
                                epubView.handler.sendEmptyMessage(BDBePubView.BDBEPUB_HANDLER_TTS_END);
                            }
                        }
                    }


                }
            }
        });

    }

    @JavascriptInterface
    public void CreateSelectionResult(final String scriptResult) {

        if (uiHandler == null) {
            return;
        }

        if (webViewHelper != null) {
            try {
                String scriptResultWithQuotes = scriptResult.replace("\\\"", "\"");
                JSONObject jsonObject = new JSONObject(scriptResultWithQuotes);

                String id = jsonObject.getString("id");
                String color = jsonObject.getString("color");
                String sentence = jsonObject.getString("sentence");
                // Selections over 1000 characters are refused: selection scrolling stops, a toast
                // is shown, and no item is created.
                if (sentence.length() > 1000) {
                    epubView.setSelectionScrollEnable(false);
                    epubView.showSelectionLimitToast();
                    return;
                }
                epubView.setSelectionScrollEnable(true);
                // Strips leading and trailing control characters, spaces and non-breaking spaces,
                // then removes every carriage return and line feed. SetSelectionData applies the
                // same cleanup.
                sentence = sentence.replaceFirst("^[\\x00-\\x20\\xA0]+", "").replaceFirst("[\\x00-\\x20\\xA0]+$", "");
                sentence = sentence.replace("\r", "").replace("\n", "");
                BDBePubAnnotationItem item = new BDBePubAnnotationItem();
                item.AnnotationId = id;
                item.Color = color;
                item.SpineId = Integer.toString(spineIndex);
                item.SelectedText = sentence;
                parseAnnotationPositions(item, jsonObject);

                if (epubView != null) {
                    epubView.postAnnotationToView(webView, item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The synchronized method allows one query at a time per helper. wait releases the result
     * object's monitor, so GetHitTestResult can enter it, set the values and notify. The loop ends
     * when the stored coordinates equal the requested ones, on interrupt, or after the 500 ms
     * deadline plus at most one further 100 ms wait. In the last case the object keeps whatever it
     * held before.
     */
    public synchronized void GetHitTest(final float pageX, final float pageY, BDBePubHitTestResult result) {
        if (result == null) {
            return;
        }
        hitTestResult = result;
        synchronized (hitTestResult) {
            if (webView != null) {
                webView.loadUrl("javascript:bdb_hittest(" + pageX + ", " + pageY + ");");
            }
            // wait up to 500 ms for GetHitTestResult to report this position
            long deadline = System.currentTimeMillis() + 500L;
            do {
                if (hitTestResult.getPosX() == pageX && hitTestResult.getPosY() == pageY) {
                    return;
                }
                try {
                    hitTestResult.wait(100L);
                } catch (InterruptedException e) {
                    return;
                }
            } while (System.currentTimeMillis() <= deadline);
        }
    }

    @JavascriptInterface
    public void GetHitTestResult(final boolean isImage, final float pageX, final float pageY, final String tag, final String src) {
        // Reads the field once, so a dismiss that nulls it during the call does not change the
        // object being filled. Without a pending query the callback does nothing.
        final BDBePubHitTestResult target = hitTestResult;
        if (target == null) {
            return;
        }
        synchronized (target) {
            target.setResult(pageX, pageY, isImage, tag, src);
            target.notifyAll();
        }
    }

    /**
     * Works like GetHitTest, waiting on the href result object that GetHrefInfoResult fills.
     */
    public synchronized void GetHrefInfo(final float pageX, final float pageY, BDBePubGetHrefInfoResult result) {
        if (result == null) {
            return;
        }
        hrefInfoResult = result;
        synchronized (hrefInfoResult) {
            if (webView != null) {
                webView.loadUrl("javascript:bdb_getimginfo(" + pageX + ", " + pageY + ");");
            }
            // wait up to 500 ms for GetHrefInfoResult to report this position
            long deadline = System.currentTimeMillis() + 500L;
            do {
                if (hrefInfoResult.getPosX() == pageX && hrefInfoResult.getPosY() == pageY) {
                    return;
                }
                try {
                    hrefInfoResult.wait(100L);
                } catch (InterruptedException e) {
                    return;
                }
            } while (System.currentTimeMillis() <= deadline);
        }
    }

    @JavascriptInterface
    public void GetHrefInfoResult(final String result, final float pageX, final float pageY) {
        synchronized (hrefInfoResult) {
            hrefInfoResult.setResult(pageX, pageY, result);
            hrefInfoResult.notifyAll();
        }
    }

    // Builds the annotation list of the current spine for bdb_page_init; empty when there is none.
    public String MakeAnnotationJSON() {

        if (webViewHelper == null || webViewHelper.annotationItems == null) {
            return "";
        }

        // Holds the map's lock while iterating, the same lock DeleteHighLightResult takes when it
        // removes entries.
        synchronized (webViewHelper.annotationItems) {
            String result = "[";

            Iterator itr = webViewHelper.annotationItems.keySet().iterator();
            int count = 0;

            while (itr.hasNext()) {

                BDBePubAnnotationItem item = webViewHelper.annotationItems.get(itr.next());

                if (item != null) {

                    // Only annotations whose SpineId equals this spine's index are included.
                    if (item.SpineId.equalsIgnoreCase(Integer.toString(spineIndex))) {

                        String startXpath = "";
                        String finishXpath = "";
                        // Version "0" items carry XPaths, converted to the page's DIV/DIV form as
                        // in Init. Other versions send empty XPaths and rely on the start and end
                        // positions.
                        if (item.Version.equalsIgnoreCase("0")) {
                            startXpath = item.StartXPath.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
                            finishXpath = item.EndXPath.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
                            startXpath = startXpath.replace("TEXT()", "text()");
                            finishXpath = finishXpath.replace("TEXT()", "text()");
                        }
                        // Keys are unquoted, so the text is a JavaScript object literal rather
                        // than strict JSON. type is the integer form of the annotation type.
                        String annoStr = "{ ver : " + JSONObject.quote(item.Version) + ", startxpath : " + JSONObject.quote(startXpath) + ", endxpath : " + JSONObject.quote(finishXpath) + ", startoffset : \"" + item.StartXPathOffset + "\", endoffset : \"" + item.EndXPathOffset + "\", start : " + JSONObject.quote(item.StartPosition) + ", end : " + JSONObject.quote(item.EndPosition) + ", id : " + JSONObject.quote(item.AnnotationId) + ", color : " + JSONObject.quote(item.Color) + ", type : \"" + BDBEPUB_ANNOTATION_TYPE.toInteger(item.type) + "\"}";

                        if (count > 0)
                            result = result + ",";

                        result = result + annoStr;
                        count++;
                    }

                }
            }
 
            result = result + "]";

            // An empty list is returned as "" rather than "[]". With two matching items the result
            // is "[{...},{...}]".
            if (count == 0)
                result = "";

            return result;
        }


    }

    @JavascriptInterface
    public void InitFailed() {

        if (uiHandler == null) {
            return;
        }

        // Only posts an empty task; a failed load changes no state here.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @JavascriptInterface
    public void gotoCurrntPage(final int page) {

        // Runs on the bridge thread. The page and progress are updated before the listener task is
        // posted.
        currentPage = page;
        updateProgress();

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnLoadPageCompleted(totalPages, page, progressPercent, spineIndex, BDBPAGE_TURN.PAGE_REFRESH);
                epubView.bdbWebViewMoveDidFinishLoad(webView);
            }
        });

    }

    public void getCurrentPageInfo(boolean isOne) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_GetCurrentPageInfo(" + isOne + ")");
    }

    public void getBookmarkInfo(boolean isNext) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_getBookmarkInfo(" + isNext + ")");
    }

    public void getPageNoByCfi(final String cfi, final String keyword) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_getPageNoByCfi(" + JSONObject.quote(cfi) + ", " + JSONObject.quote(keyword) + ")");
    }

    public void getPageNoByAnchor(final String cfi, final String keyword) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_getPageNoByAnchor(" + JSONObject.quote(cfi) + ", " + JSONObject.quote(keyword) + ")");
    }

    public void getTTSSentenceWithCfi(final String cfi, String pageCfi) {
        ttsBaseCfi = pageCfi;
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_tts_getSentenceWithCfi(" + JSONObject.quote(cfi) + ", " + JSONObject.quote(ttsBaseCfi) + ");");
    }

    public void getParagraphByCfi(final String cfi, final String keyword) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_getParagraphByCfi(" + JSONObject.quote(cfi) + ", " + JSONObject.quote(keyword) + ");");
    }

    @JavascriptInterface
    public void SetSelectionData(final String pos1, final String pos2, final String xpath1, final int offset1, final String xpath2, final int offset2, final String text, final int pageNo, final int posLeft, final int posTop, final int textWidth, final boolean bFirstPage) {

        // The cleanup matches CreateSelectionResult. The XPaths are mapped back from the page's
        // DIV/DIV form to BODY-relative paths, the reverse of Init.
        final String sentenct = text.replaceFirst("^[\\x00-\\x20\\xA0]+", "").replaceFirst("[\\x00-\\x20\\xA0]+$", "").replace("\r", "").replace("\n", "");

        String xpath1Local = xpath1.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
        String xpath2Local = xpath2.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");

        // Empty text returns before selectionDialogOpen is set, so no selection UI appears.
        if (sentenct.length() == 0)
            return;

        if (uiHandler == null) {
            return;
        }
        epubView.selectionDialogOpen = true;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                BDBePubAnnotationItem item = new BDBePubAnnotationItem();

                item.StartPosition = pos1;
                item.EndPosition = pos2;
                item.StartXPath = xpath1Local;
                item.EndXPath = xpath2Local;
                item.StartXPathOffset = offset1;
                item.EndXPathOffset = offset2;
                item.SelectedText = sentenct;
                item.pageNumbers.add(0, pageNo);
                item.rawLeft.add(0, posLeft);
                item.rawTop.add(0, posTop);
                // The selection is stored as one rectangle. It is widened by half the handle
                // width, and its height is half the handle height.
                item.rawWidth.add(0, (textWidth + epubView.mStartHandle.getWidth() / 2));
                item.rawHeight.add(0, epubView.mStartHandle.getHeight() / 2);
                item.pos = 0;

                // The screen position depends on the layout. Single mode subtracts both scroll
                // offsets. Example in the sub view of a double layout: rawLeft 100, contentWidth
                // 1000 and margin 40 give 640. In the main view, rawLeft 300 is not beyond 500, so
                // it gives 340.
                if (epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                    item.Left.add(0, item.rawLeft.get(0) - webView.getScrollX() + epubView.pageMargins.left);
                    item.Top.add(0, item.rawTop.get(0) - webView.getScrollY() + epubView.pageMargins.top);
                } else if (epubView.isSubWebViewExist()) {
                    // 1. double page mode
                    if (epubView.isSubWebView(webView)) {
                        item.Left.add(0, item.rawLeft.get(0) + epubView.contentWidth / 2 + epubView.pageMargins.left);
                    } else {
                        if (item.rawLeft.get(0) > epubView.contentWidth / 2)
                            item.Left.add(0, item.rawLeft.get(0) - webView.getScrollX() - epubView.contentWidth / 2 + epubView.pageMargins.left);
                        else
                            item.Left.add(0, item.rawLeft.get(0) + epubView.pageMargins.left);
                    }
                    item.Top.add(0, item.rawTop.get(0) + epubView.pageMargins.top);

                    epubView.startHandlePageNo = item.pageNumbers.get(0);
                } else { // 2. one page mode
                    item.Left.add(0, item.rawLeft.get(0) - webView.getScrollX() + epubView.pageMargins.left);
                    item.Top.add(0, item.rawTop.get(0) + epubView.pageMargins.top);

                    epubView.startHandlePageNo = item.pageNumbers.get(0);
                }

                epubView.postAnnotationToView(webView, item);
                epubView.mStartHandle.setOnTouchListener(epubView.handleTouchListener);

                listener.readySelectSentence(item);

                // The end handle stays hidden while the selection's right edge fits inside the
                // content. Example: posLeft 200, margin 40, textWidth 300 and a 60-pixel handle
                // give 490, which is within 1010.
                if (posLeft - epubView.pageMargins.left + (textWidth + epubView.mStartHandle.getWidth() / 2) <= (epubView.contentWidth + epubView.pageMargins.left - epubView.mStartHandle.getWidth() / 2)) {
                    epubView.mEndHandle.setVisibility(View.INVISIBLE);
                } else {
                    epubView.mEndHandle.setVisibility(View.VISIBLE);
                    epubView.mEndHandle.setImageResource(epubView.endHandleResId);
                    epubView.mEndHandle.bringToFront();

                }

                // The selection menu opens over the selection (selectionDialogOpen was set above).
                new ScriptHighlightTask(BDBePubScriptHelper.this, xpath2Local, bFirstPage, sentenct, pos1, pos2, offset1,
                        xpath1Local, offset2, item.Left.get(0), item.Top.get(0), textWidth, item.rawHeight.get(0)).run();
            }
        });

    }

    @JavascriptInterface
    public void SetSelectionStart() {

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                epubView.invalidateWebView();
            }
        });

    }

    /**
     * Only margins are removed here; unlike the move methods, no handle offset or clamping is
     * applied.
     */
    public void SetSelectionStart(final float x, final float y, final boolean isSender) {

        float local_x = toLocalX(x, false);
        float local_y = toLocalY(y, false, false);

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_start(" + local_x + "," + local_y + "," + isSender + ")");
    }

    public void setSelectionMoveFront(final float x, final float y, final boolean isSender) {

        // Uses the full handle height vertically. A result above the content becomes 20 * scale.
        // Example: y 100, top margin 50 and an 80-pixel handle give -30, which becomes 40 at scale
        // 2.
        float tempx = toLocalX(x, true);

        float tempy = toLocalY(y, true, true);
        // top boundary check
        if ((tempy < 0))
            tempy = 20 * scale;

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_move_front(" + tempx + "," + tempy + "," + isSender + ")");
    }

    public void setSelectionRestartBack(final float x, final float y, final boolean isSender) {

        float tempx = toLocalX(x, true);

        float tempy = toLocalY(y, true, false);

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_start_back(" + tempx + "," + tempy + "," + isSender + ")");
    }

    public void setSelectionRestartFront(final float x, final float y, final boolean isSender) {

        float tempx = toLocalX(x, true);

        float tempy = toLocalY(y, true, false);

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_start_front(" + tempx + "," + tempy + "," + isSender + ")");
    }

    public void SetSelectionMove(final float x, final float y, final boolean isSender, boolean isVertical) {

        // Handle offsets apply only when isVertical is true.
        float tempx = toLocalX(x, isVertical);

        float tempy = toLocalY(y, isVertical, true);

        // The low bound is tested against 20 but replaced by 20 * scale; the high bound is content
        // size minus 20. Example: contentWidth 1000 turns 990 into 980, and at scale 2 turns 10
        // into 40.
        if (tempx < 20)
            tempx = 20 * scale;
        else if (tempx > (epubView.contentWidth - 20)) {
            tempx = epubView.contentWidth - 20;
        }

        if (tempy < 20)
            tempy = 20 * scale;
        else if (tempy > (epubView.contentHeight - 20)) {
            tempy = epubView.contentHeight - 20;
        }

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_move(" + tempx + "," + tempy + "," + isSender + ")");
    }

    public void SetSelectionEnd(final float x, final float y, final boolean isKeepFlag, final boolean isSender, boolean isVertical) {

        float tempx = toLocalX(x, isVertical);

        float tempy = toLocalY(y, isVertical, false);

        // Clamped like SetSelectionMove, but the vertical offset removes only half the handle
        // height.
        if (tempx < 20)
            tempx = 20 * scale;
        else if (tempx > (epubView.contentWidth - 20)) {
            tempx = epubView.contentWidth - 20;
        }

        if (tempy < 20)
            tempy = 20 * scale;
        else if (tempy > (epubView.contentHeight - 20)) {
            tempy = epubView.contentHeight - 20;
        }

        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_end(" + tempx + "," + tempy + "," + isKeepFlag + "," + isSender + ")");
    }

    public void SetSelectionContinuously(final boolean isCont) {
        if (webView == null) {
            return;
        }

        webView.loadUrl("javascript:bdb_selection_move_continuously(" + isCont + ")");
    }

    public void KeywordSearch() {
        // Cleared first, so the previous result is gone until KeywordSearchResult stores the new
        // one.
        searchResult = "";
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_search(" + JSONObject.quote(searchKeyword) + ");");
    }

    public void GetTTSNextSentence() {
        // Past the last sentence, TTS moves to the next spine instead of sending a request.
        if (!existTTSNextSentence()) {
            if (listener != null) {
                notifyTtsSpineEnd(true);
            }
            return;
        }

        if (webView != null) {
            // Requests the sentence at the index and then advances it, keeping the
            // one-past-last-requested rule. The index advances even without a WebView.
            webView.loadUrl("javascript:bdb_tts_getSentence(" + ttsSentenceIndex + ", " + JSONObject.quote(ttsBaseCfi) + ");");
        }
        ttsSentenceIndex++;
    }

    public void GetTTSPrevSentence() {
        if (!existTTSPrevSentence()) {
            if (listener != null) {
            	Log.e("TAG", "endpageforprev tts");
                notifyTtsSpineEnd(false);
            }
            return;
        }

        if (webView == null) {
            return;
        }
        // Example: with index 4 (sentence 3 last fetched), the index becomes 3 and sentence 2 is
        // requested.
        ttsSentenceIndex--;
        webView.loadUrl("javascript:bdb_tts_getSentence(" + (ttsSentenceIndex - 1) + ", " + JSONObject.quote(ttsBaseCfi) + ");");
    }

    public void EndTTSPage() {

        if (webView == null) {
            return;
        }

        // The counters are reset only when a WebView exists. Selection items are emptied together
        // with the script's TTS state.
        ttsSentenceIndex = 0;
        ttsSentenceTotal = 0;
        ttsSentence = "";
        ttsBaseCfi = "";
        webView.loadUrl("javascript:bdb_tts_end();");

        epubView.webViewHelper.selectionItems.clear();
    }

    public boolean existTTSNextSentence() {
        // Example: with 12 sentences, requests go on while the index is 0 through 11.
        return ttsSentenceIndex < ttsSentenceTotal;
    }

    public boolean existTTSPrevSentence() {

        // More than 1 because the current sentence is index - 1. Example: index 2 allows a step
        // back to sentence 0.
        return ttsSentenceIndex > 1;
    }

    public void PlayMultimedia(final int index) {
        if (webView == null) {
            return;
        }
        // Posted so the WebView call runs on the UI thread, since OnStart and OnTimeUpdate call
        // these methods from the bridge thread. The index is sent as a quoted script string.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:bdb_Multi_PlayMultimedia('" + index + "');");
            }
        });

    }

    public void PauseMultimedia(final int index) {
        if (webView == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:bdb_Multi_PauseMultimedia('" + index + "');");
            }
        });

    }

    public void StopMultimedia(final int index) {
        if (webView == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:bdb_Multi_StopMultimedia('" + index + "');");
            }
        });

    }

    public void PlayTimeMultimedia(final int index, final double time) {
        if (webView == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Used by OnTimeUpdate to jump back to a loop's start. Both values are sent as
                // quoted strings.
                webView.loadUrl("javascript:bdb_Multi_PlayTimeMultimedia('" + index + "','" + time + "');");
            }
        });

    }

    public void PauseAllMultimedia() {
        if (webView == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:bdb_Multi_PauseAllMultimedia();");
            }
        });

    }

    public void StopAllMultimedia() {
        if (webView == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:bdb_Multi_StopAllMultimedia();");
            }
        });

    }

    public void recalAnnotation(final String spinePages) {
        // Nothing is sent for a null or empty string.
        if (TextUtils.isEmpty(spinePages)) return;
        webView.loadUrl("javascript:bdb_recal_annotation(" + JSONObject.quote(spinePages) + ")");
    }

    public void CreateHighLight(BDBePubAnnotationItem annotationItem, boolean javascriptRemove) {
        if (webView == null) {
            return;
        }
        // Only the id, positions and color are sent. The script's answer comes through
        // CreateHighLightResult.
        webView.loadUrl("javascript:bdb_add_highlight(" + JSONObject.quote(annotationItem.AnnotationId) + "," + JSONObject.quote(annotationItem.StartPosition) + "," + JSONObject.quote(annotationItem.EndPosition) + "," + JSONObject.quote(annotationItem.Color) + ")");
    }

    public void DeleteHighLight(final String annotationID) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_remove_highlight(" + JSONObject.quote(annotationID) + ");");
    }

    public void DeleteSelection() {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_selection_del()");
    }

    public void setTTSSelectionMode(String cfi){
    	// Stores the CFI as the TTS base and also writes it into the Color field of every current
    	// selection item.
    	ttsBaseCfi = cfi;
    	for (BDBePubAnnotationItem annotation: epubView.webViewHelper.selectionItems.values()) {
    		annotation.Color = cfi;
		}
    }

    public void dismiss() {
        // After this, callbacks that check uiHandler return early. GetHitTestResult finds no
        // pending query.
        uiHandler = null;
        hitTestResult = null;
    }

    public void ResetData(final int spineIndex, final float percent) {
        // Prepares for loading a new spine: pages, progress, start XPath and load kind return to
        // their empty state, and the TTS spine flag is cleared.
        totalPages = 0;
        currentPage = 0;
        this.spineIndex = spineIndex;
        startXPath = "";
        lastPageInfo = "";
        progressPercent = 0f;
        loadSequence = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
        resetTTSInitSpine();
        if (webView == null) {
            return;
        }
        webView.ResetData(spineIndex, percent);
    }

    public boolean enableMoveToNext(final int totalSpineCount) {
        // Same checks as GotoNextPage, without any navigation.
        if (currentPage < totalPages) return true;

        return (spineIndex < (totalSpineCount - 1));
    }

    public boolean enableMoveToPrev() {
        if (currentPage > 1)
            return true;

        return spineIndex > 0;
    }

    public boolean moveToMoreNextPage(int count) {

        if (!isNotLastPage()) {
            if (spineIndex >= (count - 1))
                return false;
        } else {
            // In two-page mode this advances a whole spread. Example: page 3 of 10 goes to page 5.
            // On page 9 of 10 it sends a single page turn and also moves to the next spine unless
            // this is the last one.
            if (webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (webView != null) {
                    webView.loadUrl("javascript:bdb_GotoNextPage()");
                }
                return true;
            }
            boolean enable = (currentPage + 1) < totalPages;
            if (enable) {
                if (webView != null) {
                    webView.loadUrl("javascript:bdb_GotoPage(" + (currentPage + 2) + ")");
                }
                return true;
            }
            if (webView != null) {
                webView.loadUrl("javascript:bdb_GotoNextPage()");
            }
            if (spineIndex >= (count - 1))
                return false;
        }

        return epubView.gotoNextSpine(webView);
    }

    public boolean moveToMorePrevPage() {
        if (!isPastFirstPage()) {
            if (spineIndex <= 0)
                return false;
        } else {
            // Mirror of moveToMoreNextPage. Example: page 5 goes to page 3 in two-page mode. Page
            // 2 turns back once and then moves to the previous spine when there is one.
            if (webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (webView != null) {
                    webView.loadUrl("javascript:bdb_GotoPrevPage()");
                }
                return true;
            }
            boolean enable = currentPage > 2;
            if (enable) {
                if (webView != null) {
                    webView.loadUrl("javascript:bdb_GotoPage(" + (currentPage - 2) + ")");
                }
                return true;
            }
            if (webView != null) {
                webView.loadUrl("javascript:bdb_GotoPrevPage()");
            }
            if (spineIndex <= 0)
                return false;
        }

        return epubView.gotoPreviousSpine(webView);
    }

    public void resetTTSInitSpine() {
        isTtsInitSpine = false;
    }

    public boolean getTTSInitSpine() {
        return isTtsInitSpine;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void updateProgress() {

        // With no pages, 0/0 gives NaN and x/0 gives infinity; both become 0. The result is then
        // held between 0 and 100.
        progressPercent = ((float)currentPage * 100f) / (float)totalPages;
        if (Float.isInfinite(progressPercent) || Float.isNaN(progressPercent)) {
            progressPercent = 0f;
        }
        if (progressPercent < 0f) {
            progressPercent = 0f;
        } else if (progressPercent > 100f) {
            progressPercent = 100f;
        }
    }

    // Derives the current page from the progress percentage, clamped to 1..totalPages.
    private void updateCurrentPageFromProgress() {
        // The value is truncated. Example: 12 pages at 40 percent gives 4.8 and so page 4. Zero
        // becomes page 1.
        currentPage = (int) (totalPages * progressPercent / 100.0F);
        if (currentPage <= 0) {
            currentPage = 1;
        } else if (currentPage > totalPages) {
            currentPage = totalPages;
        }
    }


    @JavascriptInterface
    public void GetVScrollHeight(int height) {
        scrollHeight = height;
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The measured scroll height goes to the view once the UI thread runs the task.
                epubView.onWebViewInitFinished(scrollHeight);
            }
        });

    }

    public void OnFlingMoveCheck(final float velocityX, final float velocityY, final int moveDirection) {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:bdb_onFlingCheck(" + velocityX + "," + velocityY + "," + moveDirection + ")");
    }

    @JavascriptInterface
    public void OnFlingMoveCheckResult(final boolean move, final int MoveDirection) {

        if ((epubView != null) && (epubView.mListener != null)) {
            // When the script reports that it did not move, the page turns through the listener: 1
            // means previous and 2 means next. This runs on the bridge thread.
            if (!move) {
                if (MoveDirection == 1) // move to the left (previous)
                {
                    epubView.mListener.OnPreviousPage(true);
                } else if (MoveDirection == 2) // move to the right (next)
                {
                    epubView.mListener.OnNextPage(true);
                }
            }
        }
    }


    @JavascriptInterface
    public void OnPageLoaded() {

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (epubView != null) {
                    epubView.hidePageProgress();
                }
            }
        });

    }

    @JavascriptInterface
    public void getCurrentPageInfoResult(String cfi, String xPath, int offset) {
        currentCfi = cfi;
        // Converted back to a BODY-relative XPath. A landscape reading is stored as the last
        // position and any other orientation as the alternate one. The listener is called on the
        // bridge thread.
        currentXPath = xPath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
        currentOffset = offset;
        if (webViewHelper != null) {
            if (webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
                webViewHelper.setLastLoaded(currentCfi, currentXPath, currentOffset);
            else
                webViewHelper.setAltLoaded(currentCfi, currentXPath, currentOffset);
        }
        BDBePubPosition position = epubView.getLastReadPosition();
        epubView.mListener.OnCurrentEpubPosition(position);
    }

    @JavascriptInterface
    public void getBookmarkInfoResult(final int spineIndex, final String cfi, String xPath, int offset, String text) {

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parameter spineIndex is used for the page offset lookup, while the page is
                // the helper's currentPage.
                epubView.addBookmarkItem(currentPage, epubView.getPageOffsetChecked(spineIndex, currentPage), cfi, xPath, offset, text);
            }
        });
    }

    @JavascriptInterface
    public void getCurrentPageResult(int pageNumber, String cfi, String xPath, int offset) {
        // Same bookkeeping as getCurrentPageInfoResult, plus the page number and progress. The
        // listener is notified on the UI thread.
        currentPage = pageNumber;
        currentCfi = cfi;
        currentXPath = xPath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
        currentOffset = offset;
        if (webViewHelper != null) {
            if (webViewHelper.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE)
                webViewHelper.setLastLoaded(currentCfi, currentXPath, currentOffset);
            else
                webViewHelper.setAltLoaded(currentCfi, currentXPath, currentOffset);
        }
        updateProgress();

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnLoadPageCompleted(totalPages, currentPage, progressPercent, spineIndex, BDBPAGE_TURN.PAGE_REFRESH);
            }
        });

    }

    @JavascriptInterface
    public void bdb_getPageNoByAnchorResult(final String cfi, int pageNumber) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The reported CFI and page number are not used; the view is only redrawn.
                epubView.invalidateWebView();
            }
        });
    }

    @JavascriptInterface
    public void bdb_getParagraphByCfiResult(final String cfi) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.paragraphReady(cfi);
            }
        });
    }

    @JavascriptInterface
    public void getPageNoByCfiResult(final String cfi, final int pageNumber) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnCfiPageNo(cfi, pageNumber);
            }
        });
    }

    @JavascriptInterface
    public void KeywordSearchResult(final String result) {
        // Stored on the bridge thread before the UI task posts it. handlePageLoaded then finishes
        // a load that a search delayed.
        searchResult = result;

        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                epubView.invalidateWebView();
                epubView.handlePageLoaded(webView);
            }
        });


    }

    @JavascriptInterface
    public void HrefClick(final String anchorLink) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnEPUBLinkClicked(anchorLink);
            }
        });
    }

    @JavascriptInterface
    public void selectHighlight(final String id) {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looks the id up among the annotations of the current page. An unknown id opens
                // no dialog.
                BDBePubAnnotationItem annotation = epubView.findAnnotationById(currentPage, id, 0);
                if (annotation != null) {
                    epubView.selectionDialogOpen = true;
                    listener.OnAnnotationDialogCalled(annotation);
                }
            }
        });
    }

    @JavascriptInterface
    public void CreateHighLightResult(final String sentence) {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    // Parsed without the quote unescaping used by the other callbacks. A JSON
                    // error skips the highlight.
                    jsonObject = new JSONObject(sentence);
                    String id = jsonObject.getString("id");
                    String start = jsonObject.getString("start");
                    String end = jsonObject.getString("end");
                    String color = jsonObject.getString("color");
                    String selText = jsonObject.getString("text");
                    int pageNo = jsonObject.getInt("page");

                    // The script places the new highlight: its rectangles are drawn at once.
                    parseAnnotationPositions(webViewHelper.annotationItems.get(id), jsonObject);
                    epubView.CreateHighlight(start, end, color, id, selText, pageNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void notifyTtsSpineEnd(final boolean next) {
        // Clears the sentence highlight first. When another page view can carry TTS on in that
        // direction, that view takes over and no page turn is posted.
        epubView.webViewHelper.selectionItems.clear();
        epubView.invalidateWebView();
        if (epubView.startTTSWhenSubviewExist(next)) {
            return;
        }

        resetTTSInitSpine();

        uiHandler.post(new PageTurnRunnable(this, next));
    }

    private boolean isPastFirstPage() {
        return this.currentPage > 1;
    }

    private boolean isNotLastPage() {
        return this.currentPage < this.totalPages;
    }

    // Fills the raw and on-screen positions of an annotation from its "positions" array.
    void parseAnnotationPositions(BDBePubAnnotationItem item, JSONObject annotation) {
        if (item == null) return;
        try {
            // Entries are inserted at index i, so positions already in the lists move after the
            // new ones. applyAnnotationResults calls clearPosition first. Left and Top are screen
            // positions computed as in SetSelectionData; Width and Height copy the raw sizes.
            JSONArray pos = annotation.getJSONArray("positions");

            for (int i = 0; i < pos.length(); i++) {
                item.rawLeft.add(i, pos.getJSONObject(i).getInt("left"));
                item.rawTop.add(i, pos.getJSONObject(i).getInt("top"));
                item.rawWidth.add(i, pos.getJSONObject(i).getInt("width"));
                item.rawHeight.add(i, pos.getJSONObject(i).getInt("height"));
                item.pageNumbers.add(i, pos.getJSONObject(i).getInt("pageNo"));

                item.Width.add(i, pos.getJSONObject(i).getInt("width"));
                item.Height.add(i, pos.getJSONObject(i).getInt("height"));

                // The layout cases match SetSelectionData: single mode subtracts both scroll
                // offsets, the sub view adds half the content width, and the main view subtracts
                // scroll and half width only past the midpoint.
                if (epubView.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                    item.Left.add(i, item.rawLeft.get(i) - webView.getScrollX() + epubView.pageMargins.left);
                    item.Top.add(i, item.rawTop.get(i) - webView.getScrollY() + epubView.pageMargins.top);
                } else if (epubView.isSubWebViewExist()) {
                    // 1. double page mode
                    if (epubView.isSubWebView(webView)) {
                        item.Left.add(i, item.rawLeft.get(i) + epubView.contentWidth / 2 + epubView.pageMargins.left);
                    } else {
                        if (item.rawLeft.get(i) > epubView.contentWidth / 2)
                            item.Left.add(i, item.rawLeft.get(i) - webView.getScrollX() - epubView.contentWidth / 2 + epubView.pageMargins.left);
                        else
                            item.Left.add(i, item.rawLeft.get(i) + epubView.pageMargins.left);
                    }
                    item.Top.add(i, item.rawTop.get(i) + epubView.pageMargins.top);
                } else { // 2. one page mode
                    item.Left.add(i, item.rawLeft.get(i) - webView.getScrollX() + epubView.pageMargins.left);
                    item.Top.add(i, item.rawTop.get(i) + epubView.pageMargins.top);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a non-null first element; otherwise the value is inserted at the front, which
     * leaves any null element at index 1.
     */
    private static void setFirstItem(ArrayList<Integer> array, int index, int item) {
        if ((array.size() > 0) && (array.get(0) != null)) {
            array.set(0, item);
        } else {
            array.add(0, item);
        }
    }

    private void applyAnnotationResults(JSONArray annotations) {
        for (int i = 0; i < annotations.length(); i++) {
            try {
                String id = annotations.getJSONObject(i).getString("id");
                int res = annotations.getJSONObject(i).getInt("res");

                // Without a helper, the rest of the array is abandoned, not just this entry.
                if (webViewHelper == null) {
                    return;
                }

                BDBePubAnnotationItem annotation = webViewHelper.annotationItems.get(id);
                if (annotation != null) {
                    // Version "0" items are matched by XPath. A negative res reports an
                    // XPath-to-CFI error and skips the entry. Otherwise the item moves to version
                    // "1" with the script's start and end positions, so later loads send positions
                    // instead of XPaths.
                    if (annotation.Version.equals("0")) {
                        if (res < 0) {
                            if (listener != null)
                                listener.OnXPathToCfiError(id);
                            continue;
                        }
                        String pos1 = annotations.getJSONObject(i).getString("start");
                        String pos2 = annotations.getJSONObject(i).getString("end");

                        annotation.Version = "1";
                        annotation.StartPosition = pos1;
                        annotation.EndPosition = pos2;

                        annotation.clearPosition();
                        // Bookmarks keep only their text and page, with the text taken only on the
                        // version "0" path. Other types get their rectangles recomputed.
                        if (annotation.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
                            annotation.SelectedText = annotations.getJSONObject(i).getString("text");
                            setFirstItem(annotation.pageNumbers, 0, annotations.getJSONObject(i).getInt("page"));
                        } else
                            parseAnnotationPositions(annotation, annotations.getJSONObject(i));
                        if (epubView != null) {
                            epubView.handleAnnotationData(webView, annotation, false, res);
                        }
                    } else {
                        annotation.clearPosition();

                        if (annotation.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
                            setFirstItem(annotation.pageNumbers, 0, annotations.getJSONObject(i).getInt("page"));
                        } else {
                            parseAnnotationPositions(annotation, annotations.getJSONObject(i));
                        }

                        if (epubView != null) {
                            epubView.handleAnnotationData(webView, annotation, false, res);
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    @JavascriptInterface
    public void OnStart(final String id) {
        // Pausing the item already playing first means at most one item is marked as playing at a
        // time.
        BDBePubMultimediaItem currentMedia = epubView.viewConfig.mMultiMediaList.getOnPlayingItem();
        if (currentMedia != null && currentMedia.IsPlay == true) {
            currentMedia.IsPlay = false;
            PauseMultimedia(currentMedia.Index);
        }

        int index = Integer.parseInt(id);
        // The index is checked against the full list size and then looked up within this spine.
        // Either check failing ignores the event.
        if (index >= epubView.viewConfig.mMultiMediaList.getList().size()) {
            return;
        }
        if (webView == null) {
            return;
        }
        if (epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index) == null) {
            return;
        }

        BDBePubMultimediaItem mediaItem = epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index);
        mediaItem.IsPlay = true;

        epubView.viewConfig.mMultiMediaList.setOnPlayingItem(mediaItem);

        epubView.mListener.OnStartMultiMedia(mediaItem);

        // A playing item gets a hardware layer on this WebView. ResultCheckPlayStateMedia sets it
        // back to none when playback stops.
        epubView.setBDBWebviewLayerType(mediaItem, webView, View.LAYER_TYPE_HARDWARE);
    }

    @JavascriptInterface
    public void OnEnded(final String id) {
        int index = Integer.parseInt(id);
        if (index >= epubView.viewConfig.mMultiMediaList.getList().size()) {
            return;
        }
        if (webView == null) {
            return;
        }
        if (epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index) == null) {
            return;
        }
    
        
        BDBePubMultimediaItem mediaItem = epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index);
        mediaItem.IsPlay = false;
        
        epubView.mListener.OnEndedMultiMedia(mediaItem);
    }

    
    @JavascriptInterface
    public void OnTimeUpdate(final String id, String currentTime, String duration) {
        int index = Integer.parseInt(id);
        if (index >= epubView.viewConfig.mMultiMediaList.getList().size()) {
            return;
        }
        if (webView == null) {
            return;
        }

        if (epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index) == null) {
            return;
        }

        BDBePubMultimediaItem mediaItem = epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index);


        try {
            // A value that does not parse leaves the previous time in place.
            mediaItem.CurrentTime = Double.parseDouble(currentTime);
        } catch (Exception e) {

        }

        try {
            mediaItem.DurationTime = Double.parseDouble(duration);
        } catch (Exception e) {

        }

        // A looping item past its end seeks back instead of reporting the time. Example: with a
        // loop from 10 to 20, time 20.1 seeks to 10.0.
        if(mediaItem.IsPlaybackLoop && mediaItem.CurrentTime >= mediaItem.LoopEndTime){
            PlayTimeMultimedia(mediaItem.Index, mediaItem.LoopStartTime);
        }else {
            epubView.mListener.OnMultimediaTimeUpdate(mediaItem);
        }

    }

    @JavascriptInterface
    public void OnPauseed(final String id) {
        int index = Integer.parseInt(id);
        if (index >= epubView.viewConfig.mMultiMediaList.getList().size()) {
            return;
        }
        if (webView == null) {
            return;
        }
        if (epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index) == null) {
            return;
        }

        BDBePubMultimediaItem mediaItem = epubView.viewConfig.mMultiMediaList.getItem(this.spineIndex, index);
        mediaItem.IsPlay = false;

        epubView.mListener.OnPausedMultiMedia(mediaItem);
    }
    
    
    @JavascriptInterface
    public void ResultCheckPlayStateMedia(final String result) {

        // The reply holds a "playing" array of [index, isPlaying] pairs. Indexes out of range or
        // not found in this spine are skipped.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (epubView.viewConfig.mMultiMediaList == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray playingArray = jsonObject.getJSONArray("playing");
                    if (playingArray != null) {
                        for (int i = 0; i < playingArray.length(); i++) {
                            JSONArray playInfoArray = playingArray.getJSONArray(i);
                            int index = playInfoArray.getInt(0);
                            boolean isPlayState = playInfoArray.getBoolean(1);

                            if (index >= epubView.viewConfig.mMultiMediaList.getList().size()) {
                                continue;
                            }

                            BDBePubMultimediaItem mediaItem = epubView.viewConfig.mMultiMediaList.getItem(spineIndex, index);
                            if (mediaItem == null) {
                                continue;
                            }
                            mediaItem.IsPlay = isPlayState;
                            // A playing video reports OnVideoPlaying, while other media report a
                            // start and a time update. A stopped item that is not IsPickImage
                            // drops its hardware layer and reports a pause.
                            if (mediaItem.IsPlay == true) {
                                if(mediaItem.ItemType == BDBEPUB_MULTI_TYPE.MULTI_VIDEO){
                                    epubView.mListener.OnVideoPlaying(mediaItem);
                                }else {
                                    epubView.mListener.OnStartMultiMedia(mediaItem);
                                    epubView.mListener.OnMultimediaTimeUpdate(mediaItem);
                                }
                            } else {
                            	if(!mediaItem.IsPickImage) {
	                                epubView.setBDBWebviewLayerType(mediaItem, webView, View.LAYER_TYPE_NONE);
	                                epubView.mListener.OnPausedMultiMedia(mediaItem);
	                                
                            	}
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
