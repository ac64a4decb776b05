/*
 * Turns a page for TTS using the webViewHelper offsets, and calls OnEndPageForTTS when there is no
 * target page.
 */
package com.lanbevia.runaengine.epubviewer;

final class PageTurnRunnable implements Runnable {

	private BDBePubScriptHelper helper;
	private final boolean forward;

	PageTurnRunnable(BDBePubScriptHelper helper, boolean forword) {
		this.helper = helper;
		this.forward = forword;
	}

	public final void run() {
		
		if(forward)
		{
			// A null offset for the next spine means the end; otherwise it goes to the page after
			// it, for example offset 12 gives page 13.
			if(helper.epubView.webViewHelper.getPageOffset(helper.spineIndex + 1) == null)
            {
                helper.listener.OnEndPageForTTS(true, helper.ttsSpineMode);                        
            }else
            {
                int gotopage = helper.epubView.webViewHelper.getPageOffset(helper.spineIndex + 1);
            	gotopage++;
        		helper.epubView.GotoPage(gotopage);
            }
		}else
		{
			// One page before this spine's offset; a result of 0 or less, for example offset 1,
			// reports the end.
			int gotopage = helper.epubView.webViewHelper.getPageOffset(helper.spineIndex);
        	gotopage--;
        	if(gotopage <= 0)
        	{
                helper.listener.OnEndPageForTTS(true, helper.ttsSpineMode);                        
                }else
                {
            		helper.epubView.GotoPage(gotopage);
                }
		}

	}

}
