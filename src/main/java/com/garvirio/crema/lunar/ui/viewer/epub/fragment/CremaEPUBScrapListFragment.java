/*
 * Shows a reading panel for the selected EPUB book with four tabs: a table of contents built from
 * the open book view, plus bookmark, highlight and memo lists loaded from the database as
 * annotation types "1", "2" and "3". selectTab switches tabs and refills the shared state that the
 * adapters read: _annotations, with _isChecked and mTocTitle kept parallel to it, and the TOC
 * lists and IndexInfoList. setDatas and setTocIndex must run before the view is created, because
 * onCreateView opens the TOC tab at once and reads mEpubView and mTocIndex. Tapping an entry moves
 * the book view and closes the panel, as a popup on tablets or by popping the back stack on
 * phones. Edit mode lets the user check annotation rows and delete them from both the database and
 * the live book view, after which the current tab is reloaded.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.view.activity.BaseActivity.onKeyPressedListener;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import org.apache.commons.collections4.comparators.ComparatorChain;
import com.radaee.pdf.OutlineItem;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Listens for clicks on the header, tab, edit and arrow views, and takes page keys from the
 * activity while it is resumed.
 */
public class CremaEPUBScrapListFragment extends CremaFragment implements OnClickListener,
		onKeyPressedListener {

	/**
	 * One flattened TOC entry; the constructor fills every field except titlePosition, which
	 * selectTab(0) assigns when it groups the entries.
	 */
	public static class IndexInfo {
		/**
		 * For a depth-0 entry, its own group index; for a deeper entry, the index of the nearest
		 * preceding depth-0 entry, or -1 if no depth-0 entry came before it.
		 */
		int		 titlePosition;
		String   textlist;
		int      depthlist;
		int      pageno;
		String	 filename;
		int 	 spineIndex;
		/**
		 * Anchor after '#' in an NCX entry's content ("" if there is none); null for plain TOC
		 * items, and that null makes the click handlers navigate by page number instead.
		 */
		String	 startpage;

		public IndexInfo(String text, int depth, int pageno, String filename,
				int spineIndex, String startpage) {
			this.textlist = text;
			this.depthlist = depth;
			this.pageno = pageno;
			this.filename = filename;
			this.spineIndex = spineIndex;
			this.startpage = startpage;
		}
	}

	/**
	 * Sentinel passed to getSelectedIndex so callers can tell that no child list matched a group;
	 * it is only compared against, never used as an index.
	 */
	private final static int SELECT_ERROR_FLAG_NUM = 9999;

	/**
	 * Tab views in the order that gives their selectTab index: TOC 0, bookmark 1, highlight 2,
	 * memo 3.
	 */
	ArrayList<View> _tabs = null;
	Button _buttonEdit = null;
	ListView _listView = null;
	ExpandableListView _expandableListView = null;

	RelativeLayout layout_scrollController = null;
	CremaAlertBuilder builder;
	SeekBar _pageSlider;
	OutlineItem[] _outlines = null;
	BDBePubView mEpubView = null;
	BookInfo _bookInfo = null;
	RelativeLayout mArrowDown;
	RelativeLayout mArrowUp;

	View _layoutEditPanel = null;
	TextView _noList = null;
	/**
	 * Adapter of the annotation tab now shown; it stays null until tab 1, 2 or 3 is selected, and
	 * edit and delete actions notify it.
	 */
	BaseAdapter _currentAdapter = null;
	CremaEPUBMainFragment _mainFragment = null;
	
	/**
	 * One check flag per entry of _annotations, in the same order; a new array is made on every
	 * annotation reload and every time the edit panel opens.
	 */
	boolean[] _isChecked = null;

	View rootView;
	/**
	 * TOC heading for each annotation, parallel to _annotations and filled by getTocTitle in
	 * initAnnotations.
	 */
	String[] mTocTitle = null;
	boolean _isEdit = false;
	/**
	 * Set by onConfigurationChanged and read by fragmentClose to decide whether to broadcast on
	 * close.
	 */
	Boolean _isConfigChanged = false;

	/**
	 * Index into IndexInfoList of the current chapter; it picks which group is expanded and which
	 * row is marked current, so it must be in range whenever the TOC is non-empty.
	 */
	int mTocIndex;

	ScrollViewScrollControl mScrollViewScrollControl;
	
	/**
	 * Bitmaps held here are recycled and the map is cleared in onPause.
	 */
	HashMap<String, Bitmap> _bitmapMap = new HashMap<String, Bitmap>();

	ArrayList<BookAnnotation> _annotations = new ArrayList<BookAnnotation>();
	/**
	 * Textlist through StartPage, plus spineIndexlist, hold one element per TOC entry at the same
	 * index; getTocTitle relies on Textlist and spineIndexlist staying aligned.
	 */
	ArrayList<String> Textlist = new ArrayList<String>();
	ArrayList<Integer> Depthlist = new ArrayList<Integer>();
	ArrayList<Integer> PageNolist = new ArrayList<Integer>();
	ArrayList<Integer> spineIndexlist = new ArrayList<Integer>();
	ArrayList<String> FileName = new ArrayList<String>();
	ArrayList<String> StartPage = new ArrayList<String>();

	/**
	 * The same TOC entries as IndexInfo objects; the expandable adapter reads it to find the
	 * current entry.
	 */
	ArrayList<IndexInfo> IndexInfoList = new ArrayList<IndexInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Its title fills the header, and its ebookId and storeId key the annotation queries.
		_bookInfo = CremaBookManager.getInstance().getSelectedBook();
		rootView = inflater.inflate(R.layout.epub_scraplist_fragment, null);
		
		// Saved TOC entries are stored under numbered keys, and "Status_size" gives how many there
		// are.
		SharedPreferences prefs = getActivity().getSharedPreferences("PrefName", getActivity().MODE_PRIVATE);
		prefs.edit();
		
		int size = prefs.getInt("Status_size", 0);
		
		// Restores only into empty lists, so a fragment instance whose lists are already filled is
		// not appended to twice; spineIndexlist is not among the restored lists.
		if(Textlist.size() == 0){
			for (int i = 0; i < size; i++) {
				Textlist.add(prefs.getString("Text_" + i, null));
				Depthlist.add(prefs.getInt("Depth_" + i, 0));
				PageNolist.add(prefs.getInt("PageNo_" + i, 0));
				FileName.add(prefs.getString("filename_" + i, null));
				StartPage.add(prefs.getString("StartPage" + i, null));
			}
		}
		
		
		Log.d("kestrel","size : " + size);
		Log.d("kestrel","Text : " + Textlist);
		Log.d("kestrel","Depth : " + Depthlist);
		Log.d("kestrel","PageNolist : " + PageNolist);
		Log.d("kestrel","FileName : " + FileName);
		Log.d("kestrel","StartPage : " + StartPage);
		rootView.findViewById(R.id.button_close).setOnClickListener(this);
		_buttonEdit = (Button) rootView.findViewById(R.id.button_edit);
		_buttonEdit.setOnClickListener(this);

		rootView.findViewById(R.id.rl_arrow_area).setOnClickListener(this);
		rootView.findViewById(R.id.rl_arrow_up_area).setOnClickListener(this);
		rootView.findViewById(R.id.rl_arrow_down_area).setOnClickListener(this);

		_layoutEditPanel = (View) rootView
				.findViewById(R.id.layout_edit_panel);
		rootView.findViewById(R.id.button_select_all).setOnClickListener(this);
		rootView.findViewById(R.id.button_delete).setOnClickListener(this);

		((TextView) rootView.findViewById(R.id.text_title)).setText(_bookInfo.title);
		
		layout_scrollController = (RelativeLayout) rootView.findViewById(R.id.layout_scrollController);
		
		// On tablets the panel is closed through popupClose instead of this button, so the button
		// is hidden.
		if( Utils.isTablet(getActivity()) ){
			rootView.findViewById(R.id.button_close).setVisibility(View.INVISIBLE);
		}

		_listView = (ListView) rootView.findViewById(R.id.list);
		_listView.setOnItemClickListener(mItemClickListener);
		_expandableListView = (ExpandableListView) rootView.findViewById(R.id.listExpandable);

		this._tabs = new ArrayList<View>();
		this._tabs.add(rootView.findViewById(R.id.layout_tab_toc));
		this._tabs.add(rootView.findViewById(R.id.layout_tab_bookmark));
		this._tabs.add(rootView.findViewById(R.id.layout_tab_highlight));
		this._tabs.add(rootView.findViewById(R.id.layout_tab_memo));

		_noList = (TextView) rootView.findViewById(R.id.no_list);
		_noList.setVisibility(View.GONE);

		for (View tab : this._tabs)
			tab.setOnClickListener(this);

		// Opens on the TOC tab, which is why the book view and TOC index have to be supplied
		// before this point.
		this.selectTab(0);
		return rootView;
	}

	@Override
	public void onResume() {
		// Registered only while resumed, so page keys reach this fragment's onNextPage and
		// onPreviousPage while it is in front.
		super.onResume();
		((BaseActivity) getActivity()).addKeyPressedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((BaseActivity) getActivity()).removeKeyPressedListener(this);
		// Recycles every cached bitmap, then clears the map so no recycled bitmap can be reused.
		for (String key : this._bitmapMap.keySet()) {
			this._bitmapMap.get(key).recycle();
		}
		this._bitmapMap.clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void setTocIndex(int idx) {
		mTocIndex = idx;
	}

	/**
	 * The book view supplies the TOC and performs navigation; the main fragment is asked to reload
	 * bookmarks after deletions.
	 */
	public void setDatas(BDBePubView epubView, CremaEPUBMainFragment fragment) {
		mEpubView = epubView;
		_mainFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_tab_toc:
			this.selectTab(0);
			break;
		case R.id.layout_tab_bookmark:
			this.selectTab(1);
			break;
		case R.id.layout_tab_highlight:
			this.selectTab(2);
			break;
		case R.id.layout_tab_memo:
			this.selectTab(3);
			break;
		// Tablets close the popup; phones pop the back stack and may broadcast a configuration
		// change first.
		case R.id.button_close:
			if( Utils.isTablet(getActivity()) ){
				popupClose();
			}else{
				fragmentClose();
			}
			break;
		case R.id.button_edit:
			if (this._isEdit) {
				this.hideEditPanel();
			} else {
				this.showEditPanel();
			}
			break;
		// Works only after edit mode has allocated _isChecked; every flag is set and the list is
		// redrawn so the checks appear.
		case R.id.button_select_all:
			for (int i = 0; i < this._isChecked.length; i++) {
				this._isChecked[i] = true;
			}
			this._currentAdapter.notifyDataSetChanged();
			break;
		case R.id.button_delete:
			// Starts true and becomes false if any flag is unchecked, so it ends true only when
			// every row is checked.
			boolean checkAllClick = true;
			for (int m = this._isChecked.length - 1; m >= 0; m--) {
				if(this._isChecked[m]){
					
				}else{
					checkAllClick = false;
				}
			}
			
			// Asks for confirmation only when every row is checked and there is more than one row.
			// For example, 3 of 3 checked shows the dialog, while 1 of 1 or 2 of 3 deletes at
			// once; in every path the pressed view is enabled again.
			if(checkAllClick == true && this._isChecked.length > 1){
				builder = new CremaAlertBuilder(getActivity());
				builder.setTitle(getText(R.string.alert))
						.setMessage(getText(R.string.cpub_popup_delete_all_bookmark))
						.setCancelable(false)
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										builder = null;
										v.setEnabled(true);
									}
								}).setPositiveButton(getText(R.string.cpub_popup_delete_all_bookmark_all_delete), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								deleteCheckItem(v);
								builder = null;
								
							}
						}).show();
			}else{
				deleteCheckItem(v);
			}
			
			break;
		// Pages the active list down. If a single row fills the viewport (first and last visible
		// are the same), that row is shifted up by the list height so paging moves within it;
		// otherwise the last visible row becomes the top one. For example, with rows 4 to 9
		// visible, setSelection(9) puts row 9 at the top.
		case R.id.rl_arrow_down_area:
			if( lastSelect == 0 ){
				if(_expandableListView.getFirstVisiblePosition() == _expandableListView.getLastVisiblePosition() && _expandableListView.getLastVisiblePosition() < _expandableListView.getAdapter().getCount()){
					_expandableListView.setSelectionFromTop(_expandableListView.getFirstVisiblePosition(), _expandableListView.getChildAt(0).getTop() - _expandableListView.getHeight());
				}else{
					_expandableListView.setSelection(_expandableListView.getLastVisiblePosition());
				}
			}else{
				if(_listView.getFirstVisiblePosition() == _listView.getLastVisiblePosition() && _listView.getLastVisiblePosition() < _listView.getAdapter().getCount()){
					_listView.setSelectionFromTop(_listView.getFirstVisiblePosition(), _listView.getChildAt(0).getTop() - _listView.getHeight());
				}else{
					_listView.setSelection(_listView.getLastVisiblePosition());
				}
			}
			break;
		// Pages up. When the first row is flush with the top, placing it one list height down
		// pulls roughly one screen of earlier rows into view; when it is partly scrolled off, the
		// row is just realigned to the top.
		case R.id.rl_arrow_up_area:
			if( lastSelect == 0 ){
				View v1 = _expandableListView.getChildAt(0);
				if( v1.getTop() == 0 ) {
					_expandableListView.setSelectionFromTop(_expandableListView.getFirstVisiblePosition(), v1.getTop() + _expandableListView.getHeight());
				} else {
					_expandableListView.setSelection(_expandableListView.getFirstVisiblePosition());
				}
			}else{
				View v1 = _listView.getChildAt(0);
				// There is no child view when the list is empty, so nothing is scrolled.
				if(v1 == null){
					break;
				}
				if(v1.getTop() == 0){
					_listView.setSelectionFromTop(_listView.getFirstVisiblePosition(), v1.getTop() + _listView.getHeight());
				}else{
					_listView.setSelection(_listView.getFirstVisiblePosition());
				}
			}
			
			break;
		}
	}
	
	/**
	 * Deletes every checked annotation from the database and from the open book view by its id.
	 * _annotations is not changed inside the loop, so each index still matches its flag; the
	 * reload afterwards rebuilds the list, its flags and its titles.
	 */
	private void deleteCheckItem(View v){
		for (int j = this._isChecked.length - 1; j >= 0; j--) {
			if (this._isChecked[j]) {
				BookAnnotation annotation = this._annotations.get(j);
				getDBHelper().deleteBookAnnotation(
						annotation.ebookId,
						annotation.annotationId);
				CremaEPUBMainFragment.mEpubView
						.DeleteAnyAnnotation(annotation.annotationId);
			}
		}
		
		
		
		// Lets the main reader refresh its own bookmark state after the deletions.
		this._mainFragment.reloadBookmark();

		switch (lastSelect) {
		case 0://목차는 여기 와지도 않는다.
			break;
		case 1:
			this.reloadBookAnnotations();
			break;
		case 2:
			this.reloadBookAnnotationsH();
			break;
		case 3:
			this.reloadBookAnnotationsM();
			break;
		}

		this._currentAdapter.notifyDataSetChanged();
		// When nothing is left, shows the empty message, hides the edit button and leaves edit
		// mode.
		if( this._annotations.size() <= 0 ){
			_noList.setVisibility(View.VISIBLE);
			_noList.setText(R.string.no_bookmark_list);
			_buttonEdit.setVisibility(View.INVISIBLE);
			hideEditPanel();
		}
		v.setEnabled(true);
	}

	/**
	 * Edit mode always starts with every row unchecked, because a fresh array sized to the current
	 * annotations is allocated.
	 */
	void showEditPanel(){
		_buttonEdit.setText(getText(R.string.complete));
		_isEdit = true;
		_isChecked = null;
		_isChecked = new boolean[this._annotations.size()];
		_layoutEditPanel.setVisibility(View.VISIBLE);
		this._currentAdapter.notifyDataSetChanged();
	}
	
	void hideEditPanel(){
		_isEdit = false;
		_buttonEdit.setText(getText(R.string.edit));
		_layoutEditPanel.setVisibility(View.GONE);
		this._currentAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Current tab index, 0 to 3; it decides which list the arrows and page keys scroll and which
	 * reload runs after a delete.
	 */
	private int lastSelect = 0;
	/**
	 * Resets edit mode and the tab highlight, defaults to the plain list with arrows, then fills
	 * the chosen tab; tab 0 swaps in the expandable list and the scroll controller.
	 */
	void selectTab(int index) {
		lastSelect = index;
		
		this._buttonEdit.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
		this._layoutEditPanel.setVisibility(View.GONE);
		this._isEdit = false;
		this._buttonEdit.setText(getText(R.string.edit));

		int size = this._tabs.size();
		for (int i = 0; i < size; i++) {
			View tab = this._tabs.get(i);
			tab.setSelected((i == index));
		}
		_listView.setVisibility(View.VISIBLE);
		_expandableListView.setVisibility(View.GONE);
		rootView.findViewById(R.id.rl_arrow_area).setVisibility(View.VISIBLE);
		layout_scrollController.setVisibility(View.GONE);
		switch (index) {
		case 0:
			
			// Flattens the book view's TOC into the parallel lists and IndexInfoList; if there is
			// no view or no TOC, the lists keep their earlier contents and only the empty message
			// is shown.
			if( mEpubView != null && mEpubView.GetToc() != null ){
				ArrayList<Object> toc = (ArrayList<Object>)mEpubView.GetToc();

				String text = "";
				String content = "";
				int spineIndex = 0;
				int depth = 0;
				int pageNo = 0;
				
				String filename = "";
				String startpage = "";
				
				// Fresh lists are made so that selecting the tab again rebuilds the entries rather
				// than appending duplicates.
				Textlist = null;
				Depthlist = null;
				PageNolist = null;
				FileName = null;
				StartPage = null;
				
				Textlist = new ArrayList<String>();
				Depthlist = new ArrayList<Integer>();
				PageNolist = new ArrayList<Integer>();
				FileName = new ArrayList<String>();
				spineIndexlist = new ArrayList<Integer>();
				StartPage = new ArrayList<String>();
				IndexInfoList = null;
				IndexInfoList = new ArrayList<IndexInfo>();
				
				for (Object obj : toc) {
					// NCX content is split at '#': the part before it is the file and the part
					// after it is the anchor. For example, "ch3.xhtml#sec2" gives filename
					// "ch3.xhtml" and startpage "sec2", and content with no '#' gives startpage
					// "".
					if(obj instanceof BDBePubNcxItem){
						BDBePubNcxItem ncxItem = (BDBePubNcxItem) obj;
						depth = ncxItem.depth;
						text = ncxItem.Text;
						content = ncxItem.Content;
						String[] contents = content.split("#");
						pageNo = ncxItem.pageNo;
						
						spineIndex = ncxItem._spineIdx;
						
						filename = contents[0];
						
						if(contents.length > 1){
							startpage = contents[1];
						}else{
							startpage = "";
						}
					}else if(obj instanceof BDBePubTocItem){
						BDBePubTocItem tocItem = (BDBePubTocItem)obj;
						depth = tocItem.depth;
						text = tocItem.Text;
						spineIndex = tocItem._spineIdx;
						pageNo = tocItem.pageNo;
						filename = null;
						startpage = null ;

					}else{
						text = "";
						filename = "";
						startpage = "";
						depth = 0;
						spineIndex = 0;
						pageNo = 0;
					}
					
					Log.d("bluefox", "===== depth : " + depth +", text : "+ text+",pageno : " + pageNo);
					Log.d("bluefox", "===== filename : " + filename + ", startpage : " + startpage);
					Log.d("bluefox", "===== spineIndex : " + spineIndex);
					
					
					Textlist.add(text);
					Depthlist.add(depth);
					PageNolist.add(pageNo);
					FileName.add(filename);
					spineIndexlist.add(spineIndex);
					StartPage.add(startpage);
					
					IndexInfoList.add(new IndexInfo(text, depth, pageNo, filename, spineIndex, startpage));
				}
				
				if( toc.size() > 0 )
				{
					_noList.setVisibility(View.GONE);
				}
				else
				{
					_noList.setVisibility(View.VISIBLE);
					_noList.setText(R.string.no_Toc_list);
					_buttonEdit.setVisibility(View.INVISIBLE);
				}
			}else{
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_Toc_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			
			// Groups the entries into depth-0 parents and lists of their deeper children. For
			// depths [0,1,1,0,0,1]: parents are entries 0, 3 and 4, with titlePosition 0, 1 and 2;
			// children are [[e1,e2],[e5]], with titlePosition 0 and 2. Groups without children get
			// no list, so child list indexes differ from group indexes.
			ArrayList<IndexInfo> parent = new ArrayList<IndexInfo>();
			ArrayList<ArrayList<IndexInfo>> child = new ArrayList<ArrayList<IndexInfo>>();
			ArrayList<IndexInfo> arrayList = new ArrayList<IndexInfo>();
			
			int parentCount = -1;
			boolean bFlag = false;
			for(int q = 0 ; q < IndexInfoList.size() ; q++){
				IndexInfo itemList = IndexInfoList.get(q);
				if(itemList.depthlist == 0){
					// A pending child list is closed off when the next depth-0 entry starts.
					if(bFlag){
						child.add(arrayList);
						arrayList = new ArrayList<IndexInfo>();
						bFlag = false;
					}
					parentCount ++;
					itemList.titlePosition = parentCount;
					parent.add(itemList);
				}else{
					itemList.titlePosition = parentCount;
					arrayList.add(itemList);
					bFlag = true;
				}
				IndexInfoList.set(q, itemList);
				// Closes the last child list when the TOC ends on a child entry, since no later
				// depth-0 entry will do it.
				if(q == IndexInfoList.size()-1 && itemList.depthlist != 0){
					child.add(arrayList);
				}
			}
			
			BaseExpandableAdapter expandableAdapter = new BaseExpandableAdapter(this.getActivity(), parent, child);
			_expandableListView.setAdapter(expandableAdapter);
			_expandableListView.setVisibility(View.VISIBLE);
			_expandableListView.setGroupIndicator(null);
			
			expandableListViewAddEvent();
			_listView.setVisibility(View.GONE);
			layout_scrollController.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rl_arrow_area).setVisibility(View.GONE);
			
			// Expands the group that holds the current chapter; mTocIndex must index IndexInfoList
			// here.
			if( !IndexInfoList.isEmpty() ) {
				_expandableListView.expandGroup(IndexInfoList.get(mTocIndex).titlePosition);
			}
			// The scroll controller is created once and bound to the expandable list; later TOC
			// selections reuse it.
			if( mScrollViewScrollControl == null ) {
				mScrollViewScrollControl = new ScrollViewScrollControl(rootView);
				mScrollViewScrollControl.setIsListView(_expandableListView, _expandableListView.getHeight(), true);
			}
			break;
		// Tabs 1 to 3 follow the same steps: set the adapter, reload that annotation type, then
		// show the empty message and hide the edit button if nothing came back.
		case 1:
			_currentAdapter = _bookmarkAdapter;
			_listView.setVisibility(View.VISIBLE);
			this._buttonEdit.setVisibility(View.VISIBLE);
			_noList.setVisibility(View.GONE);
			this.reloadBookAnnotations();
			_listView.setAdapter(this._bookmarkAdapter);
			if( this._annotations.size() <= 0 )
			{
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_bookmark_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			_currentAdapter = _highlightAdapter;
			_listView.setVisibility(View.VISIBLE);
			this._buttonEdit.setVisibility(View.VISIBLE);
			_noList.setVisibility(View.GONE);
			this.reloadBookAnnotationsH();
			_listView.setAdapter(this._highlightAdapter);
			if( this._annotations.size() <= 0 )
			{
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_highlight_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			_currentAdapter = _memoAdapter;
			_listView.setVisibility(View.VISIBLE);
			this._buttonEdit.setVisibility(View.VISIBLE);
			_noList.setVisibility(View.GONE);
			this.reloadBookAnnotationsM();
			_listView.setAdapter(this._memoAdapter);
			if( this._annotations.size() <= 0 )
			{
				_noList.setVisibility(View.VISIBLE);
				_noList.setText(R.string.no_memo_list);
				_buttonEdit.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The group and child click listeners return false, so the list's default expand, collapse and
	 * child handling still run; navigation happens in the row views' own click listeners.
	 */
	private void expandableListViewAddEvent(){

		_expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});

		_expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return false;
			}
		});

		_expandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});

		_expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});
	}

	/**
	 * Handles rows in the bookmark, highlight and memo lists. In edit mode a tap toggles that
	 * row's check flag; otherwise it jumps to the annotation, closes the panel and sets the main
	 * fragment's refresh flag.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (_isEdit) {
				_isChecked[position] = !_isChecked[position];
				BaseAdapter adapter = (BaseAdapter) _listView.getAdapter();
				adapter.notifyDataSetChanged();
			} else {
				BookAnnotation annotation = _annotations.get(position);

				if( Utils.isTablet(getActivity()) ){
					CremaEPUBMainFragment.GotoPageByAnnotion(annotation);

					popupClose();
				}else{
					CremaEPUBMainFragment.GotoPageByAnnotion(annotation);
					popBackStack();
				}

				CremaEPUBMainFragment.isRefeshNoew = true;
			}
		}
	};

	/**
	 * Bookmark rows; a recycled convertView is reused, and its fields are refilled only when the
	 * annotation has a non-empty regDt.
	 */
	BaseAdapter _bookmarkAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return _annotations.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.epub_bookmark_cell, null);
			}
			BookAnnotation annotation = _annotations.get(position);
			RelativeLayout rlCheckArea = (RelativeLayout)view.findViewById(R.id.rl_delete_area);

			View viewCheck = (View) view.findViewById(R.id.view_check);
			viewCheck.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
			if (_isEdit) {
				viewCheck.setSelected(_isChecked[position]);
			}
			
			Log.d("kestrel","------------_bookmarkAdapter-----------");
			Log.d("kestrel","annotationType : " + annotation.syncTypeCd);
			Log.d("kestrel","------------_bookmarkAdapter-----------");
			if (annotation.regDt != null
					&& annotation.regDt.length() > 0) {
				Log.d("kestrel","------------_bookmarkAdapter2222-----------");
				Log.d("kestrel","xpathStart : " + annotation.startPath);
				Log.d("kestrel","modifiedTime : " + annotation.lastUpdateDate);
				Log.d("kestrel","PageNo : " + annotation.pageNo);
				Log.d("kestrel","FileIndex : " + annotation.chapterNo);
				Log.d("kestrel","text : " + annotation.selectedText);
				Log.d("kestrel","------------_bookmarkAdapter2222-----------");
				
				TextView tv_toc_title = (TextView) view.findViewById(R.id.tv_toc_title);
				// The TOC heading appears only on the first row of a run with the same title, and
				// rows are sorted by chapter so such rows sit next to each other. For example,
				// titles [A,A,B] show headings on rows 0 and 2.
				if( position != 0 && mTocTitle[position].equals(mTocTitle[position-1]) ){
					tv_toc_title.setVisibility(View.GONE);
				}else{
					tv_toc_title.setText(mTocTitle[position]);
					tv_toc_title.setVisibility(View.VISIBLE);
				}

				// A pagePercent of "-1" shows a fixed version label instead of a percentage; an
				// empty text is replaced by a title string plus the chapter number, and that text
				// is written back onto the annotation object.
				if( annotation.pagePercent != null && annotation.pagePercent.equals("-1") ){
					((TextView) view.findViewById(R.id.text_page)).setText(com.radaee.viewlib.R.string.AnnotationV3_version);
					if( TextUtils.isEmpty(annotation.selectedText) ){
						annotation.selectedText = getString(com.radaee.viewlib.R.string.AnnotationV3_title) + "(" + annotation.chapterNo + ")";
					}
					((TextView) view.findViewById(R.id.bookmark_text)).setText(annotation.selectedText);
				}else{
					((TextView) view.findViewById(R.id.text_page)).setText(annotation.pagePercent + "%");
					// syncType "0" with no selected text shows the fixed title string instead of
					// blank text.
					if(annotation.syncType.equals("0") && TextUtils.isEmpty(annotation.selectedText) ){
						((TextView) view.findViewById(R.id.bookmark_text)).setText(com.radaee.viewlib.R.string.AnnotationV3_title);
					}else{
						((TextView) view.findViewById(R.id.bookmark_text)).setText(annotation.selectedText);
					}
				}
				// regDt is parsed with the "yyyy-MM-dd HH:mm:ss" pattern, then shown through the
				// shared date and time formats.
				Date date = null;
				try {
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(annotation.regDt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String strDate = Const.DATEFORMAT_DATE.format(date);
				String strTime = Const.DATEFORMAT_TIME.format(date);
				((TextView) view.findViewById(R.id.text_date)).setText(strDate);
				((TextView) view.findViewById(R.id.text_time)).setText(strTime);

				// Tags hold the row position that mClickListener reads back to find the annotation
				// to delete.
				rlCheckArea.setTag(position);
				rlCheckArea.setOnClickListener(mClickListener);
				view.setTag(position);
			}
			return view;
		}
	};

	/**
	 * Highlight rows: the same refill rule, heading rule and page label as bookmarks, plus an icon
	 * chosen from the highlight color.
	 */
	BaseAdapter _highlightAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return _annotations.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.epub_highlight_cell, null);
			}
			BookAnnotation annotation = _annotations.get(position);
			// 체크뷰 처리
			View viewCheck = (View) view.findViewById(R.id.view_check);
			View iconLayout = (View)view.findViewById(R.id.highlight_icon);
			viewCheck.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
			if (_isEdit) {
				viewCheck.setSelected(_isChecked[position]);
			}

			Date date = null;

			if (annotation.regDt != null
					&& annotation.regDt.length() > 0) {

				try {
					date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(annotation.regDt);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String displayStr = annotation.selectedText;
				String highlightColor = annotation.backColor;
				Log.d("kestrel","------------_highlightAdapter-----------");
				Log.d("kestrel","highlightColor : " + annotation.backColor);
				Log.d("kestrel","regDt : " + annotation.regDt);
				Log.d("kestrel","text : " + annotation.selectedText);
				Log.d("kestrel","pageNo : " + annotation.pageNo);
				Log.d("kestrel","xpathstart : " + annotation.startPath);
				Log.d("kestrel","fileindex : " + annotation.chapterNo);
				Log.d("kestrel","------------_highlightAdapter-----------");
				
				String strDate = Const.DATEFORMAT_DATE.format(date);
				String strTime = Const.DATEFORMAT_TIME.format(date);
				TextView tv_toc_title = (TextView) view.findViewById(R.id.tv_toc_title);
				if( position != 0 && mTocTitle[position].equals(mTocTitle[position-1]) ){
					tv_toc_title.setVisibility(View.GONE);
				}else{
					tv_toc_title.setText(mTocTitle[position]);
					tv_toc_title.setVisibility(View.VISIBLE);
				}
				((TextView) view.findViewById(R.id.text_date)).setText(strDate);
				((TextView) view.findViewById(R.id.text_time)).setText(strTime);
				if( annotation.pagePercent != null && annotation.pagePercent.equals("-1") ){
					((TextView) view.findViewById(R.id.text_page)).setText(com.radaee.viewlib.R.string.AnnotationV3_version);
				}else{
					((TextView) view.findViewById(R.id.text_page)).setText(annotation.pagePercent + "%");
				}
				((TextView) view.findViewById(R.id.highlight_text)).setText(displayStr);

				// backColor is compared with fixed strings to pick the icon drawable, and
				// "UNDERLINE" picks the underline icon; if nothing matches, the icon keeps
				// whatever background the reused view already had.
				if( highlightColor.equals("#ffd700") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_highlight_color_yellow);
				}else if( highlightColor.equals("#228b22") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_highlight_color_green);
				}else if( highlightColor.equals("#4169e1") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_highlight_color_blue);
				}else if( highlightColor.equals("#800080") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_highlight_color_pink);
				}else if( highlightColor.equals("#800080") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_highlight_color_purple);
				}else if( highlightColor.equals("UNDERLINE") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_highlight_underline);
				}
				view.setTag(position);

				RelativeLayout rl_delete_area = (RelativeLayout) view.findViewById(R.id.rl_delete_area);
				rl_delete_area.setTag(position);
				rl_delete_area.setOnClickListener(mClickListener);
			}
			return view;
		}
	};

	/**
	 * Memo rows: like highlights, but they also show the memo text, parse the date through
	 * CremaDateUtil, and getItem returns the annotation.
	 */
	BaseAdapter _memoAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return _annotations.size();
		}

		@Override
		public Object getItem(int position) {
			return _annotations.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.epub_memo_cell, null);
			}

			BookAnnotation annotation = _annotations.get(position);

			// 체크뷰 처리
			View viewCheck = (View) view.findViewById(R.id.view_check);
			View iconLayout = (View)view.findViewById(R.id.highlight_icon);
			viewCheck.setVisibility(_isEdit ? View.VISIBLE
					: View.GONE);
			if (_isEdit) {
				viewCheck.setSelected(_isChecked[position]);
			}
			
			Date date = null;

			if (annotation.regDt != null
					&& annotation.regDt.length() > 0) {
				date = CremaDateUtil.getDateFromFormatString(
						annotation.regDt,
						"yyyy-MM-dd HH:mm:ss");

				String strDate = Const.DATEFORMAT_DATE.format(date);
				String strTime = Const.DATEFORMAT_TIME.format(date);

				String memoTitle = annotation.selectedText;
				String highlightColor = annotation.backColor;
				String memoDesc = annotation.memo;

				Log.d("kestrel","------------_memoAdapter-----------");
				Log.d("kestrel","memoTitle : " + memoTitle);
				Log.d("kestrel","memoDesc : " + memoDesc);
				Log.d("kestrel","pageNo : " + annotation.pageNo);
				Log.d("kestrel","strDate : " + strDate);
				Log.d("kestrel","strTime : " + strTime);
				Log.d("kestrel","------------_memoAdapter-----------");
				
				((TextView) view.findViewById(R.id.text_date)).setText(strDate);
				((TextView) view.findViewById(R.id.text_time)).setText(strTime);
				TextView tv_toc_title = (TextView) view.findViewById(R.id.tv_toc_title);
				if( position != 0 && mTocTitle[position].equals(mTocTitle[position-1]) ){
					tv_toc_title.setVisibility(View.GONE);
				}else{
					tv_toc_title.setText(mTocTitle[position]);
					tv_toc_title.setVisibility(View.VISIBLE);
				}
				if( annotation.pagePercent != null && annotation.pagePercent.equals("-1") ){
					((TextView) view.findViewById(R.id.text_page)).setText(com.radaee.viewlib.R.string.AnnotationV3_version);
				}else{
					((TextView) view.findViewById(R.id.text_page)).setText(annotation.pagePercent + "%");
				}
				((TextView) view.findViewById(R.id.memo_title)).setText(memoTitle);
				((TextView) view.findViewById(R.id.memo_desc)).setText(memoDesc);

				if( highlightColor.equals("#ffd700") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_memo_color_yellow);
				}else if( highlightColor.equals("#228b22") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_memo_color_green);
				}else if( highlightColor.equals("#4169e1") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_memo_color_blue);
				}else if( highlightColor.equals("#800080") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_memo_color_pink);
				}else if( highlightColor.equals("#800080") ){
					iconLayout.setBackgroundResource(R.drawable.img_viewer_memo_color_purple);
				}else if( highlightColor.equals("#00D8FF") ) {
					iconLayout.setBackgroundResource(R.drawable.img_viewer_memo_color_yellow);
				}
				view.setTag(position);
				RelativeLayout rl_delete_area = (RelativeLayout) view.findViewById(R.id.rl_delete_area);
				rl_delete_area.setTag(position);
				rl_delete_area.setOnClickListener(mClickListener);
			}
			return view;
		}
	};

	/**
	 * Orders by chapterNo as an integer, so "10" sorts after "9"; a non-numeric chapterNo makes
	 * Integer.parseInt throw NumberFormatException during the sort.
	 */
	Comparator<BookAnnotation> _tocCompare = new Comparator<BookAnnotation>() {
		@Override
		public int compare(BookAnnotation object1, BookAnnotation object2) {
			return Integer.valueOf(Integer.parseInt(object1.chapterNo)).compareTo(
					Integer.parseInt(object2.chapterNo));
		}
	};

	/**
	 * Compares regDt as strings; with the fixed-width "yyyy-MM-dd HH:mm:ss" form, string order
	 * matches time order.
	 */
	Comparator<BookAnnotation> _dateCompare = new Comparator<BookAnnotation>() {
		@Override
		public int compare(BookAnnotation object1, BookAnnotation object2) {
			return object1.regDt.compareTo(object2.regDt);
		}
	};

	/**
	 * Takes the queried list, sorts it by chapter and uses the date only to break ties, then makes
	 * new check flags and TOC titles with the same length and order.
	 */
	void initAnnotations(ArrayList<BookAnnotation> annotations) {

		_annotations = annotations;

		ComparatorChain<BookAnnotation> c = new ComparatorChain<BookAnnotation>();
		c.addComparator(this._tocCompare);
		c.addComparator(this._dateCompare);

		Collections.sort(this._annotations, c);

		_isChecked = new boolean[this._annotations.size()];
		mTocTitle = new String[this._annotations.size()];
		for (int i = 0; i < this._annotations.size(); i++) {
			mTocTitle[i] = getTocTitle( _annotations.get(i).chapterNo );
		}
	}

	/**
	 * Loads this book's annotations of type "1"; the H and M variants load "2" and "3". The last
	 * argument comes from the bookmark setting.
	 */
	void reloadBookAnnotations() {
		initAnnotations(this.getDBHelper().selectBookAnnotationList(
				_bookInfo.ebookId, _bookInfo.storeId, "1" , false, SettingFragment.isOldBookmark(getActivity())));
	}

	void reloadBookAnnotationsH() {
				initAnnotations(getDBHelper().selectBookAnnotationList(
								_bookInfo.ebookId, _bookInfo.storeId,
								"2" , false, SettingFragment.isOldBookmark(getActivity())));
	}

	void reloadBookAnnotationsM() {
						initAnnotations(getDBHelper().selectBookAnnotationList(
										_bookInfo.ebookId, _bookInfo.storeId,
										"3" , false, SettingFragment.isOldBookmark(getActivity())));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("bluefox", "===== configChanged");
		_isConfigChanged = true;
	}
	
	/**
	 * If the configuration changed while the panel was open, sends a "configChanged" broadcast
	 * before popping the back stack.
	 */
	private void fragmentClose() {
		if (_isConfigChanged) {
			Log.d("bluefox", "===== configChanged in end");
			getActivity().sendBroadcast(
					new Intent("configChanged"));
		}
		popBackStack();
	}
	
	/**
	 * Finds the TOC entry i with spineIndexlist[i] <= chapter < spineIndexlist[i+1] and uses the
	 * last entry when none matches. For example, with spine indexes [0,2,5], chapter 3 gives
	 * Textlist[1] and chapter 7 gives the last title. A parse failure or empty lists are caught,
	 * and the result is "".
	 */
	private String getTocTitle(String fileIndex) {
		String tocTitle = "";
		
		try {
			int fileIdx = Integer.parseInt(fileIndex);
			for (int i = 0; i < spineIndexlist.size()-1; i++) {
				if( spineIndexlist.get(i) <= fileIdx && fileIdx < spineIndexlist.get(i+1) ){
					tocTitle = Textlist.get(i);
					return tocTitle;
				}
			}
			tocTitle = Textlist.get(Textlist.size()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tocTitle;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * On the TOC tab with the scroll controller shown, the controller scrolls; otherwise a click
	 * on the down arrow is simulated. It returns true in every case.
	 */
	@Override
	public boolean onNextPage() {
		if( lastSelect == 0 && layout_scrollController.getVisibility() == View.VISIBLE ){
			if( mScrollViewScrollControl != null ) {
				mScrollViewScrollControl.runScrollDown();
			}
		}else{
			rootView.findViewById(R.id.rl_arrow_down_area).performClick();
		}
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		if( lastSelect == 0 && layout_scrollController.getVisibility() == View.VISIBLE ){
			if( mScrollViewScrollControl != null ) {
				mScrollViewScrollControl.runScrollUp();
			}
		}else{
			rootView.findViewById(R.id.rl_arrow_up_area).performClick();
		}
		return true;
	}
	
	/**
	 * Deletes the single annotation of a row's delete area after confirmation; the position comes
	 * from the view tag set in getView, and afterwards the same refresh as deleteCheckItem runs.
	 */
	View.OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			final int position = (Integer)view.getTag();
			int viewId = view.getId();
			switch (viewId) {
			case R.id.rl_delete_area:
				builder = new CremaAlertBuilder(getActivity());
				builder.setTitle(getText(R.string.alert))
						.setMessage(getText(R.string.popup_delete_annotation))
						.setCancelable(false)
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										builder = null;
									}
								})
						.setPositiveButton(
								getText(com.radaee.viewlib.R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										BookAnnotation annotation = _annotations.get(position);
										getDBHelper().deleteBookAnnotation(annotation.ebookId, annotation.annotationId);
										CremaEPUBMainFragment.mEpubView.DeleteAnyAnnotation(annotation.annotationId);
										_mainFragment.reloadBookmark();
										switch (lastSelect) {
										case 0://목차는 여기 와지도 않는다.
											break;
										case 1:
											reloadBookAnnotations();
											break;
										case 2:
											reloadBookAnnotationsH();
											break;
										case 3:
											reloadBookAnnotationsM();
											break;
										}
										_currentAdapter.notifyDataSetChanged();
										if( _annotations.size() <= 0 ){
											_noList.setVisibility(View.VISIBLE);
											_noList.setText(R.string.no_bookmark_list);
											_buttonEdit.setVisibility(View.INVISIBLE);
											hideEditPanel();
										}
										builder = null;
									}
								}).show();
				break;
			}
		}
	};
	
	/**
	 * Adapter over the grouped TOC. Groups are the depth-0 entries, while childList holds lists
	 * only for groups that have children, so getSelectedIndex maps each group to its child list.
	 */
	class BaseExpandableAdapter extends BaseExpandableListAdapter {
		private ArrayList<IndexInfo> groupList = null;
		private ArrayList<ArrayList<IndexInfo>> childList = null;
		private LayoutInflater inflater = null;

		/**
		 * True only when no group has any children; the expand arrow is then hidden and no toggle
		 * is attached.
		 */
		private boolean isHaveNotChild = false;

		public BaseExpandableAdapter(Context context, ArrayList<IndexInfo> groupList, ArrayList<ArrayList<IndexInfo>> childList) {
			this.inflater = LayoutInflater.from(context);
			this.groupList = groupList;
			this.childList = childList;
			if (this.childList == null || this.childList.size() == 0) {
				isHaveNotChild = true;
			}
		}

		/**
		 * Looks up the group's child list with 0 as the fallback, so a group without its own list
		 * reads from child list 0.
		 */
		@Override
		public IndexInfo getChild(int groupPosition, int childPosition) {
			int position = getSelectedIndex(groupPosition,0);
			return this.childList.get(position).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reports 0 children when no child list has entries with this group's titlePosition.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int position = getSelectedIndex(groupPosition,SELECT_ERROR_FLAG_NUM);
			if(position == SELECT_ERROR_FLAG_NUM){
				return 0;
			}else{
				return this.childList.get(position).size();
			}			
		}

		@Override
		public IndexInfo getGroup(int groupPosition) {
			return this.groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. A child is marked
		 * current when its page number equals that of the current entry, and page 0 is shown as
		 * "p1".
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = this.inflater.inflate(R.layout.toc_cell_expandable_2depth, null);
			holder.tv_groupName = ((TextView) view.findViewById(R.id.text_title));
			holder.currentToc = view.findViewById(R.id.v_current_toc);
			holder.layout_text = (LinearLayout) view.findViewById(R.id.layout_text);
			holder.tv_pageno = (TextView) view.findViewById(R.id.tv_pageno);
			
			holder.tv_groupName.setText(getChild(groupPosition, childPosition).textlist);
			
			int position = getSelectedIndex(groupPosition,SELECT_ERROR_FLAG_NUM);
			final IndexInfo indeIndexInfo = childList.get(position).get(childPosition);
			int pageno = IndexInfoList.get(mTocIndex).pageno;
			int cpageno= indeIndexInfo.pageno;
			if(indeIndexInfo.pageno == 0){
				cpageno = 1;
			}
			holder.tv_pageno.setText("p"+cpageno);
			if (pageno == indeIndexInfo.pageno) {
				if (holder.currentToc != null) {
					holder.currentToc.setVisibility(View.VISIBLE);
					holder.tv_groupName.setTypeface(null, Typeface.BOLD);
				}
			} else {
				if (holder.currentToc != null) {
					holder.currentToc.setVisibility(View.GONE);
					holder.tv_groupName.setTypeface(null, Typeface.NORMAL);
				}
			}
			
			holder.layout_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A group with no matching child list ignores the tap.
					if(position == SELECT_ERROR_FLAG_NUM){
						return;
					}else{
						// A null filename and anchor mean the entry came from a plain TOC item, so
						// navigation is by page number; otherwise it is by file and anchor.
						if (indeIndexInfo.filename == null && indeIndexInfo.startpage == null) {
							mEpubView.GotoPage(indeIndexInfo.pageno);
						} else {
							mEpubView.GotoPageByAnchor(indeIndexInfo.filename, indeIndexInfo.startpage);
						}
						
						// If tablet call popup close, Other device call popback stack
						if (Utils.isTablet(getActivity())) {
							popupClose();
						} else {
							popBackStack();
						}
						CremaEPUBMainFragment.isRefeshNoew = true;
					}
				}
			});
			return view;
		}

		/**
		 * Scans every child list for an entry whose titlePosition equals the group's, and returns
		 * the index of the last list that matches, or errorFlagValue if none does. With the
		 * grouping example above, group 2 maps to child list 1.
		 */
		private int getSelectedIndex(int groupPosition,int errorFlagValue){
			int position = errorFlagValue;
			int titlePosition = groupList.get(groupPosition).titlePosition;
			for(int i = 0 ; i < childList.size() ; i++){
				ArrayList<IndexInfo> arrayList1 = childList.get(i);
				for(int j = 0 ; j < arrayList1.size() ; j++){
					if(titlePosition == arrayList1.get(j).titlePosition){
						position = i;
						break;
					}
				}				
			}
			return position;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Inflates a new group row each time. The expand arrow and a shaded background are shown
		 * only if some deeper entry has this group's titlePosition, and the row is marked current
		 * when the current entry's group index equals groupPosition.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = this.inflater.inflate(R.layout.toc_cell_expandable, parent, false);
			holder.layout_base = view.findViewById(R.id.layout_base);
			holder.tv_groupName = ((TextView) view.findViewById(R.id.text_title));
			holder.iv_undown = (ImageView) view.findViewById(R.id.iv_undown);
			holder.currentToc = view.findViewById(R.id.v_current_toc);
			holder.layout_expand_click = (LinearLayout) view.findViewById(R.id.layout_expand_click);
			holder.layout_text  = (LinearLayout) view.findViewById(R.id.layout_text);
			holder.tv_pageno = (TextView) view.findViewById(R.id.tv_pageno);
			
			holder.tv_groupName.setVisibility(View.VISIBLE);
			holder.iv_undown.setVisibility(View.VISIBLE);
			if (isHaveNotChild) {
				holder.iv_undown.setVisibility(View.GONE);
			} else {
				// Toggles using the isExpanded value from when the row was bound; after a toggle
				// the row is bound again, so the value stays current.
				holder.layout_expand_click.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isExpanded) {
							((ExpandableListView) parent).collapseGroup(groupPosition);
						} else {
							((ExpandableListView) parent).expandGroup(groupPosition, true);
						}
					}
				});
				holder.iv_undown.setSelected(isExpanded);
			}

			// Here pageno holds the group index (titlePosition) of the current TOC entry, not a
			// page number.
			int pageno = IndexInfoList.get(mTocIndex).titlePosition;
			int group = getGroup(groupPosition).titlePosition;
			boolean ischild = false;
			for ( int i = 0; i < IndexInfoList.size(); i++) {
				if(IndexInfoList.get(i).depthlist != 0 && group == IndexInfoList.get(i).titlePosition){
					ischild = true;
				}
			}

			if(ischild == false){
				holder.iv_undown.setVisibility(View.INVISIBLE);
				if (holder.layout_base != null) {
					holder.layout_base.setBackgroundColor(Color.WHITE);
				}
			}else{
				holder.iv_undown.setVisibility(View.VISIBLE);
				if (holder.layout_base != null) {
					holder.layout_base.setBackgroundColor(getResources().getColor(R.color.Shine_BackColor_Gray_E8E8E8));
				}
			}

			if (pageno == groupPosition) {
				if (holder.currentToc != null) {
					holder.currentToc.setVisibility(View.VISIBLE);
					holder.tv_groupName.setTypeface(null, Typeface.BOLD);
				}
			} else {
				if (holder.currentToc != null) {
					holder.currentToc.setVisibility(View.GONE);
					holder.tv_groupName.setTypeface(null, Typeface.NORMAL);
				}
			}
			
			holder.tv_groupName.setText(getGroup(groupPosition).textlist);
			
			final IndexInfo indexInfo = groupList.get(groupPosition);
			int paggeno = indexInfo.pageno;
			if(indexInfo.pageno == 0){
				paggeno = 1;
			}
			holder.tv_pageno.setText("p"+paggeno);
			holder.layout_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (indexInfo.filename == null && indexInfo.startpage == null) {
						mEpubView.GotoPage(indexInfo.pageno);
					} else {
						mEpubView.GotoPageByAnchor(indexInfo.filename, indexInfo.startpage);
					}
					
					if (Utils.isTablet(getActivity())) {
						popupClose();
					} else {
						popBackStack();
					}
					CremaEPUBMainFragment.isRefeshNoew = true;
				}
			});
			
			return view;
		}
		/**
		 * Groups one row's lookups; a new holder is made on each bind and is not kept as a view
		 * tag.
		 */
		class ViewHolder {
			public View layout_base;
			public LinearLayout layout_text;
			public TextView tv_groupName;
			public TextView tv_pageno;
			public View currentToc;
			public ImageView iv_undown;
			public LinearLayout layout_expand_click;
		}
	}
}
