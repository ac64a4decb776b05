package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookKepubGoodsNo;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.einkstore.R;
import java.util.ArrayList;
import java.util.List;

public class CremaEPUBMainFragment extends CremaFragment implements
		View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener{

    /**
     * For entries from BDBePubTocItem, filename and startpage are null. For NCX entries, they come
     * from the content reference.
     */
    private class TocObject
    {
        public String		    text 			= "";
        public int				pageno			= 0;
        public String		    filename 		= "";
        public String		    startpage		= "";
        public int 				depth			= 0;

        public TocObject() {}

        public TocObject(String text, int pageno, String filename, String startpage, int depth)
        {
            this.text 	    	= text;
            this.pageno 	    = pageno;
            this.filename 	    = filename;
            this.startpage 	    = startpage;
            this.depth 	    	= depth;
        }
    }

    List<TocObject> mTocObjects;

    class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper
    {

        public MyIBDBePubViewListenerWrapper(Activity base)
        {
            super(base);
        }

    }


    String SHOW_DOWN_POPUP;
    String POPUP_SETTING;
    String		_popupType;

    /**
     * These are static and shared by every instance. GotoPageByAnnotion and the sync callbacks
     * read them without an instance.
     */
    public static BDBePubView mEpubView;

    public static BookInfo _bookInfo;

    private boolean isNeedAlert;

    private void setTocArray()
    {
        mTocObjects.clear();

        // The list is cleared on the calling thread but filled later on the UI thread, so it stays
        // empty until the runnable has run. A null or empty TOC leaves it empty.
        getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run()
            {
                try
                {
                    if (mEpubView != null && mEpubView.GetToc() != null)
                    {
                        ArrayList tocList = (ArrayList) mEpubView.GetToc();
                        if ( tocList == null || tocList.size() == 0)
                        {
                            Log.d("redpig", "===== Toc null");
                            return;
                        }

                        for (Object obj : tocList)
                        {
                            // Items of any other type are still added, with empty text, page 0 and
                            // depth 0.
                            TocObject to = new TocObject();
                            if ( obj instanceof BDBePubNcxItem)
                            {
                                BDBePubNcxItem toc = (BDBePubNcxItem)obj;

                                to.depth = toc.depth;
                                to.text		= toc.Text;

                                // The part before "#" is the file and the fragment after it is the
                                // start anchor. With no "#", only filename is set and startpage
                                // stays "".
                                String[] contents	= toc.Content.split("#");

                                to.pageno = toc.pageNo;
                                to.filename	= contents[0];
                                if( contents.length > 1 )
                                    to.startpage	= contents[1];
                            }
                            else if ( obj instanceof BDBePubTocItem)
                            {
                                BDBePubTocItem toc = (BDBePubTocItem)obj;
                                to.depth = toc.depth;
                                to.text		= toc.Text;
                                to.filename	= null;
                                to.startpage= null;
                                to.pageno = toc.pageNo;

                            }

                            Log.d("redpig", "===== depth : " + to.depth + ", text : " + to.text + ",pageno : " + to.pageno);
                            mTocObjects.add(to);
                        }



                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

        });

    }



    private String getTocTitle(int pageno)
    {
        TocObject prev = new TocObject();
        if(mTocObjects.size() > 0)
        {
            prev = mTocObjects.get(0);
            prev.pageno = -1;
        }

        for (TocObject toc : mTocObjects)
        {
            // The first entry's page is forced to -1 so any page before the second entry maps to
            // the first title. With entries at 0, 5 and 12, page 3 gives the first title, page 7
            // the second, and page 15 falls through to the last-entry check below. This writes -1
            // into the stored entry itself, so the change lasts.
            if( prev.pageno <= pageno && pageno < toc.pageno )
            {
                Log.i("park", ":" + pageno + "/" + prev.pageno + "= " + prev.text);
                return prev.text;
            }

            prev = toc;
        }

        if ( mTocObjects.size() > 0 )
        {
            TocObject last = mTocObjects.get(mTocObjects.size()-1);

            if ( last.pageno <= pageno )
            {
                Log.i("park", ":" + pageno + "/" + last.pageno + "= " + last.text);
                return last.text;
            }
        }

        return null;
    }

    private int getTocIndex(int pageno)
    {
        TocObject prev = new TocObject();
        int index = 0;
        if(mTocObjects.size() > 0)
        {
            prev = mTocObjects.get(0);
            prev.pageno = -1;
        }

        for (TocObject toc : mTocObjects)
        {
            if( prev.pageno <= pageno && pageno < toc.pageno )
            {
                // The index has already moved past the matching entry, so one is subtracted. With
                // entries at 0, 5 and 12, page 7 matches when index is 2 and returns 1. Page 15
                // ends the loop with index 3 and returns 2 below. An empty list returns 0.
                return index-1;
            }

            index++;
            prev = toc;
        }

        if ( mTocObjects.size() > 0 )
        {
            TocObject last = mTocObjects.get(mTocObjects.size()-1);

            if ( last.pageno <= pageno )
            {
                return index-1;
            }
        }

        return 0;
    }





	@Override
	public void changeScreenOff()
	{
	}

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation orientation) {

    }

    @Override
    public void connectionProgress(int requestState, int value) {

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet data, String identifier) {

        // 오타신고
        if ( identifier.equals("KEY_REPORT_TYPPING_ERROR") )
        {
            Toast.makeText(getActivity(), getActivity().getText(R.string.typing_error_report_success), Toast.LENGTH_LONG).show();

        }
        else
        {
            // The payload is cast before the identifier is checked, so every identifier except the
            // typo report must carry a ResEbookKepubGoodsNo result.
            ResEbookKepubGoodsNo mResObj = (ResEbookKepubGoodsNo)((GSONDataSet) data).getData();

            if ( "IDENTIFIER_GETDATAfacebook".equals(identifier))
            {
                mShareSNSUtil.excutePublishRequest(mResObj.GOODS_NO);
            }
            else if ( "IDENTIFIER_GETDATAtwitter".equals(identifier))
            {
                mShareSNSUtil.publishStoryTwitter(mResObj.GOODS_NO);
            }
            else if ( "IDENTIFIER_GETDATAevernote".equals(identifier))
            {
                mShareSNSUtil.publishEvernote(mResObj.GOODS_NO);
            }
        }

    }

    @Override
    public void connectionFailed(int stateCode, String resultMessage, String identifier) {

        // The code is shown in upper-case hex with an "L" suffix, so 255 becomes "[0xFFL]".
        // Negative codes show all eight hex digits.
        String resultMsg = String.format("[0x%s]", (Integer.toHexString(stateCode)+"L").toUpperCase() );
        if ( identifier.equals("KEY_REPORT_TYPPING_ERROR") )
            resultMsg = resultMsg + getText(R.string.typing_error_report_fail) ;

        Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();

    }

    protected void showDownArrowPopup(int px, int py, int width, int height)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.annotation_background_main, null);
        View arrowView = view.findViewById(R.id.view_arrow);
        FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(width, height);
        FrameLayout.LayoutParams LP_arrow = (FrameLayout.LayoutParams)arrowView.getLayoutParams();

        int arrowWidth = (int) DPIUtil.getInstance().dp2px(117);
        int arrowHeight = (int)DPIUtil.getInstance().dp2px(60);

        int left = px+width/2 + 20;
        int top = py + 20;


        int screenWidth = this.getView().getWidth();
        int screenHeight = this.getView().getHeight();
        Log.d("redpig", "===== screenWidth : " + screenWidth );

        int overSize = 0;
        int realLeft = 0;
        int arrow_leftMargin = 0;

        // The popup is centred on the anchor. When it would cross an edge, the box is moved back
        // inside and the arrow margin moves the other way, so the arrow still points at the
        // anchor. With the arrow 234 px wide, a 1000 px view, px 900 and width 100: left is 970
        // and the end is 1087. The overshoot is 87, so the popup starts at 766 and the arrow
        // margin is 204.
        int endPoint = left+(arrowWidth/2);
        int startPoint = left-(arrowWidth/2);
        if( endPoint > screenWidth )
        {
            overSize = endPoint - screenWidth;
            realLeft = startPoint - overSize;
            arrow_leftMargin = (arrowWidth/2) + overSize;
        }
        else if( startPoint < 0 )
        {
            arrow_leftMargin = (arrowWidth/2) - Math.abs(startPoint);
            realLeft = 1;
        }
        else
        {
            realLeft = startPoint;
            arrow_leftMargin = (arrowWidth/2);
        }

        // If there is no room above the anchor, the arrow is hidden and the popup is placed one
        // arrow height from the top.
        int real_top = top - arrowHeight;
        if( real_top < 0 )
        {
            arrowView.setVisibility(View.GONE);
            real_top = arrowHeight;
        }
        else
        {
            arrowView.setVisibility(View.VISIBLE);
        }

        LP_arrow.leftMargin = arrow_leftMargin;

        LP.leftMargin 	= realLeft;
        LP.topMargin 	= real_top;
        // The popup's own size is always the arrow box. The width and height passed in only shift
        // the anchor point.
        LP.width 		= arrowWidth;
        LP.height 		= arrowHeight;
        view.setLayoutParams(LP);
        // onPopupClose uses this tag to clear the text selection.
        _popupType = SHOW_DOWN_POPUP;
        showPopup(view, false);
    }
    public static int getDpToPixel(Context context, int nDValue)
    {
        float fValue = (float)nDValue;
        int nValue	= 0;

        try
        {
            // The result is truncated to an int. 10 dp at density 1.5 gives 15. If the conversion
            // throws, for example because there is no context, it returns 0.
            fValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)nDValue, context.getResources().getDisplayMetrics());
            nValue = (int)fValue;
        }
        catch(Exception exception)
        {

        }
        return nValue;
    }

	private void setTTS_CurrentPage(int curPage, int nTotalPage)
	{

        // Updates are dropped when the TTS fragment is missing or destroyed.
        if( ttsFragment == null || ttsFragment.isDestroy )
            return;

		ttsFragment.mTTS_CurentPage.setText(curPage + "");
		ttsFragment.mTTS_TotalPage.setText(nTotalPage + "");
	}

	private void makeAnnotationList()
	{
		DBService service = new DBService();
		DBHelper db = getDBHelper();

		ArrayList<BookAnnotation> AnnotationList = db.selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, false, SettingFragment.isOldBookmark(getActivity()));

		Log.d("redpig", "AnnotationList : " + AnnotationList);
		for ( int i = 0; i < AnnotationList.size(); i++ )
		{
			BookAnnotation bookAnnotation = AnnotationList.get(i);
			// Entries of sync type "0" are kept only if Utils.is3G accepts their chapter and path.
			// Otherwise they are deleted from the database for good. Every other sync type is
			// always added. Items are appended, so mAnnotationList must already exist.
			if ( bookAnnotation.syncType.equals("0") )
			{
				if (Utils.is3G(bookAnnotation.chapterNo, bookAnnotation.startPath))
				{
					mAnnotationList.add(service.makeBDBePubAnnotationItem(bookAnnotation));
				} else
				{
					Log.i("park", "Failds ---------");
					getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, bookAnnotation.annotationId);
				}
			}
			else
				mAnnotationList.add(service.makeBDBePubAnnotationItem(bookAnnotation));
		}
	}

	private void syncBookProcess()
	{
		if ( mEpubView != null && getActivity() != null )
		{	
	    	DBHelper db = getDBHelper();
	    	
	    	ArrayList<BookAnnotation> AnnotationList = db.selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, false, SettingFragment.isOldBookmark(getActivity()));
	    	
	    	Log.d("redpig", "AnnotationList : " + AnnotationList);
	    	for ( int i = 0; i < AnnotationList.size(); i++ )
	    	{
				BookAnnotation bookAnnotation = AnnotationList.get(i);
				Log.d("redpig", "------------------" + bookAnnotation.syncType);
	    		
	    		Log.d("redpig", "Annotation json : " + bookAnnotation.toJson());
	    		String syncType 		= bookAnnotation.syncType;
	    		
	    		String annotId 			= bookAnnotation.annotationId;
	    		String pageNo 			= bookAnnotation.chapterNo;
	    		BDBEPUB_ANNOTATION_TYPE annotType	= null;
				// Any other type code leaves annotType null.
				if ( bookAnnotation.syncTypeCd.equals("1") )
		    		annotType	= BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
				else if ( bookAnnotation.syncTypeCd.equals("2") )
		    		annotType	= BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT;
				else if ( bookAnnotation.syncTypeCd.equals("3") )
		    		annotType	= BDBEPUB_ANNOTATION_TYPE.MEMO;
				
	    		String startXPath = null;
	    		String endXPath = bookAnnotation.endPath;
	    		
	    		String startRef	=null;
	    		String endRef=bookAnnotation.endPath;
	    		
	    		int startOffset = 0;
	    		int endOffset = 0;
				
				String color = bookAnnotation.backColor;
				// A missing colour falls back to "#ffd700". A bare value such as "ffd700" gets the
				// "#" prefix. "UNDERLINE" is passed through unchanged.
				if (TextUtils.isEmpty(color))
					color = "#ffd700";
				
				if (!color.equalsIgnoreCase("UNDERLINE") && color.indexOf("#") != 0)
					color = "#" + color;
				color = color.trim();
	    		
	    		if( syncType.equals("0") )
	    		{
	    			startXPath 	= bookAnnotation.startPath;
	    			
	    			try
	    			{
	    				startOffset = Integer.parseInt(bookAnnotation.startOffset);
		    			
		    			if ( bookAnnotation.endOffset != null && !TextUtils.isEmpty(bookAnnotation.endOffset) )
		    				endOffset = Integer.parseInt(bookAnnotation.endOffset);
	    			}
	    			catch (NumberFormatException e)
	    			{
	    				e.printStackTrace();
	    			}
	    			
	    			startRef 	= bookAnnotation.startPath;
	    			
	    			// A bookmark is a single point, so its end is set equal to its start.
	    			if ( annotType == BDBEPUB_ANNOTATION_TYPE.BOOKMARK )
	    			{
	    				endXPath	= startXPath;
	    				endRef 		= startRef;
	    				endOffset 	= startOffset;
	    			}
	    		}
	    		else
	    		{
					// Type "1" entries keep their start path, which is later sent to the CFI-based
					// constructor. Other types keep only the end path.
					if ( syncType.equals("1") )
					{
						startXPath 	= bookAnnotation.startPath;
		    			startRef 	= bookAnnotation.startPath;
					}
	    		}
	    		
				int _x 		= 0;
				int _y 		= 0;
				int _width 	= 0;
				int _height = 0;
				
				if (bookAnnotation.x != null && bookAnnotation.x.length() > 0)
					_x = Integer.parseInt(bookAnnotation.x);
				if (bookAnnotation.y != null && bookAnnotation.y.length() > 0)
					_y = Integer.parseInt(bookAnnotation.y);
				if (bookAnnotation.width != null && bookAnnotation.width.length() > 0)
					_width = Integer.parseInt(bookAnnotation.width);
				if (bookAnnotation.height != null && bookAnnotation.height.length() > 0)
					_height = Integer.parseInt(bookAnnotation.height);
				
				String selText = bookAnnotation.selectedText;
				if (TextUtils.isEmpty(selText))
					selText = "";
				
				String noteText = bookAnnotation.memo;
				if (TextUtils.isEmpty(noteText))
					noteText = "";
	    		
	    		BDBePubAnnotationItem annotItem = null;
	    		if( syncType.equals("0") )
	    		{
	    			// Each item gets exactly one rectangle taken from the stored x, y, width and
	    			// height. Any missing value is 0.
	    			annotItem = new BDBePubAnnotationItem(annotId, pageNo, annotType, startXPath, endXPath, startRef, endRef, startOffset, endOffset, color, new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), selText, noteText );
	    			annotItem.Left.add(Integer.valueOf(_x));
	    			annotItem.Top.add(Integer.valueOf(_y));
	    			annotItem.Width.add(Integer.valueOf(_width));
	    			annotItem.Height.add(Integer.valueOf(_height));
	    		}
	    		else if( syncType.equals("1") )
	    		{
	    			annotItem = new BDBePubAnnotationItem(syncType, annotId, pageNo, annotType, startXPath, endXPath, color, new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), selText, noteText );
	    			annotItem.Left.add(Integer.valueOf(_x));
	    			annotItem.Top.add(Integer.valueOf(_y));
	    			annotItem.Width.add(Integer.valueOf(_width));
	    			annotItem.Height.add(Integer.valueOf(_height));
	    		}
	    		
	    		if( syncType.equals("0") )
	    		{
					if (Utils.is3G(bookAnnotation.chapterNo, bookAnnotation.startPath))
					{
						mAnnotationList.add(annotItem);
					} else
					{
						Log.i("park", "Failds ---------");
						Log.ShowFiled(annotItem);
						// The entry is removed from both the database and the view, so it does not
						// come back on the next sync.
						getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, bookAnnotation.annotationId);
						mEpubView.DeleteAnyAnnotation(bookAnnotation.annotationId);
					}
	    		}
	    		else
	    			mAnnotationList.add(annotItem);
	    		Log.i("park", annotItem.toString());

	    	}
	    	
	    	Log.d("redpig", "===== mAnnotationList : " + mAnnotationList.size());
	    	// An empty result becomes null, so RecalAnnotation then receives null rather than an
	    	// empty list. Callers must set up a new list before each run.
	    	if ( mAnnotationList.size() <= 0 )
	    		mAnnotationList = null;
	    }
	}

	// CremaSyncListener interface Method
	@Override
	public void syncBookInfoSuccess(final String key, final BookInfo _bookInfo)
	{
		dismissLoadingDialog();
		
		// The parameter hides the static _bookInfo. The fragment's copy is therefore always named
		// through the class.
		if ( key.equals("KEY_SYNC_ALL") )
		{
			Log.d("redpig", "Annotation Sync down Success : " + _bookInfo.title);
			mAnnotationList	= null;
			mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
			
			if (mEpubView == null || getActivity() == null )
				return;
			
			syncBookProcess();

			
    		// The sync toast appears once per isNeedAlert request. Annotations are recalculated
    		// even when no toast is shown.
    		if (getActivity() != null)
    		{
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
                        if(isNeedAlert && getContext() != null)
						    Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_success_toast_msg, Toast.LENGTH_SHORT).show();
                        isNeedAlert = false;
			    		mEpubView.RecalAnnotation(mAnnotationList);
						
					}});
    		}

		}
		else if (key.equals("lastpagesyncFrist"))
		{
			if ( mEpubView != null )
			{
				// The view jumps only when the synced chapter, path or offset differs from the
				// current one. The synced info then replaces the stored info either way.
				if ( ! (CremaEPUBMainFragment._bookInfo.chapterNo.equals(_bookInfo.chapterNo) && CremaEPUBMainFragment._bookInfo.startPath.equals(_bookInfo.startPath) && CremaEPUBMainFragment._bookInfo.startOffset.equals(_bookInfo.startOffset)) )
				{
					if (_bookInfo.syncType.equals("0"))
						mEpubView.GotoPageByXPath(Integer.parseInt(_bookInfo.chapterNo), _bookInfo.startPath, Integer.parseInt(_bookInfo.startOffset));
					else
						mEpubView.GotoPageByCfi(_bookInfo.chapterNo, _bookInfo.startPath);
				}
				
				CremaEPUBMainFragment._bookInfo = _bookInfo;

			}
		}

		dismissLoadingDialog();
	}

	@Override
	public void syncBookInfoFailed(int resultCode, String resultMessage, String key, BookInfo _bookInfo)
	{
        // Only a failed full annotation sync is reported. Other keys are ignored without a
        // message.
        if(key != null && key.equals("KEY_SYNC_ALL")) {
            Log.d("redpig", "Annotation Sync Faild : " + key + ", " + resultCode + " , " + resultMessage);
            if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (getContext() != null)
                            Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_fail_toast_msg, Toast.LENGTH_SHORT).show();
                    }
                });
        }
	}




	/**
	 * This needs mEpubView to be set. Type "0" positions are chapter number, XPath and offset. All
	 * others are treated as CFI.
	 */
	public static void GotoPageByAnnotion(BookAnnotation annot)
	{
		if( annot.syncType.equals("0") )
			mEpubView.GotoPageByXPath(Integer.parseInt(annot.chapterNo), annot.startPath, Integer.parseInt(annot.startOffset));
		else
			mEpubView.GotoPageByCfi(annot.chapterNo, annot.startPath);
	}


    ShareSNSUtil mShareSNSUtil;


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(mShareSNSUtil != null)
            mShareSNSUtil.onActivityCreated();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(mShareSNSUtil != null)
            mShareSNSUtil.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPopupClose()
    {
        Log.d("redpig", "===== popup closed in EPUB main : " + _popupType);
        // Closing the arrow popup clears the selection the popup was opened for.
        if(_popupType != null && _popupType.length() > 2)
        {
            if (_popupType.equals(POPUP_SETTING))
            {

                _popupType = null;
            }
            else if (_popupType.equals(SHOW_DOWN_POPUP))
            {
				if (_popupType.equals(SHOW_DOWN_POPUP))
				{
					_popupType = null;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mEpubView.DeleteSelection();

						}
					});
				}
		}
		}

        // The base close handling runs only while a view exists.
        if(mEpubView != null)
            super.onPopupClose();
    }
	
    private CremaEPUBTTSFragment ttsFragment;

    private ArrayList<BDBePubAnnotationItem> mAnnotationList;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a TTS fragment, no key is consumed.
        if(ttsFragment == null)
            return false;
        // While TTS is shown, it gets every key first.
        if(ttsFragment.isVisible()) {
            return ttsFragment.onKeyDown(event);
        }

        switch (keyCode) {
            case 	KeyEvent.KEYCODE_VOLUME_UP:
            case 	KeyEvent.KEYCODE_VOLUME_DOWN:{
                // Volume keys are consumed unless music is playing, which lets the system change
                // the volume during playback.
                if ( audioManager != null && audioManager.isMusicActive() ){
                    return false;
                }
                return true;
            }
            // Paging and direction keys are always consumed here.
            case 	KeyEvent.KEYCODE_PAGE_UP:
            case 	KeyEvent.KEYCODE_PAGE_DOWN:
                return true;
            case 	KeyEvent.KEYCODE_DPAD_LEFT:
            case 	KeyEvent.KEYCODE_DPAD_RIGHT:
            case 	KeyEvent.KEYCODE_DPAD_UP:
            case 	KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }

            return false;
	}


}
