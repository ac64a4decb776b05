/*
 * Shows three horizontal rows of books on the reading-status page: recently read, not yet read and
 * finished, each read from the database and drawn into a fixed number of grid cells. refreshList
 * runs on every resume and on each download-complete broadcast, querying each row and handing the
 * results to setList, which inflates one cell per slot and fills leftover slots with empty covers.
 * The "more" buttons open a full shelf list for the same read state, and the page keys of the host
 * BaseActivity scroll the view. The loading dialog opened by refreshList is closed by the last
 * setList call.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.ArrayList;

/**
 * The host activity must be a BaseActivity, since mContext is cast to it when key listeners are
 * added and removed.
 */
public class ReadStateFragment extends CremaFragment implements View.OnClickListener,
        BaseActivity.onKeyPressedListener {

    /**
     * Passed to showRentDateExpiredAlert so the alert can identify which screen raised it.
     */
    public static String FRAGMENT_ID = ReadStateFragment.class.getSimpleName();

    /**
     * Inflated once in onCreateView; refreshList looks up the row title TextViews through it.
     */
    private View mRootView;
    /**
     * The three "more" buttons, one per row; onClick maps each to its read-state value.
     */
    private LinearLayout llStateRecentMore, llStateNoMore, llStateDoneMore;
    /**
     * Each container holds a grid_horizontal LinearLayout that setList clears and refills.
     */
    private FrameLayout flStateRecentList, flStateNoList, flStateDoneList;
    // horizontal gridview
    private int _hor_count = 4;

    int _totalPageCount;
    int _currentPage = 0;
    /**
     * Set to the host activity in onCreateView and cast to BaseActivity in onResume and onPause.
     */
    Context mContext;
    /**
     * Drives scrolling for the page-up and page-down key callbacks.
     */
    ScrollViewScrollControl mScrollViewScrollControl;
    CommonLogic cLogic;

    /*
     * new download broadcast receiver
     */
    private final BroadcastReceiver bookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds all three rows so a newly downloaded book appears without leaving the page.
            refreshList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both branches give _hor_count 4, so every row has four cells.
        mContext = getActivity();
        // 서재 리스트 가로갯수 설정
        if (Utils.isTablet(getActivity())) {
            _hor_count = 4;
        } else {
            _hor_count = 4;
        }
        // Top Book Download BroadCast
        getActivity().registerReceiver(bookDownloadSuccess,
                new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));

        // set Layout
        mRootView = inflater.inflate(R.layout.read_state_fragment, null);
        // Built on the root view so the page keys can scroll this layout.
        mScrollViewScrollControl = new ScrollViewScrollControl(mRootView);
        cLogic = new CommonLogic(getActivity());
        // Components
        llStateRecentMore = (LinearLayout) mRootView
                .findViewById(R.id.ll_state_recent_more);
        llStateRecentMore.setOnClickListener(this);
        flStateRecentList = (FrameLayout) mRootView
                .findViewById(R.id.fl_state_recent_list);
        llStateNoMore = (LinearLayout) mRootView
                .findViewById(R.id.ll_state_no_more);
        llStateNoMore.setOnClickListener(this);
        flStateNoList = (FrameLayout) mRootView
                .findViewById(R.id.fl_state_no_list);
        llStateDoneMore = (LinearLayout) mRootView
                .findViewById(R.id.ll_state_done_more);
        llStateDoneMore.setOnClickListener(this);
        flStateDoneList = (FrameLayout) mRootView
                .findViewById(R.id.fl_state_done_list);
        // The download receiver registered above stays active until onDestroyView unregisters it,
        // so each view creation is paired with exactly one unregister.
        return mRootView;
    }

    @Override
    public void onResume() {
        // The key listener is added on resume and removed on pause, so page keys reach this
        // fragment only while it is in the foreground.
        super.onResume();
        ((BaseActivity) mContext).addKeyPressedListener(this);
        // Reloading on every resume picks up read progress or status changes made in the viewer or
        // on other screens.
        refreshList();
    }

    @Override
    public void onPause() {
        ((BaseActivity) mContext).removeKeyPressedListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(bookDownloadSuccess);
        super.onDestroyView();
    }

    /**
     * 독서현황 리스트 갱신
     */
    public void refreshList() {
        // The dialog is dismissed only by the third setList call below, which passes true, so the
        // three rows must be filled in this order.
        showLoadingDialog();
        // 최근 본 e-book (마지막 읽은 일자 기준, 갯수 _hor_count)
        ArrayList<BookInfo> bookInfoList = getDBHelper()
                .selectBookInfoReadstate(null, "lastReadDate",
                        _hor_count, 2, false);
        // Only the recent row limits the query to _hor_count; the other two pass 0, which the
        // existing comments describe as fetching all books.
        setList(flStateRecentList, bookInfoList, _hor_count, false);

        // 아직 안 본 e-book (다운로드 일자 기준, 갯수 ALL)
        bookInfoList = getDBHelper().selectBookInfoReadstate(null,
                "downloadDate", 0, 1, false);
        // The title count uses the full list size while the grid shows only _hor_count cells; with
        // 7 unread books the title reads "(7)" but four covers are drawn.
        setList(flStateNoList, bookInfoList, _hor_count, false);
        ((TextView) mRootView.findViewById(R.id.tv_title_state_no))
                .setText(getString(R.string.title_state_no) + " ("
                        + bookInfoList.size() + ")");

        // 완독한 e-book (마지막 읽은 일자 기준, 갯수 ALL)
        bookInfoList = getDBHelper().selectBookInfoReadstate(null,
                "lastReadDate", 0, 3, false);
        // true here closes the loading dialog opened at the start of refreshList.
        setList(flStateDoneList, bookInfoList, _hor_count, true);
        ((TextView) mRootView.findViewById(R.id.tv_title_state_done))
                .setText(getString(R.string.title_state_done) + " ("
                        + bookInfoList.size() + ")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch passes the same selection_type value that refreshList uses to query that row
        // (2 recent, 1 not read, 3 finished), so the full list matches the row.
        Bundle args = new Bundle();
        switch (id) {
        case R.id.ll_state_recent_more:
            args.putString("shelf_title", getString(R.string.title_state_recent));
            args.putInt("shelf_type", BookShelfListFragment.ShelfType.READ_STATE.ordinal());
            args.putInt("selection_type", 2);
            break;
        case R.id.ll_state_no_more:
            args.putString("shelf_title", getString(R.string.title_state_no));
            args.putInt("shelf_type", BookShelfListFragment.ShelfType.READ_STATE.ordinal());
            args.putInt("selection_type", 1);
            break;
        case R.id.ll_state_done_more:
            args.putString("shelf_title", getString(R.string.title_state_done));
            args.putInt("shelf_type", BookShelfListFragment.ShelfType.READ_STATE.ordinal());
            args.putInt("selection_type", 3);
            break;
        }
        // The shelf container opens as a modal over fragment_container and reads the title, shelf
        // type and selection type from these arguments.
        SetBookShelfFragment containerFragment = new SetBookShelfFragment();
        containerFragment.setArguments(args);
        AddModalFragment(R.id.fragment_container, containerFragment);
    }

    /**
     * 가로 한 줄의 책 그리드를 채운다. 빈 칸은 빈 표지로 표시한다.
     */
    protected void setList(ViewGroup parentsView, ArrayList<BookInfo> arrayList,
            int _horizontailGridCount, boolean isLoadingClose) {
        // A null container leaves the row untouched and skips the dialog dismissal at the end.
        if (parentsView == null)
            return;

        ImageView image_thumnail_book_new, label_booktype = null, iv_bookmark_mark = null;
        AsyncImageView grid_book_cover = null;
        RelativeLayout rl_over, img_empty_myyes;
        RelativeLayout rl_cover_area;

        LinearLayout gridView = (LinearLayout) parentsView
                .findViewById(R.id.grid_horizontal);
        // Old cells and spacers are removed first so repeated refreshes do not stack rows.
        gridView.removeAllViews();
        View spacer;

        // Exactly _horizontailGridCount cells are built regardless of list size; indexes past the
        // list end become empty placeholders.
        for (int i = 0; i < _horizontailGridCount; i++) {
            View gridItemLayout = getActivity().getLayoutInflater().inflate(
                    R.layout.readstate_grid_book, null);

            final DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            grid_book_cover = (AsyncImageView) gridItemLayout
                    .findViewById(R.id.grid_book_cover);
            img_empty_myyes = (RelativeLayout) gridItemLayout
                    .findViewById(R.id.img_empty_myyes);
            image_thumnail_book_new = (ImageView) gridItemLayout
                    .findViewById(R.id.image_thumnail_book_new);
            label_booktype = (ImageView) gridItemLayout
                    .findViewById(R.id.grid_booklabel);
            iv_bookmark_mark = (ImageView) gridItemLayout
                    .findViewById(R.id.grid_bookmark);
            final ProgressBar pb_progress = (ProgressBar) gridItemLayout
                    .findViewById(R.id.pb_percent);
            rl_cover_area = (RelativeLayout) gridItemLayout
                    .findViewById(R.id.rl_cover_area);
            // Black is the default cover background; the locked-book branch below switches it to
            // white.
            rl_cover_area.setBackgroundColor(Color.parseColor("#FF000000"));
            rl_over = (RelativeLayout) gridItemLayout
                    .findViewById(R.id.rl_rentOverDate);

            ImageView dimmed = (ImageView) gridItemLayout
                    .findViewById(R.id.iv_dimmed);
            final BookInfo ebookInfo;
            // layout draw item init
            gridItemLayout.findViewById(R.id.textView_title).setVisibility(
                    View.GONE);
            // Hidden by default and shown only when a cover cannot be drawn or the slot is empty.
            img_empty_myyes.setVisibility(View.GONE);

            if (i < arrayList.size()) {
                ebookInfo = arrayList.get(i);
                // The overdue overlay appears for rental books that are no longer available or
                // whose rental start date has not been reached; other books never show it.
                if (Utils.isRentType(ebookInfo)) {
                    if (!Utils.isAvailableRent(ebookInfo)
                            || (!Utils
                                    .isAvailableRentByRentStartDate(ebookInfo.rentStartDate))) {
                        rl_over.setVisibility(View.VISIBLE);
                    } else {
                        rl_over.setVisibility(View.GONE);
                    }
                } else {
                    rl_over.setVisibility(View.GONE);
                }

                // 비밀번호 걸린 책 처리
                if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
                    rl_cover_area.setBackgroundColor(Color
                            .parseColor("#FFFFFFFF"));
                    grid_book_cover.setBackgroundResource(R.drawable.icon_secret);
                    image_thumnail_book_new.setVisibility(View.GONE);
                    label_booktype.setVisibility(View.GONE);

                } else {
                    // When is19banProduct is true, a fixed lock image replaces the cover.
                    if (cLogic.is19banProduct(ebookInfo)) {
                        grid_book_cover
                                .setImageResource(R.drawable.kidslock_19ban_product);
                        image_thumnail_book_new.setVisibility(View.GONE);
                        label_booktype.setVisibility(View.GONE);
                    } else {

                        // The in-memory cache is checked by thumbnail URL first, then by cover
                        // URL.
                        Bitmap bitmap = grid_book_cover
                                .getHardCache(ebookInfo.thumbnailUrl);
                        if (bitmap == null)
                            bitmap = grid_book_cover
                                    .getHardCache(ebookInfo.coverUrl);
                        rl_cover_area.setBackgroundColor(Color
                                .parseColor("#FF000000"));

                        // On a cache miss an async load from the thumbnail URL is started, but
                        // this cell still shows the empty placeholder; the loaded image appears on
                        // a later refresh once it is cached.
                        if (bitmap == null) {
                            grid_book_cover.setBackgroundResource(R.color.transparent);
                            grid_book_cover.setBackgroundResource(R.drawable.icon_noimage);
                            grid_book_cover.setIsAsyncFileLoad(true);
                            grid_book_cover.loadImage(ebookInfo.thumbnailUrl, false);
                            grid_book_cover.setVisibility(View.GONE);
                            img_empty_myyes.setVisibility(View.VISIBLE);
                        } else {
                            grid_book_cover
                                    .setBackgroundResource(R.color.transparent);
                            // A cached bitmap is applied as the background, not as the image
                            // source.
                            grid_book_cover.setBackgroundDrawable(new BitmapDrawable(
                                    getResources(), bitmap));
                            grid_book_cover.setVisibility(View.VISIBLE);
                            img_empty_myyes.setVisibility(View.GONE);
                        }
                    }

                    // new 아이콘 표시
                    image_thumnail_book_new.setVisibility(View.VISIBLE);
                    // new parsing
                    if (TextUtils.isEmpty(ebookInfo.lastReadDate)
                            && TextUtils.isEmpty(ebookInfo.editAnnotationDate)) {
                        // For product types "1" and "2" the icon also depends on
                        // selectSetBookInfoPageNew; when it returns true the icon stays hidden.
                        if (ebookInfo.productType.equals(Integer.toString(1))
                                || ebookInfo.productType.equals(Integer
                                        .toString(2))) {
                            if (getDBHelper().selectSetBookInfoPageNew(
                                    ebookInfo.productCode)) {
                                image_thumnail_book_new.setVisibility(View.GONE);
                            } else {
                                image_thumnail_book_new.setVisibility(View.VISIBLE);
                            }
                        } else
                            image_thumnail_book_new.setVisibility(View.VISIBLE);
                    } else {
                        image_thumnail_book_new.setVisibility(View.GONE);
                    }

                    // 타입 아이콘
                    label_booktype.setVisibility(View.VISIBLE);
                    int booktypeImg = 0;
                    // A sub type made only of spaces counts as empty, so the content-type mapping
                    // below is used instead.
                    if (ebookInfo.contentsSubType != null && !ebookInfo.contentsSubType.replace(" ", "").equals("")) {
                    	// The returned value is used as an index into BOOK_SHELF_LIST_BOOK_TYPE at
                    	// the next check.
                    	booktypeImg = CremaCommon.getBookTypeImgRes(ebookInfo.contentsType, ebookInfo.contentsSubType, mContext);
                    } else if (ebookInfo.contentsType.equals("EPUB") ||
               		   ebookInfo.contentsType.equals("EPUB_KPC") ||
               		   ebookInfo.contentsType.equals("EPUB_LWD")) {
                    	// Indexes into BOOK_SHELF_LIST_BOOK_TYPE_OLD: EPUB variants 0, comics 1,
                    	// PDF 2, USER_ZIP 5; any other content type keeps 0.
                    	booktypeImg = 0;
                   	} else if( ebookInfo.contentsType.equals("COMIC") || ebookInfo.contentsType.equals("EPUB_COMIC"))  {	
                   		booktypeImg = 1;
                	} else if( ebookInfo.contentsType.equals("PDF"))  {	
                		booktypeImg = 2;
                	} else if( ebookInfo.contentsType.equals("USER_ZIP"))  {	
                		booktypeImg = 5;
                	}
                                  
                    // The same sub-type test picks the array, so the index is always read from the
                    // array it was computed for.
                    if (ebookInfo.contentsSubType != null && !ebookInfo.contentsSubType.replace(" ", "").equals("")) {
                    	label_booktype.setBackgroundResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE[booktypeImg]);
                    } else {
                    	label_booktype.setBackgroundResource(CremaCommon.BOOK_SHELF_LIST_BOOK_TYPE_OLD[booktypeImg]);
                    }

                }

                // bookmark
                if (getDBHelper().getBookAnnotationListCount(ebookInfo.ebookId,
                        ebookInfo.storeId, "1") == 0) {
                    iv_bookmark_mark.setVisibility(View.INVISIBLE);
                } else {
                    iv_bookmark_mark.setVisibility(View.VISIBLE);
                }

                // An empty percentage draws as 0; any other value is parsed as an integer percent.
                if (ebookInfo.lastReadPercent.equals("")) {
                    pb_progress.setProgress(0);
                } else {
                    pb_progress.setProgress(Integer
                            .parseInt(ebookInfo.lastReadPercent));
                }

                // 완독라인 표시
                if (ebookInfo.finishRead == null
                        || ebookInfo.finishRead.equals("2")) {
                    pb_progress.setVisibility(View.GONE);
                }

                // ebookInfo is final so each listener keeps the book of its own cell.
                gridItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 19금 상품인 경우 잠금 알림
                        if (cLogic.is19banProduct(ebookInfo)) {
                            cLogic.showKidsLockUnLockAlert();
							return;
						}
                        runBookViewer(ebookInfo);
                    }
                });
                // Returning false on the blocked paths leaves the long click unconsumed; any
                // product type other than "0" is consumed without opening anything.
                gridItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Blocks rental books (saleType "2") using the same availability checks as
                        // the overdue overlay above.
                        if (ebookInfo.saleType
                                .equals("2")
                                && (!Utils.isAvailableRent(ebookInfo) ||
                                !Utils.isAvailableRentByRentStartDate(ebookInfo.rentStartDate))) {
                            showRentDateExpiredAlert(ebookInfo,
                                    mContext, FRAGMENT_ID);
                            return false;
                        }
                        // 19금 상품인 경우 잠금 알림
                        if (cLogic.is19banProduct(ebookInfo)) {
                            cLogic.showKidsLockUnLockAlert();
                            return false;
                        }

                        if (ebookInfo.productType.equals(Integer.toString(0))) {
                            if (!TextUtils.isEmpty(ebookInfo.lockPW)) {
                                // A locked book asks for its password before the book info screen
                                // is shown; a wrong entry shows the incorrect-password dialog
                                // instead.
                                BookShelfFragment.showPasswordCheckDialog(getActivity(),
                                        ebookInfo.lockPW,
                                        new PasswordCheckResult() {

                                            @Override
                                            public void onResult(boolean result) {
                                                if (result) {
                                                    BookShelfFragment.showBookInfoFragment(
                                                            ReadStateFragment.this,
                                                            ebookInfo);
                                                } else {
                                                    BookShelfFragment.showIncorrectPasswordDialog(getActivity());
                                                }
                                            }
                                        });
                            } else {

                                BookShelfFragment.showBookInfoFragment(
                                        ReadStateFragment.this, ebookInfo);
                            }
                        }
                        return true;
                    }
                });

                // 19금 상품은 new 아이콘과 타입 아이콘을 숨긴다
                if (cLogic.is19banProduct(ebookInfo)) {
                	image_thumnail_book_new.setVisibility(View.GONE);
                	label_booktype.setVisibility(View.GONE);
				}
                
            } else {
                // Empty slot: only the placeholder shows, and the progress bar stays INVISIBLE to
                // keep cell height equal to filled cells.
                grid_book_cover.setVisibility(View.GONE);
                img_empty_myyes.setVisibility(View.VISIBLE);
                image_thumnail_book_new.setVisibility(View.GONE);
                label_booktype.setVisibility(View.GONE);
                iv_bookmark_mark.setVisibility(View.GONE);
                pb_progress.setVisibility(View.INVISIBLE);
            }
            gridView.addView(gridItemLayout);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Spacers share the leftover width equally; four cells get three spacers between them
            // and none after the last.
            p.weight = 1;

            if (i != _horizontailGridCount - 1) {
                spacer = new View(getActivity());
                spacer.setLayoutParams(p);
                gridView.addView(spacer);
            }
        }
        // Only the call that passes true closes the dialog, so rows drawn earlier in the same
        // refresh leave it open.
        if (isLoadingClose) {
            dismissLoadingDialog();
        }
    }

    @Override
    public boolean onBack() {
        // Returning false leaves the back key to the activity's default handling.
        return false;
    }

    @Override
    public boolean onNextPage() {

        if(mScrollViewScrollControl != null)
            mScrollViewScrollControl.runScrollDown();

        // Page keys are always consumed here, even when no scroll control exists.
        return true;
    }

    @Override
    public boolean onPreviousPage() {

        if(mScrollViewScrollControl != null)
            mScrollViewScrollControl.runScrollUp();

        return true;
    }

    @Override
    public boolean onMenu() {
        // The menu key is not handled here, so false lets the activity process it.
        return false;
    }

}
