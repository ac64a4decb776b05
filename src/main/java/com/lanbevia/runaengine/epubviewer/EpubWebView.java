/*
 * WebView that renders one EPUB chapter for the reader, paints highlight and selection regions
 * over the page, and routes links and touches back to the owning BDBePubView and ReaderListener.
 * Initialization wires custom chrome and view clients, the web settings, and an EpubJsBridge
 * exposed to page script as "android"; the bridge holds the pageIndex, currentPage, totalPages and
 * scale that drawing and scrolling read. Page loads pass through EpubViewClient, which sets
 * pageLoaded and then either resolves a fragment or sends the view size to the script. In scroll
 * mode, scroll callbacks recompute the current page and post delayed checks on one shared Handler.
 * release tears down the bridge and destroys the view, so the view cannot be reused afterwards.
 */
package com.lanbevia.runaengine.epubviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

class EpubWebView extends WebView implements View.OnTouchListener {
	
	/**
	 * Owning book view, set during initialization; drawing, scrolling, touch and link handling all
	 * read its mode, touch state and annotation flags.
	 */
	BDBePubView pubView = null;
	
	private Context hostContext = null;
	/**
	 * Metrics of the host Activity's default display, filled once during initialization; only
	 * scaledDensity is used, and it is passed with the page size.
	 */
	private DisplayMetrics displayMetrics = null;
	/**
	 * Page size in pixels, set on construction and by setDimensions; in scroll mode viewHeight
	 * divides the scroll offset into page numbers, so it must not be zero there.
	 */
	private int viewWidth = 0, viewHeight = 0;
	private boolean scrollEnabled = true;
	
	/**
	 * Script bridge.
	 */
	EpubJsBridge pageController = null;
	
	/**
	 * Set once the page has finished loading.
	 */
	boolean pageLoaded;

	/**
	 * Custom client for chrome features.
	 */
	private EpubChromeClient chromeClient = null;
	
	/**
	 * Custom client for web features.
	 */
	private EpubViewClient viewClient = null;
	
	/**
	 * Listener for the reader client.
	 */
	private ReaderListener readerListener = null;
	
	/**
	 * Video/Fullscreen display window.
	 */
	private View customView;
	/**
	 * Activity orientation saved when a full-screen custom view is shown and restored when it is
	 * hidden.
	 */
	private int requestedOrientation;
	/**
	 * Callback from the chrome client; it is told when the full-screen view is removed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Container added to the window's decor view to hold the full-screen view; null whenever no
	 * custom view is showing.
	 */
	private FrameLayout customViewContainer;
	
	/**
	 * Cleared by resetToChapter and at every page start.
	 */
	boolean loadingInProgress = false;
	
	/**
	 * Handler to work with WebView code.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Requests the current page info from the script bridge.
	 */
	private Runnable hideSelectionTask = new Runnable() {
		@Override
		public void run() {
			// Returns early after release has cleared pageController, and while the book view has
			// no page state.
			if (pageController == null || pubView.pageState == null) {
				return;
			}
			pageController.getCurrentPageInfo(false);
		}
	};
	
	/**
	 * UI thread work to determine if the web view was scrolled to the
	 * top or the end.
	 */
	private Runnable scrollCheckTask = new Runnable() {
		@Override
		public void run() {
			// reached the top
			if( getScrollY() == 0 ) {
				readerListener.onContentUpdated();
			} else {				
				// reached the bottom
				if(getScrollY() >= ((getContentHeight() * pageController.scale) - viewHeight) - 5 ) {
					readerListener.onRefreshed();
				}
			}
		}
	};
		
	/**
	 * Highlight colour used on e-book devices in place of the annotation's own colour; onDraw
	 * parses it on every pass.
	 */
	String selectionColor = "#800080";
	/**
	 * Colour of stored highlights whose text is UNDERLINE.
	 */
	String underlineColor = "#C92925";
	/**
	 * One Paint reused for every highlight and selection; onDraw sets the colour and alpha for
	 * each item before drawing it.
	 */
	private Paint paint = new Paint();
	/**
	 * Scratch result of the per-region page test in onDraw; it is reset before each region is
	 * tested.
	 */
	boolean matchesPage = false;
	
