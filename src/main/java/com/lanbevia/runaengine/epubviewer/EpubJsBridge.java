/*
 * Connects a WebView-rendered EPUB chapter to native reader code in both directions. Native calls
 * become javascript: URLs that call bdb_* functions in the page, and every string argument passes
 * through jsString. The page answers by calling the @JavascriptInterface methods, which parse JSON
 * or plain arguments and mostly post their work to a Handler, so view updates run on the thread
 * that built the bridge. Shared fields hold the chapter's paging state (pageIndex, currentPage,
 * totalPages, progress), the pending load target (loadSeq with anchor, cfiString or pendingPage)
 * that InitResult consumes, and the TTS sentence counters. hitTest and getImageInfo block briefly
 * on a request object until the matching callback fills it.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanbevia.runaengine.epub.InteractivePoint;
import com.lanbevia.runaengine.epub.PageEntry;

class EpubJsBridge {

	private BDBePubView view = null;
	private EpubWebView webView = null;
	/**
	 * Bound to the looper of the thread that constructs the bridge. JavaScript callbacks arrive on
	 * another thread and post here so view work runs on that looper. release() sets it to null,
	 * after which most callbacks return early.
	 */
	private Handler handler = new Handler();
	private ChapterState pageState = null;

	protected int pageWidthDip = 0;
	protected int pageHeightDip = 0;
	protected boolean viewFlag = false;
	protected float scale = 1.0f;
	int totalPages = 0;
	int currentPage = 0;
	String pageCfi = "";
	String pageXPath = "";
	int pageOffset = 0;
	/**
	 * Spine index of the loaded chapter. It starts at -1 and is set by gotoSpinePage. It is sent
	 * to the page, keys annotations and media items, and is compared with the spine count when
	 * paging past the chapter edge.
	 */
	int pageIndex = -1;
	int pageSpan = 0;
	String cfiString = "";
	String anchor = "";
	/**
	 * Page to open when InitResult runs with loadSeq set to PAGEINDEX. InitResult resets it to 0
	 * once loading is false.
	 */
	int pendingPage = 0;
	String searchKeyword = "";
	String searchResult = "";
	/**
	 * While true, InitResult starts a keyword search instead of finishing setup, and the page
	 * callbacks skip view refreshes.
	 */
	boolean loading = false;
	float progress = 0;
	boolean ready;
	boolean pageMoving;
	/**
	 * Chooses how InitResult positions the newly loaded chapter: by page number, percent, anchor
	 * or CFI, or else on page 1. XPATH also makes initPageScript send cfiString as an XPath.
	 */
	BDBEPUB_LOAD_SEQ loadSeq = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;

	/**
	 * Request objects that hitTest and getImageInfo wait on, and that the matching callbacks fill
	 * and notify.
	 */
	private InteractivePoint hitTestRequest = null;
	private AnchorPoint hrefRequest = null;
	private int scrollHeight = 0;

	private int ttsSentenceCount = 0;
	/**
	 * Index of the next sentence to request from the page. speakNextSentence advances it after
	 * each request.
	 */
	private int ttsSentenceIndex = 0;
	private String ttsVoice = "";
	private String ttsSentence = "";
	private boolean ttsReady = false;

	private boolean xpathMode = false;
	public boolean cfiMode = false;

	private ReaderListener listener;
	private String htmlFilePath = null;
	private String selectedText;
	private boolean ttsPlayAll = false;
	private int lastTTSPage = 0;
	private String lastTTSCfi = "";
	/**
	 * Set in page mode when the latest sentence ends outside the visible page or pages, so the
	 * posted step in GetTTSSentenceResult turns the page.
	 */
	boolean ttsNeedsNextPage = false;

	/**
	 * xpath mode stops initPageScript from sending annotations or the current CFI. cfi mode sends
	 * the current CFI and forces the version flag to 1.
	 */
	public EpubJsBridge(BDBePubView view, EpubWebView webView,
			ChapterState chState, ReaderListener listener, boolean xpath, boolean cfi) {
		this.view = view;
		this.webView = webView;
		this.pageState = chState;
		this.listener = listener;
		this.xpathMode = xpath;
		this.cfiMode = cfi;
	}

	/**
	 * Converts a screen x into page coordinates by removing the left margin and, for handle drags,
	 * half the handle image width. Example: x 100, left margin 16 and handle width 40 with
	 * calcWidth give 100 - 16 - 20 = 64.
	 */
	private float toViewX(float x, boolean calcWidth) {
		float ret = x - view.margins.left;
		if (calcWidth) {
			ret -= view.leftHighlight.getWidth() / 2;
		}
		return ret;
	}

	/**
	 * Same conversion for y. It removes the top margin and, when calcHeight is set, the full
	 * handle height if lineHeight is true or half of it otherwise.
	 */
	private float toViewY(float y, boolean calcHeight, boolean lineHeight) {
		float ret = y - view.margins.top;
		if (calcHeight) {
			if (lineHeight) {
				ret -= view.leftHighlight.getHeight();
			} else {
				ret -= view.leftHighlight.getHeight() / 2;
			}
		}
		return ret;
	}

	/**
	 * Fills the annotation's parallel lists from the page's positions array, inserting each value
	 * at index i, so the lists should be empty (clearRanges) beforehand. left goes to
	 * startIndexes, top to endIndexes, width to startLines and startPages, height to endLines and
	 * endPages, and pageNo to extraOffsets. endOffsets and startOffsets then receive x and y in
	 * view coordinates. A null annotation does nothing. A malformed entry stops the loop and
	 * leaves the lists partly filled.
	 */
	private void addPositions(Annotation2 ann, JSONObject jsonObject) {
		if (ann == null) {
			return;
		}
		try {
			JSONArray positions = jsonObject.getJSONArray("positions");
			for (int i = 0; i < positions.length(); i++) {
				ann.startIndexes.add(i, positions.getJSONObject(i).getInt("left"));
				ann.endIndexes.add(i, positions.getJSONObject(i).getInt("top"));
				ann.startLines.add(i, positions.getJSONObject(i).getInt("width"));
				ann.endLines.add(i, positions.getJSONObject(i).getInt("height"));
				ann.extraOffsets.add(i, positions.getJSONObject(i).getInt("pageNo"));
				ann.startPages.add(i, positions.getJSONObject(i).getInt("width"));
				ann.endPages.add(i, positions.getJSONObject(i).getInt("height"));
				// Single page subtracts both scroll offsets and adds the margins. Example: left
				// 1200, scrollX 1080 and left margin 16 give x 136.
				if (view.pageState.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
					ann.endOffsets.add(i, ann.startIndexes.get(i) - webView.getScrollX() + view.margins.left);
					ann.startOffsets.add(i, ann.endIndexes.get(i) - webView.getScrollY() + view.margins.top);
				} else if (view.hasRightPage()) {
					if (view.isRightPage(webView)) {
						ann.endOffsets.add(i, ann.startIndexes.get(i) + view.pageWidth / 2 + view.margins.left);
					} else if (ann.startIndexes.get(i) > view.pageWidth / 2) {
						ann.endOffsets.add(i, ann.startIndexes.get(i) - webView.getScrollX() - view.pageWidth / 2 + view.margins.left);
					} else {
						ann.endOffsets.add(i, ann.startIndexes.get(i) + view.margins.left);
					}
					ann.startOffsets.add(i, ann.endIndexes.get(i) + view.margins.top);
				} else {
					ann.endOffsets.add(i, ann.startIndexes.get(i) - webView.getScrollX() + view.margins.left);
					ann.startOffsets.add(i, ann.endIndexes.get(i) + view.margins.top);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029' || "'\"\\%<>&#/".indexOf(c) >= 0) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the value at index when a non-null entry exists there. Otherwise it inserts at
	 * index, which ArrayList rejects with IndexOutOfBoundsException when index exceeds the size.
	 * Both callers pass index 0, which is valid for any list.
	 */
	private void setOrAddAt(ArrayList<Integer> list, int index, int val) {
		if (list.size() > index && list.get(index) != null) {
			list.set(index, val);
		} else {
			list.add(index, val);
		}
	}

	/**
	 * Applies the page's layout results to annotations matched by id in pageState.annotations.
	 * Unknown ids are ignored and a malformed entry is skipped. Bookmarks keep only their page
	 * number, in extraOffsets[0]; other types get full position lists through addPositions. Each
	 * result triggers refreshAnnotation with the reported page.
	 */
	private void applyAnnotations(JSONArray returnLists) {
		for (int i = 0; i < returnLists.length(); i++) {
			try {
				String id = returnLists.getJSONObject(i).getString("id");
				int page = returnLists.getJSONObject(i).getInt("res");
				// A missing chapter state ends the whole pass, not just this entry.
				if (pageState == null) {
					return;
				}
				Annotation2 ann = pageState.annotations.get(id);
				if (ann != null) {
					// Id "0" marks an annotation that buildAnnotationsJson sends with XPaths. A
					// non-negative result switches it to "1" and stores the returned start and end
					// contexts, so later passes send no XPaths for it. A negative result is
					// reported to the listener, and the annotation is left unchanged.
					if (ann.id.equals("0")) {
						if (page >= 0) {
							String tempStartContext = returnLists.getJSONObject(i).getString("start");
							String tempEndContext = returnLists.getJSONObject(i).getString("end");
							ann.id = "1"; ann.startContext = tempStartContext; ann.endContext = tempEndContext;
							ann.clearRanges();
							if (ann.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
								ann.startAnchor = returnLists.getJSONObject(i).getString("text");
								setOrAddAt(ann.extraOffsets, 0, returnLists.getJSONObject(i).getInt("page"));
							} else {
								addPositions(ann, returnLists.getJSONObject(i));
							}
							if (view != null)
								view.refreshAnnotation(webView, ann, false, page);
						} else if (listener != null) {
							listener.OnXPathToCfiError(id);
						}
						// The entry was fully handled above, so the normal refresh path is
						// skipped.
						continue;
					}
					ann.clearRanges();
					if (ann.type == BDBEPUB_ANNOTATION_TYPE.BOOKMARK) {
						setOrAddAt(ann.extraOffsets, 0, returnLists.getJSONObject(i).getInt("page"));
					} else {
						addPositions(ann, returnLists.getJSONObject(i));
					}
					if (view != null)
						view.refreshAnnotation(webView, ann, false, page);
				}

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Moves reading to the neighbouring page when TTS runs out of sentences. It first clears
	 * pageState.bookmarks and refreshes the views; if the view can flip within the current
	 * double-page spread, nothing more is done. Otherwise TTS readiness is cleared, and a posted
	 * step shows the target page computed from the stored page offsets. It reports OnEndPageForTTS
	 * instead when no offset exists for the next chapter or when the backward target falls below
	 * page 1.
	 */
	private void turnPageForTTS(final boolean next) {
		view.pageState.bookmarks.clear();
		view.refreshWebViews();
		if (view.flipDoublePage(next)) {

			return;
		}
		resetTTSState();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int page = 0;
				if (next) {
					if(view.pageState.getPageOffset(pageIndex+1) == null) {
						listener.OnEndPageForTTS(true, ttsPlayAll);
						return;
					}
					// The forward target is one past the offset stored for pageIndex + 1.
					page = view.pageState.getPageOffset(pageIndex+1)+1;
				} else {
					// The backward target is one before this chapter's stored offset; a value
					// below 1 means there is no earlier page.
					page = view.pageState.getPageOffset(pageIndex)-1;
					if(page < 1) {
						listener.OnEndPageForTTS(true, ttsPlayAll);
						return;
					}
				}
				view.showPage(page);
			}
		});
	}

	/**
	 * Pages within a chapter run from 1 to totalPages, as reported by the page callbacks.
	 */
	private boolean hasNextPage() {
		return (currentPage < totalPages);
	}

	/**
	 * A two-page step forward needs currentPage + 2 <= totalPages. For example, currentPage 9
	 * with totalPages 10 gives 10 < 10, which is false.
	 */
	private boolean hasNextPageDouble() {
		return (currentPage + 1 < totalPages);
	}

	private boolean hasPrevPage() {
		return (currentPage > 1);
	}

	/**
	 * True when stepping back two pages still lands on page 1 or later. Example: currentPage 3
	 * goes to page 1.
	 */
	private boolean hasPrevPageDouble() {
		return (currentPage > 2);
	}

	/**
	 * Sends the layout parameters to bdb_page_init in a fixed positional order. The order is: page
	 * size in dip, two-view flag, orientation (0 for portrait, 1 otherwise), chapter index, scale,
	 * current CFI, annotations JSON, a constant 1, version flag, start XPath, pageSpan, anchor
	 * flag, scroll mode and 20. The page script must expect the same order. String arguments sit
	 * in single quotes and go through jsString.
	 */
	private void initPageScript() {
		boolean lVer = (loadSeq != BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH);
		// Only an XPATH load sends cfiString, and then as an XPath. lVer is 0 only in that case,
		// unless cfi mode later forces it to 1.
		String cfiUI = loadSeq == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_XPATH ? cfiString : "";
		int horizontal = (pageState.orientation == BDB_DEVICE_ORIENTATION.PORTRAIT) ? 0 : 1;
		// XPaths on the page carry two extra DIV steps under BODY, so /HTML/BODY becomes
		// /HTML/BODY/DIV/DIV. Example: /html/body/p[2]/text()[1] becomes
		// /HTML/BODY/DIV/DIV/P[2]/text()[1]. SetSelectionData and the page-info callbacks apply
		// the reverse mapping.
		String pageXPathString = cfiUI.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
		// lastFlag stays false until anchors are finished. After that it tells whether the
		// annotation manager holds this chapter.
		boolean lastFlag = view.settings.anchorsFinished;
		if (view.settings.anchorsFinished) {
			lastFlag = view.annotationManager.containsChapter(pageIndex);
		}

		String annotationsJSON = "";
		String cfiJSON = "";
		if(!xpathMode && view != null) {
			if(cfiMode) {
				cfiJSON = view.getCurrentCfi(webView);
				lVer = true;
			}
			annotationsJSON = buildAnnotationsJson();
		}

		StringBuffer sb = new StringBuffer();
		sb.append(pageWidthDip).append("," + pageHeightDip + ", " + viewFlag + ", " + horizontal + ",");
		sb.append(pageIndex).append("," + scale + ", '" + jsString(cfiJSON) + "','" + jsString(annotationsJSON) + "', " + 1 + ", ");
		sb.append(lVer ? 1 : 0).append(", '" + jsString(pageXPathString) + "', " + pageSpan + ", " + lastFlag + " , " + view.scrollMode + ",20");
		final String result = sb.toString();
		webView.loadUrl("javascript:bdb_page_init(" + result + ")");
	}

	/**
	 * Progress is currentPage as a percentage of totalPages, clamped to 0..100. Example: page 3 of
	 * 12 gives 25. A totalPages of 0 gives infinity or NaN, which becomes 0.
	 */
	private void updateProgressPercent() {
		progress = currentPage * 100.0f / totalPages;
		if (Float.isInfinite(progress) || Float.isNaN(progress)) {
			progress = 0;
		}
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
	}

	/**
	 * Inverse of updateProgressPercent, truncated and clamped to 1..totalPages. Example: 12 pages
	 * at 25 percent give page 3. At 0 percent the result is 0, which is raised to 1.
	 */
	private void percentToPage() {
		currentPage = (int) (totalPages * progress / 100);
		if (currentPage < 1) {
			currentPage = 1;
		} else if (currentPage > totalPages) {
			currentPage = totalPages;
		}
	}


	/**
	 * Called from page script on a WebView thread, so the work is posted to the handler. Escaped
	 * quotes in the result are unescaped before parsing. The positions are added to the stored
	 * annotation with that id, and res is passed to refreshAnnotation as the page.
	 */
	@JavascriptInterface
	public void CreateHighLightResult(final String result) {
		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				if (pageState != null) {
					try {

						String sResult = result;
						sResult = sResult.replace("\\\"", "\"");
						JSONObject jsonObject = new JSONObject(sResult);
						String id = jsonObject.getString("id");
						Annotation2 ann = pageState.annotations.get(id);
						if (ann != null) {
							addPositions(ann, jsonObject);
							if (view != null)
								view.refreshAnnotation(webView, ann, true, jsonObject.getInt("res"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Unlike most callbacks, this runs directly on the calling thread without posting. It builds a
	 * new, unstored annotation for the current selection and hands it to refreshAnnotation. A
	 * sentence over 1000 characters disables selection scrolling, shows the limit toast and stops;
	 * any shorter sentence re-enables scrolling.
	 */
	@JavascriptInterface
	public void CreateSelectionResult(final String result) {
		if (handler == null) {
			return;
		}
		final Annotation2 ann = new Annotation2();
		if (pageState != null) {
			try {

				String sResult = result;
				sResult = sResult.replace("\\\"", "\"");
				JSONObject jsonObject = new JSONObject(sResult);

				String id = jsonObject.getString("id");
				String color = jsonObject.getString("color");
				String phrase = jsonObject.getString("sentence");
				if (phrase.length() > 1000) {
					view.setSelectionScrollEnable(false);
					view.showSelectionLimitToast();
					return;
				} else {
					view.setSelectionScrollEnable(true);
				}
				// Strips leading and trailing control characters, spaces and no-break spaces, then
				// removes every CR and LF.
				phrase = phrase.replaceFirst("^[\\x00-\\x20\\xA0]+", "").replaceFirst("[\\x00-\\x20\\xA0]+$", "").replace("\r", "").replace("\n", "");

				ann.startPosition = id;
				ann.color = color;
				// endPosition carries the chapter index as text; buildAnnotationsJson selects
				// annotations by comparing it with pageIndex.
				ann.endPosition = Integer.toString(pageIndex);
				ann.startAnchor = phrase;
				addPositions(ann, jsonObject);
				if (view != null)
					view.refreshAnnotation(webView, ann);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Removes the annotation from the chapter map on the handler thread. It notifies the view with
	 * the page's result code even when no annotation had that id.
	 */
	@JavascriptInterface
	public void DeleteHighLightResult(final int deleteResult, final String annotationId) {
		if (handler == null) {
			return;
		}

		handler.post(new Runnable() {
			public void run() {
				if (pageState != null) {
					if (view != null && webView != null) {
						Annotation2 ann = pageState.annotations.get(annotationId);
						if (ann != null) {
							pageState.annotations.remove(annotationId);
						}
						if (view != null) {
							view.notifyAnnotationDeleted(EpubJsBridge.this, annotationId, deleteResult);
						}
					}
				}
			}
		});

	}

	/**
	 * Completes a hitTest wait. Storing the page's coordinates lets the waiting loop see a
	 * matching x and y, and notifyAll wakes it before its 100 ms slice ends.
	 */
	@JavascriptInterface
	public void GetHitTestResult(boolean isImage, float x, float y, String src, String name) {
		synchronized (hitTestRequest) {
			hitTestRequest.setDetails(x, y, isImage, src, name);
			hitTestRequest.notifyAll();
		}

	}

	/**
	 * Completes a getImageInfo wait in the same way as GetHitTestResult.
	 */
	@JavascriptInterface
	public void GetHrefInfoResult(String href, float x, float y) {
		synchronized (hrefRequest) {
			hrefRequest.set(x, y, href);
			hrefRequest.notifyAll();
		}
	}

	/**
	 * Stores the chapter's sentence count at once. On the handler thread it then restarts at
	 * sentence 0 and requests the first sentence.
	 */
	@JavascriptInterface
	public void GetTTSInitResult(final int count) {
		ttsSentenceCount = count;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				ttsSentenceIndex = 0;
				speakNextSentence();

			}
		});
	}

	/**
	 * initIndex is the sentence to start from. A negative index starts at the first sentence when
	 * reading forward or at the last sentence when reading backward. With no sentences at all, the
	 * posted step turns the page in the reading direction.
	 */
	@JavascriptInterface
	public void GetTTSInitWithCfiResult(final int initIndex, final int count) {
		ttsReady = true;
		ttsSentenceCount = count;
		ttsSentenceIndex = initIndex;
		if (initIndex < 0) {
			if (view.getIsRightDirection()) {
				ttsSentenceIndex = 0;
			} else {
				ttsSentenceIndex = count - 1;
			}
		}
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (count == 0 && listener != null) {
					turnPageForTTS(view.getIsRightDirection());
					return;
				}
				speakNextSentence();
			}
		});
	}

	/**
	 * Receives one sentence requested by speakNextSentence or speakPrevSentence. On the calling
	 * thread it builds a highlight annotation from the JSON and decides whether the sentence ends
	 * off screen. On the handler thread it scrolls or turns pages, checks the optional TTS page
	 * range, normalizes the text and hands it to OnGetSentenceForTTS. A parse failure is printed,
	 * and the posted step still runs with an annotation that has no positions.
	 */
	@JavascriptInterface
	public void GetTTSSentenceResult(final String strResult, final String sentStartContext, final String sentEndContext) {
		if (handler == null) {
			return;
		}
		final Annotation2 ann = new Annotation2();
		if (pageState != null) {
			try {
				String sResult = strResult;
				sResult = sResult.replace("\\\"", "\"");
				JSONObject jsonObject = new JSONObject(sResult);
				ttsSentence = jsonObject.getString("sentence");
				String id = jsonObject.getString("id");
				String color = jsonObject.getString("color");

				ann.startPosition = id;
				ann.color = color;
				ann.endPosition = Integer.toString(pageIndex);
				ann.startContext = sentStartContext;
				ann.endContext = sentEndContext;
				addPositions(ann, jsonObject);
				// in page mode, check whether the sentence ends on a page that is not visible
				if (!view.scrollMode) {
					// The sentence counts as visible when its last position is on currentPage, or,
					// on the left view of a double spread, on currentPage + 1. Example: on the
					// left view with currentPage 7, a sentence ending on page 8 needs no turn, but
					// one ending on page 9 does.
					if ((currentPage == ann.extraOffsets.get(ann.extraOffsets.size() - 1) && (view.pageState.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE
							|| view.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE))
							|| (view.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && !view.isRightPage(webView) && currentPage + 1 == ann.extraOffsets
									.get(ann.extraOffsets.size() - 1))) {
						ttsNeedsNextPage = false;
					} else {
						ttsNeedsNextPage = true;
					}

				}
				if (view != null) {
					view.refreshAnnotation(webView, ann);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				// In scroll mode, scrolling happens when the sentence's last line reaches below
				// half the page height. A sentence spanning less than half a page has its first
				// line centred, but only when that offset is positive; a longer one puts the first
				// line's top 20 from the top. Example with page height 1000 and no top margin:
				// lines at 400 and 700 with height 30 give 730 > 500, then 900 > 730, and
				// scrollTo(0, -100) is skipped.
				if (view.scrollMode && ann != null && ann.endIndexes.size() > 0) {
					if (ann.endIndexes.get(ann.endIndexes.size() - 1) + ann.endPages.get(ann.endPages.size() - 1) > view.pageHeight / 2) {
						if (ann.startOffsets.get(0) + view.pageHeight / 2 > ann.startOffsets.get(ann.startOffsets.size() - 1) + ann.endPages.get(ann.endPages.size() - 1)) {
							if (ann.endIndexes.get(0) - view.pageHeight / 2 > 0) {
								webView.scrollTo(0, ann.endIndexes.get(0) - view.pageHeight / 2);
							}
						} else {
							webView.scrollTo(0, ann.endIndexes.get(0) - 20);
						}
					}
				}
				// When the view reports its target page reached, the sentence goes to
				// OnTTSPageOver and is not delivered. Otherwise the spread is flipped, or the page
				// holding the sentence's last position (forward) or first position (backward) is
				// shown.
				if (ttsNeedsNextPage) {
					if (view.isTargetPageReached()) {
						if (listener != null) {
							listener.OnTTSPageOver(ttsSentence);
						}
						return;
					}

					if (!view.flipDoublePage(view.getIsRightDirection())) {
						int page = 0;
						if (view.getIsRightDirection()) {
							page = pageState.getOffset(pageIndex, ann.extraOffsets.get(ann.extraOffsets.size() - 1));
						} else {
							page = pageState.getOffset(pageIndex, ann.extraOffsets.get(0));
						}
						view.showPage(page);
					}
				}
				// Start and end TTS pages of -1 mean no range is set. In double-page repeat mode,
				// a sentence on the start page that follows one on an earlier page reports the
				// previous sentence's CFI. A sentence past the end page ends reading with
				// OnTTSPageOver.
				if (view.getStartTTSPage() != -1 && view.getEndTTSPage() != -1) {
					TtsSentenceInfo info = view.getTTSSentenceInfo();
					if (pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
						if (view.getStartTTSPage() == info.getPage() && view.getTTSRepeat()) {
							if (lastTTSPage < info.getPage()) {
								listener.OnStartTTSPageCfi(lastTTSCfi);
							}
						}
					}

					lastTTSPage = info.getPage();
					lastTTSCfi = info.getCfi();
					if (view.getEndTTSPage() < info.getPage()) {

						if (listener != null) {
							listener.OnTTSPageOver(ttsSentence);
						}
						return;

					}
				}

				// The apostrophe U+2019 becomes ', no-break spaces become spaces, and characters
				// U+2500 to U+27FF become spaces, with trimming after each step.
				ttsSentence = ttsSentence.replaceAll("[\u2019]", "'");
				ttsSentence = ttsSentence.trim();
				ttsSentence = ttsSentence.replaceAll("[\u00a0]", " ");
				ttsSentence = ttsSentence.trim();
				ttsSentence = ttsSentence.replaceAll("[\u2500-\u27ff]", " ");
				ttsSentence = ttsSentence.trim();
				if (listener != null) {
					listener.OnGetSentenceForTTS(ttsSentence);

				}
			}
		});
	}

	/**
	 * Stores the page's scroll height and, on the handler thread, limits the web view's height to
	 * it.
	 */
	@JavascriptInterface
	public void GetVScrollHeight(int height) {
		scrollHeight = height;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (webView == null || webView == null)
					return;
				webView.setHeightLimit(scrollHeight);
			}
		});

	}

	/**
	 * Passes a tapped link to the web view's link handling on the handler thread.
	 */
	@JavascriptInterface
	public void HrefClick(final String url) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				webView.handleLink(url);
			}
		});
	}

	/**
	 * Posts an empty task, so a failed init changes no bridge state.
	 */
	@JavascriptInterface
	public void InitFailed() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Callback that runs once the page script has paginated a chapter. It deletes the HTML file at
	 * htmlFilePath and parses a JSON array. Entry 0 holds total. When more than two entries exist,
	 * later entries hold TOC pages, annotation results, media items, navigation anchors and an
	 * xpathtocfi result. Any parse error is swallowed; totalPages then keeps its old value (0
	 * after gotoSpinePage), and the posted step does nothing.
	 */
	@JavascriptInterface
	public void InitResult(final String sResult) {
		try {
			// double check & delete files.
			if (htmlFilePath != null) {
				File fFile = new File(htmlFilePath);
				if (fFile.exists()) {
					fFile.delete();
				}
			}
			String result = sResult.replace("\\\"", "\"");
			JSONArray jsonArray = new JSONArray(result);

			JSONObject tocAnchorsObject = jsonArray.getJSONObject(0);

			if (jsonArray.length() > 2) {
				JSONObject tocCfiesObject = jsonArray.getJSONObject(1);
				JSONObject annotObject = jsonArray.getJSONObject(2);

				JSONArray returnTocs = tocCfiesObject.getJSONArray("tocs");
				JSONArray returnLists = annotObject.getJSONArray("annos");

				if (view != null) {
					view.applyTocPages(returnTocs);
					applyAnnotations(returnLists);
				}

				if (jsonArray.length() > 3) {
					JSONObject objectJSONMediaObject = jsonArray.getJSONObject(3);
					view.parseMediaItems(pageIndex, objectJSONMediaObject, htmlFilePath);
				}

				if (jsonArray.length() > 4) {
					JSONObject anchorsObject = jsonArray.getJSONObject(4);
					JSONArray returnAncors = anchorsObject.getJSONArray("anchors");
					// parse anchors
					if (view != null) {
						view.parseNavItems(pageIndex, returnAncors, htmlFilePath);
					}

				}
				if (jsonArray.length() > 5) {
					JSONObject cfiesObject = jsonArray.getJSONObject(5);
					// A flag of 0 switches the pending load to the returned CFI, and any other
					// value cancels the pending target. A non-numeric flag throws
					// NumberFormatException, which the catch absorbs before totalPages is read.
					if (Integer.parseInt(cfiesObject.getString("xpathtocfi")) == 0) {
						cfiString = cfiesObject.getString("cfi");
						loadSeq = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI;
					} else {
						loadSeq = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
					}
				}

			}

			// Read last, so any earlier failure leaves the previous total in place.
			totalPages = Integer.parseInt(tocAnchorsObject.getString("total"));

		} catch (Exception ex) {

		}
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (totalPages < 1)
					return;

				if (totalPages > 0) {
					// Opens the pending target chosen by loadSeq with scrolling disabled. Without
					// a target, the chapter starts on page 1 with scrolling enabled.
					if (loadSeq == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PAGEINDEX) {
						webView.setScrollEnabled(false);
						int page = pendingPage;
						gotoPage(page);
					} else if (loadSeq == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_PERCENT) {
						// Converts the saved progress into a page for the new total before
						// navigating.
						percentToPage();
						webView.setScrollEnabled(false);
						int page = currentPage;
						gotoPage(page);
					} else if (loadSeq == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_ANCHOR) {
						webView.setScrollEnabled(false);
						gotoAnchor(anchor);
					} else if(loadSeq == BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_CFI) {
						webView.setScrollEnabled(false);
						view.goToPosition(pageIndex + "", cfiString);
					} else {
						currentPage = 1;
						webView.setScrollEnabled(true);
					}
					// While loading, the keyword search runs and the pending targets stay set.
					// Otherwise the bridge is marked ready, and every pending target is cleared
					// after it has been used above.
					if (loading) {
						searchKeywordScript();
					} else {
						ready = true;
						webView.loadingInProgress = true;
						ttsReady = false;
						anchor = "";
						cfiString = "";
						loadSeq = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
						pendingPage = 0;
						if (view != null)
							view.showPage(webView);
					}

				}
			}
		});

	}

	/**
	 * Stores the raw search result for the view and refreshes the page on the handler thread.
	 */
	@JavascriptInterface
	public void KeywordSearchResult(final String result) {

		searchResult = result;

		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (view != null)
					view.showPage(webView);
			}
		});

	}

	/**
	 * Media callback that receives the item index as decimal text; a non-numeric index throws
	 * NumberFormatException out of the call. The index is checked against the size of the whole
	 * media list, then looked up for this chapter. The item found is hidden and reported through
	 * onChapterChanged.
	 */
	@JavascriptInterface
	public void OnEnded(String idx) {
		int localIdx = Integer.parseInt(idx);
		if (localIdx >= view.settings.mediaList.getItems().size())
			return;
		if (webView == null)
			return;
		if (view.settings.mediaList.getItem(pageIndex, localIdx) == null)
			return;
		PageEntry entry = view.settings.mediaList.getItem(pageIndex, localIdx);
		entry.visible = false;
		view.listener.onChapterChanged(entry);
	}

	/**
	 * Answer to onFlingCheck. A false result makes kind 1 ask the listener for the previous page
	 * and kind 2 for the next page; other kinds do nothing.
	 */
	@JavascriptInterface
	public void OnFlingMoveCheckResult(boolean result, int flingKind) {
		if (view != null && view.listener != null) {
			if (!result) {
				if (flingKind == 1) {
					view.listener.OnPreviousPage(true);
				} else if (flingKind == 2) {
					view.listener.OnNextPage(true);
				}
			}
		}
	}

	@JavascriptInterface
	public void OnPageLoaded() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (webView != null) {
					webView.reportLayout();
				}
			}
		});
	}

	/**
	 * Same lookup as OnEnded; the paused item is hidden and reported through onChapterSelected.
	 */
	@JavascriptInterface
	public void OnPauseed(String idx) {
		int localIdx = Integer.parseInt(idx);
		if (localIdx >= view.settings.mediaList.getItems().size())
			return;
		if (webView == null)
			return;
		if (view.settings.mediaList.getItem(pageIndex, localIdx) == null)
			return;
		PageEntry entry = view.settings.mediaList.getItem(pageIndex, localIdx);
		entry.visible = false;
		view.listener.onChapterSelected(entry);
	}

	/**
	 * Pauses and hides any visible playing item first. The started item is then made visible,
	 * stored as the playing item, reported and given its video layer.
	 */
	@JavascriptInterface
	@TargetApi(11)
	public void OnStart(String idx) {
		PageEntry oldEntry = view.settings.mediaList.getPlayingItem();
		if (oldEntry != null && oldEntry.visible) {
			oldEntry.visible = false;
			pauseMultimedia(oldEntry.column);
		}
		int localIdx = Integer.parseInt(idx);

		if (localIdx >= view.settings.mediaList.getItems().size())
			return;
		if (webView == null)
			return;
		if (view.settings.mediaList.getItem(pageIndex, localIdx) == null)
			return;
		PageEntry entry = view.settings.mediaList.getItem(pageIndex, localIdx);
		entry.visible = true;
		view.settings.mediaList.setPlayingItem(entry);
		view.listener.onChapterLoaded(entry);
		view.updateVideoLayer(entry, webView, 2);

	}

	/**
	 * Sets the item's x from time and its progress from duration; either keeps its old value when
	 * parsing fails. A selected item whose x has reached its height value is sent to the time in y
	 * through playTimeMultimedia. In every other case the listener gets onChapterRemoved.
	 */
	@JavascriptInterface
	public void OnTimeUpdate(String idx, String time, String duration) {
		boolean ret = false;
		int localIdx = Integer.parseInt(idx);
		if (localIdx >= view.settings.mediaList.getItems().size())
			return;
		if (webView == null)
			return;
		if (view.settings.mediaList.getItem(pageIndex, localIdx) == null)
			return;

		PageEntry entry = view.settings.mediaList.getItem(pageIndex, localIdx);
		try {
			entry.x = Double.parseDouble(time);
		} catch (Exception e) {
		}
		try {
			entry.progress = Double.parseDouble(duration);
		} catch (Exception e) {
		}

		if (entry.selected && entry.x >= entry.height) {
			playTimeMultimedia(entry.column, entry.y);
			ret = true;
		}
		if (!ret) {
			view.listener.onChapterRemoved(entry);

		}
	}


	/**
	 * Result of recalAnnotation. The annos list in entry 0 is applied directly on the calling
	 * thread, and only when it is non-empty.
	 */
	@JavascriptInterface
	public void RecalAnnotationResult(final String result) {
		String sResult = result.replace("\\\"", "\"");
		try {
			JSONArray jsonArray = new JSONArray(sResult);
			JSONObject returnlist = jsonArray.getJSONObject(0);
			JSONArray returnLists = returnlist.getJSONArray("annos");
			if (view != null && returnLists.length() > 0) {
				applyAnnotations(returnLists);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void ResultCheckPlayStateMedia(final String mediaList) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				view.applyMediaTimings(pageIndex, mediaList);
			}
		});
	}

	/**
	 * Reports a finished selection. The XPaths are converted back to body-relative form, so
	 * /html/body/div/div/p[2]/text()[1] becomes /HTML/BODY/P[2]/text()[1]. A sentence that is
	 * empty after trimming is dropped. annotationPending is set on the calling thread before the
	 * popup step is posted.
	 */
	@JavascriptInterface
	public void SetSelectionData(final String id, final String color, String startXPath, int startOffset,
			String endXPath, int endOffset, final String sentence, final int x, final int y, final int width,
			final int height, boolean calcContinuously) {
		final String startPath = startXPath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		final String endPath = endXPath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		String phrase = sentence.replaceFirst("^[\\x00-\\x20\\xA0]+", "").replaceFirst("[\\x00-\\x20\\xA0]+$", "")
				.replace("\r", "").replace("\n", "");
		if (phrase.length() == 0) {
			return;
		}

		if (handler == null) {
			return;
		}
		view.annotationPending = true;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (webView == null || view == null) {
					return;
				}
				view.activePage = webView;
				selectedText = sentence;
				int webScrollY = webView.getScrollY();
				int pageScrollX = 0;
				// On a double spread the selection is shifted by half the page width, negative on
				// the right view and positive on the left, and that shift is subtracted from x. y
				// loses the vertical scroll.
				if (view.pageState != null
						&& view.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && view.hasRightPage())
					pageScrollX = view.isRightPage(webView) ? -(view.pageWidth / 2) : view.pageWidth / 2;

				boolean enableContinuous = calcContinuously;
				// Continuous selection needs room for one more page, or two on a double spread.
				// Example: double page at currentPage 9 of 10 gives 11 > 10, so it is turned off.
				// The view's own selectionContinuous flag can also turn it off.
				if (enableContinuous) {
					if ((currentPage + (view.pageState.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE ? 1 : 2)) > totalPages) {
						enableContinuous = false;
					}
				}
				if (!view.selectionContinuous) {
					enableContinuous = false;
				}

				view.showNotePopup(webView, listener, id, color, startPath, startOffset, endPath, endOffset, sentence,
						x - pageScrollX, y - webScrollY, width, height, false, enableContinuous);
			}
		});

	}

	@JavascriptInterface
	public void SetSelectionStart() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (view != null) {
					// Touch state 2 is set, and popups are cleared without the extra option, as
					// soon as a new selection begins.
					view.touchState = 2;
					view.clearPopups(webView, false);
				}
			}
		});
	}

	public void clearSelection() {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_del()");
		}
	}

	/**
	 * Asks the page whether it handles a fling at this point; the answer returns through
	 * OnFlingMoveCheckResult.
	 */
	public void onFlingCheck(final float currentX, final float currentY, final int flingKind) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_onFlingCheck(" + currentX + "," + currentY + "," + flingKind + ")");
		}
	}

	/**
	 * Synchronous query. It sends bdb_hittest and waits on ptRet until GetHitTestResult stores the
	 * same x and y, in 100 ms waits for about 500 ms at most. The synchronized method lets only
	 * one request use hitTestRequest at a time. On timeout ptRet keeps whatever it held, an
	 * interrupt returns at once, and a null ptRet does nothing.
	 */
	public synchronized void hitTest(final float x, final float y, InteractivePoint ptRet) {
		if (ptRet == null) {
			return;
		}
		hitTestRequest = ptRet;
		synchronized (ptRet) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_hittest(" + x + ", " + y + ");");
			}
			// prevent indefinite waiting
			long timeout = System.currentTimeMillis() + 500;
			// The request is complete when the page echoes the requested coordinates. wait
			// releases ptRet's lock so the callback can enter.
			while (!(hitTestRequest.getX() == x && hitTestRequest.getY() == y)) {
				try {
					hitTestRequest.wait(100);
				} catch (InterruptedException e) {
					return;
				}
				if (System.currentTimeMillis() > timeout) {
					break;
				}
			}
		}
	}

	/**
	 * Asks the page for the image info at the given point and waits briefly
	 * for the result.
	 *
	 * @param x
	 * x coordinate
	 * @param y
	 * y coordinate
	 * @param ptRet
	 * receives the result
	 */
	public synchronized void getImageInfo(final float x, final float y, AnchorPoint ptRet) {
		if (ptRet == null) {
			return;
		}
		hrefRequest = ptRet;
		synchronized (ptRet) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_getimginfo(" + x + ", " + y + ");");
			}

			long timeout = System.currentTimeMillis() + 500;
			// Same completion rule and time limit as hitTest; GetHrefInfoResult fills the request.
			while (!(hrefRequest.getX() == x && hrefRequest.getY() == y)) {
				try {
					hrefRequest.wait(100);
				} catch (InterruptedException e) {
					return;
				}
				if (System.currentTimeMillis() > timeout) {
					break;
				}
			}
		}
	}

	/**
	 * Converts the touch point to page coordinates without handle offsets before starting the
	 * selection.
	 */
	public void selectionStart(float x, float y, boolean calcRanges) {

		x = toViewX(x, false);
		y = toViewY(y, false, false);
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_start(" + x + "," + y + "," + calcRanges + ")");
		}
	}

	/**
	 * With selectionFlag, the handle offsets are removed, and y loses the full handle height. The
	 * point is then kept 20 from each page edge, except that a value below 20 becomes 20 * scale.
	 * Example: x 5 at scale 2 becomes 40, and an x beyond pageWidth - 20 becomes pageWidth - 20.
	 */
	public void selectionMove(float x, float y, boolean calcWidth, boolean selectionFlag) {

		x = toViewX(x, selectionFlag);
		y = toViewY(y, selectionFlag, true);
		if (x < 20) {
			x = 20 * scale;
		} else if (x > view.pageWidth - 20) {
			x = view.pageWidth - 20;
		}
		if (y < 20) {
			y = 20 * scale;
		} else if (y > view.pageHeight - 20) {
			y = view.pageHeight - 20;
		}
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_move(" + x + "," + y + "," + calcWidth + ")");
		}
	}

	/**
	 * Same clamping as selectionMove, except that y removes only half the handle height.
	 */
	public void selectionEnd(float x, float y, boolean calcRanges, boolean calcWidth, boolean selectionFlag) {

		x = toViewX(x, selectionFlag);
		y = toViewY(y, selectionFlag, false);
		if (x < 20) {
			x = 20 * scale;
		} else if (x > view.pageWidth - 20) {
			x = view.pageWidth - 20;
		}
		if (y < 20) {
			y = 20 * scale;
		} else if (y > view.pageHeight - 20) {
			y = view.pageHeight - 20;
		}
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_end(" + x + "," + y + "," + calcRanges + "," + calcWidth + ")");
		}
	}


	public void playTimeMultimedia(final int column, final double time) {
		if (webView == null)
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl("javascript:RunaEngine.HtmlCtrl.PlayTimeMultimedia(" + column + "," + time + ");");
			}
		});
	}

	/**
	 * Resets all per-chapter paging and pending-load state before the web view reloads chapter
	 * pageIdx. Until InitResult reports the new total, progress is 0 and hasNextPage and
	 * hasPrevPage are false.
	 */
	public void gotoSpinePage(int pageIdx, float percent) {
		totalPages = 0;
		currentPage = 0;
		pageIndex = pageIdx;
		cfiString = "";
		anchor = "";
		progress = 0;
		loadSeq = BDBEPUB_LOAD_SEQ.BDBEPUB_LOAD_SEQ_NONE;
		resetTTSState();
		if (webView != null) {
			webView.resetToChapter(pageIdx, percent);
		}
	}

	/**
	 * Converts the view size to dip and sends it through initPageScript. In double-page mode
	 * outside scroll mode, each web view gets half the width. Example: width 2000, height 1200,
	 * scale 2 and double page give 500 x 600 dip.
	 */
	public void setPageSize(int w, int h, boolean isTwoViewMode, float pageScale) {
		int width = w;
		if (pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE && !view.scrollMode) {
			width = width / 2;
		}
		scale = pageScale;
		pageWidthDip = (int) (width / pageScale);
		pageHeightDip = (int) (h / pageScale);
		viewFlag = isTwoViewMode;
		initPageScript();
	}

	public void addHighlight(final Annotation2 ann, boolean lowLight) {
		if (webView != null) {
			// Each field sits inside single quotes in the URL, so each one goes through jsString.
			webView.loadUrl("javascript:bdb_add_highlight('" + jsString(ann.startPosition) + "','" + jsString(ann.startContext) + "','"
					+ jsString(ann.endContext) + "','" + jsString(ann.color) + "')");
		}
	}

	public void gotoAnchor(String name) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_GotoPageByAnchor('" + jsString(name) + "')");
		}
	}

	public void gotoXPath(String xpath, int page) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_GotoPageByXPath('" + jsString(xpath) + "', " + page + ")");
		}
	}

	public void getParagraphByCfi(final String cfi1, final String cfi2) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_getParagraphByCfi('" + jsString(cfi1) + "', '" + jsString(cfi2) + "');");
		}
	}

	@SuppressLint("NewApi")
	public void loadChapterHtml(String filepath, String html, int textZoom) {
		if (webView != null) {
			WebSettings settings = webView.getSettings();
			if (Build.VERSION.SDK_INT < 14) {
				settings.setDefaultFontSize((int) ((textZoom / 100.0f) * 16));
			} else {
				try {
					settings.setTextZoom(textZoom == 0 ? 120 : textZoom);
				} catch (Exception e) {

				}

			}
			htmlFilePath = filepath;
			webView.loadDataWithBaseURL("file://" + filepath, html, "text/html", "utf-8", null);
		}
	}

	/**
	 * Sends the TTS script to the page and restarts at sentence 0; an empty voice keeps the
	 * previous one.
	 */
	public void initTTSSpine(String script, String voice, boolean playall) {
		ttsPlayAll = playall;
		if (!TextUtils.isEmpty(voice)) {
			ttsVoice = voice;
		}
		ttsSentenceIndex = 0;
		if (webView != null) {
			webView.loadUrl("javascript:bdb_tts_initSpine('" + jsString(script) + "');");
		}
	}

	public void moveSelectionContinuously(boolean bContinuous) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_move_continuously(" + bContinuous + ")");
		}
	}

	/**
	 * Turns a page within the chapter when a later page exists. Otherwise it asks the view to load
	 * the next chapter if pageIndex is before the last spine item. Returns false at the end of the
	 * book or when loadNextPage returns false.
	 */
	public boolean nextPage(int spineCount) {

		if (hasNextPage()) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoNextPage()");
			}
		} else if (pageIndex < spineCount - 1) {
			return view.loadNextPage(webView);
		} else {

			return false;
		}
		return true;
	}

	/**
	 * Clears the sentence state and pageState.bookmarks and ends TTS in the page. Nothing changes
	 * when there is no web view.
	 */
	public void endTTS() {
		if (webView != null) {
			ttsSentenceIndex = 0;
			ttsSentenceCount = 0;
			ttsSentence = "";
			ttsVoice = "";
			webView.loadUrl("javascript:bdb_tts_end();");
			view.pageState.bookmarks.clear();
		}
	}

	/**
	 * Front-handle drag: both handle offsets apply, and only a negative y is raised to 20 * scale.
	 */
	public void selectionMoveFront(float x, float y, boolean calcRanges) {
		x = toViewX(x, true);
		y = toViewY(y, true, true);
		if (y < 0) {
			y = 20 * scale;
		}
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_move_front(" + x + "," + y + "," + calcRanges + ")");
		}
	}

	public void gotoPage(int page) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_GotoPage(" + page + ")");
		}
	}

	public void gotoCfi(String cfi) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_GotoPageByCfi('" + jsString(cfi) + "')");
		}
	}

	public void getBookmarkInfo(boolean hasVerses) {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_getBookmarkInfo(" + hasVerses + ")");
		}
	}

	@JavascriptInterface
	public void bdb_getPageNoByAnchorResult(final String anchor, int pageNo) {
		handler.post(new Runnable() {

			@Override
			public void run() {
			}
		});
	}


	/**
	 * Sends the paragraph found by getParagraphByCfi to the view, together with the last selected
	 * sentence.
	 */
	@JavascriptInterface
	public void bdb_getParagraphByCfiResult(final String text) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {

				view.notifyLinkClicked(selectedText, text, pageIndex, webView);
			}
		});
	}



	/**
	 * Requests sentence ttsSentenceIndex with the current voice and then advances the index; the
	 * reply arrives in GetTTSSentenceResult. Once all ttsSentenceCount sentences have been
	 * requested, it turns to the next page instead. Example: a count of 3 requests sentences 0, 1
	 * and 2, then turns.
	 */
	public void speakNextSentence() {
		if (!hasMoreTTSSentence()) {
			if (listener != null) {
				turnPageForTTS(true);
			}
			return;
		}
		if (webView != null) {

			webView.loadUrl("javascript:bdb_tts_getSentence(" + ttsSentenceIndex + ", '" + jsString(ttsVoice) + "');");
		}
		ttsSentenceIndex++;
	}

	public void selectionStartBack(float x, float y, boolean calcRanges) {
		x = toViewX(x, true);
		y = toViewY(y, true, false);
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_start_back(" + x + "," + y + "," + calcRanges + ")");
		}
	}

	public void pauseMultimedia(final int index) {
		if (webView == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:RunaEngine.HtmlCtrl.PauseMultimedia(" + index + ");");
			}
		});
	}

	public void recalAnnotation(String chapter) {
		if(!TextUtils.isEmpty(chapter))
			webView.loadUrl("javascript:bdb_recal_annotation('" + jsString(chapter) + "')");
	}

	public void getCurrentPageInfo(boolean withNotes) {
		if (webView != null) {

			webView.loadUrl("javascript:bdb_GetCurrentPageInfo(" + withNotes + ")");
		}
	}

	/**
	 * After speakNextSentence requests sentence k, the index is k + 1. This method lowers the
	 * index to k and requests k - 1, the sentence before the last one requested. At an index of 1
	 * or less there is none, so the page turns backward.
	 */
	public void speakPrevSentence() {
		if (!hasPrevTTSSentence()) {
			if (listener != null) {
				Log.e("TAG", "endpageforprev tts");
				turnPageForTTS(false);
			}
			return;
		}
		if (webView != null) {
			ttsSentenceIndex--;
			webView.loadUrl("javascript:bdb_tts_getSentence(" + (ttsSentenceIndex - 1) + ", '" + jsString(ttsVoice) + "');");
		}
	}

	public void selectionStartFront(float x, float y, boolean calcRanges) {
		x = toViewX(x, true);
		y = toViewY(y, true, false);
		if (webView != null) {
			webView.loadUrl("javascript:bdb_selection_start_front(" + x + "," + y + "," + calcRanges + ")");
		}
	}

	/**
	 * Stores the colour in ttsVoice, which speakNextSentence sends with each request, and
	 * recolours every annotation in pageState.bookmarks.
	 */
	public void setHighlightColor(String color) {
		ttsVoice = color;
		for (Annotation2 ann: view.pageState.bookmarks.values()) {
			ann.color = color;
		}
	}

	public boolean canGoNext(int spineCount) {
		return hasNextPage() || pageIndex < spineCount - 1;
	}

	public void gotoFirstPage() {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_GotoFirstPage()");
		}
	}

	/**
	 * Double-page version of nextPage. At the chapter end it loads the next chapter, and outside
	 * double mode it turns one page. With two later pages it jumps to currentPage + 2. With only
	 * one later page, it turns one page and also loads the next chapter when one exists.
	 */
	public boolean nextPageDouble(int spineCount) {
		if (!hasNextPage()) {
			if (pageIndex < spineCount - 1) {
				return view.loadNextPage(webView);
			} else {
				return false;
			}
		} else if (pageState.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoNextPage()");
			}
			return true;
		} else if (hasNextPageDouble()) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoPage(" + (currentPage + 2) + ")");
			}
			return true;
		} else {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoNextPage()");
			}
			if (pageIndex < spineCount - 1) {
				return view.loadNextPage(webView);
			} else {
				return false;
			}
		}
	}

	public void gotoLastPage() {
		if (webView != null) {
			webView.loadUrl("javascript:bdb_GotoLastPage()");
		}
	}

	/**
	 * Turns back within the chapter, or loads the previous chapter when pageIndex is above 0;
	 * returns false at the start of the book.
	 */
	public boolean prevPage() {
		if (hasPrevPage()) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoPrevPage()");
			}
		} else if (pageIndex > 0) {
			return view.loadPreviousPage(webView);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * After this, callbacks that check for a null handler return before posting anything.
	 */
	public void release() {
		handler = null;
		hitTestRequest = null;
	}

	public boolean canGoPrev() {
		return hasPrevPage() || pageIndex > 0;
	}

	/**
	 * Receives bookmark details from the page. On the handler thread it computes the page offset
	 * for the current chapter and page and passes it to addBookmark.
	 */
	@JavascriptInterface
	public void getBookmarkInfoResult(final int lNo, final String name, final String verse, final int wNo, final String lineCol) {
		if (handler == null)
			return;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (webView == null || webView == null)
					return;
				int offset = pageState.getOffset(pageIndex, currentPage);
				if (view != null)
					view.addBookmark(lNo, offset, name, verse, wNo, lineCol);
			}
		});
	}

	public boolean hasMoreTTSSentence() {
		return ttsSentenceIndex < ttsSentenceCount;
	}

	public boolean hasPrevTTSSentence() {
		return ttsSentenceIndex > 1;
	}

	/**
	 * Stores the page's CFI, its XPath in body-relative form and its offset. These are saved
	 * through setChapter in landscape or setTitle otherwise, and the view's last read position is
	 * then reported to its listener. It runs on the calling thread and leaves currentPage
	 * unchanged.
	 */
	@JavascriptInterface
	public void getCurrentPageInfoResult(String cfi, String xpath, int offset) {
		pageCfi = cfi;
		pageXPath = xpath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		pageOffset = offset;
		if (pageState != null) {
			if (pageState.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE) {
				pageState.setChapter(pageCfi, pageXPath, pageOffset);
			} else {
				pageState.setTitle(pageCfi, pageXPath, pageOffset);
			}
		}
		EpubPosition epb = view.getLastReadPosition();

		view.listener.OnCurrentEpubPosition(epb);
	}

	/**
	 * Like getCurrentPageInfoResult, but it also updates currentPage and progress. Unless loading
	 * is set, it refreshes the view on the handler thread.
	 */
	@JavascriptInterface
	public void getCurrentPageResult(int page, String cfi, String xpath, int offset) {
		currentPage = page;
		pageCfi = cfi;
		pageXPath = xpath.toUpperCase().replace("/HTML/BODY/DIV/DIV", "/HTML/BODY").replace("TEXT()", "text()");
		pageOffset = offset;
		if (pageState != null) {
			if (pageState.orientation == BDB_DEVICE_ORIENTATION.LANDSCAPE) {
				pageState.setChapter(pageCfi, pageXPath, pageOffset);
			} else {
				pageState.setTitle(pageCfi, pageXPath, pageOffset);
			}
		}
		updateProgressPercent();
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (webView == null || view == null) {
					return;
				}
				if (!loading) {
					view.finishPreparing();
					view.onPageRefresh(webView);
				}

			}
		});
	}

	public String getHtmlPath() {
		return htmlFilePath;
	}

	public boolean isTTSReady() {
		return ttsReady;
	}

	/**
	 * Mirror of nextPageDouble. On page 2 of a double spread, it turns back one page and also
	 * loads the previous chapter when one exists.
	 */
	public boolean prevPageDouble() {
		if (!hasPrevPage()) {
			if (pageIndex > 0) {
				return view.loadPreviousPage(webView);
			} else {
				return false;
			}
		} else if (pageState.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoPrevPage()");
			}
			return true;
		} else if (hasPrevPageDouble()) {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoPage(" + (currentPage - 2) + ")");
			}
			return true;
		} else {
			if (webView != null) {
				webView.loadUrl("javascript:bdb_GotoPrevPage()");
			}
			if (pageIndex > 0) {
				return view.loadPreviousPage(webView);
			} else {
				return false;
			}
		}
	}

	/**
	 * Page-swipe report from the page. It updates currentPage and progress at once and notifies
	 * the view on the handler thread unless loading is set.
	 */
	@JavascriptInterface
	public void gotoCurrntPage(int page) {
		currentPage = page;
		updateProgressPercent();
		handler.post(new Runnable() {
			public void run() {
				if (view != null && !loading) {
					view.onPageSwipe(page);
				}
			}
		});
	}

	/**
	 * Clears the previous result before sending searchKeyword to the page.
	 */
	public void searchKeywordScript() {
		searchResult = "";

		if (webView != null) {
			webView.loadUrl("javascript:bdb_search('" + jsString(searchKeyword) + "');");
		}
	}

	/**
	 * Tap on an existing annotation. Popups are cleared first; a highlight then gets the highlight
	 * popup and a memo the annotation popup, and other types get none.
	 */
	@JavascriptInterface
	public void selectHighlight(final String id) {
		if (handler == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (webView != null && view != null) {
					view.clearPopups(webView, true);
					Annotation2 info = pageState.annotations.get(id);
					if (info != null) {
						view.activePage = webView;
						if (info.type == BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT)
							view.showHighlightPopup(webView, listener, id);
						else if (info.type == BDBEPUB_ANNOTATION_TYPE.MEMO)
							view.showAnnotationPopup(webView, listener, id);
					}
				}
			}
		});
	}

	/**
	 * Serializes this chapter's annotations, those whose endPosition equals pageIndex, as a
	 * JavaScript array literal with unquoted keys for bdb_page_init. The map's lock is held while
	 * iterating. XPaths are sent only for id "0" entries, converted to the page's DIV/DIV form,
	 * and other entries send empty XPaths. Returns "" rather than "[]" when nothing matches or the
	 * state is missing; two matches give [{...},{...}].
	 */
	public String buildAnnotationsJson() {
		if (pageState == null || pageState.annotations == null){
			return "";
		}

		String ret = "[";
		int count = 0;
		synchronized (pageState.annotations) {
			Iterator<String> ite = pageState.annotations.keySet().iterator();
			while (ite.hasNext()) {
				Annotation2 info = pageState.annotations.get(ite.next());
				if(info == null)
					continue;

				{
					if (info.endPosition.equalsIgnoreCase(Integer.toString(pageIndex))) {

						String tempStartTag = "";
						String tempEndTag = "";
						if (info.id.equalsIgnoreCase("0")) {
							tempStartTag = info.startTag.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
							tempEndTag = info.endTag.toUpperCase().replace("/HTML/BODY", "/HTML/BODY/DIV/DIV").replace("TEXT()", "text()");
							tempStartTag = tempStartTag.replace("TEXT()", "text()");
							tempEndTag = tempEndTag.replace("TEXT()", "text()");
						}
						String sJson = "{ ver : \"" + info.id + "\", startxpath : \"" + tempStartTag + "\", endxpath : \""
								+ tempEndTag + "\", startoffset : \"" + info.startRange + "\", endoffset : \"" + info.endRange + "\", start : \""
								+ info.startContext + "\", end : \"" + info.endContext + "\", id : \""
								+ info.startPosition + "\", color : \"" + info.color + "\", type : \"" + BDBEPUB_ANNOTATION_TYPE.toInteger(info.type) + "\"}";
						// Commas go only between entries.
						if (count > 0)
							ret += ",";
						ret += sJson;
						count++;

					}
				}
			}
		}
		ret += "]";
		return count == 0 ? "" : ret;
	}

	public void resetTTSState() {
		ttsReady = false;
	}
}
