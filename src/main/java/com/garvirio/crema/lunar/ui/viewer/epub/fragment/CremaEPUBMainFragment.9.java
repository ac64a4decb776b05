package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epubviewer.BDBePubAnchor;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubSearchItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/*
 * Main EPUB reading fragment. The viewer listener wrapper below reacts to page changes,
 * search, text-to-speech, bookmarks, anchors, links and media callbacks.
 */
public class CremaEPUBMainFragment extends CremaFragment  implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

	/**
	 * Static, so every instance of this fragment shares one view and one book, and the listener
	 * reaches both.
	 */
	public static BDBePubView 		mEpubView                 = null;

	public static BookInfo  _bookInfo;

	private Dialog                      mAncherDialog = null;

	private static BookAnnotation		mTempBookAnnotation3G = null;

	/** view page scroll seek bar */
	private SeekBar sbNavigator; 


	private CremaEPUBTTSFragment ttsFragment;

	int cur;
	int total;
	Boolean _endOfPageCal;
	TextView mBottomCurrentPageNo;
	TextView mBottomCurrentTotalNo;
	Button _buttonUndo;
	Button _buttonRedo;
	int _undoPage;
	int _redoPage;
	int _prePage;
	Boolean _useUndo;
	Boolean _useRedo;
	int _leftPage;
	int _rightPage;
	boolean _isDualPage;

	/**
	 * Viewer callbacks that update page numbers, undo and redo, search broadcasts, TTS, bookmarks
	 * and anchors.
	 */
	class MyIBDBePubViewListenerWrapper extends  IBDBePubViewListenerWrapper
	{
		@Override
		public void OnDualPageChangedOnUI(int pageno1, int pageno2, int pagecount) {
			Log.w("ePUBListener", "OnDualPageChanged : "+pageno1+"/"+pagecount);
			
			total = pagecount;
			_endOfPageCal = true;

			int showPage = 0;
			// The percent and the seek bar follow the right-hand page, except on the last page,
			// where the left page is already the last one. Example: page 50 of 200 gives 25; page
			// 51 gives 25.5, which rounds up to 26.
			if(pageno1 == pagecount){
				showPage = pageno1;	
			}else{
				showPage = pageno2;
			}


			if(showPage<0)
				showPage=1;
			
			// A page past the count leaves lastReadPercent as it was.
			if(showPage <= pagecount){
				double p = (double)(showPage) / (double)(pagecount) * (double)100;
				_bookInfo.lastReadPercent = Integer.toString((int)Math.ceil(p));				
			}

			_leftPage = pageno1;
			cur = pageno1;
			_rightPage = pageno2;
			_isDualPage = true;

			Log.w("ePUBListener", "OnDualPageChanged : "+pageno1+", "+pageno2+", "+pagecount);


			_textCurrentPage.setText((pageno1)+"-"+(pageno2));
			
			_text_space_page.setText(" / ");
			_textTotalPage.setText((pagecount)+"");
			mBottomCurrentPageNo.setText((pageno1)+"-"+(pageno2));
			mBottomCurrentTotalNo.setText((pagecount)+"");



			// These two checks overwrite the "left-right" text above, so they must stay after it.
			// With no left page only the right number shows, and on the last page only the left
			// number.
			if(pageno1 <= 0){
				_textCurrentPage.setText((pageno2)+"");
			}

			if(pageno1 == pagecount){
				_textCurrentPage.setText((pageno1)+"");	
			}

			if(sbNavigator!=null){
				// The max is set before the progress because setProgress clamps to the current
				// max.
				sbNavigator.setMax(pagecount);

				if(pageno1 == pagecount){
					sbNavigator.setProgress(pageno1);
				}else{
					sbNavigator.setProgress(pageno2);
				}

			}

			int showPage1 = 0;
			if(pageno1 == pagecount){
				showPage1 = pageno1;	
			}else{
				showPage1 = pageno2;
			}
			// Undo and redo history moves only when the page actually changes. _useUndo and
			// _useRedo must be non-null by now, since unboxing null throws.
			if(_prePage != showPage1){

				// A change with _useUndo set clears it, drops the undo target and leaves only redo
				// enabled. _useRedo does the reverse.
				if(_useUndo)
				{
					_useUndo = false;
					_prePage = showPage1;
					_undoPage = 0;
					_buttonUndo.setEnabled(false);
					_buttonRedo.setEnabled(true);
				}
				else if(_useRedo)
				{
					_useRedo = false;
					_prePage = showPage1;
					_redoPage = 0;
					_buttonUndo.setEnabled(true);
					_buttonRedo.setEnabled(false);
				}
				else
				{
					// On the first change there is no earlier page to go back to, so the page is
					// recorded and both buttons stay disabled.
					if(_prePage>=1)
					{
						_undoPage = _prePage ;
						_prePage =  showPage1;
						_buttonUndo.setEnabled(true);
						_buttonRedo.setEnabled(false);
					}
					else
					{
						_prePage =  showPage1;
						_buttonUndo.setEnabled(false);
						_buttonRedo.setEnabled(false);
					}
				}
				
			}

			setTTS_CurrentPage(cur, total);
			SavePageState();
		}

		@Override
		public void OnSearchEndOnUI() 
		{
			Log.w("ePUBListener","OnSearchEnd");


			// Search start and end share one action and differ only in their extras. Only
			// receivers registered at runtime get them.
			Intent intent = new Intent("isSearchEnd");
			intent.putExtra("searchEnd", true);
			intent.putExtra("searchStart", false);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void OnSearchStartOnUI() 
		{
			Log.w("ePUBListener","OnSearchStart");

			Intent intent = new Intent("isSearchEnd");
			intent.putExtra("searchEnd", false);
			intent.putExtra("searchStart", true);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void OnGetBookmarkInfoOnUI(BDBePubAnnotationItem item) 
		{

			Log.w("ePUBListener","OnGetBookmarkInfo : " + item.PageNo + ", " + item.StartXPath +","+item.StartPosition+ ", " + item.SelectedText);

			DBService dbSrv = new DBService();
			dbSrv.setDBHelper(getDBHelper());
			// The annotation is stored with the total page count, then bookmarks are reloaded.
			dbSrv.insertOrUpdateAnnotationInEPUB(_bookInfo, item, total);

			reloadBookmark();
		}



		@Override
		public void onNextPageOnScroll() {

		}

		@Override
		public void onPreviousPageOnScroll() {

		}


		@Override
		public void OnMultimediaTimeUpdate(BDBePubMultimediaItem mediaItem) {
		}

		@Override
		public void OnEndedMultiMedia(BDBePubMultimediaItem mediaItem) {
		}

		@Override
		public void OnStartMultiMedia(BDBePubMultimediaItem mediaItem) {
		}

		@Override
		public void OnPausedMultiMedia(BDBePubMultimediaItem mediaItem) {
		}


		@Override
		public void onChangedBrightness(float brightness) {

		}


		@Override
		public void OnEndPageForTTSOnUI(boolean someBool1, boolean someBool2)
		{
			Log.e(">>>>", "OnEndPageForTTSOnUI");

			mEpubView.EndTTS();
		}

		@Override
		public void OnGetSentenceForTTSOnUI(String text)
		{
			Log.e("ttstest", "OnGetSentenceForTTSOnUI text = " + text);

			// Sentences are ignored once the TTS fragment is gone or destroyed.
			if( ttsFragment != null && !ttsFragment.isDestroy )
			{
				ttsFragment.setTTSString(text);
			}
		}


		@Override
		public void onSelection(boolean arg0) {

		}


		@Override
		public void OnSearchStatusOnUI(int nResult, int nPageNo, Object objRect)
		{

			// The search result list is cast without a check. One broadcast goes out per hit, and
			// an empty list sends none.
			ArrayList<BDBePubSearchItem> rectList = (ArrayList<BDBePubSearchItem>)objRect;

			Log.i("ePUBListener", "Search Result : " + rectList.size());
			if(rectList.size()>0){
				for(BDBePubSearchItem ssItem : rectList){

					Log.w("ePUBListener","---------------------OnSearchStatus---------------------------");
					Log.i("ePUBListener", "Search Result : " + ssItem.StartNo);
					Log.i("ePUBListener", "Search Result : " + ssItem.PageNo);
					Log.i("ePUBListener", "Search Result : " + ssItem.EndNo);
					Log.i("ePUBListener", "Search Result : " + ssItem.Text);
					Log.i("ePUBListener","--------------------OnSearchStatus---------------------------");
					String text = ssItem.Text;
					int pageNo = ssItem.PageNo;
					String start = ssItem.StartNo;
					String end = ssItem.EndNo;

					Intent intent = new Intent("com.quavolio.ebook.einkstore.SearchText");
					intent.putExtra("com.quavolio.ebook.einkstore.Text", text);
					intent.putExtra("com.quavolio.ebook.einkstore.Page", pageNo);
					intent.putExtra("com.quavolio.ebook.einkstore.SearchTextStart", start);
					intent.putExtra("com.quavolio.ebook.einkstore.SearchTextEnd", end);
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					getActivity().sendBroadcast(intent);
				}
			}
		}

		@Override
		public void OnFileErrorOnUI() {
			Log.w("ePUBListener","---------------------OnFileErrorOnUI--------------------------- = ");

			   // The alert needs an attached activity; confirming it closes the activity.
			   if( getActivity() != null )
			   {
				   new AlertDialog.Builder(getActivity())
			         .setTitle(R.string.alert)
			         .setMessage(com.radaee.viewlib.R.string.alert_message_sdcard_removed)
			         .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int whichButton)
			             {
			            	 getActivity().finish();
			             }
			         }).show();
			   }
		}

		@Override
		public void OnXPathToCfiErrorOnUI(String tempBookAnnotationId) {

			Log.w("ePUBListener","---------------------OnXPathToCfiErrorOnUI--------------------------- = " + tempBookAnnotationId);


			// Only the annotation held in mTempBookAnnotation3G is acted on. It is deleted, then
			// the user is told its kind could not be carried over. An unknown syncTypeCd leaves
			// the kind empty in the message.
			if( mTempBookAnnotation3G != null && mTempBookAnnotation3G.annotationId.equals( tempBookAnnotationId ) )
			{
				getDBHelper().forceDeleteBookAnnotation(_bookInfo.ebookId, tempBookAnnotationId);

				String alertMessage = "";

				// sync type codes: 1 = bookmark, 2 = highlight, 3 = memo
				if( "1".equals( mTempBookAnnotation3G.syncTypeCd ) )
				{
					alertMessage = getString(R.string.bookmark);
				}
				else if( "2".equals( mTempBookAnnotation3G.syncTypeCd ) )
				{
					alertMessage = getString(R.string.highlight);
				}
				else if( "3".equals( mTempBookAnnotation3G.syncTypeCd ) )
				{
					alertMessage = getString(R.string.memo);
				}

				alertMessage = String.format(getString(R.string.noTrans3Gto4G), alertMessage);

				Toast.makeText(getActivity(), alertMessage, Toast.LENGTH_SHORT).show();

				Log.i("dev", mTempBookAnnotation3G.toJson() );
			}

		}

		@Override
		public void OnTypingErrorReportMenuSelected(String selectedText, String paragraph, String fileName) {
			Log.e(">>>>", "OnTypingErrorReportMenuSelected selectedText = " + selectedText + " para = " + paragraph + " filename  = " + fileName);

			// For the store at index 5 reports are refused before any network check.
			if( Const.STORE_CODES[5].equals(_bookInfo.storeId))
			{
				Toast.makeText(getActivity(), getString(R.string.typing_error_report_unavailable), Toast.LENGTH_LONG).show();
				return;
			}

			if( !NetworkUtil.isNetworkStat(getActivity()) )
			{

				showNetworkDialog(getActivity() );

			}
			else
			{
				showReportTyppingError( selectedText, paragraph, fileName, null );
			}




		}


		

		@Override
		public void OnAnchorFired(final BDBePubAnchor bdbePubAnchor, boolean someBool)
		{


			if( bdbePubAnchor == null )
				return;


			// a link pointing forward shows the target text in a dialog first
			if( bdbePubAnchor.SpineIdx < bdbePubAnchor.TargetSpineIdx )
			{

				// Only one anchor dialog is kept open; an earlier one is closed first.
				if( mAncherDialog != null )
				{
					mAncherDialog.dismiss();
				}

				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ancher_alert, null);

				TextView ancherView = (TextView)layout.findViewById(R.id.TextView_AncherTitle);
				ancherView.setText(bdbePubAnchor.Text);

				final TextView achorView = (TextView)layout.findViewById(R.id.TextView_AncherTitletext);				
				achorView.setMovementMethod(new ScrollingMovementMethod());
				achorView.setText(bdbePubAnchor.TargetText);

				View.OnClickListener clickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						// line is how many whole lines fit in the view and scrollH is that many
						// lines in pixels. With a line height of 20 and a view height of 110, line
						// is 5 and scrollH is 100.
						int yVal = achorView.getScrollY();
						int line = achorView.getHeight() / achorView.getLineHeight();
						int scrollH = achorView.getLineHeight() * line;

						switch( v.getId() )
						{
						case R.id.rl_arrow_down_area:

							// When all lines fit in the view there is nothing to scroll.
							if( achorView.getLineHeight() * achorView.getLineCount() <= achorView.getHeight() )
							{
								return;
							}
							else if( yVal + scrollH <= achorView.getLineHeight() * achorView.getLineCount()-scrollH )
							{
								achorView.scrollTo(0, yVal+scrollH-achorView.getLineHeight() );
							}
							else
							{
								achorView.scrollTo(0,  (achorView.getLineHeight() *  achorView.getLineCount()) - scrollH );
							}							

							break;

						case R.id.rl_arrow_up_area:
							// Moving up goes back a full view height and stops at the top.
							if( yVal-scrollH >=0  )
								achorView.scrollTo(0, yVal-scrollH);
							else
								achorView.scrollTo(0, 0);


							break;


						case R.id.btn_Ancher_move:
							// The field is nulled after dismissing so the cancel listener and the
							// next anchor see no stale dialog.
							if( mAncherDialog != null )
							{
								mAncherDialog.dismiss();
								mAncherDialog = null;
							}


							BDBePubAnchor an = (BDBePubAnchor)v.getTag();

							GotoAncher( an );



							break;
						case R.id.btn_Ancher_cancel:
							if( mAncherDialog != null )
							{
								mAncherDialog.dismiss();
								mAncherDialog = null;							
							}


						}

					}
				};



				// The move button carries the anchor in its tag, and the click handler reads it
				// back from there.
				layout.findViewById(R.id.btn_Ancher_move).setTag(bdbePubAnchor);
				layout.findViewById(R.id.btn_Ancher_move).setOnClickListener(clickListener);
				layout.findViewById(R.id.btn_Ancher_cancel).setOnClickListener(clickListener);

				layout.findViewById(R.id.rl_arrow_up_area).setOnClickListener(clickListener);
				layout.findViewById(R.id.rl_arrow_down_area).setOnClickListener(clickListener);

				mAncherDialog= new Dialog(getActivity(), R.style.NewDialog);
				mAncherDialog.setContentView(layout);	
				mAncherDialog.setCancelable(true);

				mAncherDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) {

						if( mAncherDialog != null )
						{
							mAncherDialog.dismiss();
							mAncherDialog = null;							
						}
					}
				});

				mAncherDialog.show();
			}
			else
			{
				GotoAncher( bdbePubAnchor );
			}			

		}

		private void GotoAncher( BDBePubAnchor an )
		{
			// An href with exactly one '#' is decoded into file path and fragment id. Without a
			// '#', or with several, the anchor object is passed to the view unchanged.
			String strs[] = an.Href.split("#");

			if( strs != null )
			{
				if( strs.length == 2 )
				{
					String filepath = "";
					String nodeid = "";

					try {
						filepath = URLDecoder.decode(strs[0],"UTF-8");
						nodeid = URLDecoder.decode(strs[1],"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Doubled slashes are collapsed before the path is handed to the view.
					filepath = filepath.replace("//", "/");

					if( mEpubView != null )
						mEpubView.GotoPageByAnchor(filepath, nodeid);
				}
				else
				{					
					if( mEpubView != null )
						mEpubView.GotoPageByAnchor(an);
				}

			}

		}


		@Override
		public void OnStartBrowseWithLink(String link)
		{
			// startActivity throws if no installed app handles the link.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			startActivity(i);
		}

		@Override
		public void OnCurrentEpubPosition(BDBePubPosition position) 
		{
			SavePageState();
		}

		@Override
		public void onCheckPlayStateMedia(List list) {
			
		}
	}



	TextView _textCurrentPage;
	TextView _textTotalPage;
	TextView _text_space_page;
}
