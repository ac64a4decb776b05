/*
 * Runnable that shows the selection dialog for a text selection reported by the page script,
 * carrying the selection's spine, XPaths, text, page and column data and bounding box. It makes
 * the helper's web view the selection view and stores the key as the pending path. It then moves
 * the box from page to screen coordinates and decides whether the dialog may animate.
 */
package com.lanbevia.runaengine.epubviewer;

final class ScriptHighlightTask 
implements Runnable 
{
	private BDBePubScriptHelper helper;
	private final String anchorKey;
	private final boolean animate;
	private final String spineHref;
	private final String startXPath;
	private final String endXPath;
	private final int pageOffset;
	private final String selectedText;
	private final int columnOffset;
	private final int left;
	private final int top;
	private final int width;
	private final int height;
	
	ScriptHighlightTask(BDBePubScriptHelper scriptHelper,
		String key, boolean animate, String spineHref, String startXPath, String endXPath, int relativePageIndex, String selectionText, int startColumn, int left, int top, int width, int height)
	{
		super();
		this.helper = scriptHelper;	
		this.anchorKey = key;
		this.left = left;
        this.top = top;  
        this.width = width;
        this.height = height;
        
        this.animate = animate;
        this.spineHref = spineHref;
        this.startXPath = startXPath;
        this.endXPath = endXPath;
        this.pageOffset = relativePageIndex;
        this.selectedText = selectionText;
        this.columnOffset = startColumn;
	}
	
	public final void run()
    { 
        if ((this.helper.webView != null) && (this.helper.epubView != null))
        {
        	this.helper.epubView.selectionWebView = this.helper.webView;
            this.helper.pendingPath = this.anchorKey;    
            // Subtracting the vertical scroll gives on-screen coordinates; for example top 900
            // with scrollY 600 gives 300.
            int nScrollY = this.helper.webView.getScrollY();
            int xOffset = 0;
            if (this.helper.epubView.webViewHelper != null)
            {
                // In double-page mode with a sub web view, the shift is half the content width.
                // With width 1200, the main view's box moves 600 left and the sub view's box moves
                // 600 right.
                if ((BDB_EPUB_PAGE_MODE.DOUBLE_PAGE == this.helper.epubView.webViewHelper.pageMode) 
                		&& (helper.epubView.isSubWebViewExist()))
                {
                    if (this.helper.epubView.isSubWebView(this.helper.webView))
                    {
                    	xOffset = -(this.helper.epubView.contentWidth / 2);
                    }
                    else
                    {
                    	xOffset = this.helper.epubView.contentWidth / 2;
                    }
                }
                else
                {
                	xOffset = 0;
                }
            }           
            boolean bAnimate = this.animate;
            if (bAnimate)
            {
                // Animation needs a following page: one page ahead in single mode, two in double
                // mode. For example, page 9 of 10 in double mode gives 11, which is over 10, so
                // animation is turned off.
                int nStartPage = this.helper.currentPage + (((this.helper.epubView.webViewHelper == null) || (this.helper.epubView.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE)) ? 1 : 2);
                if (nStartPage > this.helper.totalPages)
                {
                	bAnimate = false;
                }
            }
            // With continuous selection off, animation is disabled whatever the page check said.
            if (!this.helper.epubView.useSelectionContinuously)	
            {
                 bAnimate = false;
            }
			this.helper.epubView.showSelectionDialog(
	        this.helper.webView, this.helper.listener,  
	        this.spineHref,   this.startXPath,   this.endXPath,  
	        this.pageOffset,   this.selectedText,   this.columnOffset,
	        this.anchorKey,  this.left - xOffset, this.top - nScrollY, this.width, this.height, false,  bAnimate);
            
		}
	}
}
