/*
 * Shows the local books of one category as a paged list. onCreateView reads the category number
 * and an activity flag from the arguments, then wires up the list, the page buttons and the
 * side-menu button. onResume loads page 0 through movePage, which queries one page of books and
 * the category total from the database, swaps them into _books and sets the page index and button
 * states. The adapter draws each BookInfo and hides most details for books with a lock password. A
 * tap goes to runBookViewer, which opens set or series products as a nested shelf and other books
 * in the viewer; a long press on a single-volume book shows its info popup.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.ui.sidemenu.CategoryBookShelfActivity;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.CategoryInfo;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CategoryBookshelfFragment extends CremaFragment implements View.OnClickListener, AbsListView.OnScrollListener{
	static final String KEY_PREFERENCE = "pref";

	TextView _bookShelfTitle;
	ListView _listView = null;

	Button _btnPageFirst;
	Button _btnPagePrev;
	Button _btnPageNext;
	Button _btnPageLast;

	TextView _textTotalPage;
	TextView _textCurrentPage;

	/**
	 * Zero-based page index. movePage clamps it to the range 0 to _totalPageCount - 1, and the
	 * label shows it plus one.
	 */
	int _currentPage = 0;
	/**
	 * Number of pages, computed in movePage. It is at least 1, even for an empty category.
	 */
	int _totalPageCount;
	/**
	 * Number of rows on the page that was last loaded, set in movePage.
	 */
	int _pageSize = 0;

	CategoryInfo _categoryInfo;
	/**
	 * Books on the current page. movePage replaces the whole list, and the position tags on rows
	 * index into it.
	 */
	ArrayList<BookInfo> _books = new ArrayList<BookInfo>();
	DBHelper _dbHelper;
	/**
	 * Read from the arguments in onCreateView. "Y" makes the side-menu button go back through the
	 * hosting CategoryBookShelfActivity; any other value pops the back stack.
	 */
	String _activityYN;
	
	/**
	 * Builds one row per entry of _books and reuses convertView when one is given. The row's
	 * clickable layout carries its position as a tag so the click listeners can look the book up
	 * again.
	 */
	BaseAdapter _listModeAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View cellView;

			if (convertView == null) {
				cellView = (View) getActivity().getLayoutInflater().inflate(R.layout.bookshelf_list_mode_cell, null);
			} else {
				cellView = convertView;
			}

			if (_books == null || _books.size() == 0) {
				cellView.setVisibility(View.GONE);
				return cellView;
			}

			// Makes a recycled row visible again in case the empty-list branch above had hidden
			// it.
			cellView.setVisibility(View.VISIBLE);

			final BookInfo bookInfo =  _books.get(position);

			// Keeps the first 11 characters of the order date for the purchase line, so a
			// "yyyy-MM-dd HH:mm:ss" value becomes "yyyy-MM-dd " with a trailing space. Shorter or
			// null values are used unchanged.
			String orderDate = bookInfo.orderDate;
			if( bookInfo.orderDate != null && bookInfo.orderDate.length() >= 11 ) {
				orderDate = bookInfo.orderDate.substring(0,11);
			}

			LinearLayout listBook = (LinearLayout) cellView.findViewById(R.id.list_book);
			// The tag is read back by checkButtonClickListener and itemLongClickListener. Rows are
			// recycled, so it is set again on every bind.
			listBook.setTag(position);
			listBook.setOnClickListener(checkButtonClickListener);
			listBook.setOnLongClickListener(itemLongClickListener);
			AsyncImageView imageThumbnail = (AsyncImageView) cellView.findViewById(R.id.image_thumbnail);
			View imageThumbnailSecret = cellView.findViewById(R.id.image_thumbnail_secret);
			ImageView imageBookNew = (ImageView) cellView.findViewById(R.id.image_book_new);
			ImageView imageBookType = (ImageView) cellView.findViewById(R.id.image_book_type);
			TextView textTitle = (TextView) cellView.findViewById(R.id.text_title);
			TextView textAuthorPublisher = (TextView) cellView.findViewById(R.id.text_author_publisher);
			ArrayList<ImageView> imageStarList = new ArrayList<ImageView>();
			TextView textPurchasesDate = (TextView) cellView.findViewById(R.id.text_purchases_date);
			TextView textStoreCategory = (TextView) cellView.findViewById(R.id.text_store_category);
			View btnCheck = (View) cellView.findViewById(R.id.button_book_check);

			// del_mode_yn 항상 N
			btnCheck.setVisibility(View.GONE); 

			// Number of stars to select. An empty favor counts as 0; a value of 3 selects the
			// first three of the five stars below.
			int favor = TextUtils.isEmpty(bookInfo.favor)?0:Integer.parseInt(bookInfo.favor);

			imageStarList.add((ImageView) cellView.findViewById(R.id.star_01));
			imageStarList.add((ImageView) cellView.findViewById(R.id.star_02));
			imageStarList.add((ImageView) cellView.findViewById(R.id.star_03));
			imageStarList.add((ImageView) cellView.findViewById(R.id.star_04));
			imageStarList.add((ImageView) cellView.findViewById(R.id.star_05));

			// A book with a lock password shows only the placeholder thumbnail and its first two
			// title characters plus "...", so "Moonlight" becomes "Mo...". Badges, author, stars,
			// date and store lines are all hidden.
			if (!TextUtils.isEmpty(bookInfo.lockPW))
			{
				imageThumbnail.setVisibility(View.GONE);
				imageThumbnailSecret.setVisibility(View.VISIBLE);
				imageBookNew.setVisibility(View.GONE);
				imageBookType.setVisibility(View.GONE);
				textTitle.setText(bookInfo.title.substring(0, Math.min(2, bookInfo.title.length()))+"...");
				textAuthorPublisher.setVisibility(View.GONE);
				for (int idx = 0; idx < 5; idx++)
				{
					imageStarList.get(idx).setVisibility(View.GONE);
				}
				textPurchasesDate.setVisibility(View.GONE);
				textStoreCategory.setVisibility(View.GONE);
			}
			else 
			{
				imageThumbnail.setVisibility(View.VISIBLE);
				imageThumbnailSecret.setVisibility(View.GONE);
				// Resets to the no-image icon first, so a recycled row does not show the previous
				// book's cover while the async load runs.
				imageThumbnail.setImageResource(R.drawable.icon_noimage);
				imageThumbnail.setIsAsyncFileLoad(true);
				imageThumbnail.loadImage(bookInfo.thumbnailUrl,false);

				imageBookNew.setVisibility(View.VISIBLE);
				// 한 번이라도 열었거나, 주석을 보았거나
				if (!TextUtils.isEmpty(bookInfo.lastReadDate) || !TextUtils.isEmpty(bookInfo.editAnnotationDate))
				{
					imageBookNew.setVisibility(View.GONE);
				}
				else
				{
					imageBookNew.setVisibility(View.VISIBLE);
				}

				// 만화 BM 분류
				int type=0; // E북
				imageBookType.setVisibility(View.VISIBLE);

				// type is an index into the book-type icon arrays. Product type 1 gives 3 and type
				// 2 gives 4. A non-blank sub type defers to CremaCommon.getBookTypeImgRes.
				// Otherwise the contents type maps to 0, 1, 2 or 5, and anything unmatched stays
				// 0.
				if(bookInfo.productType.equals(Integer.toString(1))) // 세트
				{
					type=3;
				} 
				else if(bookInfo.productType.equals(Integer.toString(2))) // 시리즈
				{
					type=4;
				}
				else if(bookInfo.contentsSubType != null && !bookInfo.contentsSubType.replace(" ", "").equals(""))
				{
					type = CremaCommon.getBookTypeImgRes(bookInfo.contentsType, bookInfo.contentsSubType, getActivity());
				}
				else if(bookInfo.contentsType.equals("EPUB") || bookInfo.contentsType.equals("EPUB_KPC") || bookInfo.contentsType.equals("EPUB_LWD"))
				{
					type=0; // E북
				}
				else if(bookInfo.contentsType.equals("EPUB_COMIC") || bookInfo.contentsType.equals("COMIC"))
				{
					type=1; // 만화
				}
				else if(bookInfo.contentsType.equals("PDF"))
				{
					type=2; // PDF
				}
				else if(bookInfo.contentsType.equals("USER_ZIP"))
				{
					type=5;
				}

				// A sub type that is non-blank after removing spaces selects the
				// BOOK_SHELF_LIST_BOOK_TYPE table; otherwise the _OLD table is used. Both tables
				// are indexed by type.
				if(bookInfo.contentsSubType != null && !bookInfo.contentsSubType.replace(" ", "").equals(""))
				{
					imageBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[type]);  
				}
				else
				{
					imageBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_OLD[type]);  
				}

				textTitle.setText(bookInfo.title);

				// Hidden only when both author and publisher are empty. Otherwise the two are
				// joined as "author | publisher".
				if (TextUtils.isEmpty(bookInfo.authorName) && TextUtils.isEmpty(bookInfo.publishingName))
				{
					textAuthorPublisher.setVisibility(View.GONE);
				}
				else 
				{
					textAuthorPublisher.setVisibility(View.VISIBLE);
					textAuthorPublisher.setText(bookInfo.authorName+" | " +bookInfo.publishingName);
				}

				// There are three layouts. The store code at index 5 shows the add date, non-zero
				// product types show the store name, and single volumes (product type "0") show
				// stars, a date line and the store with its category.
				if (bookInfo.storeId.equals(Const.STORE_CODES[5])) // 개인문서함
				{ 
					for (int idx = 0; idx < 5; idx++)
					{
						imageStarList.get(idx).setVisibility(View.GONE);
					}

					textPurchasesDate.setVisibility(View.VISIBLE);
					// Uses the full order date, not the trimmed orderDate.
					textPurchasesDate.setText(getString(R.string.userbook_add_date) + bookInfo.orderDate);
					textStoreCategory.setVisibility(View.GONE);
				}
				else if( !bookInfo.productType.equals("0") ) // SET
				{
					for (int idx = 0; idx < 5; idx++)
					{
						imageStarList.get(idx).setVisibility(View.GONE);
					}
					
					textPurchasesDate.setVisibility(View.GONE);
					textStoreCategory.setVisibility(View.VISIBLE);
					
					// STORE_NAME_MAP gives a string resource id for the store id.
					textStoreCategory.setText(getString(CremaCommon.STORE_NAME_MAP.get(bookInfo.storeId)));
				}
				else // 단권
				{
					// Selects the stars below favor, so favor 2 selects stars one and two and
					// clears three to five.
					for (int idx = 0; idx < 5; idx++)
					{
						imageStarList.get(idx).setVisibility(View.VISIBLE);
						if( idx < favor ) {
							imageStarList.get(idx).setSelected(true);
						} else {
							imageStarList.get(idx).setSelected(false);
						}
					}

					textPurchasesDate.setVisibility(View.VISIBLE);
					// Sale type 3 shows the time left until rentEndDate. An empty end date falls
					// back to the order date, and an unparsable date leaves dateRent null, which
					// is shown as expired.
					if(bookInfo.saleType.equals("3")) //열람권
					{
						long dateDifference = 0;
						long currentLong =  System.currentTimeMillis();
						Date dateRent = null;
						try {
							// Writes back into bookInfo, so later binds parse the order date
							// directly.
							if(bookInfo.rentEndDate.equals("")) bookInfo.rentEndDate = bookInfo.orderDate; 
							// The stored date must match this pattern; a mismatch raises
							// ParseException, which is caught below.
							SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							dateRent = dataFormat.parse(bookInfo.rentEndDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (dateRent == null || dateRent.getTime() <= currentLong) {
							dateDifference = 0;
							textPurchasesDate.setText(
									getString(R.string.remain_date) + getString(com.radaee.viewlib.R.string.remain_date_over)
									);
						} else {
							// Splits the remaining seconds into days, hours and minutes. For
							// example, 93780 s gives 1 day, then 7380 s gives 2 hours, then 180 s
							// gives 3 minutes, shown as the days text followed by "2:3" with no
							// zero-padding.
							dateDifference = (dateRent.getTime()-currentLong) / 1000;
							long day = (dateDifference / 86400);//일
							dateDifference -= (day * 86400);
							long hour = (dateDifference / 3600);//시간
							dateDifference -= (hour * 3600);
							long min = (dateDifference / 60);
							textPurchasesDate.setText(
									getString(R.string.remain_date) + 
									(int) day + 
									getString(R.string.days)+ " " +
									hour + ":" + min
									);
						}
					}
					else if(bookInfo.saleType.equals("2"))
					{
						// Sale type 2 shows the first 10 characters of the rent start and end
						// dates joined by "~".
						textPurchasesDate.setText(
								getString(R.string.usable_date) 
								+ bookInfo.rentStartDate.substring(0, 10)
								+"~"
								+ bookInfo.rentEndDate.substring(0, 10)
								);
					}
					else 
					{
						// All other sale types show the order date trimmed above.
						textPurchasesDate.setText(
								getString(R.string.purchase_date) 
								+ orderDate
								);
					}

					textStoreCategory.setVisibility(View.VISIBLE);
					
					String categoryName = "";
					// Category "0" is labelled as set/series; any other number is looked up in
					// Const.CATEGORY_MAP.
					if(bookInfo.categoryNo.equals("0"))
					{
						categoryName = getString(R.string.book_set) + "/" + getString(R.string.book_series);
					}
					else
					{
						categoryName = Const.CATEGORY_MAP.get(bookInfo.categoryNo).categoryName ;
					}
					
					textStoreCategory.setText(getString(CremaCommon.STORE_NAME_MAP.get(bookInfo.storeId))+ " | " + categoryName);
				}
			}
			
			final ImageView shelfListBookmark = (ImageView) cellView.findViewById(R.id.shelf_list_bookmark);
			// Runs a database count on every bind. The count covers annotations of kind "1" for
			// this ebook and store.
			int bookmarkCount = getDBHelper().getBookAnnotationListCount(bookInfo.ebookId,bookInfo.storeId,"1");
			if( bookmarkCount == 0 ) {
				// INVISIBLE keeps the icon's space, so the row's layout does not shift.
				shelfListBookmark.setVisibility(View.INVISIBLE);
			} else {
				shelfListBookmark.setVisibility(View.VISIBLE);
			}
			
			final TextView textPercent = (TextView) cellView.findViewById(R.id.shelf_list_percent);
			// An empty lastReadPercent shows 0 here and hides the progress bar below.
			if( bookInfo.lastReadPercent.equals("")) {
				textPercent.setText("0");
			} else {
				textPercent.setText(bookInfo.lastReadPercent);
			}
			final View readProgressbar = cellView.findViewById(R.id.shelf_list_read_progressbar);
			final View readProgress = cellView.findViewById(R.id.shelf_list_read_progress);
			
			if( bookInfo.lastReadPercent.equals("")) {
				readProgressbar.setVisibility(View.GONE);
			} else {
				readProgressbar.setVisibility(View.VISIBLE);
				// Posted because readProgress has no width until layout has run. The bar width is
				// the track width × percent / 100, so a 400 px track at 25 gives 100 px.
				readProgressbar.post(new Runnable() {
					@Override
					public void run() {
						int p = (int)Math.ceil(readProgress.getWidth() * Integer.parseInt(bookInfo.lastReadPercent) / 100);
						ViewGroup.LayoutParams lp = readProgressbar.getLayoutParams();
						lp.width = p;
						readProgressbar.setLayoutParams(lp);
					}
				});
			}

			return cellView;
		}

		@Override
		public int getCount() {
			return _books.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.bookshelf_fragment, null);

		_dbHelper = getDBHelper();

		Bundle bundle = getArguments();
		String categoryNo = bundle.getString("categoryNo");
		_activityYN = bundle.getString("activity");
		// categoryNo is a 1-based index into Const.CATEGORY_LIST, so "3" selects element 2. It
		// must parse as an integer.
		_categoryInfo = Const.CATEGORY_LIST[Integer.parseInt(categoryNo) -1];
		_bookShelfTitle = (TextView) convertView.findViewById(R.id.text_bookshelf_title);
		_bookShelfTitle.setText(_categoryInfo.categoryName);

		_listView = (ListView) convertView.findViewById(R.id.list_book);
		_listView.setAdapter(_listModeAdapter);
		// Scroll state changes are passed to AsyncFileLoaderManager in onScrollStateChanged.
		_listView.setOnScrollListener(this);

		// 상단 메뉴
		((Button) convertView.findViewById(R.id.btn_purchaselist)).setVisibility(View.GONE);
		((Button) convertView.findViewById(R.id.button_viewmode)).setVisibility(View.GONE);
		((Button) convertView.findViewById(R.id.btn_sync)).setVisibility(View.GONE);
		((View) convertView.findViewById(R.id.layout_submenu_main)).setVisibility(View.GONE);
		((View) convertView.findViewById(R.id.layout_submenu_edit)).setVisibility(View.GONE);
		((View) convertView.findViewById(R.id.layout_submenu_search)).setVisibility(View.GONE);
		
		// The side-menu button is handled in onClick, either through the activity or by popping
		// the back stack.
		convertView.findViewById(R.id.button_side_menu).setOnClickListener(this);

		_textTotalPage = (TextView) convertView.findViewById(R.id.text_total_page);
		_textCurrentPage = (TextView) convertView.findViewById(R.id.text_current_page);

		_btnPageFirst = (Button) convertView.findViewById(R.id.btn_page_first);
		_btnPagePrev = (Button) convertView.findViewById(R.id.btn_page_prev);
		_btnPageNext = (Button) convertView.findViewById(R.id.btn_page_next);
		_btnPageLast = (Button) convertView.findViewById(R.id.btn_page_last);

		// All four page buttons share onClick, which maps each one to a target page for movePage.
		_btnPageFirst.setOnClickListener(this);
		_btnPagePrev.setOnClickListener(this);
		_btnPageNext.setOnClickListener(this);
		_btnPageLast.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 0 on every resume, so returning from the viewer or a nested shelf resets
		// paging. It also picks up database changes such as the lastReadDate written in
		// runBookViewer.
		movePage(0); 
	}
	void movePage(int pageNo)
	{		
		_currentPage = pageNo;

		_dbHelper = getDBHelper();
		ArrayList<BookInfo> bookList;
		// page is the zero-based index and row is the per-page count used again for the page total
		// below.
		bookList =	 getLocalBookList(_categoryInfo.categoryNo, "downloadDate", _currentPage, Const.getBookPerPage(getActivity()), "");

		int totalCount = _dbHelper.getCategoryBookInfoCount(_categoryInfo.categoryNo,"");			

		_books = bookList;
		_pageSize = _books.size();
		// Setting the same adapter again makes the ListView rebuild its rows from the new _books.
		_listView.setAdapter(_listView.getAdapter());

		// Page count is ceil(total / per page), with an empty category counted as one book. For
		// example, 11 books at 5 per page give 3 pages, and 0 books give 1 page.
		_totalPageCount = (int) Math.ceil((double) (totalCount == 0 ? 1 : totalCount) / (double)Const.getBookPerPage(getActivity()));
		// On the first page the back buttons are disabled; on the last page the forward buttons
		// are disabled. _currentPage is clamped into the valid range.
		if (_currentPage <= 0) {
			_btnPageFirst.setEnabled(false);
			_btnPagePrev.setEnabled(false);
			_btnPageNext.setEnabled(true);
			_btnPageLast.setEnabled(true);
			_currentPage = 0;
		} else if (_currentPage >= _totalPageCount - 1) {
			_btnPageFirst.setEnabled(true);
			_btnPagePrev.setEnabled(true);
			_btnPageNext.setEnabled(false);
			_btnPageLast.setEnabled(false);
			_currentPage = _totalPageCount - 1;
		} else {
			_btnPageFirst.setEnabled(true);
			_btnPagePrev.setEnabled(true);
			_btnPageNext.setEnabled(true);
			_btnPageLast.setEnabled(true);
		}

		// A single page overrides the states above and disables all four buttons.
		if( _totalPageCount <= 1 ) {
			_btnPageFirst.setEnabled(false);
			_btnPagePrev.setEnabled(false);
			_btnPageNext.setEnabled(false);
			_btnPageLast.setEnabled(false);
		}
		
		_textTotalPage.setText(Integer.toString(_totalPageCount));
		// The page label is 1-based.
		_textCurrentPage.setText(Integer.toString(_currentPage+1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_first:
			movePage(0);
			break;
		case R.id.btn_page_prev:
			// Prev and next pass neighbouring indices without bounds checks; movePage clamps them.
			movePage(_currentPage - 1);
			break;
		case R.id.btn_page_next:
			movePage(_currentPage + 1);
			break;
		case R.id.btn_page_last:
			movePage(_totalPageCount - 1);
			break;
			
		case R.id.button_side_menu:
			if(_activityYN.equals("Y")) ((CategoryBookShelfActivity)getActivity()).backToMenu();
			else popBackStack();
			break;
		case R.id.list_book:
		{
			// The position tag indexes _books, which is the current page's list.
			int position = (Integer) v.getTag();
			BookInfo bookInfo = _books.get(position);
			
			if (bookInfo.productType.equals(Integer.toString(1)) || bookInfo.productType.equals(Integer.toString(2))) {

				Bundle bundle = new Bundle();
				bundle.putString("productCode", bookInfo.productCode);
				bundle.putString("storeId", bookInfo.storeId);
				bundle.putString("setTitle", bookInfo.title);
				BookShelfFragment newFragment = new BookShelfFragment();
				newFragment.setArguments(bundle);
				pushFragment(R.id.category_fragment_container, "BookShelfFragment", newFragment);
				
			} else {
				ViewerRunner.run(getActivity(), bookInfo);
			}
		}
		break;
		}
	}

	@Override
	protected void runBookViewer(BookInfo bookInfo) {
		if (bookInfo.productType.equals(Integer.toString(1)) || bookInfo.productType.equals(Integer.toString(2))) {
			
			Bundle bundle = new Bundle();
            bundle.putString("productCode", bookInfo.productCode);
            bundle.putString("storeId", bookInfo.storeId);
            bundle.putString("setTitle", bookInfo.title);
            BookShelfFragment newFragment = new BookShelfFragment();
            newFragment.setArguments(bundle);
            pushFragment(R.id.category_fragment_container, "BookShelfFragment", newFragment);
            
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(new Date(System.currentTimeMillis()));
			bookInfo.lastReadDate = date;
			getDBHelper().updateBookInfo(bookInfo);
			ViewerRunner.run(getActivity(), bookInfo);
		}
	}

	ArrayList<BookInfo> getLocalBookList(String categoryNo, String orderBy, int page, int row, String autoSuggestWord) {
		//분류별 책 정보를 페이지 단위로 DB에서 가져옴.
		_dbHelper = getDBHelper();
		// Returns only the rows for one page, ordered by orderBy and filtered by autoSuggestWord.
		return _dbHelper.selectCategoryBookInfoPage(categoryNo, orderBy, page, row,  autoSuggestWord);
	}

	/**
	 * Attached to each row's layout by the adapter; it resolves the tapped book from the position
	 * tag and passes it to runBookViewer.
	 */
	private View.OnClickListener checkButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch( v.getId() ) {
			case R.id.list_book:
				int position = (Integer) v.getTag();
				final BookInfo book = _books.get(position);

				runBookViewer(book);
				break;
			}
		}
	};

	// 책 정보
	View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag();
			BookInfo bookInfo = _books.get(position);

			// 단권이 아니면 책 정보 없음
			if (!bookInfo.productType.equals(Integer.toString(0))) return true;

			Log.i(getClass().getName(),"Show Book INFO!");
			BookInfoFragment newFragment = new BookInfoFragment();
			// Hands the selected book over through the CremaBookListManager singleton before
			// BookInfoFragment is placed in the popup container.
			CremaBookListManager.getInstance().setBookInfoBook(bookInfo);
			showBookInfoPopUp();
			replaceFragment(R.id.popup_fragment_container, newFragment);

			// Returning true consumes the long press, including for books that are not single
			// volumes, so no click follows.
			return true;
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state, whether touch scrolling or a fling, tells AsyncFileLoaderManager
		// that the list is scrolling.
		boolean isScrolled = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) ? true : false;
		AsyncFileLoaderManager.getInstance().setIsScrolled(isScrolled);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
