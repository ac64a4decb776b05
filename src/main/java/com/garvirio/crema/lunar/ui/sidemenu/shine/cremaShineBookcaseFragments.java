/*
 * Shows the user's bookshelves as a list and lets them pick one, add a shelf, or rename, reorder
 * and delete custom shelves, all inside one fragment driven by the MODE field. onCreateView loads
 * shelves from the database into mBookCases, which backs mBaseAdapter. Each mode change goes
 * through ButtonSet, which swaps the toolbar buttons and, in the plain mode, reloads the list from
 * the database. getView reads MODE to decide per row whether the title is inert, editable or
 * forwarded as a list tap, while TempName carries the text typed into the row being added or
 * renamed. Page keys from the hosting BaseActivity scroll the list while the fragment is resumed.
 */
package com.garvirio.crema.lunar.ui.sidemenu.shine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.view.activity.BaseActivity.onKeyPressedListener;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Implements onKeyPressedListener so hardware page keys reach onNextPage and onPreviousPage; the
 * listener is registered only between onResume and onPause.
 */
public class cremaShineBookcaseFragments extends CremaFragment implements OnClickListener, onKeyPressedListener {
	public static String TAG = "cremaShineBookcaseFragments";
	private View RootView;
	private ListView mListView;
	private Button mButtonLeft;
	private ArrayList<BookCaseItem> mBookCases;
	/**
	 * MODE_NONE picks a shelf, MODE_NEW holds an appended blank row, MODE_EDIT shows reorder,
	 * check and delete controls, and MODE_NAME_CHANGE edits one marked row's title.
	 */
	private final int MODE_NONE = 100;
	private final int MODE_NEW = 101;
	private final int MODE_EDIT = 102;
	private final int MODE_NAME_CHANGE = 103;
	private boolean isInit = false;
	private int MODE = MODE_NONE;
	/**
	 * Books waiting to be moved, read from CremaBookListManager after the list loads; when
	 * non-empty, tapping a shelf reassigns them instead of selecting the shelf.
	 */
	private ArrayList<BookInfo> moveBookList;
	/**
	 * Used to delay list scrolling and keyboard changes until the list has created the row views
	 * they need.
	 */
	private Handler mHandler = new Handler();

	 /**
	  * Null until onCreateView finishes, which is why both page handlers check it first.
	  */
	 ScrollViewScrollControl mScrollViewScrollControl;
	 /**
	  * Removal mirrors the registration in onResume, so key events stop reaching a paused
	  * fragment.
	  */
	 @Override
		public void onPause() {
			((BaseActivity) getActivity()).removeKeyPressedListener(this);
			super.onPause();
		}

		@Override
		public void onResume() {
			((BaseActivity) getActivity()).addKeyPressedListener(this);
			super.onResume();
		}
		
		/**
		 * Returns true so the page key counts as handled even while the scroll control is still
		 * null.
		 */
		public boolean onNextPage() {
			if (mScrollViewScrollControl != null)
				mScrollViewScrollControl.runScrollDown();
			return true;
		}

		public boolean onPreviousPage() {
			if (mScrollViewScrollControl != null)
				mScrollViewScrollControl.runScrollUp();
			return true;
		}

		/**
		 * Returns false, reporting the menu key as not handled here.
		 */
		public boolean onMenu() {

			return false;
		}