	/**
	 * The highlight currently being drawn.
	 */
	Annotation2 currentHighlight;
	
	/**
	 * One-based page number that onScrollChanged derives from the scroll offset in scroll mode.
	 */
	int currentPageIndex = 0;
	
	/**
	 * Construct the view.
	 * @param context
	 *   Host context and parent.
	 */
	public EpubWebView(Context context, AttributeSet attrs, int defStyle, BDBePubView pubView, EpubSettings settings, ChapterState state, ReaderListener navDelegate, int width, int height, boolean hasNext, boolean hasPrevious) {
		super(context, attrs, defStyle);
		initialize(context, pubView, settings, state, navDelegate, width, height, hasNext, hasPrevious);
	}
	/**
	 * The shorter constructors fill in a null attribute set and a zero default style.
	 */
	public EpubWebView(Context context, AttributeSet attrs, BDBePubView pubView, EpubSettings settings, ChapterState state, ReaderListener navDelegate, int width, int height, boolean hasNext, boolean hasPrevious) {
		this(context, attrs, 0, pubView, settings, state, navDelegate, width, height, hasNext, hasPrevious);
	}
	public EpubWebView(Context context, BDBePubView pubView, EpubSettings settings, ChapterState state, ReaderListener navDelegate, int width, int height, boolean hasNext, boolean hasPrevious) {
		this(context, null, pubView, settings, state, navDelegate, width, height, hasNext, hasPrevious);
	}
	
	/**
	 * Sets the prefix that handleLink strips from decoded file paths; it must be set before a file
	 * link with a path is followed.
	 */
	public void setBookPath(String path) {
		bookPath = path;
	}
	
	public boolean isScrollEnabled() {
		return scrollEnabled;
	}
	
	/**
	 * Restarts the delayed page-info request, so a burst of scroll events leads to one request
	 * after the burst ends; skipped while the book view is attached or its touchState is 1.
	 */
	private void scheduleHide(long timeout) {
		if (pubView.attached || pubView.touchState == 1) {
			return;
		}
		handler.removeCallbacks(hideSelectionTask);
		handler.postDelayed(hideSelectionTask, timeout);
	}
	
