/*
 * Shows the book's bookmarks sorted by page and lets the user jump to one or delete several. In
 * normal mode a row click reports the page through the listener and leaves the screen. In edit
 * mode a row click toggles its check, and the panel buttons select all or delete the checked rows,
 * with a confirmation when select-all is active. Every deletion re-queries the database through
 * reloadBookAnnotations, which also decides between the list and the empty message. The arrow
 * areas page the list up and down by one visible span.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevia.cpub.controller.BDBImageController;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.cpub.adapter.BookmarkListAdapter;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * 북마크 프래그먼트
 */

public class CremaCPUBBookmarkFragment extends CremaFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * onChangedBookmark follows deletions. onBookmarkSelect receives a zero-based page index.
	 */
	public interface BookmarkEventListener {
		public void onChangedBookmark();
		public void onBookmarkSelect(int target);
	}

	/**
	 * Sorts ascending by page index, and equal pages compare as 0. Because Collections.sort is
	 * stable, bookmarks on the same page keep their database order. Pages 7 and 3 sort as 3 then
	 * 7.
	 */
	private Comparator<BookAnnotation> mBookmarkComparator = new Comparator<BookAnnotation>() {
		@Override
		public int compare(BookAnnotation o1, BookAnnotation o2) {
            if(CremaCPUBMainFragment.getPageIndex(o2) > CremaCPUBMainFragment.getPageIndex(o1)){
                return -1;
            }else if(CremaCPUBMainFragment.getPageIndex(o2) == CremaCPUBMainFragment.getPageIndex(o1)){
                return 0;
            }
            return 1;
		}
	};

	private ListView mListView;

	private BookmarkListAdapter mAdapter;
	private BookmarkEventListener mListener;
	private BDBImageController mController;
	private ArrayList<BookAnnotation> mBookAnnotations;
	private BookInfo mBookInfo = null;

	private Button mEditButton;
	private View mEditPanel;
	private TextView mTextView_nobookmark;
	private boolean isEditMode;

	/**
	 * Listener, book and controller are kept only in fields set by this constructor, so the
	 * instance is retained when the activity is re-created. The public no-arg constructor leaves
	 * them null.
	 */
	public static CremaCPUBBookmarkFragment newInstance(BookmarkEventListener listener, BookInfo bookInfo, BDBImageController controller) {
		return new CremaCPUBBookmarkFragment(listener, bookInfo, controller);
	}

	public CremaCPUBBookmarkFragment() {
	}

	private CremaCPUBBookmarkFragment(BookmarkEventListener listener, BookInfo bookInfo, BDBImageController controller) {
		mListener = listener;
		mBookInfo = bookInfo;
		mController = controller;
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.cpub_bookmark_fragment, null);

		rootView.findViewById(R.id.button_close).setOnClickListener(this);
		mEditButton = (Button) rootView.findViewById(R.id.button_edit);
		mEditButton.setOnClickListener(this);
		mEditPanel = rootView.findViewById(R.id.layout_edit_panel);
		rootView.findViewById(R.id.button_select_all).setOnClickListener(this);
		rootView.findViewById(R.id.button_delete).setOnClickListener(this);

		TextView titleText = (TextView) rootView.findViewById(R.id.text_title);
		titleText.setText(mBookInfo.title);

		// On tablets the close button is hidden, and onClick then closes through popupClose
		// instead of the back stack.
		if (Utils.isTablet(getActivity())) {
			rootView.findViewById(R.id.button_close).setVisibility(View.INVISIBLE);
		}

		mListView = (ListView) rootView.findViewById(R.id.list);
		
		mTextView_nobookmark = (TextView) rootView.findViewById(R.id.no_list);
		mListView.setOnItemClickListener(this);

		rootView.findViewById(R.id.rl_arrow_up_area).setOnClickListener(this);
		rootView.findViewById(R.id.rl_arrow_down_area).setOnClickListener(this);
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here, once the views exist and the activity is attached, because the query needs
        // both the list view and the activity.
        reloadBookAnnotations();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			if (Utils.isTablet(getActivity())) {
				popupClose();
			} else {
				popBackStack();
			}

			break;

		case R.id.button_edit:
			// 수정중이면 수정모드 해제, 비활성화
			if (mAdapter.isEditMode()) {
				setNormalMode();
			} else {
				// 수정모드 활성화
				setEditMode();
			}
			break;
		case R.id.button_select_all:
			// 전체 선택
			mAdapter.setCheckAll();
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.button_delete:
			// 삭제
			boolean[] checkItems = mAdapter.getCheckItems();
			
			boolean hasSelected = false;
			
			// Looks only for whether any row is checked. With nothing checked, the click does
			// nothing.
			for (int i = checkItems.length - 1; i >= 0; i--) {
				if (checkItems[i]) {
					hasSelected = true;
					break;
				}
			}
			
			if (!hasSelected) return;
			
			// The dialog appears only in the select-all state. If the user selects all and then
			// toggles one row off and on, the flag is false and deletion runs without asking.
			if (mAdapter.isCheckAll()) {
				new CremaAlertBuilder(getActivity())
						.setTitle(getText(R.string.alert))
						.setMessage(getText(R.string.cpub_popup_delete_all_bookmark)) //모든 북마크를 삭제하시겠습니까?
						.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getText(R.string.cpub_popup_delete_all_bookmark_all_delete), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteProgress(v);
							}
						})
						.show();
			} else {
				
				deleteProgress(v);
			}
			break;
		case R.id.rl_arrow_down_area:
            // Scrolls so that the last visible row becomes the first.
            mListView.setSelection(mListView.getLastVisiblePosition());
            break;
        case R.id.rl_arrow_up_area:
        	int firstVisiblePostion = mListView.getFirstVisiblePosition();
        	// Steps back by the visible span. With rows 10 to 16 visible, the target is 10 - 6 =
        	// 4. A negative result is clamped to 0.
        	int preFirstVisiblePostion = firstVisiblePostion - (mListView.getLastVisiblePosition() - firstVisiblePostion);
        	if(preFirstVisiblePostion < 0 ){
        		mListView.setSelection(0);
        	}else{
        		mListView.setSelection(preFirstVisiblePostion);
        	}
        	
        	break;
		}

	}

	/**
	 * 북마크 삭제
	 */
	private void deleteProgress(View view) {
		// The button is disabled while rows are removed, so a second tap cannot start another
		// pass.
		view.setEnabled(false);
		boolean[] checkItems = mAdapter.getCheckItems();

		// Check indices are row positions, so each checked bookmark is taken from the adapter's rows.
		for (int i = checkItems.length - 1; i >= 0; i--) {
			if (checkItems[i]) {
				BookAnnotation annotation = mAdapter.getItem(i);
				getDBHelper().deleteBookAnnotation(annotation.ebookId,
						annotation.annotationId);
			}
		}

		if (mListener != null) {
			mListener.onChangedBookmark();
		}

		reloadBookAnnotations();

		// After the reload all checks are clear. Edit mode stays on only if bookmarks remain.
		if (mAdapter.getCheckItems().length == 0) {
			setNormalMode();
		} else {
			setEditMode();
		}
		view.setEnabled(true);
	}

	/**
	 * 에디트 모드 비활성화
	 */
	private void setNormalMode() {
		mEditButton.setText(getText(R.string.edit));//편집
		mEditPanel.setVisibility(View.GONE);
		mAdapter.setEditMode(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 에디트 모드 시작
	 */
	private void setEditMode() {
		mEditButton.setText(getText(R.string.complete));//완료
		mEditPanel.setVisibility(View.VISIBLE);
		mAdapter.setEditMode(true);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 북마크 목록 갱신
	 */
	void reloadBookAnnotations() {

		// The first list becomes the adapter's backing list. Clearing it here and letting setData
		// refill it keeps the adapter on that same list.
		if (mBookAnnotations != null) {
			mBookAnnotations.clear();
		}
		
		String selector = "1";

		mBookAnnotations = getDBHelper().selectBookAnnotationList(mBookInfo.ebookId, mBookInfo.storeId, selector, false, SettingFragment.isOldBookmark(getActivity()));
    	// Sorted before reaching the adapter, so row positions and check indices follow page
    	// order.
    	Collections.sort(mBookAnnotations, mBookmarkComparator);
    		
		if (mAdapter == null) {
			mAdapter = new BookmarkListAdapter(getActivity(), mController, mBookAnnotations, mListener);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(mBookAnnotations);
		}

		mAdapter.setEditMode(isEditMode);
		mAdapter.notifyDataSetChanged();
		
		// The check array is sized to the row count, so length 0 means there are no bookmarks.
		if (mAdapter.getCheckItems().length == 0) {
			mListView.setVisibility(View.GONE);
			mTextView_nobookmark.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mTextView_nobookmark.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!mAdapter.isEditMode()) {
			// 선택하면 끝, 새로 페이지 그려야함
			selectAndFinish(position);
		} else {
			mAdapter.toggleCheckItem(view, position);
		}
	}

	/**
	 * 북마크 선택 처리
	 */
	private void selectAndFinish(int position) {
		// Without a listener the fragment only pops back. Otherwise it reports the page, hides the
		// main fragment's static toolbar, and forces an e-ink refresh first.
		if(mListener != null){
			int pageIndex = CremaCPUBMainFragment.getPageIndex(mAdapter.getItem(position));

			if (mListener != null) {
				mListener.onBookmarkSelect(pageIndex);
			}
			CremaCPUBMainFragment.mToolbarView.setVisibility(View.GONE);

			EpdUtil.ScreenRefreshNow(getView());
		}

		popBackStack();
	}
}
