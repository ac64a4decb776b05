/*
 * Shows the stored details of one BookInfo and lets the user change its read state, password lock
 * and star rating, or open, delete or move it. The book must be handed in through newInstance or
 * setBookinfo before the fragment is created, because onCreate reads its lockPW at once.
 * onCreateView fills the labels from the book and DBHelper and wires this fragment as the click,
 * touch and HTTP listener. Password and rating changes are written to the database immediately.
 * The read state chosen in the dialog is only kept in a field until closeBookInfoFragment writes
 * it, starts an ebook sync, refreshes other list fragments and pops the back stack.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.common.util.ResourcesUtil;
import com.garvirio.crema.lunar.common.util.StringUtil;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.CremaSyncUtil;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.lunar.ui.fragment.dialog.SetPasswordDialog;
import com.garvirio.crema.lunar.ui.fragment.mypage.MyPageFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.lunar.ui.sidemenu.shine.cremaShineBookcaseFragments;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.ArrayList;

/**
 * The fragment itself serves as the click listener for the buttons, the touch listener for the
 * rating layout and the connection listener for the favorite sync request, so onClick and onTouch
 * dispatch on view ids.
 */
public class BookInfoFragment extends CremaFragment implements View.OnClickListener, View.OnTouchListener, JHHttpConnection.IConnListener {
    /**
     * 작품정보 보기를 해당 작품의 정보를 가진 BookInfo 객체와 같이 사용하느 Fragment
     */


    public static BookInfoFragment newInstance(BookInfo bookinfo) {
        // The book is passed through a setter rather than fragment arguments, so it exists only in
        // the _bookInfoBook field of this instance.
        BookInfoFragment f = new BookInfoFragment();
        f.setBookinfo(bookinfo);
        return f;
    }

    // *** instance members ***//
    private TextView titleTextView;
    private TextView publishTextView;
    private TextView authorTextView;
    private ImageView secretBtnIcon;
    private TextView secretBtnText;
    private View secretButton;
    private TextView btnOpen;
    private TextView btnDelete;
    private TextView btnMoveToBookShelf;
    TextView mCompletionDate;
    private Context mContext;
    private CommonLogic cLogic;
    /**
     * Shared by every handler. setStar, the password dialogs and closeBookInfoFragment mutate it
     * in place and then persist it with updateBookInfo.
     */
    private BookInfo _bookInfoBook;
    private DBHelper _dbHelper;
    /**
     * Mirrors whether lockPW is non-empty. It picks which dialog clickSetPassword opens and which
     * look setSecretButtonState applies.
     */
    private boolean isSetPasswd;
    private Handler mHandler = new Handler();
    /**
     * Index into R.array.read_state, limited to 0, 1 or 2 by the selection dialog. The value 1 is
     * treated as finished by setCompletionText and closeBookInfoFragment.
     */
    private int readState;
    LinearLayout mCompletionArea;
    LinearLayout ll_recently_reading_date_area;
    TextView tv_recently_reading_date_date;
    TextView mDownloadDate;


    private TextView tvReadState;
    /**
     * Label of the current read state. The selection adapter receives it so the dialog can show
     * the current choice.
     */
    private String readStateSelectedValue;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    // **** public methods *****//
    // set methods
    public void setBookinfo(BookInfo book) {
        this._bookInfoBook = book;
    }