	/**
	 * Initialize the new view.
	 */
	@SuppressLint("InlinedApi")
	private void initialize(Context host, BDBePubView pubView, EpubSettings configuration, ChapterState state, ReaderListener navDelegate, int width, int height, boolean hasNext, boolean hasPrevious) {
		// The host context is cast to Activity here and in the fullscreen code, so the view must
		// be created with an Activity context.
		this.hostContext = host;
		this.viewWidth = width;
		this.viewHeight = height;
		this.pubView = pubView;
		
		displayMetrics = new DisplayMetrics();
		((Activity)hostContext).getWindowManager()
			.getDefaultDisplay()
			.getMetrics(displayMetrics);
		
		// register supported clients callbacks
		chromeClient = new EpubChromeClient();
		viewClient = new EpubViewClient();
		
		setWebChromeClient(chromeClient);
		setWebViewClient(viewClient);
		readerListener = navDelegate;
		
		// web view settings
		WebSettings settings = getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setAllowFileAccess(true);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportMultipleWindows(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			settings.setUseWideViewPort(true);
		} else {
			settings.setUseWideViewPort(false);
		}
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				settings.setMediaPlaybackRequiresUserGesture(false);
			}
		}
		
		setLayerType(View.LAYER_TYPE_NONE, null);
		
		setFocusable(false);
		setClickable(true);
		// The listener consumes long clicks, so WebView's own long-press handling does not start.
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});	
		// Must follow setOnLongClickListener, which turns long-clicking back on.
		setLongClickable(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setScrollContainer(false);
		// Touches reach onTouch first, and its return value decides whether WebView's own touch
		// handling runs.
		setOnTouchListener(this);
		
		// The bridge is created after the clients and settings are in place, and it shares the
		// book view, chapter state and listener, plus whether neighbouring chapters exist.
		pageController = new EpubJsBridge(pubView, this, state, navDelegate, hasNext, hasPrevious);
		addJavascriptInterface(pageController, "android");
		
		// Downloads are handed to any app that can view the URL with its MIME type; if no such app
		// is installed, the request is dropped.
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					hostContext.startActivity(intent);
				} catch(ActivityNotFoundException e) {
				}
			}
		});
	}
	
	/**
	 * Toggles the window's fullscreen flag by editing its attributes and applying them again;
	 * onHideCustomView calls this before clearing customView, so the status-bar step in the off
	 * branch runs.
	 */
	private void setFullscreen(boolean turnOn) {
		WindowManager.LayoutParams attrs = ((Activity)hostContext).getWindow().getAttributes();
		Window window = ((Activity)hostContext).getWindow();

		if (turnOn) {   

			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;		 

		} else {	

			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			
			if ( customView != null && android.os.Build.VERSION.SDK_INT >= 11 ) {
				customView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE); 
			}
		}
		window.setAttributes(attrs);
	}
	
	/**
	 * Sends the view size to the script bridge.
	 */
	void reportLayout() {
		if(handler==null) {
			return;
		}
		
		// Before API 14 the size is sent 200 ms later instead of at once; the posted task checks
		// the bridge again because release may clear it in the meantime.
		if(android.os.Build.VERSION.SDK_INT < 14) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pageController != null) {
						pageController.setPageSize( 		
								viewWidth, 
								viewHeight, 
								pubView.dualPageMode,
								displayMetrics.scaledDensity);
					}
				}
			}, 200);
		}
		else {
			if (pageController != null) {
				pageController.setPageSize( 		
						viewWidth, 
						viewHeight, 
						pubView.dualPageMode,
						displayMetrics.scaledDensity);
			}
		}
	}
	
	/**
	 * Shrinks the layout height only when the chapter has more than one page and limit is positive
	 * and under half the view height; e.g. height 1000 with limit 300 gives 700, while limit 600
	 * is ignored. The layout params are cast, so the parent must be a RelativeLayout, and
	 * viewHeight itself is left unchanged.
	 */
	public void setHeightLimit(int limit) {
		if(pageController!=null && pageController.totalPages > 1) {
			if((viewHeight/2)>limit && limit>0) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
				layoutParams.height = viewHeight-limit;
				setLayoutParams(layoutParams);	
			}
		}
	}
	
	void resetToChapter(int pageIndex, float delta) {		
		stopLoading();
		loadingInProgress = false;
		setScrollEnabled(true);
		pageController.pageIndex = pageIndex;
		// Clearing history keeps canGoBack false, which decides how shouldOverrideKeyEvent treats
		// the left key.
		clearHistory();
	}
	
	/**
	 * Update the view size based on changes to the UI parent.
	 * 
	 * @param width
	 * @param height
	 */
	public void setDimensions(int width, int height) {
		viewWidth = width;		
		viewHeight = height;
	}	
	
	/**
	 * Base path of the book, stripped from file links.
	 */
	public String bookPath;
	
	/**
	 * handle internal link formats
	 */
	public void handleLink(String url) {
		// Splits on double slashes to tell a bare fragment link from a file link. A fragment alone
		// is looked up among the current chapter's links and reported as a selection, or else
		// scrolled to by the bridge. A file path has bookPath removed and is resolved to a spine
		// index; a known anchor there is reported as a selection, and otherwise the listener opens
		// href and anchor.
		int pendingSpine = -1;
		
		String[] urlSplit = url.split("//");
		// No double slash, or one at the very start, means a link within the same document such as
		// a fragment.
		if(urlSplit == null || urlSplit.length<=1 || urlSplit[0].length()==0) {
			int linkIndex = url.indexOf("#");			
			if (linkIndex > -1) {
				String anchor = url.substring(linkIndex + 1);
				if (pubView != null) {
					PageAnchor pendingAnchor = pubView.annotationManager.findLink(pageController.pageIndex, anchor); 
					if (pendingAnchor != null) {
						pendingAnchor.href =  pubView.getHrefForSpine(pendingAnchor.spineIndex);
						
						if (readerListener != null) {
							readerListener.onSelectionChanged(pendingAnchor, true);
						}
					} else if (pageController != null) {
						pageController.gotoAnchor(anchor);
					}
				}
			}
			
			return;
		}
		
		// Only the text after the first double slash is used; a path that splits into three or
		// more pieces on # matches neither branch and is ignored.
		String[] linkSplit = urlSplit[1].split("#");
		if (linkSplit != null) {
			if(linkSplit.length==2) {				
				try {
					String href = URLDecoder.decode(linkSplit[0], "UTF-8");					
					String anchor = URLDecoder.decode(linkSplit[1], "UTF-8");
					// Collapses doubled slashes so the path starts with bookPath.
					href = href.replace("//", "/");
					
					if (pubView != null) {					
						href = href.substring(bookPath.length() + 1, href.length());
						pendingSpine = pubView.findSpineIndex(href);
						
						// fall back to looking the spine up with the fragment attached
						if (pendingSpine ==-1) {
							// Retries with the raw, undecoded fragment appended, for spine entries
							// keyed on href#fragment.
							pendingSpine = pubView.findSpineIndex(href+"#"+linkSplit[1]);
						}
						
						// If neither lookup matched, findLink receives -1 as the spine index.
						PageAnchor pendingAnchor = pubView.annotationManager.findLink(pendingSpine, anchor);
						if (pendingAnchor != null) {
							if (readerListener != null) {
								// The anchor's href is overwritten with the chapter-relative path
								// and the decoded fragment before it is reported.
								pendingAnchor.href = (href + "#" +anchor);
								readerListener.onSelectionChanged(pendingAnchor, true);
							}
							
						} 
						else {
							if(readerListener!=null) {
								readerListener.OnGotoPage(href, anchor);
							}
						}							
					}
				} catch(UnsupportedEncodingException e) {
				}					
			}
			// A link without a fragment opens the page with an empty anchor; this branch needs
			// only the listener, not pubView.
			if(linkSplit.length==1) {				
				try {
					String href = URLDecoder.decode(linkSplit[0], "UTF-8");
					href = href.replace("//", "/");				
					if(readerListener!=null) {
						href = href.substring(bookPath.length() + 1, href.length());
						readerListener.OnGotoPage(href, "");
					}
				} catch(UnsupportedEncodingException e) {
				}
			}
		}	
	}
	
	/**
	 * Block scrolling on this web view.
	 * @param scrollEnabled If true, it will scroll the WebView, otherwise not.
	 */
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
		
	/**
	 * Cleanup resources when the WebView is released.
	 */
	public void release() {
		// The bridge is released first so script calls stop reaching it; tasks still posted on the
		// handler then find pageController null and return.
		if (pageController != null) {
			pageController.release();
			pageController = null;
		}
		
		displayMetrics = null;
		viewClient = null;
		chromeClient = null;
		
		clearHistory();
		removeAllViews();
		destroy();		
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);		
	}	
		
	/**
	 * Paints after the web content: first the stored highlights, under a lock on their map, then
	 * the live selections, which also place the selection handle and arrow through the book view.
	 * Each item keeps parallel lists: startIndexes and endIndexes give the left and top of a
	 * region, startLines and endLines its width and height, and extraOffsets the page number
	 * compared with currentPage.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Iterates while holding the map's own monitor, so writers that synchronize on it cannot
		// change it mid-loop.
		synchronized (pubView.pageState.highlights) {
			for(Iterator<?> iterator = pubView.pageState.highlights.keySet().iterator(); iterator.hasNext();) {
				currentHighlight = pubView.pageState.highlights.get(iterator.next());
					
				try {													
					// endPosition holds the chapter index as text, and highlights of other
					// chapters are skipped; an empty value skips this check.
					if (!currentHighlight.endPosition.equals("")) {
						if (pageController.pageIndex != Integer.parseInt(currentHighlight.endPosition)) {
							continue;
						}
					}
					
					// The text field doubles as the style: UNDERLINE selects the underline colour
					// with its own alpha, while anything else is parsed as a colour and drawn at
					// alpha 64 of 255.
					if (currentHighlight.text.equalsIgnoreCase("UNDERLINE")) {
						paint.setColor(Color.parseColor(underlineColor));
					} else {
						if (pubView.isEbookDevice()) {
							paint.setColor(Color.parseColor(selectionColor));
						} else {
							paint.setColor(Color.parseColor(currentHighlight.text));
						}
						paint.setAlpha(64);
					}
					
					for(int markupIndex = 0; markupIndex < currentHighlight.startIndexes.size(); markupIndex++) {
						matchesPage = false;
						// Scroll mode matches on the chapter index alone. Page mode needs the
						// region's start page to equal currentPage, or, in double-page mode,
						// currentPage + 1.
						if(pageController != null) {							
							// check to see if we are in scroll mode and if the current page matches
							if(pubView.scrollMode &&
								(Integer.parseInt(currentHighlight.endPosition.trim()) == pageController.pageIndex)) {
								matchesPage = true;
							}	
							
							// page mode: the highlight starts on the current page
							else if(pageController.currentPage == currentHighlight.extraOffsets.get(markupIndex) && 
									(pubView.pageState.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE ||
									pubView.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) {
								matchesPage = true;
							}
							// are we double paged and is this start index on the next page
							else if(pubView.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE &&						
									(pageController.currentPage+1) == currentHighlight.extraOffsets.get(markupIndex)) {
								matchesPage = true;
							}							
						}
						
						if(matchesPage) {		
		
							float startX = currentHighlight.startIndexes.get(markupIndex);
							float startY = currentHighlight.endIndexes.get(markupIndex);

							float endX = startX + (float)currentHighlight.startLines.get(markupIndex);
							float endY = startY + (float)currentHighlight.endLines.get(markupIndex);
							
							// Underlines are 3.5-pixel lines placed 5 pixels below the region's
							// bottom edge; e.g. a region with top 100 and height 20 gets a line at
							// y 125.
							if (currentHighlight.text.equalsIgnoreCase("UNDERLINE")) {
								paint.setStrokeWidth((float) 3.5);
								
								endY += 5;
								
								canvas.drawLine(startX, endY, endX, endY, paint);
							} else {
								canvas.drawRect(startX, startY, endX, endY, paint);
							}
						}
					}
				} catch (Exception ex) {
					// A malformed entry is logged and skipped so the remaining highlights still
					// draw.
					ex.printStackTrace();
				}
			}	
		}

		// Selections use alpha 64 like highlights, but underlines are plain red, and selections
		// also position the handle and arrow overlays.
		for(Annotation2 selection : pubView.pageState.selections.values()) {			
			try {		
			
				// only draw when the chapter is visible
				if (pageController.pageIndex != Integer.parseInt(selection.endPosition)) {
					continue;
				}
			
				boolean isTTS = false;
				
				// The TTS marker selection is drawn but never moves the handle or arrows.
				if (selection.startPosition.compareToIgnoreCase("bdb_tts_selection") == 0) {
					isTTS = true;
				}
				
				if (selection.text.equalsIgnoreCase("UNDERLINE")) {
					paint.setColor(Color.RED);				
				} else {
					paint.setColor(Color.parseColor(selection.text));
					paint.setAlpha(64);
				}
								
				for(int markupIndex = 0; markupIndex < selection.startIndexes.size(); markupIndex++) {
					float startX = selection.startIndexes.get(markupIndex);
					float startY = selection.endIndexes.get(markupIndex);

					float endX = startX + (float)selection.startLines.get(markupIndex);
					float endY = startY + (float)selection.endLines.get(markupIndex);
					
					// is this portion of the selection for a page that the user is on
					boolean isRegionVisible = false;
					// In page mode a region counts as visible when it starts on or before
					// currentPage; in double-page mode, a region on the next page counts only when
					// this view is not the right page.
					if(
							// scroll mode
							pubView.scrollMode || 
							
							// page mode: the region starts on or before the current page
							((pageController.currentPage >= selection.extraOffsets.get(markupIndex) && 
								(pubView.pageState.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE ||
								pubView.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) || 
								
							// double paged and the region is on the next page
							(pubView.pageState.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE &&						
								(pageController.currentPage + 1) == selection.extraOffsets.get(markupIndex) &&
								!pubView.isRightPage(EpubWebView.this)))) {
						isRegionVisible = true;
					}					
					
					// the first hidden region ends the drawing; the bottom arrow goes to the previous region
					if(markupIndex>0 && !isRegionVisible && !isTTS) {
						// At the first hidden region after the start, the bottom arrow goes to the
						// previous region and onDraw returns, so later regions and any remaining
						// selections are not drawn in this pass.
						markupIndex--;
						pubView.showBottomArrow(selection.endOffsets.get(markupIndex) + selection.startPages.get(markupIndex) - pubView.bottomArrow.getWidth() / 2
												,selection.endIndexes.get(markupIndex)-
												(getScrollY()) + selection.endPages.get(markupIndex));
						return;
					}
					
					if (selection.text.equalsIgnoreCase("UNDERLINE")) {
						canvas.drawLine(startX, endY, endX, endY, paint);
					} else {
						canvas.drawRect(startX, startY, endX, endY, paint);
					}
					
					// the left arrow is bound to the first region
					if (markupIndex == 0 && isRegionVisible && !isTTS) {
						// The left handle is centred on the first region's end offset; subtracting
						// the scroll offset turns page coordinates into screen coordinates.
						pubView.showOverlayAt(selection.endOffsets.get(markupIndex) - pubView.leftHighlight.getWidth() / 2
								,selection.endIndexes.get(markupIndex)-(getScrollY()) + (int)selection.endPages.get(markupIndex));
					}
										
					// the last region of every selection gets the bottom arrow
					if(!isTTS && markupIndex==selection.startIndexes.size()-1) {
						// e.g. endOffsets 300, startPages 20 and an arrow 40 wide give x = 300 +
						// 20 - 20 = 300; endIndexes 500, scroll offset 200 and endPages 24 give y
						// = 324.
						pubView.showBottomArrow(selection.endOffsets.get(markupIndex) + selection.startPages.get(markupIndex) - pubView.bottomArrow.getWidth() / 2
												,selection.endIndexes.get(markupIndex)-
												(getScrollY()) + selection.endPages.get(markupIndex));
					}					
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}	

	 /**
	  * In scroll mode, a vertical clamp at either edge schedules scrollCheckTask 200 ms later and
	  * replaces any pending run, so a burst of overscrolls reports the top or the bottom once.
	  */
	 @Override
	 protected void onOverScrolled (int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(!pubView.scrollMode) return;
		
		if(clampedY) {
			handler.removeCallbacks(scrollCheckTask);
			handler.postDelayed(scrollCheckTask, 200);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(!pubView.scrollMode) return;
		
		// e.g. offset 1700 with viewHeight 800 gives 1700 / 800 + 1 = 3.
		currentPageIndex = t/viewHeight+1;
		
		// we have reached the bottom, make sure this gets updated properly
		if(t>=(((getContentHeight()*pageController.scale)-viewHeight)-5)) {
			// Near the scaled content bottom the page is forced to totalPages, so the final
			// partial screen still reports the last page.
			currentPageIndex = pageController.totalPages;
		} 
		
		// The book view is refreshed only when the page number actually changes, while memo
		// markers are laid out again on every scroll.
		if(pageController.currentPage!=currentPageIndex) {
			pageController.currentPage = currentPageIndex;			
			pubView.onPageRefresh(this);
		}
		
		pubView.layoutMemoMarkers();
		scheduleHide(200);
	}
	
	/**
	 * Decides whether the web view consumes the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			// A true return keeps the event from WebView's own handling, and ACTION_DOWN always
			// passes so the web view still sees the start of each gesture.
			return false;
		}
		
		// touchState 2 lets every event through to the web view.
		if (pubView != null && pubView.touchState == 2) {
			return false;
		}
		
		// In page mode only moves are blocked, so the content cannot be dragged but taps still
		// reach it.
		if (!pubView.scrollMode) {
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				return true;
			}
			return false;
		}
		
		// In scroll mode, events are blocked while touchState is 1, an annotation is showing or
		// pending, or the book view is attached.
		return  pubView.touchState == 1 || 
				pubView.annotationShowing ||
				pubView.annotationPending ||			
				pubView.attached;
	}
	
	/**
	 * Shared full-size layout params for the full-screen container and the custom view inside it.
	 */
	private static final FrameLayout.LayoutParams MATCH_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	/**
	 * Handles full screen video and other chrome callbacks.
	 */
	private final class EpubChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
		
		/**
		 * Reports console messages as handled, so WebView does not log them itself.
		 */
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return true;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			
		}
		
		@Override
		public void onRequestFocus(WebView view) {
			
		}	
		
		@Override
        public void onHideCustomView() {
			
			// Undoes onShowCustomView in order: leaves fullscreen while customView is still set,
			// removes the container from the decor view, notifies the callback, then restores the
			// saved orientation.
			if(customView==null)
				return;
			
			setFullscreen(false);
			FrameLayout decor = (FrameLayout) ((Activity)hostContext).getWindow().getDecorView();
			decor.removeView(customViewContainer);
			customViewContainer = null;
			customView = null;
			customViewCallback.onCustomViewHidden();
			((Activity)hostContext).setRequestedOrientation(requestedOrientation);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			
		}
		
		@Override
		public void onCloseWindow(WebView window) {
			 
		}
		
		@Override
        public Bitmap getDefaultVideoPoster() {
                        return super.getDefaultVideoPoster();
        }
		
		@Override
        public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
        }
		
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			
			// This variant ignores the requested orientation and calls the framework's
			// two-argument default directly, not the override below.
			if(pubView.isEbookDevice())
				return;
			
			super.onShowCustomView(view, callback);
		}
		
		@Override
        public void onShowCustomView(View view, CustomViewCallback callback) {			
			
			// On API 14 and later, the video view is wrapped in a touch-swallowing container on
			// the decor view and the window goes fullscreen. A second request while one is showing
			// is refused at once through its callback. E-book devices never show custom views.
			if(pubView.isEbookDevice())
				return;
			
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				 if(customView != null) { 
					callback.onCustomViewHidden();
					return;
				}
				
				requestedOrientation = ((Activity)hostContext).getRequestedOrientation();
				FrameLayout decor = (FrameLayout) ((Activity)hostContext).getWindow().getDecorView();
				customViewContainer = new BackdropFrame(hostContext);
				customViewContainer.addView(view, MATCH_PARAMS);
				decor.addView(customViewContainer, MATCH_PARAMS);
				customView = view;
				setFullscreen(true);
				customViewCallback = callback;
			}	
			
			super.onShowCustomView(view, callback);
		}		 
	}	
	
	/**
	 * Handles page loads and link navigation.
	 */
	private class EpubViewClient extends WebViewClient {
				
		@Override
		@SuppressLint({ "NewApi", "InlinedApi" })
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		
		@Override  
		public void onLoadResource(WebView view, String url)  {
			super.onLoadResource(view, url);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			
			pageLoaded = true;
			
			// Unlike handleLink, a # at index 0 is not treated as a fragment here.
			int linkIndex = url.indexOf("#");
			/**
			 * handle the hash in the url specially
			 */
			if(linkIndex>0) {
				String anchor = url.substring(linkIndex+1);
				if(pubView!=null) {
					// prep the annotation and jump to it
					PageAnchor pendingAnchor = pubView.annotationManager.findLink(pageController.pageIndex, anchor);
					if(pendingAnchor!=null) {						
						pendingAnchor.href =  pubView.getHrefForSpine(pendingAnchor.spineIndex);
						if (readerListener != null) {
							readerListener.onSelectionChanged(pendingAnchor, true);
						}
					}
					else if(pageController!=null) {
						pageController.gotoAnchor(anchor);
					}
				}		
			}
			else {
				// Any page other than about:blank gets the view size sent to its script.
				if(!url.equalsIgnoreCase("about:blank")) {
					reportLayout();
				}				
			}
			
			// Invalidated in every case so the overlays redraw against the new content.
			pubView.invalidate();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Clears pageLoaded so code that checks it waits for onPageFinished.
			loadingInProgress = false;
			pageLoaded = false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A failed load is passed to the book view's postPageLoad with this chapter's index
			// and false.
			EpubWebView pageWeb = (EpubWebView) view;
			pageWeb.pubView.postPageLoad(pageWeb, pageWeb.pageController.pageIndex, false);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// ignore navigation while the page is attached to the overlay
			if (pubView.attached) {
				// While the book view is attached, link taps are swallowed.
				return true;
			}
			
			if(url.startsWith("http://") || url.startsWith("https://")) {
				// A web URL containing mailto: sends the text after it, with slashes removed, to
				// an email composer.
				if(url.contains("mailto:")) {
					String[] email = url.split("mailto:");
					Intent intent = new Intent(Intent.ACTION_SEND);
		    		intent.setType("text/plain");
		    		
		    		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
		    			email[1].replace("/", "")    					
		    		});
		    		hostContext.startActivity(intent);
		    		return true;
				}
								
				// let the listener open the link when requested
				if(pubView!=null && pubView.forcePortrait) {
					if(readerListener!=null) {
						readerListener.OnStartBrowseWithLink(url);
						return true;
					}
				}
								
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
	    		hostContext.startActivity(intent);
				
				return true;
			}
			else if(url.startsWith("file://")) {
				// File links are resolved inside the book by handleLink.
				handleLink(url);
				return true;
			}
			else if(url.startsWith("sms:")) {
				// sms: and tel: links are swallowed without any action.
				return true;
			} 
			else if(url.startsWith("tel:")) {
				return true;
			} 
			else if(url.startsWith("mailto:")) {
				// The address is the URL-decoded text between the first and second colon; if no
				// app can send, the link is dropped.
				String[] email = url.split(":");
				try {
					Intent  emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
					          URLDecoder.decode(email[1])
					});
					hostContext.startActivity(emailIntent);
				} catch(ActivityNotFoundException e) {
				}
				
				return true;
			}
			else if(url.startsWith("runaimg:")) {
				// runaimg: links carry the image reference in their query, which is passed to
				// selectImage.
				Uri uri = Uri.parse(url);
				
				if (pubView != null) {
					pubView.selectImage(uri.getQuery());
				}
				
				return true;
			}
			
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			int keyCode = event.getKeyCode();
			boolean processed = false;

			// direction keys are consumed when history allows the move
			if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {
				// Left and right keys are kept from WebView only when history allows a move in
				// that direction; after resetToChapter clears history, the left key passes on to
				// the page.
				if( view.canGoBack() )
					processed = true;
			}
			if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {
				if( view.canGoForward() )
					processed = true;
			}
			
			if(processed)
				return true;
			
			return false;
		}		
	}
	
	/**
	 * a special view to block tap behavior
	 */
	private static class BackdropFrame extends FrameLayout {
		
		/**
		 * Black container for full-screen video; its onTouchEvent consumes every touch so taps do
		 * not fall through to the reader beneath.
		 */
		@SuppressLint("ResourceAsColor") 
		public BackdropFrame(Context context) {
			super(context);
			setBackgroundColor(android.R.color.black);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}
}
