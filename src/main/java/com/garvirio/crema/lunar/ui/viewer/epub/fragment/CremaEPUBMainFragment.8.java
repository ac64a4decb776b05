package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.ui.ImageActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.einkstore.R;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener,
																																			CremaBookSyncManager.CremaSyncListener, BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener
{
	/**
	 * Static, so the book info, viewer and menu view are shared by every instance of this
	 * fragment.
	 */
	public static BookInfo _bookInfo;							///< 책의 정보
	public static BDBePubView mEpubView = null;		///< BDBePubView 객체(싱글톤)
	private static View _layoutMenu;
	private static BookAnnotation mTempBookAnnotation3G = null;				///< Bookmark 저장하기 위한 Temporary Annotation 객체(Only 3G network)
	
	private Button mTTSButton;
	private TouchAreaHelper mTouchAreaHelper;
	private SeekBar sbNavigator;

	ShareSNSUtil mShareSNSUtil;
	
	SharedPreferences.Editor mEdit1; 
	ImageButton _screenBookmark;
	TextView _textCurrentPage;
	TextView _textTotalPage;
	TextView _text_space_page;
	Button _buttonscraplist;
	View _buttonsearch;
	Button _buttonsetting;
	Button _buttonbookmark;
	boolean _isChangeColor;
	int cur;
	int total;
	
	
	Boolean _endOfPageCal;// Calc 완료
	Boolean _isBookmark;// Bookmark 표시여부
	
			TextView mBottomCurrentPageNo;
			TextView mBottomCurrentNo;
			TextView mBottomCurrentTotalNo;
	
	String _popupType; 
    String POPUP_MEMO;
	View CheckRotation;
	
														
	/**
	 * Routes viewer engine events to this fragment's page counters, controls, annotation database
	 * rows and popups.
	 */
	class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper
	{
		@Override
		public void OnPageCalcStatusOnUI(int currentPage, int totalPage)
		{
			// The flag stays false for the whole calculation and becomes true only at the end of
			// OnPageCalcEndOnUI.
			CremaEPUBMainFragment.this._endOfPageCal = false;// 현재 페이지 Calc 중이면

			// Percent is computed in float and then truncated to int, e.g. page 37 of 250 gives
			// 14.8, shown as " 14%". If totalPage is 0 the float result is NaN or Infinity, which
			// the int cast turns into 0 or Integer.MAX_VALUE.
			_text_space_page.setText(" "+(int) ((float) currentPage / totalPage * 100)+"%");
			mBottomCurrentNo.setText((int) ((float) currentPage / totalPage * 100)+"%");			
		}
		@Override
		public void OnPageCalcStartOnUI()
		{
			Log.w("ePUBListener","OnPageCalcStart : ");
			CremaEPUBMainFragment.this._endOfPageCal = false;// 현재 페이지 Calc 중이면
			
			CremaEPUBMainFragment.this._buttonscraplist.setEnabled(false);
			CremaEPUBMainFragment.this._buttonsearch.setEnabled(false);
			// During calculation every control except settings is disabled, so settings stays
			// usable while the page count is unknown.
			CremaEPUBMainFragment.this._buttonsetting.setEnabled(true);
			
			CremaEPUBMainFragment.this._screenBookmark.setEnabled(false);
			CremaEPUBMainFragment.this._buttonbookmark.setEnabled(false);
			CremaEPUBMainFragment.this.sbNavigator.setEnabled(false);
			CremaEPUBMainFragment.this.CheckRotation.setEnabled(false);
			CremaEPUBMainFragment.this.mTTSButton.setEnabled(false);
			
	
			CremaEPUBMainFragment.this._textCurrentPage.setVisibility(View.GONE);
			CremaEPUBMainFragment.this._textTotalPage.setVisibility(View.GONE);
			
			CremaEPUBMainFragment.this._text_space_page.setText(R.string.loading_ebook);
			
			mBottomCurrentPageNo.setVisibility(View.GONE);
			mBottomCurrentTotalNo.setVisibility(View.GONE);
			
			toggleMenu(false);
		}
		@Override
		public void OnPageCalcEndOnUI(int currentPage, int totalPage)//totalPage : 전체페이지수, currentPage : 현재페이지
		{
			Log.w("ePUBListener","OnPageCalcEndOnUI : "+currentPage + ", " + totalPage);
			
			cur = currentPage;
			
			// Without a viewer nothing here runs, so the controls disabled in OnPageCalcStartOnUI
			// stay disabled and the flag stays false.
			if (mEpubView != null)// mEpubView가 있을 때
			{
				Log.w("ePUBListener","OnPageCalcEnd : "+currentPage + ", "+totalPage);			
				
				if (sbNavigator != null)sbNavigator.setMax(totalPage);
				
				_textCurrentPage.setVisibility(View.VISIBLE);
				_textTotalPage.setVisibility(View.VISIBLE);
				_text_space_page.setText("/");
				_textCurrentPage.setText(""+cur);
				_textTotalPage.setText(""+totalPage);				

				mBottomCurrentNo.setText("/");
				mBottomCurrentPageNo.setText("" + cur);
				mBottomCurrentTotalNo.setText(""+totalPage);
				mBottomCurrentPageNo.setVisibility(View.VISIBLE);			
				mBottomCurrentTotalNo.setVisibility(View.VISIBLE);

				CremaEPUBMainFragment.this.CheckRotation.setEnabled(true);
				
				CremaEPUBMainFragment.this._buttonscraplist.setEnabled(true);
				CremaEPUBMainFragment.this._buttonsearch.setEnabled(true);
				CremaEPUBMainFragment.this._buttonsetting.setEnabled(true);

				
				CremaEPUBMainFragment.this._screenBookmark.setEnabled(true);
				CremaEPUBMainFragment.this._buttonbookmark.setEnabled(true);
				CremaEPUBMainFragment.this.sbNavigator.setEnabled(true);
				
				CremaEPUBMainFragment.this.mTTSButton.setEnabled(true);
				
				toggleMenu(false);				
							
				// The flag is set only after every control is re-enabled and the counters are
				// shown, and before the TOC array is rebuilt.
				_endOfPageCal = true; // 현재 페이지 Calc 완료							
				
				setTocArray();
			}
		}		

		
		@Override
		public void OnGetLastCfiOnUI(String arg0)
		{
			Log.w("ePUBListener","OnGetLastCfi : "+arg0);	
			
		}
		
	
		
		@Override
		public void OnAnnotationSelectedOnUI(BDBePubMenuType arg0, String arg1 ,int arg2, int arg3) {
			Log.w("ePUBListener", "------------OnAnnotationSelected-----------");
			Log.d("ePUBListener", "menuType : "+arg0);
			Log.d("ePUBListener", "AnnotationId : "+arg1);
		
		
			Log.d("ePUBListener", "------------OnAnnotationSelected-----------");

			//DB에 annotationId로 이정보를 찾는다.
			BookAnnotation bookAnnotation = getDBHelper().selectBookAnnotation(arg1);
			

			Log.d("ePUBListener", "bookAnnotation.selectedText : "+bookAnnotation.selectedText);
			
			String _arg1 = bookAnnotation.selectedText;
			
			if (arg0 == BDBePubMenuType.DELETE_HIGHLIGHT_MENU)//형광펜 삭제
			{
				if (mEpubView != null)
				{
					// The database row is removed before the engine drops the annotation, both
					// keyed by the same annotation id.
					getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, arg1);
					
					mEpubView.DeleteAnnotation(arg1);
				}
			}
			else if (arg0 == BDBePubMenuType.CHANGE_COLOR_MENU)//형광펜 색변경
			{
				if (mEpubView != null)
				{					
					_isChangeColor = true;
					
					// These values are committed synchronously so they are already stored when the
					// color popup fragment is created.
					mEdit1.putString("Status", bookAnnotation.statusCd);
					mEdit1.putString("changeHcolor", "1"); 	
					mEdit1.putString("annotationId",arg1);
					mEdit1.commit();
					
					// Width and height are stored as strings; Integer.parseInt throws
					// NumberFormatException if either is not a whole number.
					int _width = Integer.parseInt(bookAnnotation.width);
					int _height = Integer.parseInt(bookAnnotation.height);

					//-----> 팝업색상			
					CremaEPUBHilightColorFragment hilightColorFragment = new CremaEPUBHilightColorFragment();
					
					showDownArrowPopup(arg2, arg3, _width, _height);
					replaceFragment(R.id.popup_fragment_container, hilightColorFragment);
				}
			}
			
			else if (arg0 == BDBePubMenuType.VIEW_MEMO_MENU)//메모 보기
			{
				mEdit1.putString("menuType",BDBePubMenuType.VIEW_MEMO_MENU+"");
				mEdit1.putString("ebookId", CremaEPUBMainFragment._bookInfo.ebookId);
				mEdit1.putString("annotationId", arg1);		
				
				mEdit1.putString("Status", bookAnnotation.statusCd);
				
			
				mEdit1.commit();
				
				CremaEPUBEditMemoFragment editMemoFragment = new CremaEPUBEditMemoFragment();
				//메모 보기, 메모 편집에 사용한다. 
				if(Utils.isTablet(getActivity())){
					_popupType = POPUP_MEMO;
					showArrowPopup(null);
					replaceFragment(R.id.popup_fragment_container, editMemoFragment);
				}else{
					pushModalFragment(R.id.fragment_container, editMemoFragment);
					
				}
			}
			else if (arg0 == BDBePubMenuType.DELETE_MEMO_MENU)//메모삭제
			{
				if (mEpubView != null)
				{
					getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, arg1);
					
					mEpubView.DeleteAnnotation(arg1);

				}
			}
			else if (arg0 == BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU)//형광펜 메모
			{
				ViewMemoMenu(arg1, bookAnnotation, arg0);
			}
			
				
			else if (arg0 == BDBePubMenuType.FACEBOOK_MENU)//페이스북
			{
				// Sharing needs a network; without one a dialog is shown and nothing is published.
				if(!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return ;
				}
				
				mShareSNSUtil.publishStoryFacebook(_arg1);
			}
			else if (arg0 == BDBePubMenuType.TWITTER_MENU)//트위터
			{	
				Log.d("ePUBListener", "===== TWITTER_MENU");

                if(!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return ;
                }
				
				mShareSNSUtil.setSelectedText(_arg1);
				// Books from this store code publish straight to Twitter; others go through
				// requestPublishingSNS with the book info. storeId must be non-null here.
				if(_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
					mShareSNSUtil.publishStoryTwitter(null);
				} else {
					 mShareSNSUtil.requestPublishingSNS("twitter", _bookInfo);
				}
			}
			else if (arg0 == BDBePubMenuType.EVERNOTE_MENU)//evernote
			{
                if(!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return ;
                }
                
                mShareSNSUtil.setSelectedText(_arg1);
                if(_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
                    mShareSNSUtil.publishEvernote(null);
                } else {
                     mShareSNSUtil.requestPublishingSNS("evernote", _bookInfo);
                }
			}
			
			
			
		}

		@Override
		public void OnAnnotationDeletedOnUI(int arg0, String arg1) {		
			
			Log.w("ePUBListener", "===== OnAnnotationDeleted : " + arg1);
			Log.w("ePUBListener", "===== result : " + arg0);
			
			getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, arg1);
		}

		@Override
		public void OnAnnotationCreatedOnUI(int arg0, BDBePubAnnotationItem arg1) {
			Log.w("ePUBListener", "------------OnAnnotationCreated-----------" +getActivity().getPackageName());
			
			// Items with a null or empty annotation id are ignored and never written to the
			// database.
			if(arg1 != null && !TextUtils.isEmpty(arg1.AnnotationId) ) { 
                Log.ShowFiled(arg1);
				
				Log.d("redpig", "------------OnAnnotationCreated-----------");
				
				DBService service = new DBService();
				service.setDBHelper(getDBHelper());
				
				service.insertOrUpdateAnnotationInEPUB(_bookInfo, arg1, total);
			}
			
			
		}

		@Override
		public void OnPreviousPageOnUI(boolean arg0) {			
			mTouchAreaHelper.onClickedPreviousPageArea(arg0);
		}

		@Override
		public void OnNextPageOnUI(boolean arg0) {
			Log.w("ePUBListener", "OnNextPage");
			
			mTouchAreaHelper.onClickedNextPageArea(arg0);
		}

		@Override
		public void OnShowMenuOnUI() {
			Log.w("ePUBListener", "===== OnShowMenu");
			
			// The menu opens only when it is GONE; an INVISIBLE or VISIBLE menu is closed.
			toggleMenu(_layoutMenu.getVisibility() == View.GONE);
		}

		@Override
		public void OnAnnotationDataOnUI(BDBePubAnnotationItem arg0) {
			Log.w("ePUBListener", "------------OnAnnotationData-----------");
			Log.d("ePUBListener", "AnnotationId : "+arg0.AnnotationId);
			Log.d("ePUBListener", "left : "+arg0.Left);
			Log.d("ePUBListener", "top : "+arg0.Top);
			Log.d("ePUBListener", "width : "+arg0.Width);
			Log.d("ePUBListener", "height : "+arg0.Height);
			Log.d("ePUBListener", "type : "+arg0.type);
			Log.d("ePUBListener", "page : "+arg0.PageNo);
			Log.d("ePUBListener", "selectText : "+arg0.SelectedText);
			Log.d("ePUBListener", "Version : "+arg0.Version);
			
			Log.d("ePUBListener", "total : "+total);
			Log.d("ePUBListener", "------------OnAnnotationData-----------");
			
			
			DBService service = new DBService();
			service.setDBHelper(getDBHelper());			
			
			String tocTitle = getTocTitle(arg0.PageNo);
			
			BDBEPUB_ANNOTATION_TYPE type = arg0.type;
			// An annotation with no type is handled as a bookmark.
			if (type == null) type = BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
			BDBEPUB_ANNOTATION_TYPE type2 = arg0.type;
			String targetType2 = BDBEPUB_ANNOTATION_TYPE.toString(type);
			// 내용이 없는 북마크는 목차 제목으로 채운다
			if ("1".equals(targetType2)) {
			  // Both fields are filled only when both are empty and a TOC title exists for the
			  // page, so the stored row shows that title.
			  if (TextUtils.isEmpty(arg0.SelectedText) && TextUtils.isEmpty(arg0.Memo)) {
			    if (tocTitle != null) {
			      arg0.Memo = tocTitle;
			      arg0.SelectedText = tocTitle;
			      
			    }
			  }
			}
			
			BookAnnotation bA = getDBHelper().selectBookAnnotation(arg0.AnnotationId);

			 // Only annotations already in the database are updated. A pagePercent of "-1" selects
			 // "U", any other value "S". A null pagePercent throws here.
			 if (bA != null) {
			   if (bA.pagePercent.equals("-1")) {
			     service.insertOrUpdateAnnotationInEPUB(_bookInfo, arg0, total, "U");
			   } else {
			     service.insertOrUpdateAnnotationInEPUB(_bookInfo, arg0, total, "S");
			   }
			 }

			if (mTempBookAnnotation3G != null) {
				
			
				// The temporary 3G bookmark is updated only when this callback reports the same
				// annotation id.
				if (mTempBookAnnotation3G.annotationId.equals(arg0.AnnotationId)) {
					Log.d("ePUBListener", "AnnotationId : "+mTempBookAnnotation3G.annotationId);
					/**
					 * Bookmark SAVE 후 OffSet/ChapterId 값 업데이트 (3G Network only)
					 */
					mTempBookAnnotation3G.chapterNo = arg0.SpineId;
					mTempBookAnnotation3G.startOffset = arg0.StartPosition;
				}
			}

			
			
		}

		@Override
		public void OnGotoPageOnUI(String arg0, String arg1) {
			Log.w("ePUBListener", "OnGotoPage : "+arg0+ " - "+ arg1);
			if (mEpubView != null)
			{
				// Anchor 위치로 이동(화면에 표시) 
				mEpubView.GotoPageByAnchor(arg0, arg1);
			}			
		}

		@Override
		public void OnSelectImageOnUI(String arg0) {
			Log.w("ePUBListener", "------------OnSelectImage-----------");
			Log.d("ePUBListener", "arg0 : "+arg0);
			Log.d("ePUBListener", "------------OnSelectImage-----------");
			
           // The image path is handed to ImageActivity under the "extra_image_path" extra.
           final Intent intent = new Intent(getActivity(), ImageActivity.class);
           intent.putExtra("extra_image_path", arg0);
           getActivity().startActivity(intent);
		}

		@Override
		public void OnBookmarkExistOnUI(boolean arg0) {
			Log.w("ePUBListener", "OnBookmarkExist : "+arg0);
			
			
			// The flag is kept and mirrored as the selected state of the on-screen bookmark
			// button.
			_isBookmark = arg0;// Bookmark 여부 설정
			_screenBookmark.setSelected(_isBookmark);// Bookmark 버튼 처리
		}
	}  
			
	
}