		/**
		 * Returns false, reporting the back key as not handled here.
		 */
		public boolean onBack() {

			return false;
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Pan mode keeps the focused title EditText in view when the keyboard opens; DestoryAction
		// switches back to ADJUST_NOTHING when the fragment is destroyed.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		RootView = inflater.inflate(R.layout.cremashine_bookcase_fragment, container, false);
		mListView = (ListView) RootView.findViewById(R.id.listView1);
		RootView.findViewById(R.id.button_cancle).setOnClickListener(this);
		RootView.findViewById(R.id.button_close).setOnClickListener(this);
		RootView.findViewById(R.id.bookcaseNew).setOnClickListener(this);
		RootView.findViewById(R.id.bookcaseEdit).setOnClickListener(this);

		RootView.findViewById(R.id.rl_arrow_area).setOnClickListener(this);		
		RootView.findViewById(R.id.rl_arrow_up_area).setOnClickListener(this);		
		RootView.findViewById(R.id.rl_arrow_down_area).setOnClickListener(this);		
		
		mButtonLeft = (Button) RootView.findViewById(R.id.bookcaseCompltion);
		mButtonLeft.setOnClickListener(this);

		// The list must exist before setAdapter, because the adapter reads mBookCases when the
		// list asks for its count.
		mBookCases = new ArrayList<BookCaseItem>();
		mListView.setAdapter(mBaseAdapter);
		// Normal transcript mode lets the list follow a newly appended last row, such as the blank
		// one from ShowNewCaseAdd, when the end is already visible.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the plain mode reacts to row taps; the other modes work through each row's
				// own controls.
				if (MODE == MODE_NONE) {
					BookShelf mBookShelf = mBookCases.get(position).mBookShelf;
					// With pending books, each one's bookshelfId is rewritten in the database and
					// the pending list is cleared; otherwise the tapped shelf id is stored in the
					// "pref" preferences as the last bookshelf.
					if(moveBookList!=null&&moveBookList.size()>0){

						for(int i = 0 ; i< moveBookList.size(); i++){
							BookInfo book = moveBookList.get(i);
							book.bookshelfId = mBookShelf.bookshelfId;
							getDBHelper().updateBookShelfId(book);
						}

						CremaBookListManager.getInstance().MoveBooksClean();
					}else{
						JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
						JHPreferenceManager.getInstance(getActivity(), "pref").setString("bookshelfId", mBookShelf.bookshelfId);
					}

					// Both branches end here, so one tap in the plain mode always leaves this
					// screen.
					getActivity().onBackPressed();
				}
			}
		});

		// One-time move of series parent books without a bookshelf to the type '1' bookshelf
		String onlyOnceRun = JHPreferenceManager.getInstance(getActivity(), "pref").getString("onlyOnceRun");
		// Only the stored value "1" counts as already run; a missing or different value runs the
		// migration.
		boolean isRun = onlyOnceRun != null && onlyOnceRun.equals("1") ? true : false;
		if(!isRun){
			ArrayList<BookInfo> list = getDBHelper().selectSeriesParentNotExistInBookShelf();
			if(list!=null && list.size()>0){
				// The books are attached to the first shelf the type '1' query returns.
				ArrayList<BookShelf> shelf = getDBHelper().selectBookShelfList("type = '1'");
				if(shelf != null){
					BookShelf b = shelf.get(0);
					if( b != null ) {
						for(BookInfo book: list){
							book.bookshelfId = b.bookshelfId;
							getDBHelper().updateBookInfo(book);
						}
					}
				}

			}
			// The flag is written even when no book needed moving, so the query does not run
			// again.
			JHPreferenceManager.getInstance(getActivity(), "pref").setString("onlyOnceRun", "1");
		}


		// Order matters: shelves load first, then the pending books are read, then ButtonSet,
		// which in MODE_NONE reloads the shelves once more.
		InitBookCase();
		moveBookList = CremaBookListManager.getInstance().getMoveBookList();
		ButtonSet();
		
		mScrollViewScrollControl = new ScrollViewScrollControl(RootView);
		// Page-key scrolling is delegated to this control, bound to the list view.
		mScrollViewScrollControl.setIsListView(mListView, mListView.getHeight(), true);
		
		return RootView;
	}
	@Override
	public void onDestroy() {
		DestoryAction();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void DestoryAction(){
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	/**
	 * Rebuilds mBookCases from the database: shelves of type below '4' come first in query order,
	 * then type '4' shelves sorted by numeric sequence. Each item's book count is recomputed, one
	 * count query per shelf. Row 0 is therefore always a built-in shelf, which getView and the
	 * arrow handlers keep fixed.
	 */
	private void InitBookCase() {
		mBookCases.clear();
		ArrayList<BookShelf> mBookShelfs = getDBHelper().selectBookShelfList("type<'4'");

		for (BookShelf mBookShelf : mBookShelfs) {
			BookCaseItem mBookCaseItem = new BookCaseItem(mBookShelf);
			mBookCaseItem.updateCount();
			mBookCases.add(mBookCaseItem);
		}

		mBookShelfs = getDBHelper().selectBookShelfList("type='4'");
		Collections.sort(mBookShelfs, mBookShelfComparator);
		for (BookShelf mBookShelf : mBookShelfs) {
			BookCaseItem mBookCaseItem = new BookCaseItem(mBookShelf);
			mBookCaseItem.updateCount();
			mBookCases.add(mBookCaseItem);
		}

		mBaseAdapter.notifyDataSetChanged();

	}

	/**
	 * The completion and cancel buttons branch on MODE, so what they do depends on the mode in
	 * which ButtonSet made them visible.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_close:
			if(getActivity().getCurrentFocus() != null ){
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
			}
			// Closing discards the pending moved books so they are not applied later.
			CremaBookListManager.getInstance().MoveBooksClean();
			getActivity().onBackPressed();
			break;
		case R.id.bookcaseCompltion:
			switch (MODE) {
			case MODE_NEW:
				EndAddAction();
				break;
			case MODE_NAME_CHANGE:
				EndRenameAction(false);
				break;
			// Completing edit mode writes every shelf back, saving the sequence values changed by
			// the arrows.
			case MODE_EDIT:
				MODE = MODE_NONE;
				for (BookCaseItem bookCaseItem : mBookCases) {
					getDBHelper().updateBookShelf(bookCaseItem.mBookShelf);
				}
				ButtonSet();
				break;
			default:
				break;
			}
			if(getActivity().getCurrentFocus() != null ){
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
			}

			break;
		case R.id.button_cancle:

			switch (MODE) {
			case MODE_NEW:
				ShowNewCaseAdd(false);
				break;
			case MODE_NAME_CHANGE:
				EndRenameAction(true);
				hideKeyboard(null, false);
				break;
			// Cancelling edit mode reloads from the database, dropping unsaved reorders and row
			// marks.
			case MODE_EDIT:
				MODE = MODE_NONE;
				InitBookCase();
				ButtonSet();
				break;
			default:
				break;
			}
			break;
		case R.id.bookcaseEdit:
			if (MODE == MODE_EDIT)
				shoeEditMode(false);
			else
				shoeEditMode(true);
			break;
		case R.id.bookcaseNew:
			if (MODE == MODE_NEW) {
				ShowNewCaseAdd(false);
			} else {
				ShowNewCaseAdd(true);
			}
			mBaseAdapter.notifyDataSetChanged();

			break;
		// Pages up by one screenful: first visible 10 and last visible 16 give posDiff 6, so the
		// selection moves to 4; a target below 0 is clamped to 0.
		case R.id.rl_arrow_up_area:
			//현재 리스트에 보여지는 위치 구함
			int posDiff = 0;
			int firstPosition = mListView.getFirstVisiblePosition();
			posDiff = mListView.getLastVisiblePosition() - firstPosition;
			int movePos = firstPosition - posDiff;
			//최상단 이상 안가게
			if(movePos < 0) {
				mListView.setSelection(0);
			} else {
				mListView.setSelection(movePos);
			}
			
			break;
		case R.id.rl_arrow_down_area:
			//마지막 포지션으로 이동
			mListView.setSelection(mListView.getLastVisiblePosition());
			break;
		default:
			break;

		}
	}

	/**
	 * Going back to MODE_NONE makes ButtonSet reload from the database, so any unsaved row order
	 * is discarded.
	 */
	private void shoeEditMode(boolean isEditMode) {
		if (isEditMode) {

			MODE = MODE_EDIT;
		} else {
			MODE = MODE_NONE;
		}

		mBaseAdapter.notifyDataSetChanged();

		ButtonSet();

	}

	/**
	 * Showing appends an unsaved blank item as the last row; hiding removes whatever is last in
	 * mBookCases, which is the appended row as long as nothing was added after it.
	 */
	private void ShowNewCaseAdd(boolean isShow) {
		BookShelf mBookShelf = new BookShelf();
		final BookCaseItem bookCaseItem = new BookCaseItem(mBookShelf);

		if (isShow) {
			MODE = MODE_NEW;
			mBookShelf.name = "";
			TempName = "";
			bookCaseItem.bookCount = 0;
			bookCaseItem.isEdit = true;
			mBookCases.add(bookCaseItem);
			mBaseAdapter.notifyDataSetChanged();

			// The 300 ms delay gives the list time to bind the new row, so its EditText is set
			// before showKeyboard looks for it.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.setSelection(mBookCases.size() - 1);

					showKeyboard(bookCaseItem);
				}
			}, 300);

		} else {
			MODE = MODE_NONE;
			mBookCases.remove(mBookCases.size() - 1);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideKeyboard(null, false);
				}
			}, 300);

		}

		mBaseAdapter.notifyDataSetChanged();

		ButtonSet();
	}

	/**
	 * Reposts itself on the handler until getView has bound an EditText to the item, then toggles
	 * the soft keyboard forced on for that view's window.
	 */
	public void showKeyboard(final BookCaseItem bookCaseItem) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (bookCaseItem.mEditText == null) {
					showKeyboard(bookCaseItem);
				} else {
					mgr.toggleSoftInputFromWindow(bookCaseItem.mEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
	}

	/**
	 * MODE_EDIT and MODE_NEW show cancel plus the completion button, labelled per mode; every
	 * other mode reloads the shelves and shows close, new and edit.
	 */
	private void ButtonSet() {
		switch (MODE) {
		case MODE_EDIT:

			RootView.findViewById(R.id.button_cancle).setVisibility(View.VISIBLE);
			RootView.findViewById(R.id.button_close).setVisibility(View.GONE);
			RootView.findViewById(R.id.bookcaseNew).setVisibility(View.GONE);
			RootView.findViewById(R.id.bookcaseEdit).setVisibility(View.GONE);

			mButtonLeft.setVisibility(View.VISIBLE);
			mButtonLeft.setText(R.string.complete);

			mBaseAdapter.notifyDataSetChanged();

			break;
		case MODE_NEW:
			RootView.findViewById(R.id.button_cancle).setVisibility(View.VISIBLE);
			RootView.findViewById(R.id.button_close).setVisibility(View.GONE);
			RootView.findViewById(R.id.bookcaseNew).setVisibility(View.GONE);
			RootView.findViewById(R.id.bookcaseEdit).setVisibility(View.GONE);

			mButtonLeft.setVisibility(View.VISIBLE);
			mButtonLeft.setText(R.string.Menu_Gen);

			break;

		default:
			// Reloading here also clears every row mark and drops any appended unsaved row.
			InitBookCase();

			RootView.findViewById(R.id.button_cancle).setVisibility(View.GONE);
			RootView.findViewById(R.id.button_close).setVisibility(View.VISIBLE);
			RootView.findViewById(R.id.bookcaseNew).setVisibility(View.VISIBLE);
			RootView.findViewById(R.id.bookcaseEdit).setVisibility(View.VISIBLE);
			mButtonLeft.setVisibility(View.GONE);
			mBaseAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Wraps one shelf with its row state: bookCount shown as "(n)", isEdit marking the row checked
	 * or being renamed, and mEditText, the title view getView last bound to it.
	 */
	private class BookCaseItem {

		public BookShelf mBookShelf;
		public int bookCount = 0;
		public boolean isEdit = false;
		public EditText mEditText;

		public BookCaseItem(BookShelf mBookShelf) {
			this.mBookShelf = mBookShelf;

		}

		/**
		 * Uses the series count when the boolean "KEY_LIST_TYPE" preference is true and the plain
		 * book count otherwise.
		 */
		public void updateCount() {
			String where = "bookshelfId='" + mBookShelf.bookshelfId + "'";

			boolean isSeries = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_TYPE");

			if(isSeries)
				bookCount = getDBHelper().getSeriesBookTotalCount(mBookShelf.bookshelfId, null);
			else
			bookCount = getDBHelper().getBookTotalCount(mBookShelf.bookshelfId, null);

		}

	}

	/**
	 * Rows are recycled through ViewHolder, so each bind resets visibility, tags and listeners
	 * that a reused view may carry over from another row or mode.
	 */
	BaseAdapter mBaseAdapter = new BaseAdapter() {
		class ViewHolder {
			EditText mET_Title;
			TextView mTV_Count;
			Button mB_Delete;
			ImageView mIB_Up;
			ImageView mIB_Down;
			View mCheck;
			boolean isCheck = false;


		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			View v = convertView;
			if (v == null) {
				mViewHolder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater) getActivity().getLayoutInflater();
				v = mInflater.inflate(R.layout.cremashine_bookcase_item, parent , false);

				mViewHolder.mET_Title = (EditText) v.findViewById(R.id.editText_title);
				mViewHolder.mTV_Count = (TextView) v.findViewById(R.id.textView_count);

				mViewHolder.mCheck = (View) v.findViewById(R.id.view_check);
				mViewHolder.mB_Delete = (Button) v.findViewById(R.id.bookcaseDelete);
				mViewHolder.mIB_Up = (ImageView) v.findViewById(R.id.cremaShine_list_uo);
				mViewHolder.mIB_Down = (ImageView) v.findViewById(R.id.cremaShine_list_uown);

				mViewHolder.mIB_Up.setOnClickListener(onListControlClickListiner);
				mViewHolder.mIB_Down.setOnClickListener(onListControlClickListiner);
				mViewHolder.mB_Delete.setOnClickListener(onListControlClickListiner);
				mViewHolder.mCheck.setOnClickListener(onListControlClickListiner);
				v.setTag(mViewHolder);
			} else
				mViewHolder = (ViewHolder) v.getTag();
			final BookCaseItem item = (BookCaseItem) getItem(position);

			// Binding the recycled EditText to the item lets EndAddAction, EndRenameAction and
			// showKeyboard read the title text through the item.
			item.mEditText = mViewHolder.mET_Title;
			item.mEditText.setText(item.mBookShelf.name);
			mViewHolder.mTV_Count.setText("(" + item.bookCount + ")");
			mViewHolder.mTV_Count.setVisibility(View.VISIBLE);
			v.findViewById(R.id.view_check).setVisibility(View.GONE);
			v.findViewById(R.id.LinearLayout_listControl).setVisibility(View.GONE);
			v.findViewById(R.id.cremaShine_Right_arraw).setVisibility(View.VISIBLE);
			// The row position is stored as the tag of each control, and
			// onListControlClickListiner reads it back to find the item.
			mViewHolder.mIB_Up.setTag(position);
			mViewHolder.mIB_Down.setTag(position);
			mViewHolder.mCheck.setTag(position);
			mViewHolder.mB_Delete.setTag(position);

			// Text changes in any bound title are copied into TempName through the shared watcher.
			item.mEditText.addTextChangedListener(mTextWatcher);

			switch (MODE) {
			case MODE_EDIT:
				// Row 0 stays fixed in edit mode: no arrows, check or delete, and its title
				// ignores taps.
				if (position == 0) {
					mViewHolder.mIB_Up.setClickable(false);
					mViewHolder.mIB_Down.setClickable(false);
					mViewHolder.mIB_Up.setFocusable(false);
					mViewHolder.mIB_Down.setFocusable(false);
					mViewHolder.mCheck.setVisibility(View.GONE);
					mViewHolder.mB_Delete.setVisibility(View.GONE);
					v.findViewById(R.id.LinearLayout_listControl).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.cremaShine_Right_arraw).setVisibility(View.GONE);
					item.mEditText.setFocusable(false);
					item.mEditText.setOnClickListener(EmptyClickListiner);

				} else {
					mViewHolder.mCheck.setVisibility(View.VISIBLE);
					mViewHolder.mIB_Up.setClickable(true);
					mViewHolder.mIB_Down.setClickable(true);
					mViewHolder.mIB_Up.setFocusable(true);
					mViewHolder.mIB_Down.setFocusable(true);
					// A checked row swaps its count and arrows for the delete button.
					if (item.isEdit) {
						mViewHolder.mCheck.setSelected(true);
						mViewHolder.mTV_Count.setVisibility(View.GONE);
						v.findViewById(R.id.LinearLayout_listControl).setVisibility(View.GONE);
						mViewHolder.mB_Delete.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.mCheck.setSelected(false);
						mViewHolder.mTV_Count.setVisibility(View.VISIBLE);
						mViewHolder.mB_Delete.setVisibility(View.GONE);
						v.findViewById(R.id.LinearLayout_listControl).setVisibility(View.VISIBLE);
					}
					v.findViewById(R.id.cremaShine_Right_arraw).setVisibility(View.GONE);
					item.mEditText.setFocusable(false);
					// Tapping a title in edit mode starts a rename: TempName takes the current
					// name, the row is marked, and the redraw makes its EditText focusable before
					// the keyboard opens; ButtonSet is not called, so the toolbar stays as in edit
					// mode.
					item.mEditText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MODE = MODE_NAME_CHANGE;
							TempName = item.mBookShelf.name;
							Log.i("park", "TempName = " + TempName);
							Log.i("park", "TempName = " + item.mBookShelf.name);
							item.isEdit = true;
							notifyDataSetChanged();
							showKeyboard(item);
						}
					});
				}
				break;
			case MODE_NONE:

				item.mEditText.setClickable(false);
				item.mEditText.setFocusable(false);
				item.mEditText.setCursorVisible(false);
				item.mEditText.setFocusableInTouchMode(false);
				mViewHolder.mB_Delete.setVisibility(View.GONE);
				item.mEditText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Forwards the tap to the list's item listener because the non-focusable
						// EditText would otherwise swallow it; that listener uses only the
						// position, so null parent and view are passed.
						mListView.getOnItemClickListener().onItemClick(null, null, position, position);

					}
				});
				break;
			case MODE_NEW:
				mViewHolder.mB_Delete.setVisibility(View.GONE);

				// Only the appended last row becomes editable and takes focus; every other row is
				// inert.
				if (position == mBookCases.size() - 1) {

					mViewHolder.mTV_Count.setVisibility(View.GONE);
					item.mEditText.setClickable(false);
					item.mEditText.setFocusable(true);
					item.mEditText.setCursorVisible(true);
					item.mEditText.setFocusableInTouchMode(true);
					item.mEditText.requestFocus();

					item.mEditText.setOnEditorActionListener(mEditorActionListener);
					item.mEditText.setOnClickListener(EmptyClickListiner);
					// Also copies the typed text into TempName, as mTextWatcher does.
					item.mEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,  int before, int count) {
							TempName = s.toString();
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}

						@Override
						public void afterTextChanged(Editable s) { 
							
						}
					});
				} else {

					mViewHolder.mTV_Count.setVisibility(View.GONE);

					item.mEditText.setClickable(false);
					item.mEditText.setFocusable(false);
					item.mEditText.setCursorVisible(false);
					item.mEditText.setFocusableInTouchMode(false);
					item.mEditText.requestFocus();

					item.mEditText.setOnClickListener(EmptyClickListiner);
				}
				break;
			case MODE_NAME_CHANGE:
				v.findViewById(R.id.cremaShine_Right_arraw).setVisibility(View.GONE);
				mViewHolder.mTV_Count.setVisibility(View.GONE);
				v.findViewById(R.id.LinearLayout_listControl).setVisibility(View.INVISIBLE);
				mViewHolder.mIB_Up.setClickable(false);
				mViewHolder.mIB_Down.setClickable(false);
				mViewHolder.mCheck.setVisibility(View.GONE);
				mViewHolder.mB_Delete.setVisibility(View.GONE);
				// During a rename only the marked row accepts input; row 0 and unmarked rows stay
				// read-only.
				if (position == 0) {
					item.mEditText.setCursorVisible(false);
					item.mEditText.setFocusable(false);
					item.mEditText.setCursorVisible(false);
					item.mEditText.setFocusableInTouchMode(false);
					item.mEditText.setOnClickListener(EmptyClickListiner);

				} else {
					if (item.isEdit) {
						item.mEditText.setCursorVisible(true);
						item.mEditText.setFocusable(true);
						item.mEditText.setCursorVisible(true);
						item.mEditText.setFocusableInTouchMode(true);
						item.mEditText.setOnClickListener(EmptyClickListiner);
						item.mEditText.setOnEditorActionListener(mEditorActionListener);
						item.mEditText.requestFocus();
						item.mEditText.addTextChangedListener(mTextWatcher);

					} else {
						item.mEditText.setCursorVisible(false);
						item.mEditText.setFocusable(false);
						item.mEditText.setCursorVisible(false);
						item.mEditText.setFocusableInTouchMode(false);
						item.mEditText.setOnClickListener(EmptyClickListiner);
					}
				}
				break;
			}

			return v;
		}

		@Override
		public Object getItem(int position) {
			return mBookCases.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each row reports id 0; click handling works from positions, not ids.
			return 0;
		}

		@Override
		public int getCount() {
			// Guards calls made before onCreateView creates the list.
			return mBookCases == null ? 0 : mBookCases.size();
		}

	};

	/**
	 * Keeps TempName equal to the latest text of a bound title; EndRenameAction saves only when
	 * TempName is not empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			TempName = s.toString();
			Log.i("park", "onTextChanged = " + TempName);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Done or Enter hides the keyboard and finishes the current add or rename the same way the
	 * completion button does; in other modes the action is still consumed.
	 */
	private OnEditorActionListener mEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

				if (getActivity().getCurrentFocus() != null ) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
				}

				switch (MODE) {
				case MODE_NEW:
					EndAddAction();
					break;

				case MODE_NAME_CHANGE:
					EndRenameAction(false);
					break;
				}
				return true;
			}  
			return false;
		} 
	};

	/**
	 * Set on titles that must ignore taps; having a click listener makes the view consume the tap,
	 * so it does not reach the list item.
	 */
	OnClickListener EmptyClickListiner = new OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Handles delete, check, up and down for a row, then redraws; reordering renumbers sequence
	 * from 1 for each row after row 0 but saves nothing until edit mode completes.
	 */
	OnClickListener onListControlClickListiner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			final BookCaseItem item = mBookCases.get(position);

			switch (v.getId()) {
			case R.id.bookcaseDelete:
				DeleteBookCase(position);

				break;
			case R.id.view_check:
				// Checking is exclusive: every flag is cleared, then the tapped row toggles, so at
				// most one row is checked.
				boolean isChecked = !item.isEdit;
				for (BookCaseItem i : mBookCases)
					i.isEdit = false;
				item.isEdit = isChecked;
				break;
			case R.id.cremaShine_list_uo:
				// Up needs position 2 or more so nothing moves into row 0; with 5 rows, position 3
				// moves to 2 and sequences become 1 to 4.
				if (mBookCases.size() > 2 && 1 <= position - 1) {
					mBookCases.remove(position);
					mBookCases.add(position - 1, item);

					for (int i = 1; i < mBookCases.size(); i++) {
						mBookCases.get(i).mBookShelf.sequence = "" + i;
					}
				}
				break;
			case R.id.cremaShine_list_uown:
				// After removal, a list shorter than position + 1 puts the item at the end: with 5
				// rows, position 4 leaves 4 rows, 4 < 5, so it is re-added last; position 2 moves
				// to 3.
				if (mBookCases.size() > 2 && position <= mBookCases.size() - 1) {
					mBookCases.remove(position);
					if (mBookCases.size() < position + 1)
						mBookCases.add(item);
					else
						mBookCases.add(position + 1, item);

					for (int i = 1; i < mBookCases.size(); i++) {
						mBookCases.get(i).mBookShelf.sequence = "" + i;
					}
				}
				break;
			}

			mBaseAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * Saves every shelf in mBookCases on the AsyncTask background thread.
	 */
	public class BookShelfUpdate extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... arg0) {

			for (BookCaseItem bookCaseItem : mBookCases) {
				getDBHelper().updateBookShelf(bookCaseItem.mBookShelf);
			}

			return null;
		}
		
	}
	/**
	 * After confirmation, moves each book on the shelf to the first shelf of type below '4',
	 * deletes the shelf, renumbers every remaining shelf from 0 and saves it, then stores the
	 * fallback shelf as the last bookshelf and reloads. All of this runs on the main thread
	 * between the loading dialog calls.
	 */
	private void DeleteBookCase(final int position) {

		CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
		builder.setTitle(getText(R.string.delete_bookshelf)).setMessage(getText(R.string.delete_bookshelf_body)).setPositiveButton(getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface xdialog, int which) {
				showLoadingDialog(R.drawable.loading_circle_ani);
				BookShelf mBookShelf = mBookCases.get(position).mBookShelf;
				int count = 0;
				// The total count is used as the page size, so one query returns every book of the
				// shelf.
				count = getDBHelper().getBookTotalCount("BookInfo", "", mBookShelf.bookshelfId,0);
				ArrayList<BookInfo> mBookInfos = getDBHelper().selectBookInfoPage("", "", 0, count, "", mBookShelf.bookshelfId,0);
				ArrayList<BookShelf> mBookShelfs = getDBHelper().selectBookShelfList("type<'4'");
				String bookShelfId = mBookShelfs.get(0).bookshelfId;
				for(int i =0; i < mBookInfos.size(); i++){
					BookInfo book = mBookInfos.get(i);
					book.bookshelfId = mBookShelfs.get(0).bookshelfId;
					Log.d("redpig" ,"===== bookshelf name : " + mBookShelfs.get(0).name);
					// A productType ending in "0" is saved with updateBookInfo; any other ending
					// uses updateSetBookInfo.
					if(book.productType.endsWith("0"))
						getDBHelper().updateBookInfo(book);
					else
						getDBHelper().updateSetBookInfo(book);
				}

				mBookCases.remove(position);

				getDBHelper().deleteBookShelf(mBookShelf.bookshelfId);
				int size = mBookCases.size();
				for (int i = 0; i < size; i++) {
					BookShelf item = mBookCases.get(i).mBookShelf;
					item.sequence = "" + i;
					getDBHelper().updateBookShelf(item);
				}

				JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
				JHPreferenceManager.getInstance(getActivity(), "pref").setString("bookshelfId", bookShelfId);

				dismissLoadingDialog();
				InitBookCase();
				
			}
		}).setNegativeButton(getText(com.radaee.viewlib.R.string.no), null).show();
	}

	/**
	 * Reads the name from the last row's EditText and inserts a type '4' shelf with a random UUID
	 * id, only when the name is not blank and the list holds more than that one row. ButtonSet
	 * then reloads in MODE_NONE, replacing the unsaved row with the database contents either way.
	 */
	public void EndAddAction() {


		MODE = MODE_NONE;
		BookCaseItem item = mBookCases.get(mBookCases.size() - 1);
		BookShelf mBookShelf = item.mBookShelf;
		mBookShelf.name = item.mEditText.getText().toString();
		Log.i("park", "EndAddAction = " + mBookShelf.name);
		if (mBookShelf.name != null && mBookShelf.name.trim().length() != 0 && mBookCases.size() != 1) {
			mBookShelf.type = "4";
			mBookShelf.bookshelfId = UUID.randomUUID().toString();
			// Three existing shelves plus the new row give a size of 4, so the sequence is "4".
			mBookShelf.sequence = "" + mBookCases.size();
			getDBHelper().insertBookShelf(mBookShelf);
		}

		TempName = "";
		ButtonSet();

	}

	/**
	 * Returns to edit mode. When TempName is not empty, the marked row takes its EditText text
	 * unless cancelled or empty, and every row is unmarked and saved, which also stores pending
	 * reorders. With an empty TempName nothing is saved and, since ButtonSet does not reload in
	 * MODE_EDIT, the marks stay.
	 */
	public void EndRenameAction(boolean isCansle) {

		MODE = MODE_EDIT;

		if(  !TextUtils.isEmpty(TempName) ) {
			for (BookCaseItem item : mBookCases) {
				if (item.isEdit) {
					Log.i("park", "TempName1 = " + TempName);
					Log.i("park", "TempName2 = " + item.mBookShelf.name);
					Log.i("park", "TempName3 = " + item.mEditText.getText().toString());
					if (!TextUtils.isEmpty(item.mEditText.getText().toString()) && !isCansle) {
						item.mBookShelf.name = item.mEditText.getText().toString();
					}
				}

				item.isEdit = false;
				getDBHelper().updateBookShelf(item.mBookShelf);
			}
		}
		TempName = "";
		ButtonSet();
	}

	/**
	 * Shared buffer for the title being typed; reset to "" after each add or rename ends.
	 */
	private String TempName = "";

	/**
	 * Compares sequence as parsed ints, so "2" sorts before "10". If the left value fails to
	 * parse, both stay 0 and the pair compares equal; if only the right fails, it counts as 0.
	 */
	Comparator<BookShelf> mBookShelfComparator = new Comparator<BookShelf>() {
		@Override
		public int compare(BookShelf lhs, BookShelf rhs) {
			int rv = 0;
			int lsq = 0, rsq = 0;
			try {
				lsq = Integer.parseInt(lhs.sequence);
				rsq = Integer.parseInt(rhs.sequence);
			} catch (NumberFormatException e) {
			}

			if (lsq != rsq)
				rv = lsq > rsq ? 1 : -1;

			return rv;
		}
	};
}
