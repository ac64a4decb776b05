/*
 * Shows the books of one shelf, set or series, read-state group or category from the local
 * database as a paged list or grid, and runs the edit, move, delete and server-sync actions on
 * them. refreshList picks the database query from shelfType and the static sort, order, series and
 * search settings. It then calls movePage, which clamps the page, works out how many books that
 * page shows (mCurrentLength) and the page count, sets the paging buttons, and picks or refreshes
 * one of the two adapters. Cells tag each clickable view with the book's absolute index in
 * mTotalBooks, and the click handlers, _isChecked and the delete and move actions all use that
 * index. The sync path runs requestDeviceCheck, then bookShelfSync on success, then a DB update
 * and refreshList when the sync response arrives.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.garvirio.crema.lunar.sync.connection.request.SyncBookshelfEbookList;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.LayoutSizeManager;

import java.util.ArrayList;

/**
 * Receives HTTP results through IConnListener and key-driven paging through onKeyPressedListener,
 * which it registers only between onResume and onPause.
 */
public class BookShelfListFragment extends CremaFragment implements JHHttpConnection.IConnListener,
        BaseActivity.onKeyPressedListener {

    public static String FRAGMENT_ID = BookShelfListFragment.class.getSimpleName();

    public static final String KEY_SHELF_ID = "shelf_id";
    public static final String KEY_SHELF_TYPE = "shelf_type";
    public static final String KEY_PARENT_BOOK_KEY = "KEY_PARENT_BOOK_KEY";
    public static final String KEY_PRODUCT_CODE = "product_code";
    public static final String KEY_SELECTION_TYPE = "selection_type";
    public static final String KEY_CATEGORY_NO = "category_no";
    public static final String KEY_SORT_INDEX = "sort_index";
    public static final String KEY_PULLTOREFRESH_ENABLE = "PULLTOREFRESH_ENABLE";
    public static final String KEY_PRGRESS_WIDTH = "key_progress_width";

    /**
     * Static, so a single grid/list choice is shared by every instance; toggleViewMode only stores
     * it, and the next movePage applies it.
     */
    public static boolean listmode;

    /**
     * Sort column names in the order of the index taken by setSortIndex: 0 last read, 1 title, 2
     * author, 3 finish read, 4 order date.
     */
    private static String[] sortKey = {"lastReadDate", "title", "authorName", "finishReadDate", "orderDate"};

    /**
     * These static settings are shared by every instance and read on each refreshList or getView.
     * _editMode 1 shows the list cell check buttons, and any non-zero value shows the grid ones.
     * orderFlag is passed as the ascending flag, and isSeries switches the SHELF query to the
     * series variant.
     */
    private static int _editMode = 0;
    private static String _bookInfoSortId = "lastReadDate";
    private static boolean orderFlag;
    private static boolean isSeries;

    public enum ShelfType {
        SHELF, SET_SHELF, READ_STATE, CATEGORY
    }

    private TextView tvListEmptyMsg;
    /**
     * Number of books placed side by side in one grid row; grid getCount and the cover width are
     * both divided by it.
     */
    private int _hor_count = 4;
    DBHelper _dbHelper;
    private ArrayList<BookInfo> mTotalBooks;
    private boolean[] _isChecked;
    Context mContext;

    private UserInfo yes24UserInfo;
    /**
     * Number of list rows that show a divider. Being static, once an expert device raises it to 15
     * it stays 15 for later instances.
     */
    static int LIST_MODE_LINE_MAX = 7;
    public ListView _listView;
    int _progressWidth = 0;
    /**
     * Passed as the count argument of selectBookInfoReadstate only for the currently-reading list;
     * the other read states pass 0.
     */
    private int RECENTLY_READING_DATA_MAX_CNT = 18;

    /**
     * Set in onCreateView from the arguments. bookShelfId is null for a shelf id that is not found
     * or is a system shelf, and that null is passed on to the queries and to runBookViewer.
     */
    public String bookShelfId;
    public int shelfType;
    private BookInfo parentBook;
    public String productCode;
    public int _bookSelectionTypeIndex = 0;
    public String categoryNo;
    private String searchText = "";

    private Fragment parentFagment;

    Button _btnPageFirst;
    Button _btnPagePrev;
    Button _btnPageNext;
    Button _btnPageLast;
    TextView _textTotalPage;
    TextView _textCurrentPage;
    View layout_paging;

    /**
     * Zero-based page shown now. It is kept across refreshList calls, so a refresh stays on the
     * same page unless movePage has to clamp it.
     */
    int _currentPage = 0;
    int _pageSize = 0;
    /**
     * Number of books on the current page, computed by movePage. The list adapter returns it as
     * its count, and the grid adapter divides it into rows.
     */
    int mCurrentLength;
    int _tempCurrent = 0;
    /**
     * Page count from movePage; at least 1 even for an empty list, and used by the page dialog
     * hint, the range check and the last-page button.
     */
    int _totalPageCount;
    int _totalBookInfoCount = 0;

    LinearLayout mBottomPageArea;
    CommonLogic cLogic;

    /**
     * 새로고침 리스너
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestDeviceCheck();
        }
    };

    /**
     * Reads the shelf arguments, restores the saved progress-bar width and wires the paging
     * controls. The list-mode adapter is attached here, and movePage later swaps in the grid
     * adapter if needed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookshelf_list_fragment,
                null);

        _dbHelper = getDBHelper();
        mContext = getActivity();
        cLogic = new CommonLogic(mContext);

        // getArguments() must carry the KEY_* values, since the first call is dereferenced at
        // once. Missing int keys read as 0, which is SHELF for shelfType and 0 for the selection
        // type.
        String tempBookShelfId = getArguments().getString(KEY_SHELF_ID);
        BookShelf bs = _dbHelper.selectBookShelf(tempBookShelfId);
        bookShelfId = (bs == null || bs.isSystemBookshelf()) ? null : tempBookShelfId;
        shelfType = getArguments().getInt(KEY_SHELF_TYPE);

        // The parent book comes from the CremaBookManager singleton rather than the arguments.
        // refreshList reads its fields for SET_SHELF, so it must be set before a set/series shelf
        // is opened.
        parentBook = CremaBookManager.getInstance().getParentBook();

        productCode = getArguments().getString(KEY_PRODUCT_CODE);
        _bookSelectionTypeIndex = getArguments().getInt(KEY_SELECTION_TYPE);
        categoryNo = getArguments().getString(KEY_CATEGORY_NO);

        mTotalBooks = new ArrayList<BookInfo>();

        // A stored width of 0 or less means the progress track has not been measured yet; the list
        // cell then measures it after layout and saves it under KEY_PRGRESS_WIDTH.
        JHPreferenceManager preferenceManager = JHPreferenceManager.getInstance(mContext, "pref");
        _progressWidth = preferenceManager.getInt(KEY_PRGRESS_WIDTH, 0);
        if (_progressWidth <= 0) {
            _progressWidth = 0;
        }

        // The account manager gets this fragment's DBHelper before the user info is read from it.
        // A null user info later makes the device check and sync do nothing.
        CremaAccountManager.getInstance().setDBHelper(_dbHelper);
        yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();

        layout_paging = rootView.findViewById(R.id.layout_paging);
        _btnPageFirst = (Button) layout_paging.findViewById(R.id.btn_page_first);
        _btnPagePrev = (Button) layout_paging.findViewById(R.id.btn_page_prev);
        _btnPageNext = (Button) layout_paging.findViewById(R.id.btn_page_next);
        _btnPageLast = (Button) layout_paging.findViewById(R.id.btn_page_last);
        _textTotalPage = (TextView) layout_paging.findViewById(R.id.text_total_page);
        _textCurrentPage = (TextView) layout_paging.findViewById(R.id.text_current_page);
        mBottomPageArea = (LinearLayout) rootView.findViewById(R.id.ll_page_background_area);
        // The whole paging background area is clickable too; bottomPageViewClickListener opens the
        // jump-to-page dialog for it.
        mBottomPageArea.setOnClickListener(bottomPageViewClickListener);
        _btnPageFirst.setOnClickListener(bottomPageViewClickListener);
        _btnPagePrev.setOnClickListener(bottomPageViewClickListener);
        _btnPageNext.setOnClickListener(bottomPageViewClickListener);
        _btnPageLast.setOnClickListener(bottomPageViewClickListener);

        _listView = (ListView) rootView.findViewById(R.id.ptr_list);
        _listView.setAdapter(_listModeAdapter);
        tvListEmptyMsg = (TextView) rootView.findViewById(R.id.tv_list_empty_msg);
        // Kept so refreshList can write the book count into a SetBookShelfFragment parent's title.
        parentFagment=getParentFragment();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The host must be a BaseActivity. Registering here and removing in onPause means only a
        // visible fragment gets the page keys.
        super.onResume();
        ((BaseActivity)getActivity()).addKeyPressedListener(this);
        // Each return to the foreground reloads from the database, so changes made elsewhere show
        // up without a sync.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity)getActivity()).removeKeyPressedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Asks for confirmation, then deletes every checked book. _isChecked and mTotalBooks are
     * rebuilt together in refreshList, so index i in one names the same book in the other.
     */
    public void deleteBookInfo() {
        // Nothing is checked before refreshList has run or when the list is empty, so no dialog is
        // shown then.
        if (_isChecked == null || (_isChecked != null && _isChecked.length == 0)) {
            return;
        }

        new AlertDialog.Builder(getActivity()).
                setTitle(R.string.delete).
                setMessage(String.format(getString(R.string.delete_bookshelf_book), getCheckCount())).
                setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteBook is inherited; the loop reads the list captured when the
                        // dialog was confirmed and deletes in index order.
                        for (int i = 0; i < _isChecked.length; i++) {
                            if (_isChecked[i])
                                deleteBook(mTotalBooks.get(i));
                        }
                        // The list is not reloaded here; a refresh is broadcast so the shelf
                        // screens reload.
                        broadcastListRefresh();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Counts true flags for the confirmation text; for example flags {true, false, true} give 2.
     */
    private int getCheckCount() {
        int result = 0;
        for (boolean isChecked : _isChecked) {
            if (isChecked) {
                result++;
            }
        }
        return result;
    }

    /**
     * Collects the checked books for a move, clearing each flag as it goes so the checks are gone
     * when the list comes back. The host activity must be a MainActivity.
     */
    public void moveBookShelf() {
        if (_isChecked == null || (_isChecked != null && _isChecked.length == 0)) {
            return;
        }

        ArrayList<BookInfo> _checkedBooks = new ArrayList<BookInfo>();
        for (int i = 0; i < _isChecked.length; i++) {
            if (_isChecked[i]) {
                _checkedBooks.add(mTotalBooks.get(i));
                _isChecked[i] = false;
            }
        }

        CremaBookListManager bookListManager = CremaBookListManager.getInstance();
        // The CremaBookListManager singleton holds the pending move list, and the side menu that
        // opens next reads it.
        bookListManager.setMoveBookList(_checkedBooks);
        ((MainActivity) getActivity()).openSideMenu();
    }

    /**
     * Sets every flag to the same value. Requires _isChecked, so refreshList must have run first;
     * only the list adapter is told to redraw.
     */
    public void setAllchecked(boolean allchecked) {
        for (int i = 0; i < _isChecked.length; i++) {
            _isChecked[i] = allchecked;
        }
        _listModeAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the mode; the adapter swap and padding change happen in the next movePage.
     */
    public static void toggleViewMode(boolean isList) {
        listmode = isList;
    }

    public static void setEditMode(int mode) {
        _editMode = mode;
    }

    /**
     * sortIndex must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static void setSortIndex(int sortIndex) {
        _bookInfoSortId = sortKey[sortIndex];
    }

    public static void setOrdering(boolean isOrderAsc) {
        orderFlag = isOrderAsc;
    }

    public static void setListType(boolean series) {
        isSeries = series;
    }

    /**
     * The text is used as a filter by every query in refreshList and only takes effect on the next
     * refresh.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Reloads mTotalBooks with the query for shelfType, shows an empty message where one exists,
     * resets every check flag and redraws the current page. All queries take the static sort and
     * order settings and searchText.
     */
    public void refreshList() {
    	Log.d("shelfdev", "BookShelfListFragment refresh");
    	if (tvListEmptyMsg != null)
    		tvListEmptyMsg.setVisibility(View.GONE);
        // shelfType is compared with enum ordinals, so the int argument must match the ShelfType
        // declaration order: 0 SHELF, 1 SET_SHELF, 2 READ_STATE, 3 CATEGORY.
        if (shelfType == ShelfType.SHELF.ordinal()) {
            if (isSeries) {
                // The series query uses only shelf, search, sort and order; the page query also
                // gets the selection type and 0, 0 as its paging arguments, and paging is then
                // done in memory by movePage.
                mTotalBooks = getDBHelper().selectBookInfoPageSeries(bookShelfId, searchText, _bookInfoSortId, orderFlag);
            } else {
                mTotalBooks = _dbHelper.selectBookInfoPage("", _bookInfoSortId, 0, 0, searchText, bookShelfId, _bookSelectionTypeIndex, orderFlag);
            }
            // Only SHELF and the three read-state groups set an empty message; SET_SHELF and
            // CATEGORY leave it hidden even when no books match.
            if (mTotalBooks.size() == 0) {
                tvListEmptyMsg.setText(R.string.msg_shelf_list_empty);
                tvListEmptyMsg.setVisibility(View.VISIBLE);
            }
        } else if (shelfType == ShelfType.SET_SHELF.ordinal()) {
        	// A parent book with productType "2" is listed by its series code; any other parent is
        	// listed by its product code together with its seller order code and sale type.
        	if(Integer.toString(2).equals(parentBook.productType)){
        		mTotalBooks = getDBHelper().selectSeriesBookInfo(parentBook.seriesCode, null, searchText, _bookInfoSortId, orderFlag);
        	}else{
        		mTotalBooks = getDBHelper().selectSetBookInfoPage(parentBook.productCode, _bookInfoSortId, 0, 0, searchText, _bookSelectionTypeIndex, orderFlag, parentBook.sellerOrderCd, parentBook.saleType);
        	}
        } else if (shelfType == ShelfType.READ_STATE.ordinal()) {
            // Selection index 2, 3 and 1 pick the read-state group. Any other index leaves
            // mTotalBooks as it was before this call.
            if (_bookSelectionTypeIndex == 2) {
                // 읽고있는 책
                mTotalBooks = getDBHelper().selectBookInfoReadstate(searchText, "lastReadDate", RECENTLY_READING_DATA_MAX_CNT, _bookSelectionTypeIndex, false);
                if (mTotalBooks.size() == 0) {
                    tvListEmptyMsg.setText(R.string.msg_reading_list_empty);
                    tvListEmptyMsg.setVisibility(View.VISIBLE);
                }
            } else if (_bookSelectionTypeIndex == 3) {
                // 읽은책
                mTotalBooks = getDBHelper().selectBookInfoReadstate(searchText, "lastReadDate", 0, _bookSelectionTypeIndex, false);
                if (mTotalBooks.size() == 0) {
                    tvListEmptyMsg.setText(R.string.msg_finish_reading_list_empty);
                    tvListEmptyMsg.setVisibility(View.VISIBLE);
                }
            } else if (_bookSelectionTypeIndex == 1) {
                // 안읽은 책
                mTotalBooks = getDBHelper().selectBookInfoReadstate(searchText, "downloadDate", 0, _bookSelectionTypeIndex, false);
                if (mTotalBooks.size() == 0) {
                    tvListEmptyMsg.setText(R.string.msg_never_read_list_empty);
                    tvListEmptyMsg.setVisibility(View.VISIBLE);
                }
            }
        } else if (shelfType == ShelfType.CATEGORY.ordinal()) {
            // The category query always gets 3 as its second argument, whatever
            // _bookSelectionTypeIndex is.
            mTotalBooks = _dbHelper.selectBookInfoByCategory(categoryNo, 3, _bookInfoSortId, searchText, orderFlag);
        }
        // Inside a SetBookShelfFragment the parent title becomes "title(count)", for example
        // "Novels(12)" for twelve matched books.
        if(parentFagment!=null && parentFagment instanceof SetBookShelfFragment) {
            SetBookShelfFragment temp=(SetBookShelfFragment) parentFagment;
        	temp.tvTitleName.setText(String.format("%s(%s)", temp.bookShelfTitle, mTotalBooks.size()));
        }
        // A fresh array clears all checks on every refresh, because list positions can shift after
        // a reload.
        _isChecked = new boolean[mTotalBooks.size()];

        //페이지 번호에 따라 Adapter Refresh, UI 업데이트
        movePage(_currentPage);
    }

    /**
     * Calls onResume directly, which registers the key listener again and reloads the list with
     * the current search text.
     */
    public void SearchClose() {
        onResume();
    }

    /**
     * 기기 갯수 체크
     */
    private void requestDeviceCheck() {
        // With no network a dialog is shown, and no loading dialog is opened.
        if (!NetworkUtil.isNetworkStat(getActivity())) {
            showNetworkDialog(getActivity());
            return;
        }

        // The loading dialog opened here stays up through the sync request and is dismissed only
        // by connectionSuccess or connectionFailed.
        if (yes24UserInfo != null) {
            showLoadingDialog();
            ReqUserDeviceCheck req = new ReqUserDeviceCheck();
            req.setData(yes24UserInfo.storeId, yes24UserInfo.userId, yes24UserInfo.userNo);
            // The identifier string routes the response in connectionSuccess, and CremaDataSet
            // parses it into ResAuthService.
            CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "IDENTIFIER_DEVICECHECK", new CremaDataSet(ResAuthService.class));
        }
    }

    /**
     * 싱크
     */
    private void bookShelfSync() {
        // Sends every locally changed book's reading state in a single request. It is called only
        // from connectionSuccess after a good device check and opens no loading dialog of its own.
        if (yes24UserInfo != null) {
            ReqBookshelfSync req = new ReqBookshelfSync();
            req.userNo = yes24UserInfo.userNo;
            req.storeId = yes24UserInfo.storeId;

            // Rows are selected for the logged-in store and user number; each row is copied field
            // by field into one SyncBookshelfEbookList entry.
            ArrayList<BookInfo> bookInfoList = _dbHelper.selectBookInfoSyncList(yes24UserInfo.storeId, yes24UserInfo.userNo);
            for (int i = 0; i < bookInfoList.size(); i++) {
                BookInfo bookInfo = bookInfoList.get(i);
                SyncBookshelfEbookList bookSync = new SyncBookshelfEbookList();
                bookSync.seq = bookInfo.ebookSeq;
                bookSync.lastReadPercent = bookInfo.lastReadPercent;
                bookSync.lastUpdateDate = bookInfo.ebookSyncLastUpdateDate;
                bookSync.ebookId = bookInfo.ebookId;
                bookSync.favor = bookInfo.favor;
                bookSync.statusCd = bookInfo.ebookSyncStatusCd;
                bookSync.finishRead = bookInfo.finishRead;
                bookSync.finishReadCount = bookInfo.finishReadCount;
                bookSync.finishReadDate = bookInfo.finishReadDate;
                // An empty or "0" sequence means the server has no record yet, so the entry is
                // sent with seq "0" and status "C" instead of the stored status.
                if (TextUtils.isEmpty(bookSync.seq) || "0".equals(bookSync.seq)) {
                    bookSync.statusCd = "C";
                    bookSync.seq = "0";
                }
                // Books without a contentsType are built but never added to the request.
                if (!TextUtils.isEmpty(bookInfo.contentsType)) {
                    req.setSyncData(bookSync);
                }
            }

            CremaRequest.send(getActivity(), this, Const.SYNC_SERVICE_URL, req, "IDENTIFIER_SYNC", new CremaDataSet(ResBookSyncList.class));
        }
    }

    /**
     * Offers to remove an expired rental from the shelf. onDelete is inherited and runs
     * synchronously between the loading show and dismiss, and the list reloads only when it
     * returns true.
     */
    private void showRentDateExpiredAlert(final BookInfo info) {
        CremaAlertBuilder dialog = new CremaAlertBuilder(getActivity());
        dialog.setTitle(R.string.alert);
        dialog.setMessage(R.string.alert_message_rent_over_date);
        dialog.setPositiveButton(getText(R.string.alert_rent_over_date_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog(R.drawable.loading_circle_ani, mContext);
                // 대여 만료 도서를 서재에서 삭제
                if (onDelete(info, getActivity(), "downloadDate", "", 0)) {
                    refreshList();
                }
                dismissLoadingDialog();
            }
        });
        dialog.setNegativeButton(getText(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Kept as a field so the editor action listener, created before the dialog exists, can dismiss
     * it; it is assigned before show() so the listener can fire only afterwards.
     */
    AlertDialog pageMoveDialog;
    public void showMovePageDialog(Context context) {
        final Context mothercontext = context;
        LayoutInflater inLayout = LayoutInflater.from(context);
        CremaAlertBuilder dialog = new CremaAlertBuilder(context);
        dialog.setTitle(R.string.move);
        final View layout = inLayout.inflate(R.layout.popup_input_layout, null);
        final TextView tw = (TextView) layout.findViewById(R.id.text_comment);
        tw.setText(R.string.jump_page);
        final EditText editText = (EditText) layout.findViewById(R.id.et_content);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The hint shows the valid range; with 3 pages it reads "1~3".
        editText.setHint("1~" + _totalPageCount);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard Done action closes the dialog and jumps, like the accept button.
                // The listener returns true for every action, so no other IME action is passed on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    pageMoveDialog.dismiss();
                    editorMovePage(editText.getText().toString());

                }

                return true;
            }
        });

        dialog.setView(layout)
                .setPositiveButton(mothercontext.getText(R.string.accept), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editorMovePage(editText.getText().toString());
                    }
                })
                .setNegativeButton(mothercontext.getText(R.string.cancel), null);
        pageMoveDialog = dialog.create();
        pageMoveDialog.show();
    }

    /**
     * Parses a one-based page number and moves there. "3" with three or more pages moves to index
     * 2, and spaces are dropped first, so "1 2" means 12.
     */
    public void editorMovePage(String p) {
        try {
            if (p != null) {
                p = p.replace(" ", "");
            }
            // Empty input, or null, throws NumberFormatException, which shows the error toast
            // below.
            int pn = Integer.parseInt(p);
            // Numbers outside 1..page count, such as 0 or 9 of 3 pages, are ignored without a
            // message.
            if (pn > 0 && pn <= _totalPageCount) {
                movePage(pn - 1);
            }

        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps the requested page to the data, sets how many books it shows, updates the page
     * controls and chooses the adapter. With N books per page and T books, the page shows min(N, T
     * - page*N) books, and the last page is chosen when the requested one is past the end.
     */
    void movePage(int page) {

        mBottomPageArea.setVisibility(View.VISIBLE);
        // len is the index just after the page's last book. With N = 8 and page 2 it starts at 24,
        // and with T = 20 it is then cut to 20, so the page shows 20 - 16 = 4 books.
        int len = (Const.getBookPerPage(mContext) * (page + 1));
        int totalCount = mTotalBooks.size();
        // When the whole list fits on one page, the page is forced to 0 whatever was asked. T = 0
        // also lands here, giving len 0.
        if (Const.getBookPerPage(mContext) > totalCount) {
            len = totalCount; // 한 페이지 보다 적은 데이터
            page = 0;
        } else if (len > mTotalBooks.size()) {
            len = mTotalBooks.size();
        }

        // 뒤에 있는 페이지의 책을 모두 지웠을 경우
        if (totalCount != 0) {
            // Steps back while the page starts at or past the end, for example after deleting the
            // last page's books. With N = 8, T = 16 and page 2, 16 >= 16 moves to page 1, and len
            // works out to T, so the page shows 8 books.
            while (Const.getBookPerPage(mContext) * (page) >= totalCount) {
                page--;
                len = (Const.getBookPerPage(mContext) * (page)) + (totalCount - (Const.getBookPerPage(mContext) * (page)));
            }
        }

        _currentPage = page;
        // getCount of both adapters depends on this, so it must be set before the adapters are
        // notified below.
        mCurrentLength = (len - (_currentPage * Const.getBookPerPage(mContext)));

        _tempCurrent = _currentPage;

        // An empty list counts as one book so the page count is 1, not 0. Otherwise it is ceil(T /
        // N); for example 20 / 8 gives 3.
        double temp = (totalCount == 0 ? 1 : totalCount);
        _totalPageCount = (int) Math.ceil(temp / Const.getBookPerPage(mContext));

        // Page 0 disables first and prev, the last page disables next and last, and a middle page
        // enables all four. The clamps also keep _currentPage within 0..count-1.
        if (_currentPage <= 0) {
            _btnPageFirst.setEnabled(false);
            _btnPagePrev.setEnabled(false);
            _btnPageNext.setEnabled(true);
            _btnPageLast.setEnabled(true);
            _currentPage = 0;
        } else if (_currentPage >= (_totalPageCount - 1)) {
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
        // A single page overrides the choice above and disables all four buttons, which also
        // covers an empty list.
        if (_totalPageCount <= 1) {
            _btnPageFirst.setEnabled(false);
            _btnPagePrev.setEnabled(false);
            _btnPageNext.setEnabled(false);
            _btnPageLast.setEnabled(false);
        }

        _textTotalPage.setText(Integer.toString(_totalPageCount));
        _textCurrentPage.setText(Integer.toString(_currentPage + 1));

        // When no adapter is attached, the stored preference is read but then replaced by the
        // static listmode, so listmode alone picks the adapter.
        if (_listView.getAdapter() == null) {
        	JHPreferenceManager _preferenceManager = JHPreferenceManager.getInstance(mContext,"pref");
        	String listViewType = _preferenceManager.getString("KEY_BOOKSELFLISTTYPE", "KEY_BOOKSELFLISTTYPE_GRID");
        	
        	
        	if (listmode) {
        		listViewType = "KEY_BOOKSELFLISTTYPE_LIST";
        	} else {
        		listViewType = "KEY_BOOKSELFLISTTYPE_GRID";
        	}
        	
            if (listViewType.equals("KEY_BOOKSELFLISTTYPE_LIST")) {
            	_listView.setAdapter(_listModeAdapter);
            } else {
            	_listView.setAdapter(_thumbModeAdapter);
            }
        }
        
        // 리스트/그리드 뷰 변환시 상단 마진 리스트: 0 / 그리드: 25
        if (listmode) {
            // Lists get no top padding and grids get 25dp, and the mode is saved to the preference
            // each time.
            _listView.setPadding(0, cLogic.dpToPixel(0), 0, 0);
            JHPreferenceManager.getInstance(mContext, "pref").setString("KEY_BOOKSELFLISTTYPE", "KEY_BOOKSELFLISTTYPE_LIST");
        } else {
            _listView.setPadding(0, cLogic.dpToPixel(25), 0, 0);
            JHPreferenceManager.getInstance(mContext, "pref").setString("KEY_BOOKSELFLISTTYPE", "KEY_BOOKSELFLISTTYPE_GRID");
        }
        
        // setAdapter redraws by itself, so notifyDataSetChanged is needed only when the right
        // adapter is already attached.
        if (_listView.getAdapter() == _listModeAdapter) {
            if (listmode) {
                _listModeAdapter.notifyDataSetChanged();
            } else {
                _listView.setAdapter(_thumbModeAdapter);
            }
        } else {
            if (listmode) {
                _listView.setAdapter(_listModeAdapter);
            } else {
                _thumbModeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter for list mode: one row per book of the current page, with getCount mCurrentLength
     * and the row position offset by _currentPage * books-per-page into mTotalBooks.
     */
    BaseAdapter _listModeAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View target;
            if (convertView == null) {
                target = (getActivity().getLayoutInflater().inflate(R.layout.bookshelf_list_mode_cell, parent, false));
            } else {
                target = convertView;
            }
            
            // 전문가 서재 펼침에 따른 리스트 아이템 갯수에 따른 처리
            if(Utils.isExpert)
            {
            	// Expert devices show dividers on the first 15 rows; the value is written to the
            	// shared static on every bind.
            	LIST_MODE_LINE_MAX = 15;
            }
            
            // Rows from LIST_MODE_LINE_MAX on hide their divider; with the default 7, rows 0 to 6
            // show one.
            if(position>=LIST_MODE_LINE_MAX) {
            	target.findViewById(R.id.ListDivider).setVisibility(View.GONE);
            } else {            	
            	target.findViewById(R.id.ListDivider).setVisibility(View.VISIBLE);
            }


            // With no books the row is hidden, not removed, and none of the row views below are
            // filled in.
            if (mTotalBooks == null || mTotalBooks.size() == 0) {
                target.setVisibility(View.GONE);
                return target;
            }

            // The row height comes from LayoutSizeManager and is written into the recycled row's
            // own layout params.
            float height = LayoutSizeManager.BookShelfListHeight.getBookShelfListHeight(mContext);
            AbsListView.LayoutParams alp = (AbsListView.LayoutParams) target.getLayoutParams();
            alp.height = (int) height;

            target.setVisibility(View.VISIBLE);
            // Absolute index of this row's book. With 7 books per page, row 2 on page 1 is book 9;
            // that index is used for the click tags and the check flags.
            int bookPosition = _currentPage * Const.getBookPerPage(mContext) + position;
            final BookInfo _bookInfo = mTotalBooks.get(bookPosition);
        	String getDate = _bookInfo.orderDate;	//default 구매(담은)일.
        	//초기 데이터를 담고있음 
        	//개별 조회시 변경 되는 데이터 임 
        	String modifyDate = getDate;
        	
        	// The date shown depends on the selection: 2 last read, 3 finish read, otherwise order
        	// date. Each falls back to the sync update dates when the main one has fewer than ten
        	// characters.
        	if(_bookSelectionTypeIndex==2){
        		//읽고있는 책
            	String getStr = _bookInfo.lastReadDate;
        		if( _bookInfo.lastReadDate!=null && _bookInfo.lastReadDate.length() >=10){
        			getStr = _bookInfo.lastReadDate.substring(0, 10);
        		}else if(_bookInfo.ebookSyncLastUpdateDate!=null && _bookInfo.ebookSyncLastUpdateDate.length() >=10){
        			getStr = _bookInfo.ebookSyncLastUpdateDate.substring(0, 10);
        		}else if(_bookInfo.lastPageSyncLastUpdateDate!=null && _bookInfo.lastPageSyncLastUpdateDate.length() >=10){
        			getStr = _bookInfo.lastPageSyncLastUpdateDate.substring(0, 10);
        		}
        		// The first ten characters are read as yyyy-MM-dd and converted to yy.MM.dd. When
        		// no candidate had ten characters, the unchanged main date is passed on as is.
        		modifyDate = Utils.DateFormatChanger(getStr, "yyyy-MM-dd", "yy.MM.dd");
        	}else if(_bookSelectionTypeIndex==3){
        		//읽은책
            	String getStr = _bookInfo.finishReadDate;
        		if( _bookInfo.finishReadDate!=null && _bookInfo.finishReadDate.length() >=10){
        			getStr = _bookInfo.finishReadDate.substring(0, 10);
        		}else if(_bookInfo.ebookSyncLastUpdateDate!=null && _bookInfo.ebookSyncLastUpdateDate.length() >=10){
        			getStr = _bookInfo.ebookSyncLastUpdateDate.substring(0, 10);
        		}else if(_bookInfo.lastPageSyncLastUpdateDate!=null && _bookInfo.lastPageSyncLastUpdateDate.length() >=10){
        			getStr = _bookInfo.lastPageSyncLastUpdateDate.substring(0, 10);
        		}
        		modifyDate = Utils.DateFormatChanger(getStr, "yyyy-MM-dd", "yy.MM.dd");
        	}else{
        		//일반서재 
            	String getStr = _bookInfo.orderDate;
        		if( _bookInfo.orderDate!=null && _bookInfo.orderDate.length() >=10){
        			getStr = _bookInfo.orderDate.substring(0, 10);
        		}else if(_bookInfo.ebookSyncLastUpdateDate!=null && _bookInfo.ebookSyncLastUpdateDate.length() >=10){
        			getStr = _bookInfo.ebookSyncLastUpdateDate.substring(0, 10);
        		}else if(_bookInfo.lastPageSyncLastUpdateDate!=null && _bookInfo.lastPageSyncLastUpdateDate.length() >=10){
        			getStr = _bookInfo.lastPageSyncLastUpdateDate.substring(0, 10);
        		}
        		modifyDate = Utils.DateFormatChanger(getStr, "yyyy-MM-dd", "yy.MM.dd");
        	}
            
        	LinearLayout container = (LinearLayout) target.findViewById(R.id.list_book);
            // The click listeners read this tag to find the book in mTotalBooks, so it must be the
            // absolute index, not the row position.
            container.setTag(bookPosition);
            container.setOnClickListener(itemClickListener);
            container.setOnLongClickListener(itemLongClickListener);

            AsyncImageView thumbnail = (AsyncImageView) target.findViewById(R.id.image_thumbnail);
            View thumbnailSecret = target.findViewById(R.id.image_thumbnail_secret);

            ImageView ivBookNew = (ImageView) target.findViewById(R.id.image_book_new);
            ImageView ivBookType = (ImageView) target.findViewById(R.id.image_book_type);
            TextView title = (TextView) target.findViewById(R.id.text_title);
            TextView authorAndPublisher = (TextView) target.findViewById(R.id.text_author_publisher);
            ArrayList<ImageView> readFavorArray = new ArrayList<ImageView>();

            TextView purchasesDate = (TextView) target.findViewById(R.id.text_purchases_date);
            TextView storeCategory = (TextView) target.findViewById(R.id.text_store_category);

            TextView tvPercent = (TextView)target.findViewById(R.id.shelf_list_percent);
            TextView tvPercentSymbol = (TextView)target.findViewById(R.id.shelf_list_percent_symbol);

            ImageView ivRentIcon = (ImageView) target.findViewById(R.id.iv_rent_icon);
            ivRentIcon.setVisibility(View.GONE);

            View checkButton = target.findViewById(R.id.button_book_check);
            
            if(Utils.isGrande) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                authorAndPublisher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                purchasesDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                storeCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tvPercent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.33f);
                tvPercentSymbol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.33f);
            }
            
            
            // An empty favor counts as 0 stars; a non-numeric favor would throw
            // NumberFormatException.
            int bookFavor = TextUtils.isEmpty(_bookInfo.favor) ? 0 : Integer.parseInt(_bookInfo.favor);
            
            readFavorArray.add((ImageView) target.findViewById(R.id.star_01));
            readFavorArray.add((ImageView) target.findViewById(R.id.star_02));
            readFavorArray.add((ImageView) target.findViewById(R.id.star_03));
            readFavorArray.add((ImageView) target.findViewById(R.id.star_04));
            readFavorArray.add((ImageView) target.findViewById(R.id.star_05));

            // A blank percent is written back into the shared BookInfo as "0", so later uses of
            // this book see "0".
            if(TextUtils.isEmpty(_bookInfo.lastReadPercent) || _bookInfo.lastReadPercent.trim().length() == 0) {
                _bookInfo.lastReadPercent = "0";
            }
            if (!TextUtils.isEmpty(_bookInfo.lockPW)) {
                //책장 잠금 적용
                thumbnail.setVisibility(View.GONE);
                thumbnailSecret.setVisibility(View.VISIBLE);
                ivBookNew.setVisibility(View.GONE);
                ivBookType.setVisibility(View.GONE);
                // A locked book shows at most its first two characters; "Abcdef" becomes LOCK_BOOK
                // + " Ab...". Cover, badges, stars, author and dates stay hidden.
                String _title = _bookInfo.title.substring(0, Math.min(2, _bookInfo.title.length()));
                title.setText(getString(R.string.LOCK_BOOK) + " " + _title + "...");
                authorAndPublisher.setVisibility(View.GONE);
                for (int i = 0; i < 5; i++) {
                    readFavorArray.get(i).setVisibility(View.GONE);
                }
                purchasesDate.setVisibility(View.GONE);
                storeCategory.setVisibility(View.GONE);
            } else {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnailSecret.setVisibility(View.GONE);
                setBookShelfThumbImage(thumbnail, _bookInfo.thumbnailUrl, _bookInfo.coverUrl, false);

                ivBookNew.setVisibility(View.VISIBLE);
                
                //모든 다운로드 안받은 도서, 세트, 시리즈물 
                if (TextUtils.isEmpty(_bookInfo.lastReadDate) && TextUtils.isEmpty(_bookInfo.editAnnotationDate)) {
                	ivBookNew.setVisibility(View.VISIBLE);
                }else{
                	ivBookNew.setVisibility(View.GONE);
                }
                ivBookType.setVisibility(View.VISIBLE);
                
                // Default prefix is "<percent>% | ". Sets and series replace it with their type
                // name, and the other types keep it.
                String prefix = _bookInfo.lastReadPercent + "% | ";
                
                int booktype = 0;
                String strBookType = "EPUB";
                
                // The first matching rule picks the type: top-level sets (productType "1" with no
                // parentCode) 3, series ("2") 4, then a non-blank contentsSubType through
                // CremaCommon, then contentsType 0 EPUB, 1 comic, 2 PDF, 5 ZIP, 6 TXT. Anything
                // unmatched keeps EPUB and 0.
                if (_bookInfo.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(_bookInfo.parentCode)) {
                	strBookType = "SET";
                	prefix = strBookType + " | ";
                	booktype = 3;
                	purchasesDate.setVisibility(View.INVISIBLE);
                }else if (_bookInfo.productType.equals(Integer.toString(2))) {
                	strBookType = "SERIES";
                	prefix = strBookType + " | ";
                	booktype = 4;
                	purchasesDate.setVisibility(View.INVISIBLE);
                }else if (_bookInfo.contentsSubType != null 
                		&& !_bookInfo.contentsSubType.replace(" ", "").equals("")){
                	// For subtyped books both the label and the icon index come from CremaCommon.
                	// The label starts with " | ", and the index must fit the icon arrays below.
                	strBookType = " | " + CremaCommon.getBookTypeText(_bookInfo.contentsType, _bookInfo.contentsSubType, mContext);
                	booktype = CremaCommon.getBookTypeImgRes(_bookInfo.contentsType, _bookInfo.contentsSubType, mContext);
                	
                } else if (_bookInfo.contentsType.equals("EPUB") || _bookInfo.contentsType.equals("EPUB_KPC") || _bookInfo.contentsType.equals("EPUB_LWD")) {
                    strBookType = "EPUB";
                	booktype = 0;
                } else if (_bookInfo.contentsType.equals("EPUB_COMIC") || _bookInfo.contentsType.equals("COMIC")) {
                    strBookType = "CPUB";
                	booktype = 1;
                } else if (_bookInfo.contentsType.equals("PDF") || _bookInfo.contentsType.equals("PDF_EDU")) {
                    strBookType = "PDF";
                	booktype = 2;
                } else if (_bookInfo.contentsType.equals("USER_ZIP")) {
                    strBookType = "ZIP";
                	booktype = 5;
                } else if (_bookInfo.contentsType.equals("USER_TXT")) {
                    strBookType = "TXT";
                	booktype = 6;
                }

                // Subtyped books use the newer icon array, with a separate variant on expert
                // devices; others use the OLD array. The same booktype indexes each array.
                if (_bookInfo.contentsSubType != null && !_bookInfo.contentsSubType.replace(" ", "").equals("")) {
                	if (Utils.isExpert){
                		ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_EXPERT[booktype]);
                	}else{
                		ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[booktype]);
                	}
                } else {
                    ivBookType.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_OLD[booktype]);
                }

                title.setText(_bookInfo.title);
                String authorText = "";
                // Author and publisher are added only when at least one is non-empty; both are
                // then joined, each followed by " | ".
                if (!TextUtils.isEmpty(_bookInfo.authorName) || !TextUtils.isEmpty(_bookInfo.publishingName)) {
                    authorAndPublisher.setVisibility(View.VISIBLE);
                    authorText = _bookInfo.authorName + " | " + _bookInfo.publishingName + " | ";
                }

                authorAndPublisher.setText(prefix + authorText);

                // Books from store code STORE_CODES[5] hide the stars and always show a date,
                // labelled added, recently read or finished by selection type.
                if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
                    //별표시 비노출
                    for (int i = 0; i < 5; i++) {
                        readFavorArray.get(i).setVisibility(View.GONE);
                    }
                    //날짜표시영역
                    purchasesDate.setVisibility(View.VISIBLE);
                    
                    //독서여부 
                	int textRID = R.string.userbook_add_date;
                	if(_bookSelectionTypeIndex==2){
                		textRID = R.string.recently_reading_finish_date;
                	}else if(_bookSelectionTypeIndex==3){
                		textRID = R.string.read_finish_date;
                	}
                	
                    // Only dates longer than two characters are appended; otherwise just the label
                    // is shown.
                    if (modifyDate != null && modifyDate.length() > 2) {
                        purchasesDate.setText(getString(textRID) + modifyDate);
                    } else {
                        purchasesDate.setText(getString(textRID));
                    }


                    storeCategory.setVisibility(View.VISIBLE);
                    storeCategory.setText(strBookType);
                } else {
                    // Top-level sets and series have no stars; storeCategory is shown but keeps
                    // whatever text this recycled row already held.
                    if (((_bookInfo.productType.equals(String.valueOf(1)) || _bookInfo.productType.equals(String.valueOf(2)))) && TextUtils.isEmpty(_bookInfo.parentCode)) {
                        for (int i = 0; i < 5; i++) {
                            readFavorArray.get(i).setVisibility(View.GONE);
                        }
                        storeCategory.setVisibility(View.VISIBLE);
                    } else {
                        // Stars up to the favor count are selected; a favor of 3 selects stars 1
                        // to 3 and clears 4 and 5.
                        for (int i = 0; i < 5; i++) {
                        	readFavorArray.get(i).setVisibility(View.VISIBLE);
                        	if (i < bookFavor)
                        		readFavorArray.get(i).setSelected(true);
                        	else
                        		readFavorArray.get(i).setSelected(false);
                        }
                        purchasesDate.setVisibility(View.VISIBLE);
                        // saleType "3" books show an expired message when the stored use flag is
                        // false. Otherwise they show a usable range from the first ten characters
                        // of rentStartDate to the first ten of the stored end date, so both
                        // strings need at least ten characters.
                        if("3".equals(_bookInfo.saleType)) {
                        	if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
                        		purchasesDate.setVisibility(View.VISIBLE);
                        		purchasesDate.setText(R.string.msg_book_club_use_date_expired);
        					} else {
                        		purchasesDate.setVisibility(View.VISIBLE);
        						purchasesDate.setText(getString(R.string.usable_date)+_bookInfo.rentStartDate.substring(0, 10)+"~"+Yes24PrefrenceManager.getInstance(context).getString("KEY_BOOK_CLUB_USER_INFO_END_DATE").substring(0, 10));
							}
                        } else if(Utils.isRentType(_bookInfo)) {
                        	//대여기간 노출
                        	ivRentIcon.setVisibility(View.VISIBLE);
                        	// Rentals show the remaining period while still valid and an over-date
                        	// message after that; the rent icon is shown either way.
                        	if (Utils.isAvailableRent(_bookInfo)) {
                            	purchasesDate.setText(Utils.getRentRemainDate(mContext, _bookInfo));
							} else {
								purchasesDate.setText(getString(com.radaee.viewlib.R.string.remain_date_over));
							}
                        } else {                        	
                        	//독서여부               
                        	int textRID = R.string.purchase_date;
                        	if(_bookSelectionTypeIndex==2){
                        		textRID = R.string.recently_reading_finish_date;
                        	}else if(_bookSelectionTypeIndex==3){
                        		textRID = R.string.read_finish_date;
                        	}

                        	
                            if (modifyDate != null && modifyDate.length() > 2) {
                                purchasesDate.setText(getString(textRID) + modifyDate);
                            } else {
                                purchasesDate.setText(getString(textRID));
                            }
                        }

                        storeCategory.setVisibility(View.VISIBLE);
                        storeCategory.setText(strBookType);
                    }
                }
            }

            //19금 도서는 제목과 정보를 가림
            if (cLogic.is19banProduct(_bookInfo) && TextUtils.isEmpty(_bookInfo.lockPW)) {
                thumbnail.setVisibility(View.GONE);
                String str = _bookInfo.title;
                if (!TextUtils.isEmpty(str) && str.length() > 3) {
                    str = str.substring(0, 2);
                }
                title.setText(getString(R.string.LOCK_BOOK_19) + str + "...");
                authorAndPublisher.setVisibility(View.GONE);
                purchasesDate.setVisibility(View.GONE);
                storeCategory.setVisibility(View.GONE);
                ivRentIcon.setVisibility(View.GONE);
            }
            //편집모드 영역
            if (_editMode == 1) {
                // Check state is read at the absolute bookPosition, matching the indexes used by
                // deleteBookInfo and moveBookShelf.
                checkButton.setSelected(_isChecked[bookPosition]);
                checkButton.setVisibility(View.VISIBLE);
            } else {
                checkButton.setVisibility(View.GONE);
            }
            //프로그래스바 영역
            View read_progress = target.findViewById(R.id.read_progress);
            // Books with categoryNo "0" hide the whole progress area, bookmark icon included.
            if (_bookInfo.categoryNo.equals("0")) {
                read_progress.setVisibility(View.INVISIBLE);
            } else {
                read_progress.setVisibility(View.VISIBLE);

                //북마크 표시
              ImageView bookmarkIcon = (ImageView) target.findViewById(R.id.shelf_list_bookmark);
                // One database count per bound row decides whether the bookmark icon shows; "1" is
                // passed as the annotation kind.
                if (_dbHelper.getBookAnnotationListCount(_bookInfo.ebookId, _bookInfo.storeId, "1") == 0) {
                  	bookmarkIcon.setVisibility(View.INVISIBLE);
              	} else {
              	  	bookmarkIcon.setVisibility(View.VISIBLE);
              	    
              	}
              	
                //독서진도
              	if(_bookInfo.lastReadPercent.equals("")) {
                    tvPercent.setText("0");
              	} else {
                	tvPercent.setText(_bookInfo.lastReadPercent);
              	}
              	
              	//프로그래스
              	View vProgressBar = target.findViewById(R.id.shelf_list_read_progressbar);
              	final View vProgressBack = target.findViewById(R.id.shelf_list_read_progress);
              	if(_bookInfo.lastReadPercent.equals("")) {
              		vProgressBar.setVisibility(View.GONE);
              	} else {
              		vProgressBar.setVisibility(View.VISIBLE);
              		// _progressWidth 0 means no width has been stored yet, so after layout the
              		// back view's width is saved in preferences. The bar width below uses the stored
              		// width once known, otherwise vProgressBack.getWidth(), 0 before the first layout.
              		if (_progressWidth == 0) {
              			vProgressBar.post(new Runnable() {
              				@Override
              				public void run() {
              					_progressWidth = vProgressBack.getWidth();
              					JHPreferenceManager.getInstance(mContext, "pref").setInt(KEY_PRGRESS_WIDTH, _progressWidth);
              				}
              			});
              		}
              		// The width is computed in integer arithmetic; with a stored track width of
              		// 300 and percent "45", 300 * 45 / 100 gives 135 pixels. The percent must be
              		// an integer string, or parseInt throws.
              		int width = (int) Math.ceil((_progressWidth > 0 ? _progressWidth : vProgressBack.getWidth()) * Integer.parseInt(_bookInfo.lastReadPercent) / 100);
              		ViewGroup.LayoutParams vlp = vProgressBar.getLayoutParams();
              		vlp.width = width;
              		vProgressBar.setLayoutParams(vlp);
              		vProgressBar.invalidate();
              	}
            }

            return target;
        }

        @Override
        public Object getItem(int position) {
            // Maps a row position to its book with the same page offset as getView.
            return mTotalBooks.get((_currentPage * Const.getBookPerPage(mContext)) + position);
        }

        @Override
        public int getCount() {
            // Row count is the number of books on the current page, as set by movePage.
            return mCurrentLength;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    };

    /**
     * Adapter for grid mode: each row holds up to _hor_count covers, so row r of the page shows
     * books r*_hor_count to r*_hor_count + _hor_count - 1, offset by the page start.
     */
    BaseAdapter _thumbModeAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Divider height is reset on each bind so grid rows have no divider between them.
            _listView.setDividerHeight(0);

            View target;
            if (convertView == null) {
                target = (((Activity) mContext).getLayoutInflater().inflate(R.layout.bookshelf_grid_mode_cell, null));
            } else {
                target = convertView;
            }

            if (mTotalBooks == null || mTotalBooks.size() == 0) {
                target.setVisibility(View.GONE);
                return target;
            }

            LinearLayout horizontalLayer = (LinearLayout) target.findViewById(R.id.grid_horizontal);

            // 가로 레이아웃 재생성을 위한 클리어
            horizontalLayer.setOrientation(LinearLayout.HORIZONTAL);
            // A recycled row still holds the covers it last showed, so all children are removed
            // before this row's books are added.
            horizontalLayer.removeAllViews();

            // Top margin of the row: 20dp on PaperLite and 0 on Grande; other devices keep the
            // layout's own margin.
            if(Utils.isPaperLite){
                if (cLogic == null) {
                    cLogic = new CommonLogic(mContext);
                }
            	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) horizontalLayer.getLayoutParams();
                params.setMargins(0, cLogic.dpToPixel(20), 0, 0);
                horizontalLayer.setLayoutParams(params);
            }else if(Utils.isGrande){
                if (cLogic == null) {
                    cLogic = new CommonLogic(mContext);
                }
            	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) horizontalLayer.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                horizontalLayer.setLayoutParams(params);
            }

            // Fills the row slot by slot. Slots whose index reaches past mTotalBooks are skipped,
            // so the last row can hold fewer covers.
            for (int i = 0; i < _hor_count; ++i) {
                int w = position * _hor_count + i;
                int bookIndex = _currentPage * Const.getBookPerPage(mContext) + w;
                // Only the end of the whole list is checked here; the end of the current page is
                // not.
                if (bookIndex >= mTotalBooks.size()) {
                   continue;
                }
                final BookInfo _bookInfo = mTotalBooks.get(bookIndex);
                // Spaces become no-break spaces and hyphens become underscores in the shared
                // BookInfo title itself, so list rows and later binds see the changed title.
                // Binding again changes nothing further.
                _bookInfo.title = _bookInfo.title.replace(" ", "\u00A0").replace("-", "_");
                int layoutID = R.layout.bookshelf_grid_book;
                if(Utils.isGrande){
                	layoutID = R.layout.bookshelf_grid_book_grande;
                }
                View innerTarget = ((Activity) mContext).getLayoutInflater().inflate(layoutID, null);

                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Each cover cell gets an equal share of the screen width; a 1080-pixel screen
                // with 4 per row gives 270.
                final int width = metrics.widthPixels / _hor_count;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                innerTarget.setLayoutParams(params);

                View checkButton = innerTarget.findViewById(R.id.button_thumbview_book_check);

                RelativeLayout coverRl = (RelativeLayout) innerTarget.findViewById(R.id.rl_cover_area);
                AsyncImageView grid_book_cover = (AsyncImageView) innerTarget.findViewById(R.id.grid_book_cover);
                ImageView grid_book_new = (ImageView) innerTarget.findViewById(R.id.image_thumnail_book_new);
                ImageView grid_booklabel = (ImageView) innerTarget.findViewById(R.id.grid_booklabel);
                ImageView grid_bookmark = (ImageView) innerTarget.findViewById(R.id.grid_bookmark);
                TextView tvTitle = (TextView) innerTarget.findViewById(R.id.textView_title);
                TextView tvAuthor = (TextView) innerTarget.findViewById(R.id.textView_author);

                View ivRentOverDate = innerTarget.findViewById(R.id.rl_rentOverDate);

                if(!TextUtils.isEmpty(_bookInfo.lockPW)){
                    String title = _bookInfo.title;
                    // Titles longer than three characters are cut to two, so "Abcd" shows as "Ab"
                    // while "Abc" stays whole.
                    if(!TextUtils.isEmpty(title) && title.length() > 3){
                        title = title.substring(0, 2);
                    }
                    tvTitle.setText(getString(R.string.LOCK_BOOK)+title+"...");
                    tvAuthor.setVisibility(View.GONE);
                }else{
                    tvTitle.setText(_bookInfo.title);
                    tvAuthor.setText(_bookInfo.authorName);
                }


                if (_editMode == 0) {
                    checkButton.setVisibility(View.GONE);
                } else {
                    checkButton.setVisibility(View.VISIBLE);
                    // _isChecked is indexed by the absolute position bookIndex, not by the position inside
                    // the page. Here any _editMode other than 0 shows the check button; the list
                    // cell shows it only for 1.
                    checkButton.setSelected(_isChecked[bookIndex]);
                }

                if (!TextUtils.isEmpty(_bookInfo.lockPW)){
                    //책장잠금
                    grid_book_cover.setImageResource(R.drawable.icon_secret);
                    grid_book_new.setVisibility(View.GONE);
                    grid_booklabel.setVisibility(View.GONE);
                } else {

                    if(cLogic.is19banProduct(_bookInfo)){
                        grid_book_cover.setImageResource(R.drawable.kidslock_19ban_product);
                        String str = _bookInfo.title;
                        if (!TextUtils.isEmpty(str) && str.length() > 3) {
                            str = str.substring(0,2);
                        }
                        tvTitle.setText(getString(R.string.LOCK_BOOK_19) + str+ "...");
                        tvAuthor.setVisibility(View.GONE);
                    } else {
                        setBookShelfThumbImage(grid_book_cover, _bookInfo.thumbnailUrl, _bookInfo.coverUrl, true);
                    }

                    grid_book_new.setVisibility(View.VISIBLE);
                    //모든 다운로드 안받은 도서, 세트, 시리즈물 
                    if (TextUtils.isEmpty(_bookInfo.lastReadDate) && TextUtils.isEmpty(_bookInfo.editAnnotationDate)) {
                    	// An unread, unannotated set or series asks the database about its parts
                    	// by productCode; a true result hides the new badge, and a false one shows
                    	// it.
                    	if (_bookInfo.productType.equals(Integer.toString(1)) || _bookInfo.productType.equals(Integer.toString(2)) ) {
                    		boolean newknocked = _dbHelper.selectSetBookInfoPageNew(_bookInfo.productCode);
                    		if (newknocked) {
                    			grid_book_new.setVisibility(View.GONE);
                    		}else{
                        		grid_book_new.setVisibility(View.VISIBLE);
                    		}
                    	} else {
                    		grid_book_new.setVisibility(View.VISIBLE);
                    	}
                    }else{
                    	grid_book_new.setVisibility(View.GONE);
                    }

                    int layer = 0;
                    grid_booklabel.setVisibility(View.VISIBLE);
                    // Label index rules follow the list cell: set 3, series 4, subtype through
                    // CremaCommon, then EPUB 0, comic 1, PDF 2, ZIP 5, TXT 6. Only "PDF" is
                    // matched here, and unmatched types keep 0.
                    if (_bookInfo.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(_bookInfo.parentCode)) {
                        layer = 3;
                    } else if (_bookInfo.productType.equals(Integer.toString(2))) {
                        layer = 4;
                    } else if (_bookInfo.contentsSubType != null
                    		&& !_bookInfo.contentsSubType.replace(" ", "").equals("")){
                    	int booktype = CremaCommon.getBookTypeImgRes(_bookInfo.contentsType, _bookInfo.contentsSubType, mContext);
                        layer = booktype;
                    } else if (_bookInfo.contentsType.equals("EPUB") || _bookInfo.contentsType.equals("EPUB_KPC") || _bookInfo.contentsType.equals("EPUB_LWD")) {
                        layer = 0;
                    } else if (_bookInfo.contentsType.equals("EPUB_COMIC") || _bookInfo.contentsType.equals("COMIC")) {
                        layer = 1;
                    } else if (_bookInfo.contentsType.equals("PDF")) {
                        layer = 2;
                    } else if (_bookInfo.contentsType.equals("USER_ZIP")) {
                        layer = 5;
                    } else if (_bookInfo.contentsType.equals("USER_TXT")) {
                        layer = 6;
                    }
                    // Subtyped books take the newer label array, with no expert variant here;
                    // others take the OLD array.
                    if (_bookInfo.contentsSubType != null && !_bookInfo.contentsSubType.replace(" ", "").equals("")) {
                        grid_booklabel.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[layer]);
                    } else {
                    	//기존에 있던 유형 이미지를 그대로 사용
                        grid_booklabel.setImageResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_OLD[layer]);
                    }
                    
                    // The expired overlay is shown for saleType "3" when the stored use flag is
                    // false. For rentals it shows when the rent period or start date is not valid
                    // and is hidden otherwise.
                    if("3".equals(_bookInfo.saleType)) {
                    	if(!Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
                    		ivRentOverDate.setVisibility(View.VISIBLE);
    					}
                    } else if(Utils.isRentType(_bookInfo)) {
                        if (!Utils.isAvailableRent(_bookInfo) || !Utils.isAvailableRentByRentStartDate(_bookInfo.rentStartDate)) {
                        	ivRentOverDate.setVisibility(View.VISIBLE);
                        } else {
                        	ivRentOverDate.setVisibility(View.GONE);
                        }
                    } else {
                    	ivRentOverDate.setVisibility(View.GONE);
                    }
                }

                // Bookmark indicator, using the same per-book annotation count query as the list
                // cell.
                if (_dbHelper.getBookAnnotationListCount(_bookInfo.ebookId, _bookInfo.storeId, "1") == 0) {
                	grid_bookmark.setVisibility(View.INVISIBLE);
                } else {
                	grid_bookmark.setVisibility(View.VISIBLE);
                    
                }

                final View readProgressBar = innerTarget.findViewById(R.id.grid_progress_bar);
                final View readProgressBack = innerTarget.findViewById(R.id.grid_progress_bg);

                if (_bookInfo.lastReadPercent.equals("")) {
                    readProgressBar.setVisibility(View.GONE);
                } else {
                    readProgressBar.setVisibility(View.VISIBLE);
                    // The track width is known only after layout, so the bar width is set in a
                    // posted runnable. For example a track of 200 and percent "30" gives 200 * 30
                    // / 100 = 60. The percent must parse as an integer.
                    readProgressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            int percentBarWidth = (int) Math.ceil(readProgressBack.getWidth() * Integer.parseInt(_bookInfo.lastReadPercent) / 100);
                            ViewGroup.LayoutParams vlp = readProgressBar.getLayoutParams();
                            vlp.width = percentBarWidth;
                            readProgressBar.setLayoutParams(vlp);
                        }
                    });
                }

                //19금 도서는 신간 표시와 라벨 이미지를 가림
                if (cLogic.is19banProduct(_bookInfo)) {
                    grid_book_new.setVisibility(View.GONE);
                    grid_booklabel.setVisibility(View.GONE);
                }

                FrameLayout progressLayout = (FrameLayout) innerTarget.findViewById(R.id.layout_progressbar);
                progressLayout.setVisibility(View.GONE);

                horizontalLayer.addView(innerTarget);
                // The absolute index goes on the cover itself, since only the cover has the click
                // listeners in grid mode.
                grid_book_cover.setTag(bookIndex);
    			grid_book_cover.setOnClickListener(itemClickListener);
    			grid_book_cover.setOnLongClickListener(itemLongClickListener);
            }

            return target;
        }

        @Override
        public Object getItem(int position) {
            return mTotalBooks.get((_currentPage * Const.getBookPerPage(mContext)) + position);
        }

        @Override
        public int getCount() {
            // Rows needed for the page's books; 5 books with 4 per row make ceil(5 / 4) = 2 rows.
            return (int) Math.ceil((double) mCurrentLength / _hor_count);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    };

    /**
     * Opens the tapped book. Both adapters tag the clicked view with its absolute index in
     * mTotalBooks, so the same handler serves list rows and grid covers.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final BookInfo _bookInfo;
            switch (view.getId()) {
                case R.id.grid_book_cover:
                case R.id.grid_book:
                case R.id.list_book:
                    // The tag must be an Integer index set during the current bind; views with
                    // other ids fall through and do nothing.
                    int position = (Integer) view.getTag();

                    _bookInfo = mTotalBooks.get(position);

                    // Age-restricted books show the unlock prompt instead of opening.
                    if (cLogic.is19banProduct(_bookInfo)) {
                        cLogic.showKidsLockUnLockAlert();
                        return;
                    }

                    // runBookViewer is inherited, and bookShelfId is null for system shelves.
                    runBookViewer(_bookInfo, bookShelfId);

                    break;
            }

        }
    };

    /**
     * Long press opens the book info screen after rental, age and lock checks. It returns false
     * when an alert was shown and true otherwise, even when nothing opened.
     */
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            int position = (Integer) view.getTag();
            final BookInfo bookInfoBook = mTotalBooks.get(position);

            // An expired rental, or one whose start date is not valid, offers deletion through
            // showRentDateExpiredAlert.
            if(Utils.isRentType(bookInfoBook) && (!Utils.isAvailableRent(bookInfoBook) || !Utils.isAvailableRentByRentStartDate(bookInfoBook.rentStartDate))){
                showRentDateExpiredAlert(bookInfoBook);
                return false;
            }

            if (cLogic.is19banProduct(bookInfoBook)) {
                cLogic.showKidsLockUnLockAlert();
                return false;
            }

            // Info opens only inside a set shelf or for single products, productType "0"; a
            // top-level set or series on an ordinary shelf gets no info screen.
            if(shelfType == ShelfType.SET_SHELF.ordinal() || (bookInfoBook.productType.equals(Integer.toString(0)))){
                if(!TextUtils.isEmpty(bookInfoBook.lockPW)){
                    BookShelfFragment.showPasswordCheckDialog(getActivity(), bookInfoBook.lockPW,
                    		new PasswordCheckResult() {
								
								@Override
								public void onResult(boolean result) {
		                            if (result){

		                                // After a correct password, a PDF_EDU-type book, as
		                                // reported by checkPdfEduContents, whose tts value is not
		                                // available stops here without opening anything.
		                                if (checkPdfEduContents(mContext, bookInfoBook) && !Utils.isTTSAvailable(bookInfoBook.tts)){
		                                    return;
		                                }

		                                BookShelfFragment.showBookInfoFragment(BookShelfListFragment.this, bookInfoBook);
		                            }else{
		                                BookShelfFragment.showIncorrectPasswordDialog(getActivity());
		                            }
								}
							});
                    
                }else{
                    BookShelfFragment.showBookInfoFragment(BookShelfListFragment.this, bookInfoBook);
                }
            }
            return true;
        }
    };

    /**
     * Paging controls. The first and last buttons always call movePage, which clamps the page,
     * while prev and next check the bounds first.
     */
    View.OnClickListener bottomPageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_page_first:
                    movePage(0);
                    break;
                case R.id.btn_page_last:
                    movePage(_totalPageCount - 1);
                    break;
                case R.id.btn_page_prev:
                    if (_currentPage > 0) {
                        movePage(_currentPage - 1);
                    }
                    break;
                case R.id.btn_page_next:
                    if (_currentPage < _totalPageCount - 1) {
                        movePage(_currentPage + 1);
                    }
                	break;
                // Tapping the page area outside the buttons opens the jump-to-page dialog.
                case R.id.ll_page_background_area:
                	showMovePageDialog(mContext);
                	break;
            }
        }
    };

    /**
     * Routes responses by identifier: a good device check starts the sync, and a good sync writes
     * the results to the database and reloads the list. Every other path dismisses the loading
     * dialog opened by requestDeviceCheck.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet response, String identifier) {
        if ("IDENTIFIER_DEVICECHECK".equals(identifier)) {
            ResAuthService authService = (ResAuthService) ((CremaDataSet)response).getData();
            // On success the loading dialog stays open, because bookShelfSync sends the next
            // request.
            if (authService.isSuccess()) {
                bookShelfSync();
            } else {
                // Result code "-104" is handed to the inherited resultCodeRemovedThisDevice with
                // the returned store id and user number; any other failure shows the sync-failed
                // alert.
                if (authService.resultCode.equals("-104")) {
                	resultCodeRemovedThisDevice(authService.storeId, authService.userNo);
                } else {
                    new AlertDialog.Builder(getActivity()).setTitle(getText(R.string.alert)).
                            setMessage(R.string.error_Ebook_Sync_Fail).
                            setPositiveButton(getText(R.string.accept), null).show();
                }
                _listModeAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }
        } else if ("IDENTIFIER_SYNC".equals(identifier)) {
            ResBookSyncList res = (ResBookSyncList) ((CremaDataSet)response).getData();
            // A failed sync leaves the database and the list unchanged; only the list adapter is
            // redrawn.
            if (res.isSuccess()) {
                _dbHelper.updateBookInfo(res);
                refreshList();
            }
            _listModeAdapter.notifyDataSetChanged();
            dismissLoadingDialog();
        } else {
            _listModeAdapter.notifyDataSetChanged();
            dismissLoadingDialog();
        }

    }

    /**
     * Failures of either request are only logged; the loading dialog is closed, and the list is
     * not reloaded.
     */
    @Override
    public void connectionFailed(int errorCode, String errorMsg, String identifier) {
        android.util.Log.e("yes24", String.format("bookshelfListFragment connection failed\n errorcode = %d, errorMsg = %s, identifier = %s", errorCode, errorMsg, identifier));
        _listModeAdapter.notifyDataSetChanged();
        dismissLoadingDialog();
    }

    @Override
    public void connectionProgress(int downloadSize, int totalSize) {

    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * The next-page key is always reported as handled, so nothing else receives it even on the
     * last page.
     */
    @Override
    public boolean onNextPage() {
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
     * The menu and back keys return false without acting on this fragment.
     */
    @Override
    public boolean onMenu() {
        return false;
    }
}
