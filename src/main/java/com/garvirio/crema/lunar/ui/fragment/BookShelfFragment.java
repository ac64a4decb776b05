/*
 * Shows the books of one shelf, or the child books of a set or series, as a paged list or grid,
 * with edit, search, sort, sync and page-jump controls. onResume reads the shelf id and the sort
 * and view-mode preferences, then refresh() starts AsyncRequest, which loads mTotalBooks from
 * DBHelper on a worker thread and ends in movePage. movePage works out the visible slice
 * (_currentPage, mCurrentLength) and notifies whichever adapter is installed. Both adapters find a
 * book at _currentPage times books-per-page plus the row offset, and _isChecked is a selection
 * array parallel to mTotalBooks that each full reload rebuilds. Sync runs in two network steps:
 * requestDeviceCheck sends one check per account, connectionSuccess waits until every account has
 * answered, and then bookShelfSync uploads reading state whose response updates the database and
 * reloads the shelf.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.sync.connection.response.ResKamcoSerialCheck;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.fragment.mypage.MyPageFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.lunar.ui.fragment.sdcard.SDCardFragment;
import com.garvirio.crema.lunar.ui.sidemenu.shine.cremaShineBookcaseFragments;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.ActIntro;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.LayoutSizeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BookShelfFragment extends CremaFragment implements View.OnClickListener, AbsListView.OnScrollListener,
		OrientationManager.OrientationListener, JHHttpConnection.IConnListener, BaseActivity.onKeyPressedListener {

	/**
	 * Identifier given to the serial-check GET in kamcoSerialCheck; connectionSuccess compares
	 * against it to route the ResKamcoSerialCheck result.
	 */
	public static final String IDENTIFIER_KAMCO_CHECK_SERIAL = "IDENTIFIER_KAMCO_CHECK_SERIAL";
	/**
	 * Preference key that caches the measured width of the list-mode progress track, so rows bound
	 * later can size their bars without waiting for layout.
	 */
	static final String KEY_PRGRESS_WIDTH = "key_progress_width";
	public static String FRAGMENT_ID = BookShelfFragment.class.getSimpleName();
	/**
	 * Identifier attached to every per-account sync request in bookShelfSync; connectionSuccess
	 * uses it to treat the payload as a ResBookSyncList.
	 */
	static final String IDENTIFIER_SYNC = "bookshelfsync";
	/**
	 * Static, so every instance of this fragment shares it and the most recent onCreateView
	 * decides which ListView the adapters and setChecked refer to.
	 */
	static ListView _listView = null;
	Button mBtnBookCase;
	int mCurrentLength;
	RelativeLayout mSideMenuArea;
	BookShelf _bookShelf;

	View _bookShelfSubMenu;
	View _bookShelfSubMenuSearch;
	View _bookShelfSubMenuEdit;
	TextView _bookShelfTitle;
	View mSyncBtn;

	/**
	 * Static paging controls assigned in onCreateView; movePage enables or disables each one to
	 * match the current and total page counts.
	 */
	static Button _btnPagePrev, _btnPageNext, _btnPageFirst, _btnPageLast;
	static TextView _textTotalPage, _textCurrentPage;

	final String KEY_ROTATE_YN = "key_rotate_yn";

	// 검색창 Text
	EditText _edittextSearch;
	/**
	 * Static search text, reset to empty by the purchase-list, list-tap and SearchClose paths;
	 * AsyncRequest takes its query from _edittextSearch, not from this field.
	 */
	static String _bookInfoSearch = ""; // 책정보 검색어
	ArrayList<UserInfo> _users = null;

	private boolean isCustomModel = false;

	Button _buttonBuyList = null;
	Button _btnSelectAllBook;
	View _buttonViewMode = null;
	View ivBookClubMove;
	ImageView ivBottomMenuType = null;
	Button _buttonMoveBook;
	Button _buttonDeleteBook;

	ImageView _buttonSyncAni = null;// 동기화

	ProgressDialog proDialog;
	AlertDialog pageMoveDialog;

	public static final int RECOVERY_MODE = 2;
	/**
	 * Zero-based page index; movePage clamps it into 0 .. _totalPageCount - 1 before any adapter
	 * reads it.
	 */
	int _currentPage = 0;
	int _totalPageCount;
	/**
	 * Copy of the page last shown by movePage.
	 */
	int _tempCurrent = 0;
	/**
	 * 0 is normal browsing and 1 is selection mode; in mode 1 the adapters show check buttons and
	 * taps toggle _isChecked instead of opening a book.
	 */
	int _editMode = 0;

	int _totalBookInfoCount = 0;

	// 현재 정렬
	private String _bookInfoSortId = "downloadDate";
	/**
	 * Index into the six sort choices; onResume and the sort dialog map it the same way to a
	 * column name and orderFlag, e.g. 2 gives "title" with orderFlag true.
	 */
	private int _bookInfoSortIndex = 0;

	// 책 타입 변수
	private int _bookSelectionTypeIndex = 0;
	/**
	 * Modes passed to AsyncRequest: UPDATE reloads from the database and resets the selection,
	 * SORT only reorders the current list.
	 */
	public static final int UPDATE_BOOK_INFO_LIST = 0;
	public static final int SORT_BOOK_INFO_LIST = 1;
	/**
	 * Replaced as a whole in AsyncRequest.onPostExecute; adapters, click handlers and selection
	 * code all index it by absolute position, so it must stay in step with _isChecked.
	 */
	ArrayList<BookInfo> mTotalBooks = new ArrayList<BookInfo>();
	/**
	 * Selection flags, one per entry of mTotalBooks; null before the first load and after a
	 * delete, which getChecked treats as no selection.
	 */
	private static boolean[] _isChecked;

	/**
	 * Covers per grid row; onConfigurationChanged sets it to 6 on a tablet in landscape and to 4
	 * otherwise.
	 */
	int _hor_count = 4;
	/**
	 * Stays 0 until a list row has been measured or the cached value is read back in onCreateView.
	 */
	int _progressWidth = 0;

	Context mContext = null;
	DBHelper _dbHelper;
	String _bookShelfId = null;

	/**
	 * True for title, author and serial-number sorts, false for the date-based sorts; passed to
	 * the DBHelper page queries.
	 */
	private boolean orderFlag;

	/** 책장에서 검색 버튼 클릭한 것을 확인하는 변수 */
	private boolean isSearchMode = false;
	/**
	 * Root of the inflated layout; proceedIntentData looks up views in it by resource id.
	 */
	View rootView;
	/**
	 * Passed to PurchaseListFragment as PURCHASE_NEW and drives the new-mark image ivPurchaseNew.
	 */
	private boolean isBuyListNew = false;// false : 새로운게 없음

	/**
	 * Set-detail mode, set from the arguments when productType is anything other than "2".
	 */
	boolean mIsSetBookInfo = false;
	/**
	 * onResume overwrites this with the stored list-type preference, while isSeriesDetail keeps
	 * the value taken from the arguments.
	 */
	boolean isSeries = false;
	boolean isSeriesDetail = false;
	// 메타 모드: 0 책장, 1 세트 상세, 2 시리즈 상세
	int metaType = 0;
	/**
	 * Argument fields copied in onCreateView; mSetTitle replaces the shelf name in the header when
	 * present.
	 */
	String mProductCode;// 시리즈용 상품코드 받기
	String mStoreId;
	String mSetTitle;
	String mSellerOrderCd;
	String mSaleType;

	/**
	 * Rows at or past this index hide their divider; the list adapter raises it to 15 the first
	 * time it binds while isExpert is set, and nothing lowers it again.
	 */
	static int LIST_MODE_LINE_MAX = 7;
	private TextView tvCancelDownloadAll;
	private TextView tvDownloadPurchaseInfo;
	private LinearLayout llDownloadPurchaseInfo;
	CommonLogic cLogic;
	private Button btnKamco;
	private View btnShelfDeleteRentExpire;

	/**
	 * 회원권 완납 안내 팝업 배경 뷰
	 */
	private View flBookClubNotiPopup;
	/**
	 * 회원권 완납 안내 팝업 닫기
	 */
	private View ivBookClubNotiPopupClose;
	/**
	 * 회원권 완납 안내 팝업 로그인
	 */
	private View ivBookClubNotiPopupLogin;

	// 책장 목록 보기 설정
	BaseAdapter _listModeAdapter = new BaseAdapter() {
		// Binds one list row. position counts from the top of the current page, so the book index
		// is _currentPage times getBookPerPage plus position; with 7 books per page, page 2 and
		// position 3 give index 17.
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row keeps whatever visibility and text the previous book left on it,
			// which is why each branch below sets visibility explicitly.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_list_mode_cell, parent, false);
			}

			if (Utils.isExpert) {
				LIST_MODE_LINE_MAX = 15;
			}
			if (position >= LIST_MODE_LINE_MAX) {
				view.findViewById(R.id.ListDivider).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ListDivider).setVisibility(View.VISIBLE);
			}

			LinearLayout linearLayout;
			AsyncImageView thumbnailImageView;
			View bookLock;
			ImageView newImage;
			ImageView type;
			TextView title;
			TextView authName;
			ArrayList<ImageView> stars = null;
			TextView purchaseDate;

			// With no books loaded the row is hidden rather than dropped, since getCount comes
			// from mCurrentLength.
			if (mTotalBooks == null || mTotalBooks.size() == 0) {
				view.setVisibility(View.GONE);
			} else {
				// The cast assumes the row's layout params were created by the ListView; the
				// height comes from LayoutSizeManager, so every row is the same size.
				float height = LayoutSizeManager.BookShelfListHeight.getBookShelfListHeight(mContext);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
				params.height = (int) height;
				view.setVisibility(View.VISIBLE);

				int bookPosition = _currentPage * Const.getBookPerPage(mContext) + position;

				BookInfo info = mTotalBooks.get(bookPosition);

				String orderDate = info.orderDate;
				// Takes the first ten characters as yyyy-MM-dd and rewrites them as yyyy.MM.dd;
				// null or shorter values are kept as they are.
				if (info.orderDate != null && info.orderDate.length() >= 10) {
					orderDate = Utils.DateFormatChanger(info.orderDate.substring(0, 10), "yyyy-MM-dd", "yyyy.MM.dd");
				}

				linearLayout = (LinearLayout) view.findViewById(R.id.list_book);
				// The tag holds the absolute index so onClick and itemLongClickListener can get
				// the book from mTotalBooks directly.
				linearLayout.setTag(bookPosition);

				linearLayout.setOnClickListener(BookShelfFragment.this);
				linearLayout.setOnLongClickListener(itemLongClickListener);

				thumbnailImageView = (AsyncImageView) view.findViewById(R.id.image_thumbnail);
				bookLock = view.findViewById(R.id.image_thumbnail_secret);
				newImage = (ImageView) view.findViewById(R.id.image_book_new);
				type = (ImageView) view.findViewById(R.id.image_book_type);
				title = (TextView) view.findViewById(R.id.text_title);
				authName = (TextView) view.findViewById(R.id.text_author_publisher);
				stars = new ArrayList<ImageView>();
				purchaseDate = (TextView) view.findViewById(R.id.text_purchases_date);
				TextView category = (TextView) view.findViewById(R.id.text_store_category);

				TextView percent = (TextView) view.findViewById(R.id.shelf_list_percent);
				TextView percentSymbol = (TextView) view.findViewById(R.id.shelf_list_percent_symbol);
				ImageView rentIcon = (ImageView) view.findViewById(R.id.iv_rent_icon);
				// Reset on every bind; only the rental branch below shows it again.
				rentIcon.setVisibility(View.GONE);
				View button = view.findViewById(R.id.button_book_check);

				if (Utils.isGrande) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					authName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					purchaseDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					percent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.33f);
					percentSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.33f);
				}

				// 즐겨찾기 (별점)
				int score = TextUtils.isEmpty(info.favor) ? 0 : Integer.parseInt(info.favor);
				stars.add((ImageView) view.findViewById(R.id.star_01));
				stars.add((ImageView) view.findViewById(R.id.star_02));
				stars.add((ImageView) view.findViewById(R.id.star_03));
				stars.add((ImageView) view.findViewById(R.id.star_04));
				stars.add((ImageView) view.findViewById(R.id.star_05));

				// Blank percentages are written back as "0" on the shared BookInfo, so the
				// parseInt calls further down always receive a number.
				if (TextUtils.isEmpty(info.lastReadPercent) || info.lastReadPercent.trim().length() == 0) {
					info.lastReadPercent = "0";
				}

				// 잠금책일 경우 표지와 제목을 바꾸고 그외 정보도 숨긴다.
				if (TextUtils.isEmpty(info.lockPW) == false) {
					thumbnailImageView.setVisibility(View.GONE);
					bookLock.setVisibility(View.VISIBLE);
					newImage.setVisibility(View.GONE);
					type.setVisibility(View.GONE);
					String shortTitle = info.title.length() > 2 ? info.title.substring(0, 2) : info.title;
					title.setText(getString(R.string.LOCK_BOOK) + " " + shortTitle + "...");
					authName.setVisibility(View.GONE);

					for (int j = 0; j < 5; j++) {
						stars.get(j).setVisibility(View.GONE);
					}
					purchaseDate.setVisibility(View.GONE);
					category.setVisibility(View.GONE);

				} else {
					thumbnailImageView.setVisibility(View.VISIBLE);
					bookLock.setVisibility(View.GONE);
					setBookShelfThumbImage(thumbnailImageView, info.thumbnailUrl, info.coverUrl, false);

					// 새책
					newImage.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(info.lastReadDate) && TextUtils.isEmpty(info.editAnnotationDate))
						newImage.setVisibility(View.VISIBLE);
					else
						newImage.setVisibility(View.GONE);

					type.setVisibility(View.VISIBLE);

					String storeType = "EPUB";
					String progressText = info.lastReadPercent + "% | ";
					// typeImg indexes the BOOK_SHELF_LIST_BOOK_TYPE tables: 3 is a top-level set
					// (productType "1" with no parentCode), 4 a series, and the rest depend on
					// contentsType.
					int typeImg = 0;
					if (info.productType.equals(Integer.toString(1))
							&& TextUtils.isEmpty(info.parentCode)) {
						typeImg = 3;
						storeType = "SET";
						progressText = storeType + " | ";

						purchaseDate.setVisibility(View.INVISIBLE);
						category.setVisibility(View.INVISIBLE);

					} else if (info.productType.equals(Integer.toString(2))) {
						storeType = "SERIES";
						progressText = storeType + " | ";

						purchaseDate.setVisibility(View.INVISIBLE);
						category.setVisibility(View.INVISIBLE);
						typeImg = 4;
					} else if (info.contentsSubType == null || info.contentsSubType.replace(" ", "").equals("")) {
						if (info.contentsType.equals("EPUB")) {
							typeImg = 0;
							storeType = "EPUB";
						} else if (info.contentsType.equals("EPUB_KPC")) {
							typeImg = 0;
							storeType = "EPUB";
						} else if (info.contentsType.equals("EPUB_LWD")) {
							typeImg = 0;
							storeType = "EPUB";
						} else if (info.contentsType.equals("EPUB_COMIC")) {
							typeImg = 1;
							storeType = "CPUB";
						} else if (info.contentsType.equals("PDF")) {
							typeImg = 2;
							storeType = "PDF";
						} else if (info.contentsType.equals("PDF_EDU")) {
							typeImg = 2;
							storeType = "PDF";
						} else if (info.contentsType.equals("COMIC")) {
							typeImg = 1;
							storeType = "CPUB";
						} else if (info.contentsType.equals("USER_ZIP")) {
							typeImg = 5;
							storeType = "ZIP";
						} else if (info.contentsType.equals("USER_TXT")) {
							typeImg = 6;
							storeType = "TXT";
						}
					} else {
						// With a subtype, the label and icon index come from CremaCommon, and the
						// label starts with " | " because it is shown on its own in the category
						// field.
						storeType = " | " + CremaCommon.getBookTypeText(info.contentsType, info.contentsSubType, mContext);
						typeImg = CremaCommon.getBookTypeImgRes(info.contentsType, info.contentsSubType, mContext);
					}

					// The icon table uses the same blank-subtype test: old books use the OLD
					// table, others the EXPERT or default table depending on Utils.isExpert.
					if (info.contentsSubType == null || info.contentsSubType.replace(" ", "").equals("")) {
						type.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_OLD[typeImg]);
					} else {
						if (Utils.isExpert == true) {
							type.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_EXPERT[typeImg]);
						} else {
							type.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[typeImg]);
						}
					}

					title.setText(info.title);

					// progressText grows into e.g. "42% | Author | Publisher", or "SET | Author"
					// for a set; if both names are empty only the prefix is shown.
					if (!TextUtils.isEmpty(info.authorName) || !TextUtils.isEmpty(info.publishingName)) {
						authName.setVisibility(View.VISIBLE);

						if (TextUtils.isEmpty(info.publishingName))
							progressText += info.authorName;
						else
							progressText += info.authorName + " | " + info.publishingName;
					}
					authName.setText(progressText);

					// Books whose storeId equals Const.STORE_CODES[5] never show stars and use the
					// userbook_add_date label with the reformatted order date.
					if (info.storeId.equals(Const.STORE_CODES[5])) {
						for (int j = 0; j < 5; j++) {
							stars.get(j).setVisibility(View.GONE);
						}
						purchaseDate.setVisibility(View.VISIBLE);

						if (info.orderDate != null && info.orderDate.length() > 2) {
							purchaseDate.setText(getString(R.string.userbook_add_date) + orderDate);
						} else {
							purchaseDate.setText(getString(R.string.userbook_add_date));
						}

						category.setVisibility(View.VISIBLE);
						category.setText(storeType);

					} else {
						// Top-level sets and series hide their stars and category; purchaseDate
						// stays INVISIBLE from the type branch above.
						if ((info.productType.equals(String.valueOf(1)) || info.productType
								.equals(String.valueOf(2)))
								&& TextUtils.isEmpty(info.parentCode) == true) {

							for (int j = 0; j < 5; j++) {
								stars.get(j).setVisibility(View.GONE);
							}
							category.setVisibility(View.INVISIBLE);

						} else {
							for (int j = 0; j < 5; j++) {
								stars.get(j).setVisibility(View.VISIBLE);
								if (j < score) {
									stars.get(j).setSelected(true);
								} else {
									stars.get(j).setSelected(false);
								}
							}
							purchaseDate.setVisibility(View.VISIBLE);

							// For saleType "3" the stored use flag decides: false shows the
							// expired message, true shows a range from the first ten characters of
							// rentStartDate to the first ten of the stored end date, so both
							// strings need at least ten characters.
							if ("3".equals(info.saleType)) {
								boolean isUseYn = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN");
								// 완납 회원권 상태가 ture가 아닌 경우-> 완납 회원권 사용기한 만료
								if (!isUseYn) {
									purchaseDate.setVisibility(View.VISIBLE);
									purchaseDate.setText(R.string.msg_book_club_use_date_expired);
								} else{
									purchaseDate.setVisibility(View.VISIBLE);
									purchaseDate.setText(getString(R.string.usable_date)
											+ info.rentStartDate.substring(0, 10)
											+ "~"
											+ Yes24PrefrenceManager.getInstance(context).getString("KEY_BOOK_CLUB_USER_INFO_END_DATE").substring(0, 10));
								}
							} else if (Utils.isRentType(info)) {
								PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(info);

								rentIcon.setVisibility(View.VISIBLE);
								if (purchaseInfo != null && Utils.isExtendRentDate(info, purchaseInfo)) {
									purchaseDate.setText(Utils.getRentRemainDate(mContext, purchaseInfo));
									purchaseDate.setTypeface(purchaseDate.getTypeface(), Typeface.BOLD);
								} else {
									purchaseDate.setText(Utils.getRentRemainDate(mContext, info));
								}
							} else if (orderDate != null && orderDate.length() > 2) {
								purchaseDate.setText(getString(R.string.purchase_date) + orderDate);

							} else {
								purchaseDate.setText(getString(R.string.purchase_date));
							}

							category.setVisibility(View.VISIBLE);
							category.setText(storeType);
						}
					}

				}

				// 19금 잠금 표시
				if (cLogic.is19banProduct(info) && TextUtils.isEmpty(info.lockPW)) {
					thumbnailImageView.setVisibility(View.GONE);

					String readTitle = !TextUtils.isEmpty(info.title) && info.title.length() > 3 ? info.title.substring(
							0, 2) : info.title;

					title.setText(getString(R.string.LOCK_BOOK_19) + readTitle + "...");
					authName.setVisibility(View.GONE);
					purchaseDate.setVisibility(View.GONE);
					category.setVisibility(View.GONE);
					rentIcon.setVisibility(View.GONE);
				}

				// In selection mode the check state comes from _isChecked at the absolute index,
				// which must be at least as long as mTotalBooks.
				if (_editMode == 1) {
					button.setSelected(_isChecked[bookPosition]);
					button.setVisibility(View.VISIBLE);
				} else {
					button.setVisibility(View.GONE);
				}
				View lastRead = view.findViewById(R.id.read_progress);
				ImageView bookmark;
				// categoryNo "0" hides the whole progress area, including the bookmark icon.
				if (info.categoryNo.equals("0")) {
					lastRead.setVisibility(View.INVISIBLE);
				} else {
					lastRead.setVisibility(View.VISIBLE);
					bookmark = (ImageView) view.findViewById(R.id.shelf_list_bookmark);
					// The bookmark icon is shown when the book has at least one annotation of type
					// "1".
					if (_dbHelper.getBookAnnotationListCount(info.ebookId, info.storeId, "1") == 0) {
						bookmark.setVisibility(View.INVISIBLE);
					} else {
						bookmark.setVisibility(View.VISIBLE);
					}
					if (info.lastReadPercent.equals("")) {
						percent.setText("0");
					} else {
						percent.setText(info.lastReadPercent);
					}
					View progress = view.findViewById(R.id.shelf_list_read_progressbar);
					final View readProgressView = view.findViewById(R.id.shelf_list_read_progress);
					if (info.lastReadPercent.equals("")) {
						progress.setVisibility(View.GONE);
					} else {
						progress.setVisibility(View.VISIBLE);

						// When no width is cached yet, a runnable is posted to measure the track
						// after layout and save it; until then the track's current width is used,
						// which can be 0 before layout.
						if (_progressWidth == 0) {
							progress.post(new Runnable() {
								@Override
								public void run() {
									_progressWidth = readProgressView.getWidth();
									JHPreferenceManager.getInstance(mContext, "pref").setInt(
											KEY_PRGRESS_WIDTH, _progressWidth);
								}
							});
						}

						// Width is track width times percent divided by 100 in integer arithmetic,
						// so for 301 px and 42 percent, 301 * 42 / 100 gives 126 before ceil is
						// applied.
						int progressWidth = (int) Math.ceil((_progressWidth > 0 ? _progressWidth : readProgressView.getWidth())
								* Integer.parseInt(info.lastReadPercent) / 100);
						ViewGroup.LayoutParams lparam = progress.getLayoutParams();
						lparam.width = progressWidth;
						progress.setLayoutParams(lparam);
						progress.invalidate();
					}
				}

			}
			return view;
		}

		@Override
		public Object getItem(int position) {
			// Same absolute-index formula as getView, so position is relative to the current page.
			return mTotalBooks.get(_currentPage * Const.getBookPerPage(mContext) + position);
		}

		@Override
		public int getCount() {
			// movePage sets mCurrentLength to the number of books on the current page, so the list
			// never shows rows beyond it.
			return mCurrentLength;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};
	// 앨범형
	BaseAdapter _thumbModeAdapter = new BaseAdapter() {

		// Each ListView row holds up to _hor_count covers. Row p covers page-relative indices
		// _hor_count * p to _hor_count * p + _hor_count - 1, e.g. with 4 columns row 1 holds 4 to
		// 7, which on page 1 with 12 books per page are books 16 to 19.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			((ListView) _listView).setDividerHeight(0);
			// The divider is removed on every bind because list mode shares the same ListView and
			// uses dividers.
			if (convertView == null) {
				convertView = ((Activity) mContext).getLayoutInflater()
						.inflate(R.layout.bookshelf_grid_mode_cell, null);
			}

			if (mTotalBooks == null || mTotalBooks.size() == 0) {
				convertView.setVisibility(View.GONE);
			} else {
				/* 여기서 가로세로 갯수 세팅된다 */
				LinearLayout layout_in = (LinearLayout) convertView.findViewById(R.id.grid_horizontal);
				/* 일단 가로로 짬. 1개씩 */
				layout_in.setOrientation(LinearLayout.HORIZONTAL);
				// Clears covers from the recycled row so they don't pile up across binds.
				layout_in.removeAllViews();
				// The top margin depends on the device flags: some models get 30 dp, 20 dp or 0
				// dp, and the remaining models keep the layout's margin.
				if (Utils.isCARTA || Utils.isPaper) {
				} else if (
					Utils.isShine || Utils.isSound
					|| Utils.isSoundUp || Utils.isLine) {

					if (cLogic == null) {
						cLogic = new CommonLogic(mContext);
					}
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_in.getLayoutParams();
					params.setMargins(0, cLogic.dpToPixel(30), 0, 0);
					layout_in.setLayoutParams(params);
				} else if (Utils.isTouch) {

				} else if (Utils.isPaperLite) {
					if (cLogic == null) {
						cLogic = new CommonLogic(mContext);
					}
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_in.getLayoutParams();
					params.setMargins(0, cLogic.dpToPixel(20), 0, 0);
					layout_in.setLayoutParams(params);
				} else if (Utils.isGrande) {
					if (cLogic == null) {
						cLogic = new CommonLogic(mContext);
					}
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_in.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					layout_in.setLayoutParams(params);
				}
				for (int i = 0; i < _hor_count; i++) {
					int imageNumberFortheRow = _hor_count * position + i;
					int bookPosition = _currentPage * Const.getBookPerPage(mContext) + imageNumberFortheRow;
					// The last row of the last page may be partial, so slots past the end of
					// mTotalBooks are left empty.
					if (bookPosition < mTotalBooks.size()) {

						final BookInfo ebookInfo = mTotalBooks.get(bookPosition);
						// Spaces become non-breaking spaces and hyphens become underscores on the
						// shared BookInfo, so list mode shows the changed title too once a grid
						// bind has run.
						ebookInfo.title = ebookInfo.title.replace(" ", "\u00A0").replace("-", "_");

						int id_layout_grid_book = R.layout.bookshelf_grid_book;
						if (Utils.isGrande) {
							id_layout_grid_book = R.layout.bookshelf_grid_book_grande;
						}

						View v = ((Activity) mContext).getLayoutInflater().inflate(id_layout_grid_book, null);
						DisplayMetrics dm = new DisplayMetrics();

						/* 해당 부분에서 한줄에 _hor_count 개씩 grid배열 세팅 */
						((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
						// Each cell is an equal share of the screen width, e.g. 1072 px across 4
						// columns gives 268 px per cover.
						int width = dm.widthPixels / _hor_count;
						v.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

						View buttonCheck = v.findViewById(R.id.button_thumbview_book_check);
						RelativeLayout rl_cover_area = (RelativeLayout) v.findViewById(R.id.rl_cover_area);

						AsyncImageView image = (AsyncImageView) v.findViewById(R.id.grid_book_cover);
						ImageView imageBookNew = (ImageView) v.findViewById(R.id.image_thumnail_book_new);
						ImageView imageBookType = (ImageView) v.findViewById(R.id.grid_booklabel);
						ImageView imageBookmark = (ImageView) v.findViewById(R.id.grid_bookmark);
						TextView title = (TextView) v.findViewById(R.id.textView_title);
						TextView authName = (TextView) v.findViewById(R.id.textView_author);
						View rentOverLayout = v.findViewById(R.id.rl_rentOverDate);
						TextView tv_book_disable_message = (TextView) v.findViewById(R.id.tv_book_disable_message);


						// Password-locked titles longer than three characters are cut to two
						// characters before the lock label is added.
						if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
							String lockTitle = ebookInfo.title;
							if (!TextUtils.isEmpty(lockTitle) && lockTitle.length() > 3) {
								lockTitle = lockTitle.substring(0, 2);
							}
							title.setText(getString(R.string.LOCK_BOOK) + lockTitle + "...");
							authName.setVisibility(View.GONE);

						} else {
							title.setText(ebookInfo.title);
							authName.setText(ebookInfo.authorName);
						}
						// In selection mode the check overlay mirrors _isChecked for this absolute
						// index.
						if (_editMode == 0) {
							buttonCheck.setVisibility(View.GONE);
						} else {
							buttonCheck.setVisibility(View.VISIBLE);
							buttonCheck.setSelected(_isChecked[bookPosition]);
						}

						// A password-locked book shows the secret icon in place of its cover and
						// hides the new and type marks.
						if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
							image.setImageResource(R.drawable.icon_secret);
							imageBookNew.setVisibility(View.GONE);
							imageBookType.setVisibility(View.GONE);
						} else {
							if (cLogic.is19banProduct(ebookInfo)) {
								image.setImageResource(R.drawable.kidslock_19ban_product);

								String lockTitle = ebookInfo.title;
								if (!TextUtils.isEmpty(lockTitle) && lockTitle.length() > 3) {
									lockTitle = lockTitle.substring(0, 2);
								}
								title.setText(getString(R.string.LOCK_BOOK_19) + lockTitle + "...");
								authName.setVisibility(View.GONE);

							} else {
								setBookShelfThumbImage(image, ebookInfo.thumbnailUrl, ebookInfo.coverUrl, true);
							}
							// 새책
							imageBookNew.setVisibility(View.VISIBLE);
							// For sets and series, selectSetBookInfoPageNew on the productCode
							// decides the new mark: true hides it even when the parent itself has
							// no read date.
							if (TextUtils.isEmpty(ebookInfo.lastReadDate)
									&& TextUtils.isEmpty(ebookInfo.editAnnotationDate)) { // 새책

								// 세트, 시리즈 상품은 하위 도서 확인 여부로 최신성(New) 표시를 결정한다.
								if (ebookInfo.productType.equals(Integer.toString(1))
										|| ebookInfo.productType
												.equals(Integer.toString(2))) {

									boolean isRead = getDBHelper().selectSetBookInfoPageNew(ebookInfo.productCode);
									if (isRead) {
										imageBookNew.setVisibility(View.GONE);
									} else {
										imageBookNew.setVisibility(View.VISIBLE);
									}

								} else {
									imageBookNew.setVisibility(View.VISIBLE);
								}
							} else {
								imageBookNew.setVisibility(View.GONE);
							}

							imageBookType.setVisibility(View.VISIBLE);

							// 북 상품 타입에 따라 처리
							int imgRes = 0;
							// Same icon-index mapping as the list adapter: 3 for a top-level set,
							// 4 for a series, then by contentsType or by CremaCommon when there is
							// a subtype.
							if (ebookInfo.productType.equals(Integer.toString(1))
									&& TextUtils.isEmpty(ebookInfo.parentCode)) {
								imgRes = 3;
							} else if (ebookInfo.productType.equals(Integer.toString(2))) {
								imgRes = 4;
							} else if (ebookInfo.contentsSubType == null
									|| ebookInfo.contentsSubType.replace(" ", "").equals("")) {
								// 구형식 아이콘 표시
								if (ebookInfo.contentsType.equals("EPUB")) {
									imgRes = 0;
								} else if (ebookInfo.contentsType.equals("EPUB_KPC")) {
									imgRes = 0;
								} else if (ebookInfo.contentsType.equals("EPUB_LWD")) {
									imgRes = 0;
								} else if (ebookInfo.contentsType.equals("EPUB_COMIC")) {
									imgRes = 1;
								} else if (ebookInfo.contentsType.equals("PDF")) {
									imgRes = 2;
								} else if (ebookInfo.contentsType.equals("PDF_EDU")) {
									imgRes = 2;
								} else if (ebookInfo.contentsType.equals("COMIC")) {
									imgRes = 1;
								} else if (ebookInfo.contentsType.equals("USER_ZIP")) {
									imgRes = 5;
								} else if (ebookInfo.contentsType.equals("USER_TXT")) {
									imgRes = 6;
								}
							} else
								imgRes = CremaCommon.getBookTypeImgRes(ebookInfo.contentsType,
										ebookInfo.contentsSubType, mContext);

							if (ebookInfo.contentsSubType == null
									|| ebookInfo.contentsSubType.replace(" ", "").equals("")) {
								imageBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_OLD[imgRes]);
							} else {
								if (Utils.isExpert == true) {
									imageBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_EXPERT[imgRes]);
								} else {
									imageBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[imgRes]);
								}
							}

							// Looked up for every unlocked book, though only the rental branch
							// uses it.
							PurchaseInfo info = getDBHelper().selectPurchaseInfo(ebookInfo);
							if ("3".equals(ebookInfo.saleType)) {// 완납관련인 경우 : 완납 회원권 사용기한 만료
								boolean isUseYn = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean(
										"KEY_BOOK_CLUB_USER_INFO_USEYN");
								// When the stored use flag is false, the expired overlay and
								// message cover the book.
								if (!isUseYn) {
									rentOverLayout.setVisibility(View.VISIBLE);
								    tv_book_disable_message.setText(com.radaee.viewlib.R.string.remain_date_over);

								}
							} else if (Utils.isRentType(ebookInfo)) {
								// An extension recorded in PurchaseInfo hides the overlay;
								// otherwise it appears only when isAvailableRent fails, and a
								// fresh cell keeps the layout's default.
								if (info != null && Utils.isExtendRentDate(ebookInfo, info)) {
									rentOverLayout.setVisibility(View.GONE);
								} else if (!Utils.isAvailableRent(ebookInfo)) {
									rentOverLayout.setVisibility(View.VISIBLE);
								    tv_book_disable_message.setText(com.radaee.viewlib.R.string.remain_date_over);
								}
							} else {
								rentOverLayout.setVisibility(View.GONE);
							}
						}

						if (_dbHelper.getBookAnnotationListCount(ebookInfo.ebookId, ebookInfo.storeId, "1") == 0) {
							imageBookmark.setVisibility(View.INVISIBLE);
						} else {
							imageBookmark.setVisibility(View.VISIBLE);
						}

						final View readProgress = v.findViewById(R.id.grid_progress_bar);
						final View readProgressView = v.findViewById(R.id.grid_progress_bg);
						if (ebookInfo.lastReadPercent.equals("")) {
							readProgress.setVisibility(View.GONE);
						} else {
							readProgress.setVisibility(View.VISIBLE);

							// The cell has just been inflated and has no width yet, so the bar is
							// sized in a posted runnable after layout, as track width times
							// percent / 100.
							readProgress.post(new Runnable() {
								@Override
								public void run() {
									int progress = (int) Math.ceil(readProgressView.getWidth()
											* Integer.parseInt(ebookInfo.lastReadPercent) / 100);

									ViewGroup.LayoutParams lp = readProgress.getLayoutParams();
									lp.width = progress;
									readProgress.setLayoutParams(lp);
								}
							});
						}

						// 19-ban books never show the new or type marks, whichever branch set them
						// above.
						if (cLogic.is19banProduct(ebookInfo)) {
							imageBookNew.setVisibility(View.GONE);
							imageBookType.setVisibility(View.GONE);
						}

						View button = v.findViewById(R.id.layout_progressbar);
						button.setVisibility(View.GONE);
						layout_in.addView(v);
						// The absolute index goes on the cover image, which onClick handles under
						// grid_book_cover.
						image.setTag(bookPosition);
						image.setOnClickListener(BookShelfFragment.this);
						image.setOnLongClickListener(itemLongClickListener);

					}
				}

			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return mTotalBooks.get(_currentPage * Const.getBookPerPage(mContext) + position);
		}

		@Override
		public int getCount() {
			// Row count is the page's book count divided by columns, rounded up, e.g. 10 books in
			// 4 columns give 3 rows.
			return (int) Math.ceil((double) mCurrentLength / (double) _hor_count);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};

	Handler mHandler = new Handler();
	ImageView ivPurchaseNew;

	// 책 길게 누르기: 대여 만료, 19금, 암호 확인 후 책 정보 화면을 연다.
	View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		// The checks run in order: an expired rental shows the expiry alert and a 19-ban book the
		// kids-lock alert, both returning false. Parent books are then skipped but the long click
		// is still consumed. A password-protected book opens BookInfoFragment only after
		// showPasswordCheckDialog confirms the entry, and any other book opens it at once.
		@Override
		public boolean onLongClick(View v) {
			if (_edittextSearch != null) {
				hideKeyboard(_edittextSearch, true);
			}

			int position = (Integer) v.getTag();
			final BookInfo ebookInfo = mTotalBooks.get(position);

			if (Utils.isRentType(ebookInfo) && (!Utils.isAvailableRent(ebookInfo)
					|| !Utils.isAvailableRentByRentStartDate(ebookInfo.rentStartDate))) {
				showRentDateExpiredAlert(ebookInfo, mContext, FRAGMENT_ID);
				return false;
			}

			if (cLogic.is19banProduct(ebookInfo)) {
				cLogic.showKidsLockUnLockAlert();
				return false;
			}

			if (!isParentBook(ebookInfo)) {
				if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
					showPasswordCheckDialog(mContext, ebookInfo.lockPW, new PasswordCheckResult() {
						@Override
						public void onResult(boolean result) {
							if (result) {
								showBookInfoFragment(BookShelfFragment.this, ebookInfo);
							} else {
								showIncorrectPasswordDialog(mContext);
							}
						}
					});
				} else {
					showBookInfoFragment(BookShelfFragment.this, ebookInfo);
				}
			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is built here, but the shelf, sort and book list are loaded in onResume, so
		// views wired here are empty until the first refresh finishes.
		super.onCreateView(inflater, container, savedInstanceState);

		Log.i("test", "onCreateView BookShelfFragment");
		rootView = inflater.inflate(R.layout.bookshelf_fragment, null);

		_dbHelper = getDBHelper();
		mContext = getActivity();

		cLogic = new CommonLogic(mContext);

		// Restores the progress-track width measured on an earlier run so list rows can size bars
		// on first bind.
		_progressWidth = JHPreferenceManager.getInstance(mContext, "pref").getInt(
				KEY_PRGRESS_WIDTH, 0);

		if (_progressWidth > 0)
			_progressWidth = _progressWidth;
		else
			_progressWidth = 0;

		// 이전 위치 복원
		String LAST_BOOK_SELECTION_POSITION = getPreferenceKey("KEY_BOOKSHELF_SELECTION_TYPE", mContext, _bookShelf);
		// The key comes from getPreferenceKey with the current _bookShelf, so the selection type
		// is stored per shelf.
		_bookSelectionTypeIndex = JHPreferenceManager.getInstance(mContext, "pref").getInt(
				LAST_BOOK_SELECTION_POSITION, 0);

		// Registered here and unregistered in onDestroy; the two must stay paired for the lifetime
		// of this fragment.
		mContext.registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));

		// Always true here, so the side-menu area and moveBookShelf always open
		// cremaShineBookcaseFragments rather than the activity side menu.
		isCustomModel = true;

		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		_editMode = 0;

		// _isChecked is static, so any selection left by an earlier instance is dropped before the
		// first load.
		_isChecked = null;

		ivBottomMenuType = (ImageView) rootView.findViewById(R.id.iv_bottom_menu_type);
		ivBottomMenuType.setOnClickListener(this);
		ivBottomMenuType.setVisibility(View.VISIBLE);

		// A productType argument means this fragment shows a set or series: "2" selects series
		// detail, any other value set detail, and the bottom list-type toggle is hidden.
		if (getArguments() != null) {
			String productType = getArguments().getString("productType");
			// 시리즈, 세트 접근일 경우
			if (productType != null) {
				ivBottomMenuType.setVisibility(View.GONE);

				if (productType.equals(Integer.toString(2))) {
					isSeries = true;
					isSeriesDetail = true;
					mIsSetBookInfo = false;
				} else {
					isSeries = false;
					isSeriesDetail = false;
					mIsSetBookInfo = true;
				}
			}
			metaType = getArguments().getInt("metaType");
			mProductCode = getArguments().getString("productCode");
			mStoreId = getArguments().getString("storeId");
			mSetTitle = getArguments().getString("setTitle");
			mSellerOrderCd = getArguments().getString("sellerOrderCd");
			mSaleType = getArguments().getString("saleType");
		}
		/**
		 * 엑스퍼트 폭 열 없애기.
		 */
		if (Utils.isExpert) {
			View viewSpace1 = rootView.findViewById(R.id.view_space1);

			LinearLayout.LayoutParams byDpsParam = (LinearLayout.LayoutParams) viewSpace1.getLayoutParams();
			byDpsParam.width = (int) DPIUtil.getInstance().dp2px(420);
			viewSpace1.setLayoutParams(byDpsParam);
		}

		_bookShelfTitle = (TextView) rootView.findViewById(R.id.text_bookshelf_title);

		ivBookClubMove = rootView.findViewById(R.id.iv_book_club_move);
		ivBookClubMove.setOnClickListener(this);
		mGotoMyYesBtn = (Button) rootView.findViewById(R.id.btn_myYes);
		mGotoMyYesBtn.setOnClickListener(this);

		btnKamco = (Button) rootView.findViewById(R.id.btn_kamco);
		if(btnKamco != null) {
			btnKamco.setOnClickListener(this);
		}

		mGotoStoreBtn = (Button) rootView.findViewById(R.id.btn_store);
		mGotoStoreBtn.setOnClickListener(this);
		// The store button is shown only when Build.MODEL contains one of the two strings in this
		// check; on other models it keeps the layout's default visibility.
		if(Build.MODEL.toUpperCase().contains("SM-P900".toUpperCase()) || Build.MODEL.toUpperCase().contains("NEXUS".toUpperCase())) {
			mGotoStoreBtn.setVisibility(View.VISIBLE);
		}

		mSyncBtn = (View) rootView.findViewById(R.id.btn_sync);
		mSyncBtn.setOnClickListener(this);

		llDownloadPurchaseInfo = (LinearLayout) rootView.findViewById(R.id.ll_download_purchase_info);
		tvDownloadPurchaseInfo = (TextView) rootView.findViewById(R.id.tv_download_purchase_info);
		tvCancelDownloadAll = (TextView) rootView.findViewById(R.id.tv_cancel_download_all);
		tvCancelDownloadAll.setOnClickListener(this);
		llDownloadPurchaseInfo.setVisibility(View.GONE);

		mBtnBookCase = (Button) rootView.findViewById(R.id.button_side_menu);
		mSideMenuArea = (RelativeLayout) rootView.findViewById(R.id.rl_side_menu_area);
		if (isCustomModel) {
			// In set or series detail the side-menu area goes back one screen; on a normal shelf
			// it opens the bookcase list.
			mSideMenuArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_edittextSearch != null) {
						hideKeyboard(_edittextSearch, true);
					}

					if (mIsSetBookInfo || isSeriesDetail) {
						popBackStack();
					} else {
						cremaShineBookcaseFragments cf = new cremaShineBookcaseFragments();
						pushFragment(R.id.fragment_container, cf);
					}
				}
			});
		}
		_listView = (ListView) rootView.findViewById(R.id.list_book);
		_listView.setOnScrollListener(this);

		_buttonViewMode = rootView.findViewById(R.id.button_viewmode);
		rootView.findViewById(R.id.layout_viewmode).setOnClickListener(this);

		layout_purchaselist = (RelativeLayout) rootView.findViewById(R.id.layout_purchaselist);
		layout_purchaselist.setOnClickListener(this);
		ivPurchaseNew = (ImageView) rootView.findViewById(R.id.iv_purchaselist_newMark);
		_buttonBuyList = (Button) rootView.findViewById(R.id.btn_purchaselist);
		_buttonBuyList.setOnClickListener(this);

		 _bookShelfSubMenu = rootView.findViewById(R.id.layout_submenu_main);
		 _bookShelfSubMenuEdit = rootView.findViewById(R.id.layout_submenu_edit);
		 _bookShelfSubMenuSearch = rootView.findViewById(R.id.layout_submenu_search);

		 btnShelfDeleteRentExpire = rootView.findViewById(R.id.btn_shelf_delete_rent_expire);
		 btnShelfDeleteRentExpire.setOnClickListener(this);

		 _buttonMoveBook = (Button) _bookShelfSubMenuEdit.findViewById(R.id.button_move_book);
		 _buttonMoveBook.setOnClickListener(this);
		 _buttonMoveBook.setEnabled(false);

		 _btnSelectAllBook = (Button) _bookShelfSubMenuEdit.findViewById(R.id.button_select_all_book);
		 _btnSelectAllBook.setOnClickListener(this);

		 _buttonDeleteBook = (Button) _bookShelfSubMenuEdit.findViewById(R.id.button_delete_book);
		 _buttonDeleteBook.setOnClickListener(this);
		 _buttonDeleteBook.setEnabled(false);


		 Button closeToEditButton = (Button) _bookShelfSubMenuEdit.findViewById(R.id.button_close_to_edit);
		 closeToEditButton.setOnClickListener(this);

		 _edittextSearch = (EditText) _bookShelfSubMenuSearch.findViewById(R.id.edittext_search);
		 _edittextSearch.setText(null);
		 Button btnSearchDelete = (Button) _bookShelfSubMenuSearch.findViewById(R.id.btn_search_delete);
		 btnSearchDelete.setOnClickListener(this);
		 Button btnSearchRun = (Button) _bookShelfSubMenuSearch.findViewById(R.id.btn_search_run);
		 btnSearchRun.setOnClickListener(this);
		 Button btnSearchClose = (Button) _bookShelfSubMenuSearch.findViewById(R.id.button_search_close);
		 btnSearchClose.setOnClickListener(this);

		 // Only the main submenu starts visible; the edit and search bars are swapped in by the
		 // compilation and search buttons.
		 _bookShelfSubMenuEdit.setVisibility(View.GONE);
		 _bookShelfSubMenuSearch.setVisibility(View.GONE);

		rootView.findViewById(R.id.button_selection).setVisibility(View.GONE);
		rootView.findViewById(R.id.button_compilation).setOnClickListener(this);
		rootView.findViewById(R.id.button_search).setOnClickListener(this);
		rootView.findViewById(R.id.button_sorting).setOnClickListener(this);
		rootView.findViewById(R.id.button_sd).setOnClickListener(this);
		rootView.findViewById(R.id.button_setting).setOnClickListener(this);

		_textTotalPage = (TextView) rootView.findViewById(R.id.text_total_page);
		_textCurrentPage = (TextView) rootView.findViewById(R.id.text_current_page);
		_btnPageFirst = (Button) rootView.findViewById(R.id.btn_page_first);
		_btnPagePrev = (Button) rootView.findViewById(R.id.btn_page_prev);
		_btnPageNext = (Button) rootView.findViewById(R.id.btn_page_next);
		_btnPageLast = (Button) rootView.findViewById(R.id.btn_page_last);

		// 페이지이동 영역 추가
		mBottomPageArea = (LinearLayout) rootView.findViewById(R.id.ll_page_background_area);
		mBottomPageArea.setOnClickListener(this);

		_btnPageFirst.setOnClickListener(this);
		_btnPagePrev.setOnClickListener(this);
		_btnPageNext.setOnClickListener(this);
		_btnPageLast.setOnClickListener(this);

		_bookShelfSubMenu.setVisibility(View.VISIBLE);
		_bookShelfSubMenuEdit.setVisibility(View.GONE);
		_bookShelfSubMenuSearch.setVisibility(View.GONE);

		// The keyboard's search action runs the same search as the run button.
		_edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					bookShelfSearch();
					return true;
				}
				return false;
			}
		});

		flBookClubNotiPopup = rootView.findViewById(R.id.fl_book_club_noti_popup);
		ivBookClubNotiPopupClose = rootView.findViewById(R.id.iv_book_club_noti_popup_close);
		ivBookClubNotiPopupClose.setOnClickListener(this);
		ivBookClubNotiPopupLogin = rootView.findViewById(R.id.iv_book_club_noti_popup_login);
		ivBookClubNotiPopupLogin.setOnClickListener(this);

		// Runs once per view creation; after the first server answer, kamcoSerialCheck only reads
		// stored preferences.
		kamcoSerialCheck();

		return rootView;
	}

	public void showUpdateSignMessage() {
		llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
	}

	public void hideUpdateSignMessage() {
		llDownloadPurchaseInfo.setVisibility(View.GONE);

	}

	/**
	 * 회원권 시리즈 메타 오류 목록을 한 번만 수정한다.
	 * 현재 YES24 사용자의 책 중 오류 조건에 맞는 책이 1권일 때만 갱신한다.
	 */
	private void updateBookClubSeriesErrorList() {

		// The flag is set before scanning, so this runs at most once per install even if the
		// update below fails.
		boolean alreadyProcessed = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOKCLUB_SERIES_META_ERROR");
		if(alreadyProcessed) {
			return;
		}
		Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_BOOKCLUB_SERIES_META_ERROR", true);


		// The first pass counts the matching rows; the same condition is tested again in the
		// second pass, and the update runs only when exactly one row matches.
		int target = 0;
		UserInfo currentUser = CremaAccountManager.getInstance().getYes24UserInfo();
		ArrayList<BookInfo> list = _dbHelper.selectBookInfoList("-1");
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				BookInfo info = list.get(i);
				if(info.saleType.equals("-1")
						&& info.productCode.equals("0")
						&& info.ebookCode.equals("0")
						&& info.productType.equals(Integer.toString(2))
						&& !info.seriesCode.isEmpty()
						&& info.sellerOrderCd.isEmpty()
						&& info.storeId.equals("keph_yes24")
						&& currentUser != null
						&& info.userNo.equals(currentUser.userNo)
						){
					target ++;
				}
			}
		}

		if(target == 1) { // 오류 조건에 맞는 목록이 1권만 존재하면 그 오류 목록을 수정한다.
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					BookInfo info = list.get(i);
					if(info.saleType.equals("-1")
							&& info.productCode.equals("0")
							&& info.ebookCode.equals("0")
							&& info.productType.equals(Integer.toString(2))
							&& !info.seriesCode.isEmpty()
							&& info.sellerOrderCd.isEmpty()
							&& info.storeId.equals("keph_yes24")
							&& currentUser != null
							&& info.userNo.equals(currentUser.userNo)
							){
						// Update or commit failures are ignored, and because the flag is already
						// set there is no retry.
						try {
							_dbHelper.updateBookInfoBookclubSeriesError(info.storeId, info.userNo, info.seriesCode);
							_dbHelper.commit();
						} catch (Exception e) {
						}

					}
				}
			}
			// Reloads the shelf only when a row was updated.
			refresh();
		}
	}

	@Override
	public void onResume() {
		// The book club info request and the one-time series repair run before the shelf is read,
		// so a repair's refresh can run alongside the one started below.
		super.onResume();

		// 회원권 이력정보 조회
		requestBookClubUserInfo(false, false);
		updateBookClubSeriesErrorList();

		// 19금 잠금 상태에 따라 노티피케이션을 표시한다.
		if(refreshIs19BanValue()){
			// Notification 199 follows refreshIs19BanValue: shown when it returns true, hidden
			// otherwise.
			showNotification(199);
		}else{
			hideNotification(199);
		}
		/* 인텐트를 처리 */
		proceedIntentData();

		Log.i("yes24", "onResume  BookShelfFragment");
		((BaseActivity) mContext).addKeyPressedListener(this);

		// The key listener added just above is removed again in onPause.
		if (cLogic == null) {
			cLogic = new CommonLogic(mContext);
		}

		UserInfo info = CremaAccountManager.getInstance().getYes24UserInfo();
		// The stored list type overrides the isSeries value taken from the arguments;
		// isSeriesDetail is left untouched.
		isSeries = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_LIST_TYPE");
		ivBottomMenuType.setSelected(isSeries);

		// With no logged-in account the new mark is cleared, and the check below decides it again
		// either way.
		if (info == null || info.userId == null) {
			isBuyListNew = false;
			ivPurchaseNew.setVisibility(View.INVISIBLE);
		}

		/*
		 * 구매목록 N 표시 설정
		 */
		if (info != null
				&& _dbHelper.getCount("PurchaseInfo", String.format("userNo ='%s'", info.userNo)) <= 0) {
			// The new mark is shown when the account has no PurchaseInfo rows at all, meaning its
			// purchase list has never been downloaded.
			isBuyListNew = true;
			ivPurchaseNew.setVisibility(View.VISIBLE);
		} else {
			isBuyListNew = false;
			ivPurchaseNew.setVisibility(View.INVISIBLE);
		}

		// 이전 보기 모드 복원
		String LAST_BOOK_VIEW_MODE = JHPreferenceManager.getInstance(mContext, "pref")
				.getString(getPreferenceKey("KEY_BOOKSELFLISTTYPE", mContext, _bookShelf),
						"KEY_BOOKSELFLISTTYPE_GRID");
		// The button shows the icon of the mode it would switch to, so a stored list mode shows
		// the grid icon.
		if (LAST_BOOK_VIEW_MODE.equals("KEY_BOOKSELFLISTTYPE_LIST")) {
			_buttonViewMode.setBackgroundResource(R.drawable.btn_viewmode_grid_nor);
		} else {
			_buttonViewMode.setBackgroundResource(R.drawable.btn_viewmode_list_nor);
		}

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 기본으로 보여주어야 하는 책장ID를 읽어온다.
		String prefBookshelfId = JHPreferenceManager.getInstance(mContext, "pref")
				.getString("bookshelfId");

		// Without a stored shelf id the first shelf of type '1' is used.
		if (TextUtils.isEmpty(prefBookshelfId)) {
			ArrayList<BookShelf> userBookShelfList = getDBHelper().selectBookShelfList("type = '1'");

			prefBookshelfId = userBookShelfList.get(0).bookshelfId;
		}

		// Switching to a different shelf starts again at page 0; returning to the same shelf keeps
		// the page.
		if (_bookShelfId != null && _bookShelfId.compareTo(prefBookshelfId) != 0) {
			_currentPage = 0;
		}
		_bookShelfId = prefBookshelfId;

		// _bookShelf must not be null past this point, since both header branches read its name.
		_bookShelf = _dbHelper.selectBookShelf(_bookShelfId);

		// A normal shelf shows the title icon, sync and move buttons; set or series detail
		// replaces them with a back button and lays the header out next to it.
		if (mIsSetBookInfo == false && isSeriesDetail == false) {

			rootView.findViewById(R.id.Title_Icon).setVisibility(View.VISIBLE);
			mSyncBtn.setVisibility(View.VISIBLE);
			_buttonMoveBook.setVisibility(View.VISIBLE);

			mBtnBookCase.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(_bookShelf.name)){
				_bookShelfTitle.setText(_bookShelf.name);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSideMenuArea.getLayoutParams();
			lp.addRule(RelativeLayout.LEFT_OF, R.id.btn_sync);

			lp = (RelativeLayout.LayoutParams) _bookShelfTitle.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.Title_Icon);
		} else {// 시리즈, 세트 상세 화면

			rootView.findViewById(R.id.Title_Icon).setVisibility(View.GONE);
			mSyncBtn.setVisibility(View.GONE);
			_buttonMoveBook.setVisibility(View.GONE);

			if(mSetTitle != null) {
				_bookShelfTitle.setText(mSetTitle);
			} else {
				_bookShelfTitle.setText(_bookShelf.name);
			}

			mBtnBookCase.setVisibility(View.VISIBLE);
			mBtnBookCase.setBackgroundResource(R.drawable.btn_page_prev);
			mBtnBookCase.setOnClickListener(this);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSideMenuArea.getLayoutParams();
			lp.addRule(RelativeLayout.LEFT_OF, R.id.btn_purchaselist);

			lp = (RelativeLayout.LayoutParams) _bookShelfTitle.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.button_side_menu);
		}

		// 책정보 -> 구매목록 보기를 할때
		final Bundle bundle = getArguments();
		// The purchase list is opened 1000 ms later by clicking its button, and the extra is
		// removed first so it fires only once.
		String goLibraryFrgment = null;
		if (bundle != null) {
			goLibraryFrgment = bundle.getString("GoLibraryFragment");
		}

		if (goLibraryFrgment != null && goLibraryFrgment.equals("GoPurchaseListFragment")) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					((BaseActivity) mContext).getIntent().removeExtra("GoPurchaseListFragment");
					bundle.remove("GoLibraryFragment");
					_buttonBuyList.performClick();
				}
			}, 1000);
		}

		// An external file path from MainActivity is imported after 3000 ms, and that task ends in
		// refresh; otherwise the shelf reloads at once.
		if (TextUtils.isEmpty(((MainActivity) getActivity()).mExternalFilePath)) {
			refresh();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					addExternalBook(((MainActivity) getActivity()).mExternalFilePath);
					((MainActivity) getActivity()).mExternalFilePath = null;
				}
			}, 3000);

		}



		// Each mode keeps its own sort preference: series detail defaults to 5 (serial number),
		// set detail to 2 (title) and a normal shelf to 0 (download date).
		String SORT_KEY_SHELF = "";
		if(metaType == 2 || metaType == 1) { // 세트 or 시리즈 상세

			if(metaType == 2) {
				SORT_KEY_SHELF = getPreferenceKey("KEY_SERIES_BOOKSHELF_SORT_TYPE", getActivity(), _bookShelf);
				_bookInfoSortIndex = JHPreferenceManager.getInstance(mContext, "pref").getInt(SORT_KEY_SHELF, 5);
				Log.v("qq", "qq sort onResume SERIES _bookInfoSortIndex :"+_bookInfoSortIndex+" /key:"+SORT_KEY_SHELF);
			} else {
				SORT_KEY_SHELF = getPreferenceKey("KEY_SET_BOOKSHELF_SORT_TYPE", getActivity(), _bookShelf);
				_bookInfoSortIndex = JHPreferenceManager.getInstance(mContext, "pref").getInt(SORT_KEY_SHELF, 2);
				Log.v("qq", "qq sort onResume SET _bookInfoSortIndex :"+_bookInfoSortIndex+" /key:"+SORT_KEY_SHELF);
			}

		} else { // 일반 책장
			SORT_KEY_SHELF = getPreferenceKey("KEY_BOOKSHELF_SORT_TYPE", getActivity(), _bookShelf);
			_bookInfoSortIndex = JHPreferenceManager.getInstance(mContext, "pref").getInt(SORT_KEY_SHELF, 0);
			Log.v("qq", "qq sort onResume BASIC _bookInfoSortIndex :"+_bookInfoSortIndex+" /key:"+SORT_KEY_SHELF);

		}

		// The same index-to-column mapping as the sort dialog; an out-of-range index leaves the
		// previous column and order in place.
		switch (_bookInfoSortIndex) {
		case 0:
			_bookInfoSortId = "downloadDate";
			orderFlag = false;
			break;
		case 1:
			_bookInfoSortId = "lastReadDate";
			orderFlag = false;
			break;
		case 2:
			_bookInfoSortId = "title";
			orderFlag = true;
			break;
		case 3:
			_bookInfoSortId = "authorName";
			orderFlag = true;
			break;
		case 4:
			_bookInfoSortId = "rentEndDate";
			orderFlag = false;
			break;
		case 5:
			_bookInfoSortId = "serialNumber";
			orderFlag = true;
			break;
		default:
			break;
		}

		Log.v("qq", "qq sort onResume FINAL _bookInfoSortIndex :"+_bookInfoSortIndex+" /key:"+SORT_KEY_SHELF);
	}

	/**
	 * Runs isNewPurchaseListExist on the thread pool and updates the new mark and isBuyListNew
	 * when it finishes; a null account does nothing.
	 */
	private void checkNewBuyListExist(UserInfo info) {
		if (info == null)
			return;

		new AsyncTask<UserInfo, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				Log.i("test", " checkNewBuyListExist onPreExecute");
			}

			@Override
			protected Boolean doInBackground(UserInfo... params) {
				Log.i("test", "checkNewBuyListExist doInBackground");
				return cremaUtils.isNewPurchaseListExist(params[0].userNo, _dbHelper);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.i("test", "checkNewBuyListExist onPostExecute");
				if (result) {
					ivPurchaseNew.setVisibility(View.VISIBLE);
					isBuyListNew = true;
				} else {
					ivPurchaseNew.setVisibility(View.INVISIBLE);
					isBuyListNew = false;
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
	}

	/**
	 * Hides the compilation (edit) entry button.
	 */
	private void hideUiForSystemBookShelf() {
		rootView.findViewById(R.id.button_compilation).setVisibility(View.GONE);
	}

	/**
	 * Switches the ListView between the two adapters, saves the choice for this shelf and sets 25
	 * dp top padding for the grid and none for the list.
	 */
	void toggleViewMode() {
		if (_listView.getAdapter() == _listModeAdapter) {
			_listView.setAdapter(_thumbModeAdapter);
			_buttonViewMode.setBackgroundResource(R.drawable.btn_viewmode_list_nor);
			JHPreferenceManager
					.getInstance(mContext, "pref")
					.setString(getPreferenceKey("KEY_BOOKSELFLISTTYPE", mContext, _bookShelf),
							"KEY_BOOKSELFLISTTYPE_GRID");

			_listView.setPadding(0, cLogic.dpToPixel(25), 0, 0);

		} else {
			_listView.setAdapter(_listModeAdapter);
			_buttonViewMode.setBackgroundResource(R.drawable.btn_viewmode_grid_nor);
			JHPreferenceManager
					.getInstance(mContext, "pref")
					.setString(getPreferenceKey("KEY_BOOKSELFLISTTYPE", mContext, _bookShelf),
							"KEY_BOOKSELFLISTTYPE_LIST");
			_listView.setPadding(0, cLogic.dpToPixel(0), 0, 0);
		}
	}

	/**
	 * BookShelf Page이동시 페이지 번호는 0부터 세팅한다.
	 *
	 * @param page 이동할 페이지 번호
	 */
	public void movePage(int page) {

		// 페이지 이동 영역 표시
		this.mBottomPageArea.setVisibility(View.VISIBLE);

		// nextLength is the exclusive end index of the requested page in mTotalBooks.
		int nextLength = Const.getBookPerPage(mContext) * (page + 1);
		int bookCount = mTotalBooks.size();

		// With fewer books than one page, page 0 is forced and the page ends at the book count.
		if (Const.getBookPerPage(mContext) > bookCount) {
			nextLength = bookCount;
			page = 0;
		} else if (nextLength > mTotalBooks.size()) {
			nextLength = mTotalBooks.size();
		}

		if(bookCount != 0) {
			// Steps back while the page would start past the last book. With 7 per page, 15 books
			// and page 3: nextLength is clamped to 15, page drops to 2 since 21 >= 15, and 14 < 15
			// stops the loop, leaving nextLength 15 and mCurrentLength 1.
			while (Const.getBookPerPage(mContext) * page >= bookCount) {
				--page;
				nextLength = Const.getBookPerPage(mContext) * page
						+ (bookCount - Const.getBookPerPage(mContext) * page);
			}
		}

		_currentPage = page;
		mCurrentLength = nextLength - _currentPage * Const.getBookPerPage(mContext);

		// Clearing the box means a typed query is used only for the load that calls this; a later
		// refresh reads an empty box.
		_edittextSearch.setText(null);
		JHPreferenceManager.getInstance(mContext, "pref").setString(
				"key_last_book_bookshelf", "bookshelf");

		_tempCurrent = _currentPage;

		// In selection mode the move and delete buttons follow whether anything is checked;
		// outside it the visible submenu follows isSearchMode.
		if (_editMode == 1) {
			if (getChecked().size() == 0) {
				_buttonMoveBook.setEnabled(false);
				_buttonDeleteBook.setEnabled(false);
				_btnSelectAllBook.setSelected(false);
				_btnSelectAllBook.setText(R.string.select_all);
			} else {
				_buttonMoveBook.setEnabled(true);
				_buttonDeleteBook.setEnabled(true);
			}
		} else {
			if(isSearchMode) {
				_bookShelfSubMenu.setVisibility(View.GONE);
				_bookShelfSubMenuEdit.setVisibility(View.GONE);
				_bookShelfSubMenuSearch.setVisibility(View.VISIBLE);

			} else {
				_bookShelfSubMenu.setVisibility(View.VISIBLE);
				_bookShelfSubMenuEdit.setVisibility(View.GONE);
				_bookShelfSubMenuSearch.setVisibility(View.GONE);
			}
		}

		// An empty list still counts as one page; otherwise the page count rounds up, e.g. 15
		// books at 7 per page give 3 pages.
		_totalPageCount = (int) Math.ceil((double)(bookCount == 0 ? 1 : bookCount) / (double)Const.getBookPerPage(mContext));

		// A page below zero is pulled back to 0 and a page past the end to the last page, and the
		// navigation buttons are enabled to match.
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

		// With one page or none every navigation button is disabled, overriding the branch above.
		if (_totalPageCount <= 1) {
			_btnPageFirst.setEnabled(false);
			_btnPagePrev.setEnabled(false);
			_btnPageNext.setEnabled(false);
			_btnPageLast.setEnabled(false);
		}

		_textTotalPage.setText(Integer.toString(_totalPageCount));
		_textCurrentPage.setText(Integer.toString(_currentPage + 1));

		// On the first load no adapter is set yet, so the mode is taken from the stored per-shelf
		// preference, grid by default.
		if (_listView.getAdapter() == null) {
			String storeMode = JHPreferenceManager.getInstance(mContext, "pref").getString(
					getPreferenceKey("KEY_BOOKSELFLISTTYPE", mContext, _bookShelf),
					"KEY_BOOKSELFLISTTYPE_GRID");

			if (storeMode.equals("KEY_BOOKSELFLISTTYPE_LIST")) {
				_listView.setAdapter(_listModeAdapter);
				_listView.setPadding(0, cLogic.dpToPixel(0), 0, 0);
			} else {
				_listView.setAdapter(_thumbModeAdapter);
				_listView.setPadding(0, cLogic.dpToPixel(25), 0, 0);

			}

		}

		if (_listView.getAdapter() == _listModeAdapter) {
			_listModeAdapter.notifyDataSetChanged();
		} else {
			_thumbModeAdapter.notifyDataSetChanged();
		}

	}
	LinearLayout mBottomPageArea;
	Button mGotoStoreBtn;
	Button mGotoMyYesBtn;
	RelativeLayout layout_purchaselist;

	@Override
	public void onClick(View v) {
		Log.i("shelfui", "------------------------------------------------OnClick");
		// The first switch only gates the network-dependent buttons and returns early when
		// offline; the second switch does the actual work.
		switch (v.getId()) {

		case R.id.btn_sync:
		case R.id.iv_book_club_move:
		case R.id.layout_purchaselist:
		case R.id.btn_purchaselist:
			// Sync and purchase list just show the standard network dialog when offline, while the
			// book club button shows its own dialog below.
			if (v.getId() != R.id.iv_book_club_move) {
				if (NetworkUtil.isNetworkStat(mContext) == false) {
					showNetworkDialog(mContext);
					hideKeyboard(_edittextSearch, true);
					return;
				}
			} else if (NetworkUtil.isNetworkStat(mContext) == false) {
				// The wording and buttons depend on isBookClubFromOuter, which proceedIntentData
				// sets when the click came from an intent; the flag is cleared after one use.
				int resId = !isBookClubFromOuter?R.string.alert_network_not_use_bookclublist_2:R.string.alert_network_not_use_bookclublist;
				CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
				builder.setTitle(getText(R.string.alert));
				builder.setMessage(getText(resId));
				if(isBookClubFromOuter) {
					builder.setPositiveButton("책장으로 이동", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					builder.setNegativeButton("네트워크 연결", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
								dialog.dismiss();
							}
						});
				} else {
					builder.setPositiveButton(getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no), null);
				}
				builder.show();
				hideKeyboard(_edittextSearch, true);
				isBookClubFromOuter = false;
				return;
			}
			break;

		default:
			break;
		}

		switch (v.getId()) {

		case R.id.iv_book_club_move: {
			// 완납/ 대여 구분값이 ture면 완납회원권
			boolean isUseYn = Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN");
			// When the stored use flag is true the book club list opens unless it is already the
			// top fragment; otherwise the notice popup is shown.
			if (isUseYn) {
				Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
				if(fragment != null) {
					if(!(fragment instanceof BookClubListFragment)){
						AddModalFragment(R.id.fragment_container, new BookClubListFragment());
					}
				}

			} else {
				flBookClubNotiPopup.setVisibility(View.VISIBLE);

			}
			break;
		}

		case R.id.layout_purchaselist:
		case R.id.btn_purchaselist:
			isSearchMode = false;
			_bookShelfSubMenu.setVisibility(View.VISIBLE);
			_bookShelfSubMenuEdit.setVisibility(View.GONE);
			_bookShelfSubMenuSearch.setVisibility(View.GONE);

			_bookInfoSearch = "";
			if(_edittextSearch != null) {
				hideKeyboard(_edittextSearch, true);
			}
			_users = CremaAccountManager.getInstance().getUserInfoList();
			// Opening the purchase list needs both a stored account list and the account from
			// getYes24UserInfo; otherwise the user is sent to login.
			if (_users == null || _users.size() == 0 || (CremaAccountManager.getInstance().getYes24UserInfo() == null)) {
				new CremaAlertBuilder(mContext)
						.setTitle(getText(R.string.alert))
						.setMessage(getText(R.string.need_login_for_purchase))
						.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent((MainActivity) mContext, LoginActivity.class);
								startActivity(intent);
							}
						}).show();

			} else {
				PurchaseListFragment frg = new PurchaseListFragment();
				Bundle args = new Bundle();
				args.putBoolean("PURCHASE_NEW", isBuyListNew);
				frg.setArguments(args);
				AddModalFragment(R.id.fragment_container, frg);

			}
			break;
		case R.id.btn_sync:
			// Sync starts with a device check per account; bookShelfSync runs only after
			// connectionSuccess has heard back from all of them.
			requestDeviceCheck("IDENTIFIER_DEVICECHECK");
			break;

		case R.id.btn_myYes: {
			// Reuses an existing MyPageFragment by tag, so only one copy is ever created.
			Fragment fragment = ((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag("MyPageFragment");
			if(fragment == null) {
				((MainActivity)mContext).replaceFragment(R.id.fragment_container, new MyPageFragment(), "MyPageFragment");
			} else {
				((MainActivity)mContext).attachFragment(fragment);
			}
			break;
		}
		case R.id.btn_store:

			startActivity(new Intent (getActivity(), ActIntro.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.btn_kamco:
			if(NetworkUtil.isNetworkStat(context)) {
				AddModalFragment(R.id.fragment_container, new KamcoListFragment());
			} else {
				showNetworkDialog(context);
			}
			break;
		case R.id.button_side_menu:
			popBackStack();
			break;

		case R.id.button_sorting:
			bookShelfDialog();
			break;
		case R.id.button_viewmode:
		case R.id.layout_viewmode:
			toggleViewMode();
			break;

		case R.id.btn_page_first:
			movePage(0);
			break;
		case R.id.btn_page_prev:
			// The bounds are checked here as well, so these buttons never ask movePage for an
			// out-of-range page.
			if (_currentPage > 0) {
				movePage(_currentPage - 1);
			}
			break;
		case R.id.btn_page_next:
			if (_currentPage < _totalPageCount - 1) {
				movePage(_currentPage + 1);
			}
			break;
		case R.id.btn_page_last:
			movePage(_totalPageCount - 1);
			break;

		case R.id.btn_shelf_delete_rent_expire:
			new AlertDialog.Builder(getActivity())
			.setTitle("삭제")
			.setMessage("해당 책장내 이용기간이 만료된 모든 도서를 삭제하시겠습니까?")
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes the expired rentals of the shelf currently shown, not of every
					// shelf.
					deleteShelfRentExpire(_bookShelfId);
				}
			}).show();


			break;
		case R.id.button_setting:
			SettingFragment setFragment = new SettingFragment();
			// Tablets show settings in an arrow popup container; other devices add it as a modal
			// fragment.
			if(Utils.isTablet(mContext)){
				showArrowPopup(v);
				replaceFragment(R.id.popup_fragment_container, setFragment);
			}else{
				AddModalFragment(R.id.fragment_container, setFragment);
			}

			break;

		case R.id.button_close_to_edit:
			_bookShelfSubMenu.setVisibility(View.VISIBLE);
			_bookShelfSubMenuEdit.setVisibility(View.GONE);
			_bookShelfSubMenuSearch.setVisibility(View.GONE);

			// Leaving selection mode replaces the flags with an all-false array of the current
			// length before redrawing.
			_editMode = 0;
			_isChecked = null;
			_isChecked = new boolean[mTotalBooks.size()];
			movePage(_currentPage);
			break;


		case R.id.button_compilation:
			_bookShelfSubMenu.setVisibility(View.GONE);
			_bookShelfSubMenuEdit.setVisibility(View.VISIBLE);
			_bookShelfSubMenuSearch.setVisibility(View.GONE);

			// Entering selection mode keeps any existing flags; movePage then shows the check
			// overlays.
			_editMode = 1;
			movePage(_currentPage);
			break;
		case R.id.button_sd:
			SDCardFragment sdFragment = new SDCardFragment();
			AddModalFragment(R.id.fragment_container, sdFragment);
			break;

		case R.id.button_search:
			isSearchMode = true;
			_bookShelfSubMenu.setVisibility(View.GONE);
			_bookShelfSubMenuEdit.setVisibility(View.GONE);
			_bookShelfSubMenuSearch.setVisibility(View.VISIBLE);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					_edittextSearch.requestFocus();
					showKeyboard(_edittextSearch);
				}
			}, 300);

			break;


		case R.id.button_select_all_book:
			// The button's selected state flips first, and setAllChecked then copies it into every
			// flag.
			if (_btnSelectAllBook.isSelected()) {
				_btnSelectAllBook.setText(R.string.select_all);
				_btnSelectAllBook.setSelected(false);
			} else {
				_btnSelectAllBook.setText(R.string.bookshelf_allbook_unselect);
				_btnSelectAllBook.setSelected(true);
			}

			setAllChecked(_btnSelectAllBook.isSelected());
			editModeCheckButton();
			break;

		case R.id.button_delete_book:
			deleteBookInfo();
			break;
		case R.id.button_move_book:
			moveBookShelf();
			break;

		case R.id.btn_search_delete:
			_edittextSearch.setText(null);
			break;
		case R.id.btn_search_run:
			bookShelfSearch();
		break;
		case R.id.button_search_close:
			SearchClose();
			break;

		case R.id.ll_page_background_area:
			showMovePageDialog(mContext);
			break;

		case R.id.iv_book_club_noti_popup_close:
			flBookClubNotiPopup.setVisibility(View.GONE);
			break;

		case R.id.iv_book_club_noti_popup_login:
			startActivity(new Intent(mContext, LoginActivity.class));
			break;

		case R.id.grid_book_cover :
			// In selection mode a cover tap toggles the book at the index in its tag; otherwise
			// 19-ban books show the kids-lock alert and all others open the viewer.
			if (_editMode == 1) {
				setChecked((Integer) v.getTag());
				editModeCheckButton();
			} else {
				int position = (Integer) v.getTag();
				BookInfo ebookInfo = mTotalBooks.get(position);

				if (cLogic.is19banProduct(ebookInfo)) {
					cLogic.showKidsLockUnLockAlert();
					return;
				}
				runBookViewer(ebookInfo);
				break;
			}
			break;

		case R.id.list_book:
			// A list-row tap also clears any earlier search text before opening the book.
			if (_editMode == 1) {
				setChecked((Integer) v.getTag());
				editModeCheckButton();
			} else {
				// 기 검색된 "" 상태를 초기화 하도록 한다.
				_bookInfoSearch = "";
				_edittextSearch.setText(null);

				int position = (Integer) v.getTag();
				BookInfo ebookInfo = mTotalBooks.get(position);
				if (cLogic.is19banProduct(ebookInfo)) {
					cLogic.showKidsLockUnLockAlert();
					return;
				}

				runBookViewer(ebookInfo);
				break;
			}
			break;

		case R.id.iv_bottom_menu_type:

			// Switching between series and set views requires a purchase-list sync date; without
			// one the dialog offers to open the purchase list.
			if(TextUtils.isEmpty( JHPreferenceManager.getInstance(mContext, "pref").getString("KEY_PURCHASE_LIST_LAST_SYNC_DATE") )){

				new CremaAlertBuilder(mContext)
					.setTitle(getText(R.string.alert))
					.setMessage(R.string.msg_alert_need_sync_for_series)
					.setPositiveButton(R.string.accept,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									layout_purchaselist.performClick();
								}
							}).setNegativeButton(com.radaee.viewlib.R.string.close,
									new DialogInterface.OnClickListener() {
										// 닫기 버튼 클릭시 설정
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();

				return;
			}

			// The toggled state is saved, passed to BookShelfListFragment and used for the reload
			// and the header count.
			ivBottomMenuType.setSelected(!ivBottomMenuType.isSelected());
			isSeries = ivBottomMenuType.isSelected();
			isSeriesDetail = false;
			BookShelfListFragment.setListType(ivBottomMenuType.isSelected());
			Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_LIST_TYPE", ivBottomMenuType.isSelected());

			Toast.makeText(getActivity(), ivBottomMenuType.isSelected() ? R.string.msg_shelf_list_series : R.string.msg_shelf_list_set, Toast.LENGTH_SHORT).show();
			refresh();
			setShelfName(_bookShelf);
			break;

		default:
			break;
		}
	}

	/**
	 * Leaves search mode, clears the query and reloads from the first page.
	 */
	private void SearchClose() {
		isSearchMode = false;
		_bookShelfSubMenu.setVisibility(View.VISIBLE);
		_bookShelfSubMenuEdit.setVisibility(View.GONE);
		_bookShelfSubMenuSearch.setVisibility(View.GONE);

		_bookInfoSearch = "";
		_edittextSearch.setText(null);

		hideKeyboard(_edittextSearch, false);

		_currentPage = 0;
		refresh();
	}

	/**
	 * Asks for a one-based page number, hinted as "1~" plus the page count. The Done key dismisses
	 * the dialog through the pageMoveDialog field and jumps, and the accept button jumps as well.
	 */
	public void showMovePageDialog(Context ctx) {
		final EditText _editText;
		final Context context = ctx;
		LayoutInflater factory = LayoutInflater.from(context);
		CremaAlertBuilder builder = new CremaAlertBuilder(context);
		builder.setTitle(R.string.move);

		View textEntryView = factory.inflate(R.layout.popup_input_layout, null);
		((TextView) textEntryView.findViewById(R.id.text_comment)).setText(R.string.jump_page);
		_editText = ((EditText) textEntryView.findViewById(R.id.et_content));
		_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		_editText.setHint("1~" + _totalPageCount);
		_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					pageMoveDialog.dismiss();
					editorMovePage(_editText.getText().toString());
				}
				return true;
			}
		});

		builder.setView(textEntryView).setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				editorMovePage(_editText.getText().toString());

			}
		}).setNegativeButton(context.getText(R.string.cancel), null);

		pageMoveDialog = builder.create();
		pageMoveDialog.show();
	}

	/**
	 * The input is one-based, so "3" calls movePage(2); a number outside 1 to _totalPageCount is
	 * ignored and non-numeric text shows a toast.
	 */
	public void editorMovePage(String string) {
		try {
			int page = Integer.parseInt(string);
			if (page > 0 && page <= _totalPageCount) {
				movePage(page - 1);
			}
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only in selection mode: move and delete are enabled exactly when at least one book is
	 * checked.
	 */
	private void editModeCheckButton() {
		if (_editMode == 1) {
			if (getChecked().size() == 0) {
				_buttonMoveBook.setEnabled(false);
				_buttonDeleteBook.setEnabled(false);
			} else {
				_buttonMoveBook.setEnabled(true);
				_buttonDeleteBook.setEnabled(true);
			}
		}
	}

	/**
	 * 책 정보 보기/읽기, 시리즈, 세트 상세를 진입하기 위한, 암호가 있을 경우 암호입력 모듈을 동작하고 입력값을 확인 후 콜백을 수행한다.
	 * @param context
	 * @param lockPassword
	 * @param callback
	 */
	public static void showPasswordCheckDialog(Context context, final String lockPassword,
			final PasswordCheckResult callback) {
		// The callback gets true only when the entry is non-empty and exactly equals lockPassword;
		// cancel dismisses the dialog without calling the callback.
		LayoutInflater factory = LayoutInflater.from(context);
		CremaAlertBuilder builder = new CremaAlertBuilder(context);
		builder.setTitle(R.string.password);
		View textEntryView = factory.inflate(R.layout.popup_input_layout, null);
		((TextView) textEntryView.findViewById(R.id.text_comment)).setText(R.string.enter_book_password);
		final EditText _editText = ((EditText) textEntryView.findViewById(R.id.et_content));
		_editText.setHint(R.string.enter_password);
		builder.setView(textEntryView).setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = _editText.getText().toString();

				boolean result = false;
				if (!TextUtils.isEmpty(password) && password.equals(lockPassword))
					result = true;

				if (callback != null)
					callback.onResult(result);
			}
		}).setNegativeButton(context.getText(R.string.cancel), null).show();
	}

	/**
	 * 전체 선택 모드 처리
	 * @param boolFlag
	 */
	public void setAllChecked(boolean boolFlag) {
		// Needs _isChecked to be non-null; it only enables the move button, and the click handler
		// calls editModeCheckButton afterwards to sync the delete button.
		int length = _isChecked.length;
		for (int i = 0; i < length; i++) {
			_isChecked[i] = boolFlag;
		}
		_buttonMoveBook.setEnabled(boolFlag);
		((BaseAdapter) _listView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 편집 모드 토글
	 * @param position
	 */
	public void setChecked(int position) {
		// Flips the flag at the absolute index, which must be inside _isChecked, then sets the
		// move button from the new selection count.
		_isChecked[position] = _isChecked[position] ^= true;

		if (getChecked().size() > 0) {
			_buttonMoveBook.setEnabled(true);
		} else {
			_buttonMoveBook.setEnabled(false);
		}
		((BaseAdapter) _listView.getAdapter()).notifyDataSetChanged();
	}

	public ArrayList<Integer> getChecked() {
		// A null array counts as empty, so callers may run before the first load or right after a
		// delete.
		int length = _isChecked == null ? 0 : _isChecked.length;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < length; i++) {
			if (_isChecked[i] == true) {
				list.add(i);
			}
		}
		return list;
	}

	// 스냅샷 동기화
	private void bookShelfSync() {
		// One request is built per stored account, and each reply arrives separately in
		// connectionSuccess under IDENTIFIER_SYNC.
		_users = CremaAccountManager.getInstance().getUserInfoList();
		if (_users != null && _users.size() > 0) {
			showLoadingDialog(R.drawable.loading_circle_ani, mContext);
			for (int i = 0; i < _users.size(); i++) {
				UserInfo userInfo = _users.get(i);
				ReqBookshelfSync request = new ReqBookshelfSync();

				request.userNo = userInfo.userNo;
				request.storeId = userInfo.storeId;

				ArrayList<BookInfo> list = _dbHelper.selectBookInfoSyncList(userInfo.storeId, userInfo.userNo);
				for (int j = 0; j < list.size(); j++) {
					BookInfo book = list.get(j);
					ReqBookshelfSync.SyncBookshelfEbookList d = new ReqBookshelfSync().new SyncBookshelfEbookList();
					d.seq = book.ebookSeq;
					d.lastReadPercent = book.lastReadPercent;
					d.lastUpdateDate = book.ebookSyncLastUpdateDate;
					d.ebookId = book.ebookId;
					d.favor = book.favor;
					d.statusCd = book.ebookSyncStatusCd;

					// Entries without a sequence, or with "0", go up with status "C" and seq "0".
					if (TextUtils.isEmpty(d.seq) || "0".equals(d.seq)) { // 시퀀스가 없는것으로 판단되면
						d.statusCd = "C";
						d.seq="0";
					}
					// Books with an empty contentsType are left out of the request.
					if (!TextUtils.isEmpty(book.contentsType)) {
						request.setSyncData(d);
					}
					Log.d("shelfsync", "putdata : "+book.title+"/" + d.toJson());
				}

				Log.d("shelfsync", "bookshelfSync url : "+Const.SYNC_SERVICE_URL);
				Log.d("shelfsync", "bookshelfSync param: "+request.toJson());

				CremaRequest.send(mContext, this, Const.SYNC_SERVICE_URL, request, IDENTIFIER_SYNC, new CremaDataSet(ResBookSyncList.class));
			}
		}
		// This reload runs at once, before any response; each successful response triggers
		// another.
		refresh();
	}

	private void bookShelfSearch() {
		// The text is stored before validation, and input made only of spaces is rejected with a
		// toast.
		_bookInfoSearch = _edittextSearch.getText().toString();
		if (_edittextSearch.getText().toString().replace(" ", "").equals("")) {
			Toast.makeText(mContext, getString(R.string.need_input_search_text), Toast.LENGTH_SHORT).show();

			return;
		}
		hideKeyboard(_edittextSearch, true);
		// A search always starts at page 0; AsyncRequest reads the query from the box in
		// onPreExecute.
		_currentPage = 0;
		refresh();
	}

	private void moveBookShelf() {
		// The checked books are collected and their flags cleared, then handed to
		// CremaBookListManager before the bookcase screen opens.
		if (_isChecked != null && _isChecked.length != 0) {

			ArrayList<BookInfo> moveBookList = new ArrayList<BookInfo>();

			for (int i = 0; i < _isChecked.length; i++) {
				if (_isChecked[i] == true) {
					moveBookList.add(mTotalBooks.get(i));
					_isChecked[i] = false;
				}
			}

			CremaBookListManager.getInstance().setMoveBookList(moveBookList);
			if (isCustomModel) {
				cremaShineBookcaseFragments cf = new cremaShineBookcaseFragments();
				pushFragment(R.id.fragment_container, cremaShineBookcaseFragments.TAG, cf);
			}else{
				((MainActivity)mContext).openSideMenu();
			}
		}
	}

	private void deleteBookInfo() {
		if (_isChecked == null || _isChecked.length == 0) {
			return;
		}
		CremaAlertBuilder customDialog = new CremaAlertBuilder(mContext);
		// The confirmation message includes the number of checked books.
		String msg = getString(R.string.delete_bookshelf_book, getChecked().size());

		customDialog.setTitle(getText(R.string.delete)).setMessage(msg)
				.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// is19BanStateChanged holds the result of the last deletBook call, and the
						// list is reloaded only when that value is true.
						boolean is19BanStateChanged = false;
						for (int i = 0; i < _isChecked.length; i++) {
							if (_isChecked[i] == true) {
								is19BanStateChanged = deletBook(mTotalBooks.get(i));
							}
						}

						// The selection array is dropped after deleting; getChecked treats null as
						// empty until the next load rebuilds it.
						_isChecked = null;
						_btnSelectAllBook.setSelected(false);

						if(is19BanStateChanged)
							refresh();
					}
				}).setNegativeButton(getText(R.string.cancel), null).show();
	}

	public boolean deletBook(BookInfo info) {
		// onDelete receives the current sort column, search text and selection type along with the
		// book.
		return onDelete(info, mContext, _bookInfoSortId, _edittextSearch.getText().toString(),_bookSelectionTypeIndex);
	}

	/**
	 * 책장 리스트의 스크롤 상태를 AsyncFileLoaderManager 에 전달한다.
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any state other than idle reports scrolling to AsyncFileLoaderManager.
		boolean scrollMode = false;
		if(scrollState != SCROLL_STATE_IDLE) {
			scrollMode = true;
		}
		AsyncFileLoaderManager.getInstance().setIsScrolled(scrollMode);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Static so other fragments can open the book info screen as a modal over fragment_container.
	 */
	public static void showBookInfoFragment(final CremaFragment fragment, BookInfo book) {

		Log.i(fragment.getClass().getName(), "Show Book INFO!");
		fragment.AddModalFragment(R.id.fragment_container, BookInfoFragment.newInstance(book));
	}

	 /**
	  * Static alert used after a failed password check.
	  */
	 public static void showIncorrectPasswordDialog(Context context) {
		CremaAlertBuilder builder = new CremaAlertBuilder(context);
		builder.setTitle(R.string.alert);
		builder.setMessage(R.string.incorrect_password);
		builder.setPositiveButton(context.getText(R.string.accept), null);
		builder.show();
	}


	private void setShelfName(BookShelf s){
		// The count depends on the list-type toggle: series totals when it is selected, plain book
		// totals otherwise; the header becomes "name (count)".
		int totalCount = ivBottomMenuType.isSelected() ? getDBHelper().getSeriesBookTotalCount(s.bookshelfId, null) : getDBHelper().getBookTotalCount(s.bookshelfId, null);

		String shelfName = mSetTitle==null ? s.name : mSetTitle;
		_bookShelfTitle.setText(String.format("%s (%d)", shelfName, totalCount));

	}

	/**
	 * Full reload from the database in UPDATE mode, which also rebuilds the selection flags.
	 */
	public void refresh() {

		Log.i("test", "BookShelfFragment refresh");

		new AsyncRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { UPDATE_BOOK_INFO_LIST });
	}

	/**
	 * Loads the shelf on a worker thread and applies it on the main thread; the query depends on
	 * the mode flags at the time it runs.
	 */
	public class AsyncRequest extends AsyncTask<Integer, Integer, Integer> {

		String tempSearchText = "";
		ArrayList<BookInfo> books;

		@Override
		protected void onPreExecute() {
			Log.i("test", "AsyncRequest onPreExecute");

			// The EditText is read here on the main thread, and doInBackground uses this copy.
			tempSearchText = _edittextSearch.getText().toString();

			Log.v("qq","qq sort AsyncRequest _bookInfoSortIndex :"+_bookInfoSortIndex+" /metaType:"+metaType);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			super.onPreExecute();
			Log.i("test", "AsyncRequest doInBackground param = " + params[0]);
			refreshIs19BanValue();
			books = mTotalBooks;
			if (params[0] == UPDATE_BOOK_INFO_LIST) {
				// Series list view (isSeries without detail) uses the series page query. Series
				// detail loads children of the parent book's seriesCode, and set detail the
				// children of its productCode, both then reordered by getBookInfoOrderedList. A
				// normal shelf uses the shelf page query.
				if (mIsSetBookInfo || isSeries || isSeriesDetail) { // set상세이거나 시리즈일경우

					if(isSeries && !isSeriesDetail)
					{
						books = _dbHelper.selectBookInfoPageSeries(_bookShelfId, tempSearchText, _bookInfoSortId, orderFlag);
					}
					else
					{
						Log.v("qq", "qq BookShelfFragment _bookInfoSortId:"+_bookInfoSortId);
						if(isSeriesDetail)
						{
							BookInfo currentBookInfo = CremaBookManager.getInstance().getParentBook();
							books = _dbHelper.selectSeriesBookInfo(currentBookInfo.seriesCode, null, tempSearchText, _bookInfoSortId, orderFlag);
						}
						else
						{
							BookInfo currentBookInfo = CremaBookManager.getInstance().getParentBook();
							books = _dbHelper.selectSetBookInfoPage(currentBookInfo.productCode, _bookInfoSortId, 0, 0, tempSearchText, _bookSelectionTypeIndex, orderFlag);
						}
						books = _dbHelper.getBookInfoOrderedList(books, _bookInfoSortId);
					}
				} else {
					books = _dbHelper.selectBookInfoPage(_bookShelfId, tempSearchText, _bookInfoSortId, orderFlag);
				}
			} else if (params[0] == SORT_BOOK_INFO_LIST) {
				// SORT mode reorders a copy of the current list without querying the shelf again.
				books = _dbHelper.getBookInfoOrderedList(new ArrayList<BookInfo>(books), _bookInfoSortId);
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(Integer mode) {
			Log.i("test", "AsyncRequest onPostExecute");
			// The list is swapped on the main thread, so adapters never see a half-built list.
			mTotalBooks = books;
			// Only a full reload resets selection; sorting keeps the old flags, which stay tied to
			// index positions.
			if (mode == UPDATE_BOOK_INFO_LIST) {
				_isChecked = null;
				_isChecked = new boolean[mTotalBooks.size()];
			}

			// The header shows the name with the loaded count, e.g. "Shelf (12)", using mSetTitle
			// when present in set or series views.
			if (mIsSetBookInfo == false && isSeries == false) {
				if (!TextUtils.isEmpty(_bookShelf.name))
					_bookShelfTitle.setText(_bookShelf.name + " (" + mTotalBooks.size() + ")");
			} else {
				if (mSetTitle == null)
					_bookShelfTitle.setText(_bookShelf.name + " (" + mTotalBooks.size() + ")");
				else
					_bookShelfTitle.setText(mSetTitle + " (" + mTotalBooks.size() + ")");

			}
			// movePage clamps the stored page against the new list and redraws.
			movePage(_currentPage);
		}

	}

	/**
	 * Imports one external file behind a non-cancelable progress dialog, then reloads the shelf
	 * whatever the result.
	 */
	public class AsyncRequestAddExternalBook extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			Log.i("test", "AsyncRequestAddExternalBook onPreExecute");
			if (getActivity() != null) {
				proDialog = new ProgressDialog(getActivity());
				proDialog.setTitle(getString(R.string.userbook_add_title));
				proDialog.setMessage(getString(R.string.userbook_add_body));
				proDialog.setIndeterminate(true);
				proDialog.setCancelable(false);
				proDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			super.onPreExecute();
			Log.i("test", "AsyncRequestAddExternalBook doInBackground");
			// Runs on the worker thread; the returned value is not used.
			return SDCardFragment.addExternalFile(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("test", "AsyncRequestAddExternalBook doInBackground");
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.hide();
			}
			refresh();
		}
	}

	/**
	 * The sixth choice, serial number, is offered only in series detail (metaType 2), matching the
	 * series default sort index 5.
	 */
	private void bookShelfDialog() {
		List<String> menuList = new ArrayList<String>();
		menuList.add(getString(R.string.bookinfo_sort_added));
		menuList.add(getString(R.string.bookinfo_sort_read));
		menuList.add(getString(R.string.bookinfo_sort_title));
		menuList.add(getString(R.string.bookinfo_sort_auth));
		menuList.add("대여만료일순");
		if(metaType == 2) {
			menuList.add(getString(R.string.bookinfo_sort_serial_number));
		}

		AlertDialog.Builder sortBuilder = new AlertDialog.Builder(mContext);

		Log.v("qq","qq sort bookShelfDialog checked Index _bookInfoSortIndex :"+_bookInfoSortIndex);
		sortBuilder.setAdapter(new CustomCheckListAdapter(mContext, _bookInfoSortIndex, menuList.toArray(new CharSequence[menuList.size()])),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The same mapping as onResume; the chosen index is saved under the key
						// for the current mode so onResume restores it.
						switch (which) {
						case 0:
							_bookInfoSortId = "downloadDate";
							_bookInfoSortIndex = 0;
							orderFlag = false;
							break;
						case 1:
							_bookInfoSortId = "lastReadDate";
							_bookInfoSortIndex = 1;
							orderFlag = false;
							break;
						case 2:
							_bookInfoSortId = "title";
							_bookInfoSortIndex = 2;
							orderFlag = true;
							break;
						case 3:
							_bookInfoSortId = "authorName";
							_bookInfoSortIndex = 3;
							orderFlag = true;
							break;
						case 4:
							_bookInfoSortId = "rentEndDate";
							_bookInfoSortIndex = 4;
							orderFlag = false;
							break;
						case 5:
							_bookInfoSortId = "serialNumber";
							_bookInfoSortIndex = 5;
							orderFlag = true;
							break;
						default:
							break;
						}


						String SORT_KEY_SHELF = "";

						if(metaType == 2) {
							SORT_KEY_SHELF = getPreferenceKey("KEY_SERIES_BOOKSHELF_SORT_TYPE", mContext, _bookShelf);
						} else if(metaType == 1) {
							SORT_KEY_SHELF = getPreferenceKey("KEY_SET_BOOKSHELF_SORT_TYPE", mContext, _bookShelf);
						} else {
							SORT_KEY_SHELF = getPreferenceKey("KEY_BOOKSHELF_SORT_TYPE", mContext, _bookShelf);
						}

						JHPreferenceManager.getInstance(mContext, "pref").setInt(
								SORT_KEY_SHELF, _bookInfoSortIndex);

						dialog.dismiss();
						// Only the order changes, so SORT mode is used and the selection is kept.
						new AsyncRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { SORT_BOOK_INFO_LIST });
					}
				});

		AlertDialog m_alertDialog = sortBuilder.create();
		m_alertDialog.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.Shine_DividerColor)));
		// The divider between sort choices is 4 px.
		m_alertDialog.getListView().setDividerHeight(4);
		m_alertDialog.show();
	}

	// ************************************************************************************
	//
	// Orientation
	//
	// ************************************************************************************
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Column count changes only when the stored rotation flag is not "Y"; a null from
		// getString would fail the equals call.
		super.onConfigurationChanged(newConfig);

		final String SHARED_PREFERENCE_STRING = JHPreferenceManager.getInstance(mContext, "pref")
				.getString(KEY_ROTATE_YN);
		if (!SHARED_PREFERENCE_STRING.equals("Y")) {


			// On a tablet, orientation 2 (Configuration.ORIENTATION_LANDSCAPE) gives 6 columns;
			// every other case gives 4.
			int orientation = newConfig.orientation;
			if (Utils.isCustomLargeModel()) {
				_hor_count = 4;
				isCustomModel = true;
			} else if (Utils.isTablet(mContext)) {
				if (orientation == 2) {
					_hor_count = 6;
				} else {
					_hor_count = 4;
				}
			} else {
				_hor_count = 4;
			}

		}
	}

	@Override
	public void onOrientationChange(OrientationManager.ScreenOrientation orientation) {
	}

	// NetWork 담당.
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet data, String identifier) {
		// Responses are routed by identifier: sync, device check, serial check and book club info.
		super.connectionSuccess(data, identifier);
		Log.i("shelfui", "connectionSuccess : " + identifier);
		if (identifier.equals(IDENTIFIER_SYNC)){
			ResBookSyncList res = (ResBookSyncList) ((CremaDataSet)data).getData();
			Log.i("shelfsync", "res : " + res.toJson());

			// A successful sync writes the server state into the database and reloads; a failure
			// shows the sync error alert.
			if (res.isSuccess()) {
				_dbHelper.updateBookInfo(res);
				dismissLoadingDialog();
				refresh();
			} else {
				dismissLoadingDialog();
				new CremaAlertBuilder(mContext)
						.setTitle(getText(R.string.alert))
						.setMessage(R.string.error_Ebook_Sync_Fail)
						.setPositiveButton(getText(R.string.accept), null).show();
			}

		} else if (identifier.equals("IDENTIFIER_DEVICECHECK") ){
			ResAuthService res = (ResAuthService)((CremaDataSet)data).getData();

			// Each device-check reply marks the matching UserinfoCheck by storeId; isAllConnected
			// stays true only if no other account is still waiting.
			boolean isAllConnected = true;
			for (UserinfoCheck info : userInfoChecks) {
				if (res.storeId.equals(info.mInfo.storeId)) {
					info.isConnecct = true;
					info.isSuccess = res.isSuccess();
					info.ResultCode = res.resultCode;
				} else {
					if (info.isConnecct == false) {
						isAllConnected = false;
					}
				}
			}
			// Once every account has answered, a "-104" result removes that account's data through
			// resultCodeRemovedThisDevice; other failures raise one alert, but only when no "-104"
			// occurred.
			if (isAllConnected) {
				dismissLoadingDialog();
				boolean haveError = false;
				boolean haveDeviceEror = false;
				for (UserinfoCheck info : userInfoChecks) {
					if(info.ResultCode.equals("-104")){
						haveDeviceEror = true;
						resultCodeRemovedThisDevice(info.mInfo.storeId);
					}else {
						if (!info.isSuccess) {
							haveError = true;
						}
					}
				}

				if (haveError && !haveDeviceEror) {
					new CremaAlertBuilder(mContext)
							.setTitle(getText(R.string.alert))
							.setMessage(R.string.error_Ebook_Sync_Fail)
							.setPositiveButton(getText(R.string.accept), null).show();
				}


				// The shelf sync runs after the checks whatever their results, and book club info
				// is fetched again when selectBookInfoList("3") returns any rows.
				bookShelfSync();
				if(getDBHelper().selectBookInfoList("3").size() > 0) {
					requestBookClubUserInfo(true, true);
				}
			}
		} else if (IDENTIFIER_KAMCO_CHECK_SERIAL.equals(identifier)) {

			GSONDataSet gsonData = (GSONDataSet)data;

			ResKamcoSerialCheck result = (ResKamcoSerialCheck)gsonData.getData();

			// A positive result creates a shelf with a fixed name, a random UUID id, type "1" and
			// sequence "1", and stores its id so later starts can show the button without asking
			// again.
			if(result.Result) {

				BookShelf shelf = new BookShelf();
				shelf.bookshelfId = UUID.randomUUID().toString();
				shelf.name = "캠코";
				shelf.type = "1";
				shelf.sequence = "1";

				getDBHelper().insertBookShelf(shelf);

				JHPreferenceManager.getInstance(context).setString("KEY_KAMCO_SHELF_ID", shelf.bookshelfId);
				if(btnKamco != null){
					btnKamco.setVisibility(View.VISIBLE);
				}
			}
			// Marked as checked whatever the result, so the server is asked only once.
			JHPreferenceManager.getInstance(context).setBoolean("KEY_KAMCO_SERIAL_CHECK_WHETHER", true);
		} else if("IDENTIFIER_GET_BOOK_CLUB_USER_INFO".equals(identifier)){
			// The book club info request only needs its loading dialog closed here.
			dismissLoadingDialog();
		}

	}

	@Override
	public void connectionFailed(int responseCode, String identifier, String reason) {
		super.connectionFailed(responseCode, identifier, reason);
	}

	@Override
	public void connectionProgress(int progress, int totalSize) {
		super.connectionProgress(progress, totalSize);
	}

	/**
	 * 프래그먼트 제거
	 */
	@Override
	public void onDestroy() {
		// Matches the registration in onCreateView.
		if (mContext != null && bookDownloadSuccess != null)
			mContext.unregisterReceiver(bookDownloadSuccess);

		if(_edittextSearch != null) {
			hideKeyboard(_edittextSearch, true);
		}

		super.onDestroy();
	}

	/**
	 * 책장 화면 전환시 리스너 제거
	 */
	@Override
	public void onPause() {
		((BaseActivity) mContext).removeKeyPressedListener(this);
		// Matches addKeyPressedListener in onResume, so hardware page keys reach this fragment
		// only while it is resumed.
		super.onPause();
	}

	/**
	 * Tracks one account's device-check reply: whether it has arrived, whether it succeeded and
	 * its result code.
	 */
	private class UserinfoCheck {
		public UserInfo mInfo = null;
		public boolean isConnecct = false;
		public String ResultCode = "";
		public boolean isSuccess = false;

		public UserinfoCheck(UserInfo uInfo) {
			mInfo = uInfo;
		}
	}

	/**
	 * Rebuilt by every requestDeviceCheck; connectionSuccess walks it to tell when all replies are
	 * in.
	 */
	ArrayList<UserinfoCheck> userInfoChecks;

	/**
	 * The list is filled one entry per account while requests go out. With no accounts nothing is
	 * sent, so neither the loading dialog nor the sync ever starts.
	 */
	private void requestDeviceCheck(String DeviceCheck_Type) {
		userInfoChecks = new ArrayList<BookShelfFragment.UserinfoCheck>();
		_users = CremaAccountManager.getInstance().getUserInfoList();

		if (_users.size() > 0) {
			showLoadingDialog(R.drawable.loading_circle_ani, mContext);
		}

		for (UserInfo info : _users) {
			UserinfoCheck uInfo = new UserinfoCheck(info);
			userInfoChecks.add(uInfo);
			ReqUserDeviceCheck request = new ReqUserDeviceCheck();
			request.setData(info.storeId, info.userId, info.userNo);
			CremaRequest.send(mContext, this, Const.AUTH_URL, request, DeviceCheck_Type, new CremaDataSet(ResAuthService.class));
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}

	// -104 : 다른 디바이스에서 이 기기의 인증이 해제됨
	public void resultCodeRemovedThisDevice(String sId) {

		// The account's data is removed before the alert is shown.
		deleteAllBookshelfBooks(sId);
		new CremaAlertBuilder(mContext)
			.setTitle(getText(R.string.alert))
			.setMessage(getString(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data))
			.setNegativeButton(getText(com.radaee.viewlib.R.string.close), null).show();
	}

	/**
	 * Deletes the account through CremaAccountManager. On tablets the fragment tagged
	 * "BookShelfFragment" is moved back to page 0, and the shelf reloads.
	 */
	public void deleteAllBookshelfBooks(String storeId) {
		CremaAccountManager.getInstance().deleteUser(mContext, storeId);

		if (Utils.isTablet(mContext))  {
			BookShelfFragment bfrg = (BookShelfFragment) findFragmentByTag("BookShelfFragment");
			if (bfrg != null) {
				bfrg.movePage(0);
			}
		}
		refresh();
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onNextPage() {
		// Hardware page keys use the same bounds as the page buttons and always report the key as
		// handled, even at the first or last page.
		if (_currentPage < _totalPageCount - 1) {
			movePage(_currentPage + 1);
		}
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		if (_currentPage > 0) {
			movePage(_currentPage - 1);
		}
		return true;
	}

	/**
	 * Starts the import task; its onPostExecute reloads the shelf.
	 */
	public void addExternalBook(String externalFilePath) {
		new AsyncRequestAddExternalBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { externalFilePath });
	}

	private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra holds the downloaded book's unique id.
			String book = intent.getStringExtra("com.garvirio.crema.publicmodule.MYYES_DOWN_BOOK");
			if(!TextUtils.isEmpty(book)) {
				BookInfo info = _dbHelper.selectBookInfoByuniqueId(book);

				UserInfo yesUser = CremaAccountManager.getInstance().getYes24UserInfo();
				// A book owned by a user other than the current getYes24UserInfo account, or when
				// no such account exists, has its reading progress reset: 0 percent, no read date
				// and finishRead "2".
				if (info != null && (yesUser == null || !info.userNo.equals(yesUser.userNo)))
				{
					info.lastReadPercent = "0";
					info.lastReadDate = "";
					info.finishRead = Integer.toString(2);
					info.finishReadCount = "0";
					info.finishReadDate = "";
					getDBHelper().updateBookInfo(info);
				}
				// 해당책의 책장에 반영될때
				if (info != null && info.bookshelfId.equals(_bookShelfId)) {
					hideUpdateSignMessage();
					refresh();
				}
			}
			refresh();

			Log.d("shelfsync", "===== BookShelf : book download success");
		}
	};

	/**
	 * Applies deleteShelfRentExpire to every shelf in the database.
	 */
	private void deleteAllRentExpire(){
		ArrayList<BookShelf> shelves = getDBHelper().selectBookShelfList(null);

		for(BookShelf shelf : shelves) {
			deleteShelfRentExpire(shelf.bookshelfId);
		}
	}

	/**
	 * 대여만료 도서 삭제
	 * 		1. 도서 목록 조회
	 * 		2. 구매 정보 조회
	 * 		3. 기간이 만료되고 연장되지 않은 대여 도서면 onDelete 호출
	 * 		4. 목록 갱신 알림
	 */
	private void deleteShelfRentExpire(String shelfId){
		// Books without a PurchaseInfo row are skipped; only rentals that have ended and have no
		// recorded extension are deleted.
		ArrayList<BookInfo>books = getDBHelper().selectBookInfoPage(shelfId, null, null, false);
		PurchaseInfo purchase;
		for(BookInfo info : books) {
			purchase = getDBHelper().selectPurchaseInfo(info);
			if(purchase == null) {
				continue;
			}
			if(Utils.isRentType(info)) {
				if(!Utils.isAvailableRent(info) && !Utils.isExtendRentDate(info, purchase)) {
					onDelete(info, mContext, shelfId, null, 0);
				}
			}
		}

		// Others are told to refresh once, after all deletions.
		broadcastListRefresh();
	}

	/**
	 * 인텐트의 KEY_ON_CLICK_ID 에 해당하는 뷰의 클릭을 실행한다.
	 * 해당 값이 없으면 열려 있는 회원권 목록 화면을 닫는다.
	 */
	boolean isBookClubFromOuter = false;
	public void proceedIntentData() {
		// Reset on every resume so only a click coming from this intent counts as outer.
		isBookClubFromOuter = false;
		Bundle bundle = getActivity().getIntent().getExtras();

		Log.v("qq", "Qq bundle:"+bundle);
		if(bundle != null)
			Log.v("qq", "qq bundle2:"+bundle.getString("KEY_ON_CLICK_ID"));
		// A missing or empty KEY_ON_CLICK_ID resolves to 0, which takes the else branch.
		int resid = getResources().getIdentifier(bundle==null || bundle.getString("KEY_ON_CLICK_ID")==null?"":bundle.getString("KEY_ON_CLICK_ID"), "id", getActivity().getPackageName());
		if(resid != 0)
		{
			if(bundle != null && bundle.getString("KEY_ON_CLICK_ID") != null && bundle.getString("KEY_ON_CLICK_ID").length()>0) isBookClubFromOuter = true;
			// The matching view is clicked through onClick, and the extra is removed afterwards so
			// the click fires only once.
			onClick(rootView.findViewById(resid));

			getActivity().getIntent().removeExtra("KEY_ON_CLICK_ID");

		} else {
			Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
			if(fragment != null) {
				if(fragment instanceof BookClubListFragment){
					removeFragment(R.id.fragment_container, fragment);
				}
			}
		}
	}

	private void kamcoSerialCheck() {
		// Once the server has answered, the button is shown only if a shelf id was saved;
		// otherwise, when online, the device serial is sent, and the reply is handled in
		// connectionSuccess.
		if(JHPreferenceManager.getInstance(context).getBoolean("KEY_KAMCO_SERIAL_CHECK_WHETHER")) {
			if(!TextUtils.isEmpty(JHPreferenceManager.getInstance(context).getString("KEY_KAMCO_SHELF_ID"))) {
				if(btnKamco != null) {
					btnKamco.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Offline, nothing is stored, so the check runs again on the next onCreateView.
			if(NetworkUtil.isNetworkStat(context)) {
				JHHttpConnection conn = new JHHttpConnection();

				String serial = Utils.getDeviceSerialNumber();

				String url = "http://serial-check.example/serial_check.asp?serial_num=" + serial;

				GSONDataSet data = new GSONDataSet(ResKamcoSerialCheck.class);

				conn.get(context, this, url, IDENTIFIER_KAMCO_CHECK_SERIAL, data, false);
			}
		}
	}
}
