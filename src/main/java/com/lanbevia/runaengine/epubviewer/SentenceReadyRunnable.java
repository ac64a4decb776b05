/*
 * Handles a sentence ready for TTS. In scroll mode it may scroll the web view first. For a
 * last-page sentence it then either returns early, when startTTSWhenSubviewExist succeeds, or goes
 * to the sentence's page. Finally it cleans the text and passes it to the listener.
 */
package com.lanbevia.runaengine.epubviewer;

final class SentenceReadyRunnable implements Runnable {

	private BDBePubScriptHelper helper;
	private final BDBePubAnnotationItem item;

	SentenceReadyRunnable(BDBePubScriptHelper helper, BDBePubAnnotationItem item) {
		this.helper = helper;
		this.item = item;
	}

	public final void run() {
		//scroll-swipeの場合に文末がwebviewの下部に近すぎる場合、webview上部に表示されるよう調整
		if(helper.epubView.mUseScrollMode)
		{
			if(item != null)
			{
				if(item.scrollTops.size() > 0)
				{
					// With contentHeight 800, scrolling happens only if the last line ends below
					// 400. A sentence shorter than 400 scrolls to its first scrollTop minus 400
					// when that result is positive; a longer one scrolls to its first scrollTop
					// minus 20.
					if((item.scrollTops.get(item.scrollTops.size() - 1) + item.Height.get(item.Height.size() - 1)) > (helper.epubView.contentHeight/2))
					{
						if(item.Top.get(0) + (helper.epubView.contentHeight/2) > item.Top.get(item.Top.size() - 1) + item.Height.get(item.Height.size() - 1))
						{
							if(item.scrollTops.get(0) - (helper.epubView.contentHeight/2) > 0)
								helper.webView.scrollTo(0, item.scrollTops.get(0) - (helper.epubView.contentHeight/2));							
						}else
						{
							helper.webView.scrollTo(0, item.scrollTops.get(0) - 20); 
						}
					}
				}
			}
		}

		if(helper.isLastPageSentence)
    	{
        	if(helper.epubView.startTTSWhenSubviewExist(helper.epubView.getIsRightDirection()))
        	{
        		//処理を抜ける
        		return;
        	}else
        	{
        		int gotopage = 0;
        		// Right direction uses the last page position, otherwise the first.
        		if(helper.epubView.getIsRightDirection()) {
        			gotopage = helper.pageTable.getPageNumber(helper.spineIndex, item.pagePositions.get(item.pagePositions.size() - 1));
        		}else{
        			gotopage = helper.pageTable.getPageNumber(helper.spineIndex, item.pagePositions.get(0));
        		}
        		 
        		helper.epubView.GotoPage(gotopage);
        	}
    	}
    	
		// normalize quotes, non-breaking spaces and symbol characters for TTS
    	helper.ttsSentence = helper.ttsSentence.replaceAll("[\u2019]", "\'").trim();
    	helper.ttsSentence = helper.ttsSentence.replaceAll("[\u00A0]"," ").trim();
    	helper.ttsSentence = helper.ttsSentence.replaceAll("[\u2500-\u27ff]"," ").trim();

    	if(helper.listener != null){
    		helper.listener.OnGetSentenceForTTS(helper.ttsSentence);
    	}

	}

}
