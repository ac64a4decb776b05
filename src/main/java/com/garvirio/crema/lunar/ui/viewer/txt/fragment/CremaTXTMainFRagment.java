/*
 * Shows a plain-text book in a TextReader view and keeps the book's reading position, font size
 * and finish state in its BookInfo record and the database. onCreateView loads the file at the
 * saved page and font index. Taps, swipes, hardware page keys and the seek bar all move pages on
 * the reader, which reports back through mReaderListiner. Each page change updates the page
 * labels, the read percentage, the undo history and the database. Leaving through the bookshelf
 * button runs lastReadSync, which may mark the book finished, with or without a confirmation
 * dialog, before the activity is closed.
 */
package com.garvirio.crema.lunar.ui.viewer.txt.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.CremaUndoManager;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.einkstore.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CremaTXTMainFRagment extends CremaFragment implements View.OnClickListener
        , BaseActivity.onKeyPressedListener {
    private TextReader mTextReader;
    private BookInfo mBookInfo;
    private View mRootView;
    GestureDetectorCompat mGestureDetectorCompat;
    private View mToolbar;
    private CremaAlertBuilder mAlertBuilder;
    /**
     * Zero-based copy of the reader's current page, set on load and on each page change; the edge
     * checks on taps and the completion check on exit read this copy rather than asking the
     * reader.
     */
    private int mPagecurrent = 0;
    private SeekBar mSeekBarNavigator;
    private TextView mTextViewCurrent;
    private TextView mTextViewTotal;
    private TextView mTextViewspeace;
    /**
     * Font sizes in order; CurrentSize indexes this array, and the index (not the size) is what
     * gets saved in BookInfo.fontSize, so "2" means 18.
     */
    private int TextSize[] = {14, 16, 18, 20, 22, 24};
    private int CurrentSize = 0;
    Button mBtnUndo;
    Button mBtnRedo;
    TouchAreaHelper mTouchAreaHelper;
    /**
     * Page-visit history behind the undo and redo buttons; entries are TXTUndoPage objects, added
     * in onPagechanged.
     */
    CremaUndoManager _undoManager = new CremaUndoManager(2);
    boolean _useUndo = false;

    TextView mTitle;
    TextView mAuthor;

    /**
     * 액티비티의 키 이벤트를 프레그먼트로 포워딩 하도록 액티비티에 등록한다.
     */
    @Override
    public void onAttach(Activity activity) {
        // Registering here lets the activity forward menu, back and page keys to onMenu, onBack,
        // onNextPage and onPreviousPage; onBack removes the listener again when it lets the back
        // key through.
        super.onAttach(activity);
        ((BaseActivity) activity).addKeyPressedListener(this);
    }

    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("park", "onDown");
            // Returning true on the down event keeps the gesture detector receiving the rest of
            // the touch sequence, which onSingleTapUp and onFling depend on.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int displayWidth = getActivity().getResources().getDisplayMetrics()
                    .widthPixels;
            int displayHeight = getActivity().getResources().getDisplayMetrics()
                    .heightPixels;

            // The tap point and the full display size go to TouchAreaHelper, which works out the
            // touched area and calls back into the PageHandleListener set in setTouchAreaHelper.
            mTouchAreaHelper.processEvent((int) e.getX(), (int) e.getY(), displayWidth, displayHeight);

            return false;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.i("park", "onFling");
            try {
                // A swipe that moves more than 250 px vertically is treated as a vertical gesture
                // and does not turn the page.
                if (Math.abs(e1.getY() - e2.getY()) > 250) // 상하 이동이 크면 무시
                    return false;

                // A horizontal move of over 120 px with a horizontal speed over 200 is needed;
                // finger moving left (start x larger, e.g. 500 to 300) calls RightToLeft, finger
                // moving right calls LeftToRight.
                if ((e1.getX() - e2.getX() > 120) && Math.abs(velocityX) > 200) {
                    mTextReader.RightToLeft();
                } else if ((e2.getX() - e1.getX() > 120) && Math.abs(velocityX) > 200) {
                    mTextReader.LeftToRight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };
    private TextReader.onTextReaderListiner mReaderListiner = new TextReader.onTextReaderListiner() {
        @Override
        public void onStartLoading() {
            Log.i("park", "onStartLoading()");
            showLoadingDialog(R.drawable.loading_circle_ani);
        }

        @Override
        public void onEndLoading() {
            Log.i("park", "onEndLoading()");
            dismissLoadingDialog();
            // The seek bar range is 0 to getPageTotal, matching the zero-based page numbers, so
            // its progress can be passed straight to gotoPage.
            mSeekBarNavigator.setMax(mTextReader.getPageTotal());
            mSeekBarNavigator.setProgress(mTextReader.getPageCurrent());
            mPagecurrent = mTextReader.getPageCurrent();
            // Replaces the loading text placed in this separator label by onCreateView.
            mTextViewspeace.setText("/");
            setPageText(mTextReader.getPageCurrent(), mTextReader.getPageTotal());
        }

        @Override
        public void onPagechanged(int page) {
            Log.i("park", "onPagechanged = " + page);
            mPagecurrent = page;
            // The current page is stored in chapterNo as a string; LoadFile and reSetPage receive
            // chapterNo, so the position survives font changes and reopening the book.
            mBookInfo.chapterNo = "" + page;
            mSeekBarNavigator.setMax(mTextReader.getPageTotal());
            mSeekBarNavigator.setProgress(mTextReader.getPageCurrent());
            setPageText(mTextReader.getPageCurrent(), mTextReader.getPageTotal());

            TXTUndoPage lastUndoPage = (TXTUndoPage) _undoManager.getCurrent();
            // An undo entry is added only when the page differs from the newest entry, so a page
            // change that lands on the page already recorded adds nothing.
            if (lastUndoPage == null || lastUndoPage.getPage() != page) {
                _undoManager.addUndo(new TXTUndoPage(page));
                refreshUndoState();
            }

            // getPageTotal is the last zero-based page index, so the percent reaches 100 only on
            // the last page. Example: current 99, total 199 gives 49.75, rounded up to 50.
            if (mTextReader.getPageCurrent() <= mTextReader.getPageTotal()) {
                double current = mTextReader.getPageCurrent();
                double total = mTextReader.getPageTotal();
                int readPage = (int) Math.ceil((current / total) * 100);
                mBookInfo.lastReadPercent = Integer.toString(readPage);
            }
            // The database is written on each page change, so the saved position and percent are
            // up to date even if the viewer closes without lastReadSync.
            getDBHelper().updateBookInfo(mBookInfo);

            EpdUtil.screenRefreshByPageChanged(getView());

            // Sent only when Utils.isCartaPlus is set.
            if (Utils.isCartaPlus) {
                getActivity().sendBroadcast(new Intent("com.sylelix.setting.SET_IDLE"));
            }
        }

        @Override
        public void onError(int error) {
            Log.i("park", "onError = " + error);
        }

        @Override
        public void onLoadCalc(int total, int current) {
            Log.i("park", "LoadCalc = " + total + "/" + current);
        }

    };

    /**
     * Undo entry holding one zero-based page; running it sends the reader back to that page.
     */
    public class TXTUndoPage implements CremaUndoManager.IUndo {
        int _page;

        public TXTUndoPage(int page) {
            _page = page;
        }

        public int getPage() {
            return _page;
        }


        @Override
        public void execute() {
            _useUndo = true;
            mTextReader.gotoPage(_page);
        }
    }


    SeekBar.OnSeekBarChangeListener mChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Jumping happens only when the user releases the thumb, not while dragging,
                    // so each drag loads one page.
                    mTextReader.gotoPage(seekBar.getProgress());
                    // The labels are set right away from the seek bar value instead of waiting for
                    // onPagechanged.
                    setPageText(seekBar.getProgress(), mTextReader.getPageTotal());

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                }
            };
    Handler mHandler = new Handler();


    /**
     * bookInfo must not be null; onCreateView reads its title, author, path, font size and page
     * right away. It is kept in the arguments too, where onCreateView finds it when the system
     * re-creates the fragment with the no-argument constructor.
     */
    public CremaTXTMainFRagment(BookInfo bookInfo) {
        mBookInfo = bookInfo;
        Bundle arguments = new Bundle();
        arguments.putSerializable("bookinfo", bookInfo);
        setArguments(arguments);
    }

    public CremaTXTMainFRagment() {
    }

    public static CremaTXTMainFRagment newInstance(BookInfo bookInfo) {
        return new CremaTXTMainFRagment(bookInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments always win over the field set in the constructor, so the same path works
        // after the system re-creates the fragment without a BookInfo.
        mBookInfo = (BookInfo) getArguments().getSerializable("bookinfo");
        mRootView = inflater.inflate(R.layout.txt_viewer_main_fragment, container, false);
        mToolbar = mRootView.findViewById(R.id.layout_menu);

        // Only when Utils.isOnyx() is true, the menu bar is pushed down by the status bar height.
        if(Utils.isOnyx()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
            params.setMargins(0, getStatusBarHeight(), 0,0);
            mToolbar.setLayoutParams(params);
        }

        mTextReader = (TextReader) mRootView.findViewById(R.id.TextReader);
        mSeekBarNavigator = (SeekBar) mRootView.findViewById(R.id.progressbar);
        mTextViewCurrent = (TextView) mRootView.findViewById(R.id.text_current_page);
        mTextViewTotal = (TextView) mRootView.findViewById(R.id.text_total_page);
        mTextViewspeace = (TextView) mRootView.findViewById(R.id.text_space_page);

        mRootView.findViewById(R.id.button_move_bookshelf).setOnClickListener(this);
        mRootView.findViewById(R.id.button_setting_lights).setOnClickListener(this);

        mRootView.findViewById(R.id.button_TXTDOWN).setOnClickListener(this);
        mRootView.findViewById(R.id.button_TXTUP).setOnClickListener(this);

        mTitle = (TextView) mRootView.findViewById(R.id.tv_book_title);
        mAuthor = (TextView) mRootView.findViewById(R.id.tv_book_author);

        mTitle.setText(mBookInfo.title);
        mAuthor.setText(mBookInfo.authorName);

        // Page labels stay blank and the separator shows the loading text until onEndLoading fills
        // them in.
        mTextViewCurrent.setText("");
        mTextViewspeace.setText(R.string.loading_ebook);
        mTextViewTotal.setText("");

        mBtnRedo = (Button) mRootView.findViewById(R.id.button_redo);
        mBtnUndo = (Button) mRootView.findViewById(R.id.button_undo);
        mBtnRedo.setOnClickListener(this);
        mBtnUndo.setOnClickListener(this);

        // An empty or non-numeric fontSize keeps index 0, the 14 size.
        if (!TextUtils.isEmpty(mBookInfo.fontSize)) {
            try {
                CurrentSize = Integer.parseInt(mBookInfo.fontSize);
            } catch (Exception e) {

            }
        }
        // Loading starts here; the reader calls mReaderListiner back with onStartLoading,
        // onEndLoading and onPagechanged.
        mTextReader.LoadFile(mBookInfo.savePath, dpTopx(TextSize[CurrentSize]), mReaderListiner, mBookInfo.chapterNo);
        mGestureDetectorCompat = new GestureDetectorCompat(getActivity(), mOnGestureListener);
        mTextReader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touches on the reader go through the gesture detector; its result decides
                // whether the reader keeps getting the touch sequence.
                return mGestureDetectorCompat.onTouchEvent(event);
            }
        });
        mSeekBarNavigator.setOnSeekBarChangeListener(mChangeListener);

        // The seek bar thumb image is resized to 21.66 by 14.66 dp, converted to pixels, before
        // being set.
        seekBarThumbChange(getResources(), mSeekBarNavigator, R.drawable.page_progress_handle, 21.66f, 14.66f);
        mSeekBarNavigator.setThumbOffset(3);

        setTouchAreaHelper();

        return mRootView;
    }

    private void setTouchAreaHelper() {
        // 화면 컨트롤 이벤트로 동작
        mTouchAreaHelper = new TouchAreaHelper();
        // The saved touch-area layout index defaults to the LTOR entry's ordinal when no choice is
        // stored.
        int touchAreaIdx = JHPreferenceManager.getInstance(getActivity(), "pref")
                .getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
        mTouchAreaHelper.setTouchArea(touchAreaIdx);

        mTouchAreaHelper.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {
            @Override
            public void onClickedCenter() {
                toggleMenu();
            }

            @Override
            public void onClickedPreviousPageArea() {
                // At page 0 a one-off alert is shown instead of turning; mAlertBuilder stays
                // non-null while it is open, so repeated taps do not stack dialogs, and pressing
                // OK clears it.
                if (mPagecurrent <= 0) {
                    if (mAlertBuilder == null) {
                        mAlertBuilder = new CremaAlertBuilder(getActivity());
                        mAlertBuilder.setTitle(getText(R.string.alert))
                                .setMessage(getText(R.string.this_is_first_page))
                                .setPositiveButton(getText(R.string.accept),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mAlertBuilder = null;
                                            }
                                        }).setCancelable(false).show();
                    }
                } else {
                    mTextReader.LeftToRight();
                }
            }

            @Override
            public void onClickedNextPageArea() {
                // 마지막 페이지를 읽고 있을 경우
                if (mPagecurrent >= mTextReader.getPageTotal()) {
                    showPageEndAlert(mBookInfo, null);
                } else {
                    mTextReader.RightToLeft();
                }
            }
        });
    }

    private void setPageText(int page, int total) {
        // A total of -1 switches to percent mode: the separator is hidden and the page value is
        // shown followed by "%".
        if (total == -1) {
            mTextViewspeace.setVisibility(View.GONE);
            mTextViewCurrent.setText("" + page);
            mTextViewTotal.setText("%");
        } else {
            if (mTextViewspeace.getVisibility() != View.VISIBLE) {
                mTextViewTotal.setVisibility(View.VISIBLE);
                mTextViewspeace.setVisibility(View.VISIBLE);
            }
            // Labels are one-based: page 0 of total 199 reads "1" and "200".
            mTextViewTotal.setText("" + (total + 1));
            mTextViewCurrent.setText("" + (page + 1));
        }
    }

    private float PXtoDp(int px) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpreturn = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, px, metrics);
        return dpreturn;
    }

    public static void seekBarThumbChange(Resources res, SeekBar seekBar, int resid, float width, float height) {
        Bitmap bm = BitmapUtil.loadResizeBitmap(res, resid, (int) DPIUtil.getInstance().dp2px(width), (int) DPIUtil.getInstance().dp2px(height));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bm);
        seekBar.setThumb(bitmapDrawable);
    }

    private float dpTopx(int dp) {
        Resources r = getResources();
        float px = dp;
        return px;
    }

    /**
     * The centre tap area toggles the menu bar; onMenu does the same for the menu key.
     */
    private void toggleMenu() {
        if (mToolbar.getVisibility() == View.VISIBLE) {
            mToolbar.setVisibility(View.GONE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    private void MenuShow() {
        if (mToolbar.getVisibility() != View.VISIBLE) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenu() {
        if (mToolbar.getVisibility() != View.GONE) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    public void onBackPressed() {
        // Runs the finish check, which ends by closing the activity on every path.
        lastReadSync();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        EpdUtil.getRefreshCount(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_move_bookshelf:
                // Marks the bookshelf as the place to return to before leaving the viewer.
                JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
                onBackPressed();
                break;
            case R.id.button_setting_lights:
                EpdUtil.setBrightConrol(getActivity());
                break;
            case R.id.button_undo:
                _undoManager.undo();
                refreshUndoState();
                break;
            case R.id.button_redo:
                _undoManager.redo();
                refreshUndoState();
                break;

            case R.id.button_TXTUP: {
                // Stops at the largest entry with a toast; the index is raised only inside the
                // delayed task, after the bound check has passed.
                if (CurrentSize >= TextSize.length - 1) {
                    CurrentSize = TextSize.length - 1;
                    Toast.makeText(getActivity(), R.string.TEXTVIEWER_text_big, Toast.LENGTH_LONG).show();
                    return;
                }
                // The loading dialog goes up first and the relayout runs one second later on the
                // main handler.
                showLoadingDialog(R.drawable.loading_circle_ani);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CurrentSize++;
                        // The file is laid out again with the new size, starting from the page
                        // kept in chapterNo.
                        mTextReader.reSetPage(mBookInfo.savePath, dpTopx(TextSize[CurrentSize]), mReaderListiner, mBookInfo.chapterNo);
                        // The new index is saved so onCreateView reopens the book at this size.
                        mBookInfo.fontSize = "" + CurrentSize;
                        getDBHelper().updateBookInfo(mBookInfo);
                    }
                }, 1000);

            }
            break;

            case R.id.button_TXTDOWN:
                // Same steps as the increase case, bounded at index 0.
                if (CurrentSize <= 0) {
                    CurrentSize = 0;
                    Toast.makeText(getActivity(), R.string.TEXTVIEWER_text_small, Toast.LENGTH_LONG).show();
                    return;
                }
                showLoadingDialog(R.drawable.loading_circle_ani);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CurrentSize--;
                        mTextReader.reSetPage(mBookInfo.savePath, dpTopx(TextSize[CurrentSize]), mReaderListiner, mBookInfo.chapterNo);
                        mBookInfo.fontSize = "" + CurrentSize;
                        getDBHelper().updateBookInfo(mBookInfo);
                    }
                }, 1000);
                break;
        }
    }

    public void refreshUndoState() {
        // The buttons follow the undo manager after each undo, redo or new entry.
        mBtnUndo.setEnabled(_undoManager.canUndo());
        mBtnRedo.setEnabled(_undoManager.canRedo());
    }


    @Override
    public boolean onMenu() {
        toggleMenu();
        return true;
    }

    @Override
    public boolean onBack() {
        // With the menu bar open, back only closes it and refreshes the e-paper screen, consuming
        // the key.
        boolean isMenu = mToolbar.getVisibility() == View.VISIBLE;
        if (isMenu) {
            hideMenu();
            EpdUtil.ScreenRefreshNow(getView());
            return true;
        } else {
            ((BaseActivity) getActivity()).removeKeyPressedListener(this);
            return false;
        }
    }

    @Override
    public void changeSideKeyVal(int keyVal) {
        // The side-key setting passes straight to TouchAreaHelper, which also handles the page
        // keys below.
        mTouchAreaHelper.setUseSideKey(keyVal);
    }

    @Override
    public boolean onNextPage() {
        // Hardware keys go through the same handler as screen taps, so the first and last page
        // checks apply to them too.
        mTouchAreaHelper.onClickedNextPageArea(false);
        return true;
    }

    @Override
    public boolean onPreviousPage() {
        mTouchAreaHelper.onClickedPreviousPageArea(false);
        return true;
    }

    private void lastReadSync() {
        // Any percent other than "100" clears the finished flags, so a book reopened and left
        // before its end is no longer marked finished.
        if (!"100".equals(mBookInfo.lastReadPercent)) {
            mBookInfo.isFinishReading = "";
            mBookInfo.finishRead = "0";
        }

        // True when the saved page is the last page index.
        boolean isComplete = mPagecurrent >= mTextReader.getPageTotal();

        // Besides being on the last page at 100 percent, the book must not already have read
        // status 1 in the database, so the prompt is not asked again.
        boolean isLastRead = isComplete && !TextUtils.isEmpty(mBookInfo.lastReadPercent)
                && "100".equals(mBookInfo.lastReadPercent)
                && getDBHelper().getBookReadStatus(mBookInfo) != 1;

        // popup창 없이 마지막 읽기 진행율 자동 등록시 사용
        boolean isLastRead_static = isComplete && !TextUtils.isEmpty(mBookInfo.lastReadPercent)
                && "100".equals(mBookInfo.lastReadPercent);

        // This setting picks between marking the book finished silently and asking first.
        boolean useLastPageSyncVisibleAlert = SettingFragment.useLastPageSyncVisibleAlert(getActivity());

        // 마지막 페이지 시청완료 처리 자동진행 설정인가 여부
        if (useLastPageSyncVisibleAlert == false && isLastRead_static) {
            // Silent mode: record completion and close.
            readCompleteSync();
            finishViewer(true);
        }
        // 마지막 페이지 Alert가 필요한 단말 및 기능 필요 여부
        else if (useLastPageSyncVisibleAlert == true && isLastRead) {
            // Prompt mode: Yes records completion and closes; No closes without recording.
            CremaAlertBuilder finishAlertBuilder = new CremaAlertBuilder(getActivity());
            finishAlertBuilder.setTitle(getActivity().getText(R.string.read_finish_complete));
            finishAlertBuilder.setMessage(getActivity().getText(R.string.completion_message));
            finishAlertBuilder.setCancelable(false);
            finishAlertBuilder.setPositiveButton(getActivity().getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            readCompleteSync();
                            dialog.dismiss();
                            finishViewer(true);
                        }
                    })
                    .setNegativeButton(getText(com.radaee.viewlib.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishViewer(false);
                        }
                    }).show();
        } else {

            // Not at the end, or already finished in prompt mode: close without recording.
            finishViewer(false);
        }
    }

    private void readCompleteSync() {
        mBookInfo.isFinishReading = "TRUE";

        int finishReadCount = 0;
        try {
            // A missing or non-numeric count is taken as 0, so the first finish stores "1".
            finishReadCount = Integer.parseInt(mBookInfo.finishReadCount);
        } catch (Exception e) {
        }

        mBookInfo.finishRead = Integer.toString(1);
        mBookInfo.finishReadCount = String.valueOf(finishReadCount + 1);
        // Finish time is formatted from the device clock with the default locale and time zone.
        mBookInfo.finishReadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        // Writes the finish flag, count and time through updateBookReadStatus.
        getDBHelper().updateBookReadStatus(mBookInfo);
    }

    private void finishViewer(boolean needUpdateStatus) {
        if (needUpdateStatus) {
            // Sets the flag on the BookInfo in memory only; nothing is written to the database
            // here.
            mBookInfo.finishRead = Integer.toString(1);
        }
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
        // Closes the hosting activity, not only this fragment.
        getActivity().finish();
    }
}
