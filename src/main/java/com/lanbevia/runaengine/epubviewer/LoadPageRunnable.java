/*
 * Builds the HTML for one spine item through the view's controller, writes it to a file named
 * after that item, and has the web view's script helper load the file. The web view's data is
 * reset in the constructor, so that happens when the runnable is created, not when it runs. An
 * empty page string reports a file error instead of loading. Run does nothing if the controller or
 * its entry is missing, the index is -1, or there is no script helper.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;

final class LoadPageRunnable implements Runnable {

	private BDBePubView view;
	private BDBWebView webView;
	private int pageIndex;
	private boolean forceReload;
    private float zoom;
    private boolean isRightPage;
	
	public LoadPageRunnable(BDBePubView view, BDBWebView webView, int pageIndex, boolean forceReload, float zoom, boolean isRightPage) {
		this.view = view;
		this.webView = webView;
		this.pageIndex = pageIndex;
		this.forceReload = forceReload;
        this.webView.ResetData(this.pageIndex, zoom);
        this.zoom = zoom;
        this.isRightPage = isRightPage;
	}
	
	@Override public final void run() {
		if (this.view == null || this.webView == null || this.view.controller == null || this.view.controller.getBDBePubEntry() == null) {
			return;
		}
		
		if (pageIndex == -1 || this.webView.mScriptHelper == null) {
			return;
		}
		
		// In double-page mode a left page is built at half width: contentWidth 1200 gives 600 for
		// a left page and 1200 for a right page.
		int width = ((this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) && !this.isRightPage) ? this.view.contentWidth / 2 : this.view.contentWidth;
		
		String retData = this.view.controller.MakePage(this.view.activity, this.pageIndex, this.view.viewConfig, this.zoom, width, this.view.contentHeight, this.view.ttsEnabled, this.forceReload, false, this.isRightPage);
		String fileName = this.view.controller.getFilename(this.pageIndex) + ".html";
		
		if (!TextUtils.isEmpty(retData)) {
			try {
				File ostfile = new File(fileName);
				FileWriter ostream = new FileWriter(ostfile,false);
				ostream.write(retData);
				ostream.flush();
				ostream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.webView.setOPFBasePath(this.view.controller.Package.getOPFpath());
			
			this.webView.mScriptHelper.LoadUrlData(fileName, this.view.viewConfig.getFontsize());
		} else {
			if (this.view.mListener != null) {
				this.view.mListener.OnFileError();
			}
		}
	}
}
