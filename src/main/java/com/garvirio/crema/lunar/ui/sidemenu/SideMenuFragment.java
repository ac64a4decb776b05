/*
 * Builds the side menu's bookshelf panel and handles its actions. Default shelves (type below '4')
 * appear as fixed cells, inflated once in onResume. Custom shelves (type '4') are shown in a
 * drag-sortable list, and refresh() rebuilds them from the database, sorted by sequence. A shelf
 * click either moves the books queued in CremaBookListManager into that shelf, or stores it as the
 * selected shelf in preferences, then closes the menu through the activity's SlideoutHelper. Edit
 * mode has no flag of its own: it holds whenever the edit button's text is not R.string.edit, and
 * refresh() and the adapter both read that text.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.ui.dslv.DragSortListView;
import com.garvirio.crema.lunar.ui.fragment.CategoryFragment;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SideMenuFragment extends CremaFragment implements View.OnClickListener {
	
	/**
	 * Default shelf cells are tagged 1000 plus their index among type<'4' shelves, and the
	 * category button is tagged 2000. Custom shelf buttons are tagged with their position in
	 * _bookshelfs. onClick tells these apart by range, so the third default shelf has tag 1002 and
	 * maps back to index 2.
	 */
	static final int DEFAULT_TAG = 1000, CATEGORY_TAG = 2000;
	/**
	 * Name of the preference store where the last-opened shelf kind and shelf id are written.
	 */
	static final String KEY_PREFERENCE = "pref";
	View rootView;

	/**
	 * Set after the default cells are first added in onResume, so later resumes only refresh
	 * counts instead of appending duplicate cells.
	 */
	boolean isInit = false;
	DragSortListView _listView = null;
	Button _buttonEdit = null;
	EditText _editGenName = null;
	View _layoutGen = null;
	Button _buttonGen = null;
	Button _buttonAdd = null;

	/**
	 * Lets the generate button double as a cancel button: its label reads "cancel" while the name
	 * is empty. genCustomBookshelf checks this label to decide whether to insert a shelf.
	 */
	TextWatcher _textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (_editGenName.getText().length() == 0) {
				_buttonGen.setText(getText(R.string.cancel));
			} else {
				_buttonGen.setText(getText(R.string.generate));
			}
		}

	};

	/**
	 * Orders custom shelves by their sequence string read as an integer, ascending.
	 */
	Comparator<BookShelf> mBookShelfComparator = new Comparator<BookShelf>() {
		@Override
		public int compare(BookShelf sd1, BookShelf sd2) {

			// by sequence;
			int intFilterCode1 = 0;
			int intFilterCode2 = 0;
			int orderValue = 0;

			// Both parses share one try, so if sd1's sequence fails to parse, sd2's is never read
			// and both stay 0, making the pair compare equal.
			try {
				intFilterCode1 = Integer.parseInt(sd1.sequence);
				intFilterCode2 = Integer.parseInt(sd2.sequence);
			} catch (NumberFormatException e) {
				// an unparsable sequence counts as 0
			}

			// Returns -1, 0 or 1 from a comparison rather than a subtraction, so very large or
			// very negative sequence numbers cannot overflow the result.
			if (!(intFilterCode1 == intFilterCode2)) {

				if (intFilterCode1 > intFilterCode2)
					orderValue = 1;
				else
					orderValue = -1;
			} else
				orderValue = 0;

			return orderValue;
		}
	};

	/**
	 * Custom shelves in display order. refresh() replaces this list, and its positions are the
	 * tags carried by the list rows' shelf and delete buttons.
	 */
	ArrayList<BookShelf> _bookshelfs = new ArrayList<BookShelf>();
	BookShelfAdapter _adapter = null;

	/**
	 * Inflates the menu, fixes its width and wires the buttons to this fragment's onClick. The
	 * default shelf cells are added later in onResume, which looks them up through getView().
	 */
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		rootView = inflater.inflate(R.layout.side_menu, container, false);

		@SuppressWarnings("unused")
		Bundle args = super.getArguments();
		View layout = rootView.findViewById(R.id.layout_menu);
		// Forces the menu column to 300dp in pixels, whatever the layout file says.
		layout.getLayoutParams().width = (int) DPIUtil.getInstance().dp2px(300);

		_listView = (DragSortListView) rootView.findViewById(R.id.list_bookshelf);
		_listView.setDropListener(onDrop);

		View buttonArea = rootView.findViewById(R.id.button_cateogry);
		Button button = (Button) buttonArea.findViewById(R.id.button_bookshelf);
		// The category button shares the button_bookshelf id with every shelf cell, so this tag is
		// what routes it to the category branch of onClick.
		button.setTag(CATEGORY_TAG);
		button.setOnClickListener(this);
		
		_buttonAdd = (Button) rootView.findViewById(R.id.button_add);
		_buttonAdd.setOnClickListener(this);

		_buttonEdit = (Button) rootView.findViewById(R.id.button_edit);
		_buttonEdit.setOnClickListener(this);

		_layoutGen = rootView.findViewById(R.id.layout_gen_bookshelf);

		_buttonGen = (Button) rootView.findViewById(R.id.button_gen);
		_buttonGen.setOnClickListener(this);

		_editGenName = (EditText) _layoutGen.findViewById(R.id.edit_bookshelf_name);
		_editGenName.addTextChangedListener(_textWatcher);
		
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();

		if (!isInit) {

			// The same query runs again in refresh and onClick, which turn tags back into indexes;
			// this relies on the query returning the shelves in the same order each time.
			ArrayList<BookShelf> list = getDBHelper().selectBookShelfList("type<'4'");
			LayoutInflater inflater = getActivity().getLayoutInflater();
			LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_default_bookshelf);
			for (int i = 0; i < list.size(); i++) {

				// Inflated with no parent, so layout params are set by hand below before the cell
				// is added.
				View cell = inflater.inflate(R.layout.side_menu_cell, null);

				BookShelf sf = list.get(i);

				TextView name = (TextView) cell.findViewById(R.id.text_name);
				name.setText(sf.name);
				LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				cell.setLayoutParams(viewparams);
				int tag = i + DEFAULT_TAG;
				cell.setTag(tag);

				Button button = (Button) cell.findViewById(R.id.button_bookshelf);
				button.setTag(tag);
				button.setOnClickListener(this);

				layout.addView(cell);
			}

			isInit = true;
		}

		// Runs on every resume so book counts and the custom list reflect any changes made
		// elsewhere.
		refresh();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		// All shelf buttons share one id and are told apart by tag. The default branch closes the
		// menu with the view's tag cast to String, so any other view wired here must carry a
		// String tag.
		switch (v.getId()) {

		case R.id.button_add: {
			// Opens the create-shelf panel only when it is hidden. Setting the edit button to
			// "complete" counts as edit mode for refresh(), and disabling Add keeps the panel from
			// being opened twice.
			if (_layoutGen.getVisibility() == View.GONE) {

				_layoutGen.setVisibility(View.VISIBLE);
				_editGenName.setText("");
				_buttonEdit.setText(getText(R.string.complete));
				_buttonAdd.setEnabled(false);
				// View to listener done key
				_editGenName
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							// Pressing Done on the keyboard creates the shelf, just as the
							// generate button does.
							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								boolean handled = false;
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									// DONE :: 완료
									genCustomBookshelf();
									handled = true;
								}
								return handled;
							}
						});

				// Alpha and animate() need API 11; on older versions the panel is pushed down with
				// padding instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					_layoutGen.setAlpha(0);
				}
				
				// The panel slides 47.33dp below its resting place while fading in over 300ms.
				float top = DPIUtil.getInstance().dp2px(47.33f);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					_layoutGen.animate().alpha(1).translationY(top).setDuration(300).setListener(null);
				} else {
					_layoutGen.setPadding(0, (int) top, 0, 0);
				}
			}
			
			refresh();
		}
			break;
		case R.id.button_edit: {

			// Toggles between modes. If the label is not "edit" (edit mode or the create panel is
			// open), it leaves: restores the label, re-enables Add, closes the panel and hides the
			// keyboard. Otherwise it enters edit mode.
			if (!_buttonEdit.getText().toString()
					.equals(getText(R.string.edit))) {

				_buttonEdit.setText(getText(R.string.edit));
				_buttonAdd.setEnabled(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					_layoutGen.animate().alpha(0).translationY(0).setDuration(300);
					// The panel is set to GONE only when the fade ends, so it stays in place while
					// it fades out.
					_layoutGen.animate()
							.setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(
										Animator animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animator animation) {

								}

								@Override
								public void onAnimationEnd(
										Animator animation) {
									_layoutGen.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationCancel(
										Animator animation) {

								}
							});
					// Animate closing
				} else {
					_layoutGen.setPadding(0, 0, 0, 0);
					_layoutGen.setVisibility(View.GONE);
				}
				hideKeyboard(_editGenName, true);

			} else {
				_buttonEdit.setText(getText(R.string.complete));
				_buttonAdd.setEnabled(false);
			}
			
			// Rebuilds the list so rows swap between their normal and edit layouts and default
			// shelf buttons are enabled or disabled.
			refresh();
		}
			break;
		case R.id.button_gen: {

			genCustomBookshelf();
		}
			break;
			
		case R.id.button_delete: {

			// The adapter tags each delete button with the row's position in _bookshelfs; the
			// dialog reads that position when it is confirmed.
			final int index = (Integer) v.getTag();
			new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.delete_bookshelf)).setMessage(getText(R.string.delete_bookshelf_body)).setPositiveButton(getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {

					showLoadingDialog(R.drawable.loading_circle_ani);

					BookShelf bs = _bookshelfs.get(index);

					// Fetches every book in the shelf being deleted so they can be reassigned
					// before the shelf row is removed.
					ArrayList<BookInfo> infoList = getDBHelper().selectBookInfo("", "downloadDate", "", bs.bookshelfId, 0);

					ArrayList<BookShelf> bookShelfList = getDBHelper().selectBookShelfList("type<'4'");
					// The first default shelf becomes both the home for the orphaned books and the
					// new selected shelf, so at least one default shelf must exist.
					String toBookId = bookShelfList.get(0).bookshelfId;
					for (int i = 0; i < infoList.size(); ++i) {

						BookInfo bookInfo = infoList.get(i);

						int saleType = Integer.parseInt(bookInfo.saleType);
						// every book of the deleted shelf moves to the first default shelf
						bookInfo.bookshelfId = bookShelfList.get(0).bookshelfId;

						Log.d("bluecat", "===== bookshelf name : " + bookShelfList.get(0).name);
						getDBHelper().updateBookInfo(bookInfo);
					}

					// After removal, the remaining shelves are renumbered 0..n-1 and saved. For
					// example, deleting position 1 of sequences 0,1,2 leaves sequences 0,1 with no
					// gap.
					_bookshelfs.remove(index);
					getDBHelper().deleteBookShelf(bs.bookshelfId);

					// update sequence;
					int sz = _bookshelfs.size();
					for (int i = 0; i < sz; ++i) {
						BookShelf b = _bookshelfs.get(i);
						b.sequence = "" + i;
						getDBHelper().updateBookShelf(b);
					}

					// Points the stored selection at the destination shelf, so it never names the
					// deleted one.
					JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_last_book_bookshelf", "bookshelf");
					JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", toBookId);
					dismissLoadingDialog();
					refresh();
				}
			}).setNegativeButton(getText(com.radaee.viewlib.R.string.no), null).show();
		}
			break;
		case R.id.button_bookshelf: {

			// A non-empty move list means the menu was opened to choose a destination for queued
			// books, not to open a shelf.
			ArrayList<BookInfo> moveList = CremaBookListManager.getInstance()
					.getMoveBookList();
			int id = (Integer) v.getTag();
			if (moveList != null && moveList.size() != 0) {
				// Move Books..
				if (id == CATEGORY_TAG) {
					// 카테고리 책장
				} else if (id >= DEFAULT_TAG && id < CATEGORY_TAG) {
					// Default 책장 중 존재하는 곳.
					ArrayList<BookShelf> bookShelfList = getDBHelper().selectBookShelfList("type<'4'");
					for (int i = 0; i < moveList.size(); ++i) {

						BookInfo info = moveList.get(i);
						// The tag is turned back into an index into the re-queried default list,
						// for example 1001 to 1.
						BookShelf bookShelf = bookShelfList.get(id - DEFAULT_TAG);
						info.bookshelfId = bookShelf.bookshelfId;
						getDBHelper().updateBookInfo(info);
					}

					// Clears the queued books so the next menu opening behaves as a normal open.
					CremaBookListManager.getInstance().MoveBooksClean();
					SideMenuActivity activity = (SideMenuActivity) getActivity();
					SlideoutHelper helper = activity.getSlideoutHelper();
					// The tag is passed on as a string, for example "1002" for the third default
					// shelf or "0" for the first custom shelf.
					helper.close(R.id.button_bookshelf, Integer.toString(id));
				} else {
					// 생성된 책장
					BookShelf bookShelf = _bookshelfs.get(id);
					for (int i = 0; i < moveList.size(); ++i) {
						BookInfo info = moveList.get(i);
						info.bookshelfId = bookShelf.bookshelfId;
						getDBHelper().updateBookInfo(info);
					}

					CremaBookListManager.getInstance().MoveBooksClean();
					SideMenuActivity activity = (SideMenuActivity) getActivity();
					SlideoutHelper helper = activity.getSlideoutHelper();
					helper.close(R.id.button_bookshelf, Integer.toString(id));
				}

			} else {
				// Open Books..
				if (id == CATEGORY_TAG) {
					// 카테고리 책장

					Intent intent = null;
					
					// Tablets show the category fragment inside the popup from showCategoryPopUp;
					// phones start a separate activity.
					if (Utils.isTablet(getActivity())) // tablet
					{
						CategoryFragment category = new CategoryFragment();
        	        	
                    	showCategoryPopUp();
        	    		replaceFragment(R.id.popup_fragment_container, category);
					} 
					else // Mobile
					{
						intent = new Intent(getActivity(), CategoryActivity.class);
						startActivity(intent);
					}
						
				} else if (id >= DEFAULT_TAG && id < CATEGORY_TAG) {
					// Default 책장 중 존재하는 곳.
					ArrayList<BookShelf> bookShelfList = getDBHelper().selectBookShelfList("type<'4'");

					BookShelf bookshelf = bookShelfList.get(id - DEFAULT_TAG);
					// Records the chosen shelf kind and shelf id for whatever reads this
					// preference store after the menu closes.
					JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_last_book_bookshelf", "bookshelf");
					JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", bookshelf.bookshelfId);
					SideMenuActivity activity = (SideMenuActivity) getActivity();
					SlideoutHelper helper = activity.getSlideoutHelper();
					helper.close(R.id.button_bookshelf, Integer.toString(id));

				} else {
					// 생성된 책장
					BookShelf bookShelf = _bookshelfs.get(id);
					JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("key_last_book_bookshelf", "bookshelf");
					JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("bookshelfId", bookShelf.bookshelfId);
					SideMenuActivity activity = (SideMenuActivity) getActivity();
					SlideoutHelper helper = activity.getSlideoutHelper();
					helper.close(R.id.button_bookshelf, Integer.toString(id));
				}
			}

		}
			break;

		default:
			CremaBookListManager.getInstance().MoveBooksClean();
			SideMenuActivity activity = (SideMenuActivity) getActivity();
			SlideoutHelper helper = activity.getSlideoutHelper();
			helper.close(v.getId(), (String) v.getTag());
		}
	}

	@SuppressWarnings("deprecation")
	void refresh() {
		// Updates the default cells' book counts and enables their buttons only outside edit mode,
		// then rebuilds the custom list from the database.
		ArrayList<BookShelf> list = getDBHelper().selectBookShelfList("type<'4'");

		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_default_bookshelf);
		for (int i = 0; i < list.size(); i++) {
			int tag = i + DEFAULT_TAG;
			// The tag is boxed to an Integer, and findViewWithTag matches it by equals against the
			// Integer tags set in onResume.
			View cell = layout.findViewWithTag(tag);
			if (cell != null) {
				BookShelf sf = list.get(i);

				// Counts books whose bookshelfId equals this shelf's id, shown as " (n)" next to
				// the name.
				String where = "bookshelfId='" + sf.bookshelfId + "'";
				int count = getDBHelper().getBookShelfBookInfoCount("",
						where);
				TextView text = (TextView) cell.findViewById(R.id.text_book_count);
				text.setText(" (" + count + ")");

				if (_buttonEdit.getText().toString().equals(getText(R.string.edit))) {
					Button button = (Button) cell.findViewById(R.id.button_bookshelf);
					button.setEnabled(true);
				} else {
					Button button = (Button) cell.findViewById(R.id.button_bookshelf);
					button.setEnabled(false);
				}

			}
		}

		// A new adapter is built over the freshly sorted list each time, so _adapter and
		// _bookshelfs always hold the same list object.
		_bookshelfs = getDBHelper().selectBookShelfList("type='4'");
		Collections.sort(_bookshelfs, mBookShelfComparator);

		_adapter = new BookShelfAdapter(_bookshelfs);
		_listView.setAdapter(_adapter);
	}
	
	/**
	 * Finishes the hosting activity with no transition animation instead of re-laying out the menu
	 * for the new configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		getActivity().finish();
		getActivity().overridePendingTransition(0, 0);
	    super.onConfigurationChanged(newConfig);    
	}
    
	/**
	 * Returns the content view's y position in its window, that is, the height of whatever sits
	 * above the content area.
	 */
	public int topOffset()
	{
		int[] location = new int[2];
		getActivity().findViewById(android.R.id.content).getLocationInWindow(location);
		return location[1];
	}
	
	/**
	 * Centres a 400 by 640dp popup on the screen. When the screen is shorter than the popup, the
	 * height is clamped to the screen and top becomes 0. For example, with 800 by 1280px popup
	 * sizes on a 1280 by 800px screen, left is 240, top would be -240, and it becomes h=800 and
	 * top=0. The width is never clamped, and both margins use integer division before being stored
	 * as floats.
	 */
	public void showCategoryPopUp()
	{
        final LayoutInflater factory = getActivity().getLayoutInflater();
        final View popup = factory.inflate(R.layout.pad_category_popup, null);
	       	
        int w = (int) DPIUtil.getInstance().dp2px(400);
        int h = (int) DPIUtil.getInstance().dp2px(640);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int SCREEN_WIDTH = metrics.widthPixels;
        int SCREEN_HEIGHT = metrics.heightPixels;
        
        float left = (SCREEN_WIDTH-w)/2;
        float top = (SCREEN_HEIGHT-h)/2;
        
        if(SCREEN_HEIGHT<h)
        {
        	h = SCREEN_HEIGHT;
        	top = 0;
        }

    	
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        popup.setLayoutParams(params);
        
        // The popup starts 100px lower, scaled to 1.2 and transparent, then settles into place
        // over 200ms with deceleration.
        popup.setTranslationY(100f);
        popup.setScaleX(1.2f);
        popup.setScaleY(1.2f);
        popup.setAlpha(0f);
        popup.animate().translationY(0f).alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.decelerate_interpolator)).setDuration(200);
        
        showPopup(popup, false);
	}

	/**
	 * Inserts a shelf only when the generate button's label is "generate", which means the name
	 * field is non-empty; otherwise the call only closes the panel. Either way it leaves edit mode
	 * and refreshes.
	 */
	public void genCustomBookshelf() {
		String name = _editGenName.getText().toString();

		if (_buttonGen.getText().equals(getText(R.string.generate))) {

			BookShelf bs = new BookShelf();
			bs.name = name;
			// Type "4" is what refresh queries for custom shelves. A sequence equal to the current
			// count puts the new shelf last: with three shelves it gets "3".
			bs.type = "4";
			bs.bookshelfId = UUID.randomUUID().toString();
			bs.sequence = "" + _bookshelfs.size();

			getDBHelper().insertBookShelf(bs);
		}

		_buttonEdit.setText(getText(R.string.edit));
		_buttonAdd.setEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_layoutGen.animate().alpha(0).translationY(0).setDuration(300)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(
								Animator animation) {

						}

						@Override
						public void onAnimationRepeat(
								Animator animation) {

						}

						@Override
						public void onAnimationEnd(
								Animator animation) {
							_layoutGen.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(
								Animator animation) {

						}
					});
			// Animate closing
		} else {
			_layoutGen.setPadding(0, 0, 0, 0);
			_layoutGen.setVisibility(View.GONE);
		}
		hideKeyboard(_editGenName, true);

		_layoutGen.setVisibility(View.GONE);

		refresh();
	}

	/**
	 * Writes every shelf in _bookshelfs to the database off the UI thread. It is started after a
	 * drag reorder or a rename.
	 */
	public class BookShelfUpdate extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			for (BookShelf bs : _bookshelfs) {
				getDBHelper().updateBookShelf(bs);
			}

			return null;
		}

	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves the dragged shelf and renumbers every sequence by position. For example,
			// drop(0, 2) on A,B,C gives B,C,A with sequences 0,1,2, and all of them are saved in
			// the background.
			BookShelf item = _adapter.getItem(from);

			_bookshelfs.remove(from);
			_bookshelfs.add(to, item);

			// change sequence
			int sz = _bookshelfs.size();
			for (int i = 0; i < sz; ++i) {
				_bookshelfs.get(i).sequence = "" + i;
			}

			_adapter.notifyDataSetChanged();
			new BookShelfUpdate().execute();
		}
	};

	/**
	 * Renders custom shelves from _bookshelfs by position. Each row carries a name label, an
	 * inline rename field, a book count, and shelf and delete buttons.
	 */
	class BookShelfAdapter extends ArrayAdapter<BookShelf> {

		public BookShelfAdapter(List<BookShelf> objects) {
			super(getActivity(), R.layout.side_menu_cell, R.id.text_name, objects);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.side_menu_cell, null);
				// New rows get a fixed 52.66dp height; recycled rows keep the params set when they
				// were created.
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPIUtil.getInstance().dp2px(52.66f)));
			}

			// With no database helper the row is returned without its contents being filled in.
			if (getDBHelper() == null)
				return view;

			BookShelf bookShelf = _bookshelfs.get(position);
			Log.d("greenowl", "shelf - " + bookShelf.toString());

			TextView text = (TextView) view.findViewById(R.id.text_name);
			text.setText(bookShelf.name);

			EditText editName = (EditText) view.findViewById(R.id.edit_bookshelf_name);

			editName.setText(bookShelf.name);

			// Listeners are attached again on every bind, and the position tag tells them which
			// shelf in _bookshelfs the field belongs to.
			editName.setTag(position);
			editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						hideKeyboard((EditText) v, true);
						BookShelf bookShelf = _bookshelfs.get((Integer) v.getTag());
						// Saves only when the name actually changed, so pressing Done with no
						// change starts no database write.
						if (!bookShelf.name.equals(v.getText().toString())) {
							bookShelf.name = v.getText().toString();
							new BookShelfUpdate().execute();
						}
						handled = true;
					}
					return handled;
				}
			});

			editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus also commits a changed name, so a rename is kept even if Done
					// is never pressed.
					if (!hasFocus) {
						BookShelf bookShelf = _bookshelfs.get((Integer) v.getTag());
						if (!bookShelf.name.equals(((EditText) v).getText().toString())) {
							bookShelf.name = ((EditText) v).getText().toString();
							new BookShelfUpdate().execute();
						}
					}
				}
			});

			String where = "bookshelfId='" + bookShelf.bookshelfId + "'";
			int count = getDBHelper().getBookShelfBookInfoCount("", where);
			// Counts of 999 or more are shown as the fixed text " (000+)" instead of the number.
			if(count >= 999) {
				TextView t = (TextView) view.findViewById(R.id.text_book_count);
				t.setText(" (000+)");
			} else {
				TextView t = (TextView) view.findViewById(R.id.text_book_count);
				t.setText(" (" + count + ")");
			}
			
			
			Button button = (Button) view.findViewById(R.id.button_bookshelf);
			button.setTag(position);
			button.setOnClickListener(SideMenuFragment.this);

			button = (Button) view.findViewById(R.id.button_delete);
			button.setTag(position);
			button.setEnabled(true);
			button.setOnClickListener(SideMenuFragment.this);

			// Rows show the edit layout only in edit mode with the create panel hidden. While the
			// panel is open, rows stay in normal layout with the shelf button hidden, so no shelf
			// can be opened mid-creation.
			if (!_buttonEdit.getText().toString().equals(getText(R.string.edit)) && _layoutGen.getVisibility() != View.VISIBLE) {
				view.findViewById(R.id.button_bookshelf).setVisibility(View.GONE);
				view.findViewById(R.id.layout_normalmode).setVisibility(View.GONE);
				view.findViewById(R.id.layout_editmode).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.button_bookshelf).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.layout_normalmode).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.layout_editmode).setVisibility(
						View.GONE);
				
				if (_layoutGen.getVisibility() == View.VISIBLE) {
					view.findViewById(R.id.button_bookshelf).setVisibility(
							View.GONE);
				}
			}

			return view;
		}
	}
}