    /**
     * Runs before onCreateView, so the lock flag is ready when the secret button is first styled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSetPasswd = false;
        // TextUtils.isEmpty treats null and "" alike, so both mean the book has no password.
        if (TextUtils.isEmpty(_bookInfoBook.lockPW) == false) {
            isSetPasswd = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.bookshelf_bookinfo, null);
        Button closeBtn;
        // Stored in a field because setStar and the password and delete dialogs use it after this
        // method returns.
        _dbHelper = getDBHelper();
        AsyncImageView thumpImageView;
        TextView mallNameText;
        TextView buyDateText;
        TextView contentTypeText;
        TextView contentSizeText;
        mContext = mainView.getContext();
        cLogic = new CommonLogic(mContext);
        closeBtn = (Button) mainView.findViewById(R.id.bookInfo_closeBtn);
        closeBtn.setOnClickListener(this);
        thumpImageView = (AsyncImageView) mainView.findViewById(R.id.bookInfo_book_cover);
        setBookShelfThumbImage(thumpImageView, _bookInfoBook.thumbnailUrl, _bookInfoBook.coverUrl, true);

        titleTextView = (TextView) mainView.findViewById(R.id.bookInfo_book_title);
        publishTextView = (TextView) mainView.findViewById(R.id.bookInfo_book_publish);

        authorTextView = (TextView) mainView.findViewById(R.id.bookInfo_book_author);

        titleTextView.setText(_bookInfoBook.title);

        mCompletionArea = (LinearLayout) mainView.findViewById(R.id.ll_compleation_area);
        mDownloadDate = (TextView) mainView.findViewById(R.id.tv_download_date);
        mCompletionDate = (TextView) mainView.findViewById(R.id.tv_completion_date);

        ll_recently_reading_date_area = (LinearLayout) mainView.findViewById(R.id.ll_recently_reading_date_area);
        tv_recently_reading_date_date = (TextView) mainView.findViewById(R.id.tv_recently_reading_date_date);

        // Checking "" first is still null-safe, because "".equals(null) is false. A missing
        // publisher hides both the caption and the value.
        if ("".equals(_bookInfoBook.publishingName) || _bookInfoBook.publishingName == null) {
            TextView publishTitle = (TextView) mainView.findViewById(R.id.bookInfo_book_publish_title);
            publishTextView.setVisibility(View.GONE);
            publishTitle.setVisibility(View.GONE);
        } else {
            publishTextView.setText(_bookInfoBook.publishingName);
        }

        if ("".equals(_bookInfoBook.authorName) || _bookInfoBook.authorName == null) {
            TextView authorTitle = (TextView) mainView.findViewById(R.id.bookInfo_book_author_title);
            authorTitle.setVisibility(View.GONE);
            authorTextView.setVisibility(View.GONE);
        } else {
            authorTextView.setText(_bookInfoBook.authorName);
        }

        mallNameText = (TextView) mainView.findViewById(R.id.bookInfo_info_mallName);
        buyDateText = (TextView) mainView.findViewById(R.id.bookInfo_info_buyDate);
        contentTypeText = (TextView) mainView.findViewById(R.id.bookInfo_contentInfo_contentType);
        contentSizeText = (TextView) mainView.findViewById(R.id.bookInfo_contentInfo_contentSize);

        // Each of these lines appends the book value to the caption text already in the layout, so
        // the caption and the value share one TextView.
        mallNameText.setText(mallNameText.getText() + CremaCommon.getStoreName(mContext, _bookInfoBook.storeId));
        buyDateText.setText(buyDateText.getText() + CremaDateUtil.changeDateString(_bookInfoBook.orderDate, "yyyy.MM.dd"));
        contentTypeText.setText(contentTypeText.getText() + CremaCommon.getContentTypeName(mContext, _bookInfoBook.contentsType, _bookInfoBook.contentsSubType));
        contentSizeText.setText(contentTypeText.getText() + CremaCommon.getContentTypeName(mContext, _bookInfoBook.contentsType, _bookInfoBook.contentsSubType));
        // The formatted file size from StringUtil becomes the visible size text. The store-code
        // branch below replaces it with the raw fileSize string.
        contentSizeText.setText(StringUtil.getFileSizeString(_bookInfoBook.fileSize));
        mDownloadDate.setText(mDownloadDate.getText() + CremaDateUtil.changeDateString(_bookInfoBook.downloadDate, "yyyy.MM.dd"));

        // 작품정보에서 읽음 미읽음 설정하기.
        tvReadState = (TextView) mainView.findViewById(R.id.tv_read_state);
        tvReadState.setOnClickListener(this);
        // setReadStatusText stores the database read status in the readState field. It must run
        // before setCompletionText, which reads that field.
        setReadStatusText(getDBHelper().getBookReadStatus(_bookInfoBook));

        setCompletionText(readState);

        secretButton = mainView.findViewById(R.id.bookInfo_secret_setBtn);
        secretButton.setOnClickListener(this);
        secretBtnText = (TextView) mainView.findViewById(R.id.bookInfo_secret_setText);
        secretBtnIcon = (ImageView) mainView.findViewById(R.id.bookInfo_secret_icon);
        // Styles the lock button from the flag computed in onCreate.
        setSecretButtonState(isSetPasswd);

        btnOpen = (TextView) mainView.findViewById(R.id.bookInfo_book_bookOpenBtn_Text);
        btnDelete = (TextView) mainView.findViewById(R.id.bookInfo_book_bookDelBtn_Text);
        btnMoveToBookShelf = (TextView) mainView.findViewById(R.id.bookInfo_book_bookMoveShelf_Text);
        btnOpen.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnMoveToBookShelf.setOnClickListener(this);

        star1 = (ImageView) mainView.findViewById(R.id.bookInfo_rating_star_01);
        star2 = (ImageView) mainView.findViewById(R.id.bookInfo_rating_star_02);
        star3 = (ImageView) mainView.findViewById(R.id.bookInfo_rating_star_03);
        star4 = (ImageView) mainView.findViewById(R.id.bookInfo_rating_star_04);
        star5 = (ImageView) mainView.findViewById(R.id.bookInfo_rating_star_05);
        LinearLayout starlayout = (LinearLayout) mainView.findViewById(R.id.bookInfo_rating_layout);
        // The touch listener sits on the layout rather than on each star, so onTouch gets one
        // coordinate and works out the star from the star bounds.
        starlayout.setOnTouchListener(this);

        TextView submitBtn = (TextView) mainView.findViewById(R.id.bookInfo_rating_submitBtn_Text);
        submitBtn.setOnClickListener(this);
        // The rating panel and its divider are hidden for every book. The branches below can still
        // call setStar.
        View startLayout = mainView.findViewById(R.id.bookInfo_rating_panel);
        mainView.findViewById(R.id.bookInfo_line_03).setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);


        //미리보기 책인지 구매책인지 확인합니다.
        if (Const.STORE_CODES[5].equals(_bookInfoBook.storeId)) {
            mainView.findViewById(R.id.bookInfo_line_03).setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            // 미리보기 책일때 상세 내용을 변경합니다.
            // 추가일시를 변경합니다.
            mallNameText.setText(mContext.getText(R.string.userbook_add_date) + CremaDateUtil.changeDateString(_bookInfoBook.orderDate, "yyyy.MM.dd"));

            buyDateText.setVisibility(View.GONE);

            // 파일 사이즈는 문자열입니다.
            contentSizeText.setText(_bookInfoBook.fileSize);
        }else {
            // rent
            if (Utils.isRentType(_bookInfoBook)) {

                // May be null. The checks below test it before reading its fields, except the
                // first check, which does not read it.
                PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(_bookInfoBook);

                // The first matching case wins. With sale type "3" and the preference flag
                // KEY_BOOK_CLUB_USER_INFO_USEYN false, the expired message shows. Sale type "3"
                // with userSelected "2" shows the deselect message. An extended rent shows the
                // remaining time from the purchase record in bold. Otherwise the remaining time
                // comes from the book itself.
                if ("3".equals(_bookInfoBook.saleType)
                        && Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN") == false) {
                    buyDateText.setText(R.string.msg_book_club_use_date_expired);
                } else if ("3".equals(_bookInfoBook.saleType) && purchaseInfo != null && "2".equals(purchaseInfo.userSelected)) {
                    buyDateText.setText(R.string.msg_book_club_deselect);
                } else if (purchaseInfo != null && Utils.isExtendRentDate(_bookInfoBook, purchaseInfo)) {
                    buyDateText.setText(String.format(getString(R.string.rent_date), Utils.getRentRemainDate(getActivity(), purchaseInfo)));
                    buyDateText.setTypeface(null, Typeface.BOLD);
                } else {
                    buyDateText.setText(String.format(getString(R.string.rent_date), Utils.getRentRemainDate(getActivity(), _bookInfoBook)));

                    // When the rent is no longer available, the open button shows the
                    // remain_date_over text and is disabled, so its click case in onClick is not
                    // reached.
                    if (!Utils.isAvailableRent(_bookInfoBook)) {
                        btnOpen.setText(com.radaee.viewlib.R.string.remain_date_over);
                        btnOpen.setEnabled(false);
                    }
                }
            } else {
                // An empty favor counts as 0 stars. A non-numeric favor makes Integer.valueOf
                // throw NumberFormatException. Because setStar also saves, building the view
                // writes favor back to the database, for example "3" is saved again as "3".
                int starNumber = TextUtils.isEmpty(_bookInfoBook.favor) ? 0 : Integer.valueOf(_bookInfoBook.favor).intValue();
                setStar(starNumber);
            }
        }

        return mainView;
    }

    /**
     * With a lock set, it asks for confirmation before removing it; without one, it opens the
     * set-password dialog. The cancel listener is empty, so that button only closes the alert.
     */
    public void clickSetPassword() {
        Context context;
        context = this.mContext;

        if (isSetPasswd) { // 현재 비밀번호가 세팅되어 있음.
            AlertDialog alert;
            alert = (new CremaAlertBuilder(context)).setTitle(R.string.alert).setMessage(R.string.unlock_password).create();
            alert.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty string, not null, is stored, and onCreate's isEmpty check reads it
                    // as unlocked on the next visit.
                    _bookInfoBook.lockPW = "";
                    _dbHelper.updateBookInfo(_bookInfoBook);
                    isSetPasswd = false;
                    setSecretButtonState(isSetPasswd);
                }
            });
            alert.show();
        } else {    // 비밀번호를 설정하는 Dialog 띄움.
            showSetPasswordDialog();
        }
    }

    /**
     * The positive button has three outcomes. An empty entry shows an alert. Entries that
     * spd.isSamePassword accepts are saved and the dialog is dismissed before the success alert.
     * Otherwise a mismatch alert shows.
     */
    private void showSetPasswordDialog() {
        Context context = mContext;
        final SetPasswordDialog spd = new SetPasswordDialog(context);
        spd.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (spd.isEmptyPassword()) { // 여기서 MessageBox를 팝업해야 한다.
                    new CremaAlertBuilder(context).setTitle(getText(R.string.alert)).setMessage(getText(R.string.alert_message_password_is_empty)).setPositiveButton(
                            getText(R.string.accept), null).show();
                } else {
                    if (spd.isSamePassword()) { // 비밀번호가 맞다, 비밀번호 정보를 업데이트 해야한다.
                        // The lock is written to the database and the flag and button look are
                        // updated together, so the UI matches the stored lockPW.
                        _bookInfoBook.lockPW = spd.getPassword();
                        _dbHelper.updateBookInfo(_bookInfoBook);
                        isSetPasswd = true;
                        setSecretButtonState(isSetPasswd);
                        // 여기서 성공 팝업을 띄워야 한다.

                        dialog.dismiss();
                        new CremaAlertBuilder(context).setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordSuccess)).setPositiveButton(getText(R.string.accept),
                                null).show();
                    } else {// 비밀번호가 맞지 않다. 여기서 비밀번호가 다르다는 메세지를 출력해야한다.
                        new CremaAlertBuilder(mContext).setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordAlert)).setPositiveButton(getText(R.string.accept),
                                null).show();
                    }
                }
            }
        });

        spd.show();
    }

    /**
     * True gives the red unlock look and false gives the blue set-password look. The label, the
     * text color list, the background and the icon change together.
     */
    private void setSecretButtonState(boolean state) {
        Resources res = getResources();
        if (state) {
            secretBtnText.setText(R.string.unlock);
            secretButton.setBackgroundResource(R.drawable.btn_popup_red);

            ColorStateList cs = ResourcesUtil.getColorStateList(res, R.drawable.textcolor_popup_red);


            secretBtnText.setTextColor(cs);
            secretBtnIcon.setBackgroundResource(R.drawable.icon_secret_red);

        } else {
            secretButton.setBackgroundResource(R.drawable.btn_popup_blue);
            secretBtnText.setText(R.string.setPasswd);

            ColorStateList cs = ResourcesUtil.getColorStateList(res, R.drawable.textcolor_popup_blue);

            secretBtnText.setTextColor(cs);
            secretBtnIcon.setBackgroundResource(R.drawable.icon_secret_blue);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After 1000 ms it forces portrait on the host, which the cast requires to be a BaseActivity.
     * If mContext is still null then, it posts one more attempt 1000 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mContext != null) {
                    ((BaseActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            ((BaseActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }, 1000);
                }
            }
        }, 1000);
        // TextView only runs a marquee while selected, so this lets long title, publisher and
        // author text scroll when the layout uses marquee ellipsizing.
        publishTextView.setSelected(true);
        titleTextView.setSelected(true);
        authorTextView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read_state:
                new AlertDialog.Builder(mContext).setAdapter(new adapter_SelectSort(mContext, readStateSelectedValue, getResources().getStringArray(R.array.read_state)),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps list position 0 to 0, 1 to 1 and any other position to 2,
                                // so readState stays in 0..2. It only updates the field and label;
                                // the database write waits for closeBookInfoFragment.
                                int readState = 0;
                                switch (which) {
                                    case 0:
                                        readState = 0;
                                        break;
                                    case 1:
                                        readState = 1;
                                        break;
                                    default:
                                        readState = 2;
                                        break;
                                }
                                setReadStatusText(readState);
                            }
                        }).show();
                break;

            case R.id.bookInfo_closeBtn:
                closeBookInfoFragment();
                break;
            case R.id.bookInfo_secret_setBtn:
                clickSetPassword();
                break;
            case R.id.bookInfo_book_bookOpenBtn_Text:
                // When cLogic.is19banProduct returns true for this book, the kids lock alert is
                // shown and the viewer is not opened.
                if(cLogic.is19banProduct(_bookInfoBook)) {
                    cLogic.showKidsLockUnLockAlert();
                }else {
                    onOpen();
                }
                break;
            case R.id.bookInfo_book_bookDelBtn_Text:
                showDeleteConfirmDialog();
                break;
            case R.id.bookInfo_book_bookMoveShelf_Text:
                moveBookShelf();
                break;
            case R.id.bookInfo_rating_submitBtn_Text:
                // The loading dialog is shown before the asynchronous favorite sync starts. Each
                // of connectionSuccess and connectionFailed dismisses it.
                showLoadingDialog(R.drawable.loading_circle_ani);
                CremaSyncUtil.requestFavoriteSync(_dbHelper, mContext, _bookInfoBook, this);
                break;
            default:
                break;
        }
    }

    /**
     * Uses readState directly as an index into R.array.read_state, so a value outside the array
     * bounds throws ArrayIndexOutOfBoundsException. For example, 1 selects the second label and
     * stores 1 in the field.
     */
    private void setReadStatusText(int readState) {
        readStateSelectedValue = getResources().getStringArray(R.array.read_state)[readState];
        tvReadState.setText(readStateSelectedValue);
        this.readState = readState;
    }


    /**
     * Hides both date rows, then shows at most one. For 1 with a non-blank finishReadDate, it
     * shows the completion date. For 0, it shows the first non-blank of lastReadDate,
     * ebookSyncLastUpdateDate and lastPageSyncLastUpdateDate. Any other value leaves both rows
     * hidden.
     */
    private void setCompletionText(int n) {
        mCompletionArea.setVisibility(View.GONE);
        ll_recently_reading_date_area.setVisibility(View.GONE);

        if (n == 1 && _bookInfoBook.finishReadDate != null && !_bookInfoBook.finishReadDate.replace(" ", "").equals(""))
        {
            mCompletionArea.setVisibility(View.VISIBLE);
            mCompletionDate.setText(CremaDateUtil.changeDateString(_bookInfoBook.finishReadDate, "yyyy.MM.dd"));
        } else if (n == 0) {//미완독일경우 최종동기화 날짜를 확인해서 설정해준다. : 최종열람일이 Null이고 동기화 최종 날짜가 있을경우..
            String sDate = null;
            // Blank means empty after removing space characters only. A lastReadDate of "  " is
            // skipped and the ebook sync date is tried next, but a tab would count as a date.
            if (_bookInfoBook.lastReadDate != null && !_bookInfoBook.lastReadDate.replace(" ", "").equals("")) {
                sDate = _bookInfoBook.lastReadDate;
            } else if (_bookInfoBook.ebookSyncLastUpdateDate != null && !_bookInfoBook.ebookSyncLastUpdateDate.replace(" ", "").equals("")) {
                sDate = _bookInfoBook.ebookSyncLastUpdateDate;
            } else if (_bookInfoBook.lastPageSyncLastUpdateDate != null && !_bookInfoBook.lastPageSyncLastUpdateDate.replace(" ", "").equals("")) {
                sDate = _bookInfoBook.lastPageSyncLastUpdateDate;
            }

            if (sDate != null) {
                ll_recently_reading_date_area.setVisibility(View.VISIBLE);
                tv_recently_reading_date_date.setText(CremaDateUtil.changeDateString(sDate, "yyyy.MM.dd"));
            }
        } else {
            mCompletionArea.setVisibility(View.GONE);
            ll_recently_reading_date_area.setVisibility(View.GONE);
        }
    }

    /**
     * On accept, it deletes through cremaUtils.onDelete, broadcasts a list refresh, then runs the
     * normal close path, which also saves read status and requests a sync for the same book
     * object.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog alert = (new CremaAlertBuilder(mContext)).setTitle(R.string.delete).setMessage(R.string.delete_bookinfo_book).create();
        alert.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cremaUtils.onDelete(_bookInfoBook, _dbHelper, mContext);
                broadcastListRefresh();
                closeBookInfoFragment();
            }
        });
        alert.show();
    }

    /**
     * This is where a read-state change becomes persistent. isFinishReading is "TRUE" only for
     * state 1 and "" otherwise, and finishRead stores the state as text, so state 2 becomes "2".
     */
    private void closeBookInfoFragment() {
        _bookInfoBook.isFinishReading = "";
        if (readState == 1) {
            _bookInfoBook.isFinishReading = "TRUE";
        }
        getDBHelper().updateBookReadStatus(_bookInfoBook, readState);

        refreshShelf();

        // 작품 정보 완독 여부 변경.
        _bookInfoBook.finishRead = Integer.toString(readState);
        getDBHelper().updateBookInfo(_bookInfoBook);
        // Set after the updateBookInfo call, so the "U" status reaches the sync request through
        // the same object but not that database write. No listener is passed, so the result is not
        // observed here.
        _bookInfoBook.ebookSyncStatusCd = "U";
        new SyncEbookService().requestSyncEbook(mContext, _bookInfoBook, null);

        refreshShelf();
        popBackStack();
    }

    /**
     * Hands the single book to the CremaBookListManager singleton as the move list, then pushes a
     * bookcase fragment into fragment_container. This fragment is not popped first.
     */
    private void moveBookShelf() {
        final ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
        bookList.add(_bookInfoBook);

        CremaBookListManager.getInstance().setMoveBookList(bookList);

        cremaShineBookcaseFragments cremaSBFragment = new cremaShineBookcaseFragments();
        pushFragment(R.id.fragment_container, cremaShineBookcaseFragments.TAG, cremaSBFragment);
    }

    /**
     * Other fragments are found by tag. The set-shelf and my-page fragments are refreshed only
     * when they are present in the fragment manager.
     */
    private void refreshShelf() {

        BookShelfFragment shelfFragment = (BookShelfFragment) findFragmentByTag(BookShelfFragment.FRAGMENT_ID);

        SetBookShelfFragment setShelfFragment = (SetBookShelfFragment) findFragmentByTag(SetBookShelfFragment.FRAGMENT_ID);

        MyPageFragment myPageFragment = (MyPageFragment) findFragmentByTag(MyPageFragment.FRAGMENT_ID);

        if (setShelfFragment != null) {
            setShelfFragment.refreshList();
        }
        if (myPageFragment != null) {
            myPageFragment.refreshList();
        }
    }

    /**
     * Starts the viewer for this book and then leaves the info screen.
     */
    private void onOpen() {
        runBookViewer(_bookInfoBook);
        popBackStack();
    }

    // *********** rating ***************//

    private void setStar(int count) {
        // Turns every star on, then the switch turns off every star after the count. For example,
        // 3 turns off stars 4 and 5, and 5 or any other value leaves all five on. The count is
        // then saved as favor on every call, so each touch that hits a star writes to the
        // database.
        star1.setImageResource(R.drawable.icon_star_on);
        star2.setImageResource(R.drawable.icon_star_on);
        star3.setImageResource(R.drawable.icon_star_on);
        star4.setImageResource(R.drawable.icon_star_on);
        star5.setImageResource(R.drawable.icon_star_on);

        switch (count) {
            case 1:
                star2.setImageResource(R.drawable.icon_star_off);
                star3.setImageResource(R.drawable.icon_star_off);
                star4.setImageResource(R.drawable.icon_star_off);
                star5.setImageResource(R.drawable.icon_star_off);
                break;
            case 2:
                star3.setImageResource(R.drawable.icon_star_off);
                star4.setImageResource(R.drawable.icon_star_off);
                star5.setImageResource(R.drawable.icon_star_off);
                break;
            case 3:
                star4.setImageResource(R.drawable.icon_star_off);
                star5.setImageResource(R.drawable.icon_star_off);
                break;
            case 4:
                star5.setImageResource(R.drawable.icon_star_off);
                break;
            case 0:
                star1.setImageResource(R.drawable.icon_star_off);
                star2.setImageResource(R.drawable.icon_star_off);
                star3.setImageResource(R.drawable.icon_star_off);
                star4.setImageResource(R.drawable.icon_star_off);
                star5.setImageResource(R.drawable.icon_star_off);
                break;
            default:
                break;
        }

        _bookInfoBook.favor = String.valueOf(count);
        if (_bookInfoBook.favor == null) {
            _bookInfoBook.favor = "0";
        }
        _dbHelper.updateBookInfo(_bookInfoBook);
    }

    /**
     * getX is in the rating layout's coordinates and is compared with each star's left edge and
     * left plus width. Down, move and up all pick the star under the finger, and only move maps a
     * point left of the first star to zero. A point in a gap between stars matches nothing, so
     * with star1 at 0..40 and star2 from 50, x=45 keeps the rating and x=60 gives 2. Returning
     * true consumes the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.bookInfo_rating_layout:
                // star select
                // 위치를 측정해서 개수를 측정한다.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= star1.getLeft() && event.getX() <= (star1.getLeft() + star1.getWidth())) {
                        setStar(1);
                    } else if (event.getX() >= star2.getLeft() && event.getX() <= (star2.getLeft() + star2.getWidth())) {
                        setStar(2);
                    } else if (event.getX() >= star3.getLeft() && event.getX() <= (star3.getLeft() + star3.getWidth())) {
                        setStar(3);
                    } else if (event.getX() >= star4.getLeft() && event.getX() <= (star4.getLeft() + star4.getWidth())) {
                        setStar(4);
                    } else if (event.getX() >= star5.getLeft() && event.getX() <= (star5.getLeft() + star5.getWidth())) {
                        setStar(5);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < star1.getLeft()) {
                        setStar(0);
                    } else if (event.getX() >= star1.getLeft() && event.getX() <= (star1.getLeft() + star1.getWidth())) {
                        setStar(1);
                    } else if (event.getX() >= star2.getLeft() && event.getX() <= (star2.getLeft() + star2.getWidth())) {
                        setStar(2);
                    } else if (event.getX() >= star3.getLeft() && event.getX() <= (star3.getLeft() + star3.getWidth())) {
                        setStar(3);
                    } else if (event.getX() >= star4.getLeft() && event.getX() <= (star4.getLeft() + star4.getWidth())) {
                        setStar(4);
                    } else if (event.getX() >= star5.getLeft() && event.getX() <= (star5.getLeft() + star5.getWidth())) {
                        setStar(5);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= star1.getLeft() && event.getX() <= (star1.getLeft() + star1.getWidth())) {
                        setStar(1);
                    } else if (event.getX() >= star2.getLeft() && event.getX() <= (star2.getLeft() + star2.getWidth())) {
                        setStar(2);
                    } else if (event.getX() >= star3.getLeft() && event.getX() <= (star3.getLeft() + star3.getWidth())) {
                        setStar(3);
                    } else if (event.getX() >= star4.getLeft() && event.getX() <= (star4.getLeft() + star4.getWidth())) {
                        setStar(4);
                    } else if (event.getX() >= star5.getLeft() && event.getX() <= (star5.getLeft() + star5.getWidth())) {
                        setStar(5);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    // *************** JHHttpConnection.IConnListener
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet data, String returnValue) {
        // Closes the loading dialog opened in onClick before showing the completion toast.
        dismissLoadingDialog();
        Toast.makeText(mContext, R.string.toast_message_upload_favorite_complete, Toast.LENGTH_LONG).show();
    }

    /**
     * Also closes the loading dialog and shows the same toast resource as the success path. The
     * error code and messages are not used.
     */
    @Override
    public void connectionFailed(int errorCode, String message, String errorMessage) {
        dismissLoadingDialog();
        Toast.makeText(mContext, R.string.toast_message_upload_favorite_complete, Toast.LENGTH_LONG).show();
    }

    /**
     * Progress updates of the favorite sync are ignored.
     */
    @Override
    public void connectionProgress(int progress, int max) {
    }
}
