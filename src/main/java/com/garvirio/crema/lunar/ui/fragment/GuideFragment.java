/*
 * Shows a five-page picture guide that the user steps through with back/next buttons, indicator
 * dots or swipes on the scroll views. onCreateView inflates the layout and sets the title, then
 * posts init to run 300 ms later; init looks up the views, wires the listeners and calls
 * pageChange(0). Every page change goes through pageChange, which records currentPage, updates
 * button visibility, selects one indicator and swaps the main image. Swipes do not change pages
 * directly; they call performClick on the next or back button, so the bounds checks in the click
 * listener also apply to them. The prev/next texts in the title bar close the guide through the
 * activity's back handling.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

public class GuideFragment extends CremaFragment {
    private View rootView;
    private TextView tvTitleName;
    ScrollView svContents;
    HorizontalScrollView hsvContents;
    ImageView iv_maincontents;
    ImageView iv_scrollPointer1, iv_scrollPointer2, iv_scrollPointer3, iv_scrollPointer4, iv_scrollPointer5;
    Button btnPrev, btnNext;
    int currentPage;
    /**
     * When the fragment is constructed, every slot holds null because the fields it copies are
     * still unset. init fills each slot with the view found by the id at the same index in
     * ivIndicatorResArray.
     */
    ImageView[] ivIndicatorArray = {iv_scrollPointer1, iv_scrollPointer2, iv_scrollPointer3, iv_scrollPointer4, iv_scrollPointer5};
    int[] ivIndicatorResArray = {R.id.iv_scrollPointer1, R.id.iv_scrollPointer2, R.id.iv_scrollPointer3, R.id.iv_scrollPointer4, R.id.iv_scrollPointer5};
    /**
     * The three arrays are parallel, so index i refers to the same page in each. They must stay
     * the same length and order, because pageChange indexes all of them with one pos.
     */
    int[] ivMainPageResArray = {R.drawable.tutorial_guide_01, R.drawable.tutorial_guide_02, R.drawable.tutorial_guide_03, R.drawable.tutorial_guide_04, R.drawable.tutorial_guide_05};

    private TextView tvPrev;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_fragment, null);

        tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        // The title is set here so the header is filled before the delayed init runs. Until init
        // runs, no listeners are wired and currentPage stays 0.
        tvTitleName.setText(R.string.text_button_viewer_guide2);

        // The Handler is created on the thread running onCreateView, so init later runs on that
        // same UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 300);

        return rootView;
    }

    private void init() {
        tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(mOnclickListner);

        // init sets the same title string a second time.
        tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.text_button_viewer_guide2);

        TextView tvNext = (TextView) rootView.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(mOnclickListner);

        svContents = (ScrollView) rootView.findViewById(R.id.sv_contents);
        hsvContents = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
        btnNext = (Button) rootView.findViewById(R.id.btn_next_page);
        btnPrev = (Button) rootView.findViewById(R.id.btn_back_page);
        iv_maincontents = (ImageView) rootView.findViewById(R.id.iv_maincontents);
        for (int i = 0; i < ivIndicatorArray.length; i++) {
            ivIndicatorArray[i] = (ImageView) rootView.findViewById(ivIndicatorResArray[i]);
            // Each listener captures its own copy of the loop index, so tapping dot i jumps
            // straight to page i.
            final int pos = i;
            ivIndicatorArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageChange(pos);
                }
            });
        }

        // Both scroll views share one listener instance, so its stored start coordinates and flag
        // are also shared between them.
        svContents.setOnTouchListener(mOnTouchListener);
        hsvContents.setOnTouchListener(mOnTouchListener);
        btnPrev.setOnClickListener(mOnclickListner);
        btnNext.setOnClickListener(mOnclickListner);
        pageChange(0);
    }

    /**
     * pos must be between 0 and 4; any other value throws ArrayIndexOutOfBoundsException.
     * currentPage is assigned first because buttonVisibleControl reads it.
     */
    private void pageChange(int pos) {
        currentPage = pos;
        buttonVisibleControl();
        // Every dot is cleared before one is selected, so exactly one indicator is marked at a
        // time.
        for (int i = 0; i < ivIndicatorArray.length; i++) {
            ivIndicatorArray[i].setSelected(false);
        }
        ivIndicatorArray[pos].setSelected(true);
        iv_maincontents.setBackgroundResource(ivMainPageResArray[pos]);
    }

    /**
     * On the first page back is hidden, and on the last page (index 4 of five) next is hidden.
     * Buttons are set INVISIBLE rather than GONE, so the layout does not shift.
     */
    private void buttonVisibleControl() {
        if (currentPage == 0) {
            btnPrev.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        } else if (currentPage == ivIndicatorArray.length - 1) {
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        float dx, dy;
        float ux, uy;
        // While flag is true, the next MOVE re-records the start point. UP sets it back to true.
        boolean flag = true;
        int iPrePage;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dx = event.getX();
                    dy = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The first MOVE after an UP overwrites the DOWN coordinates, so the drag is
                    // measured from that point.
                    if (flag) {
                        dx = event.getX();
                        dy = event.getY();
                        flag = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ux = event.getX();
                    uy = event.getY();
                    flag = true;
                    float dragX = ux - dx;
                    float dragY = uy - dy;
                    // Horizontal distance is checked first and wins whenever it exceeds 50. For
                    // example, down at x=300 and up at x=200 gives dragX=-100, which goes to the
                    // next page.
                    if (Math.abs(dragX) > 50) {
                        if (dragX < 0) {
                            //다음페이지
                            btnNext.performClick();
                        } else {
                            //이전 페이지
                            btnPrev.performClick();
                        }
                    } else if (Math.abs(dragY) > 50) {
                        // A vertical drag counts only if the horizontal one stayed at 50 or less.
                        // Dragging upward goes forward and dragging downward goes back.
                        if (dragY < 0) {
                            //다음페이지
                            btnNext.performClick();
                        } else {
                            //이전 페이지
                            btnPrev.performClick();
                        }
                    }
                    break;
            }

            // Returning true consumes every event, so the scroll views never handle the touches
            // themselves.
            return true;
        }
    };

    private View.OnClickListener mOnclickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back_page:
                    // Visibility is refreshed here before the bounds check, and pageChange
                    // refreshes it again after the move.
                    buttonVisibleControl();
                    // On page 0 a back press, including one from a swipe on the hidden button,
                    // leaves the page unchanged.
                    if (currentPage <= 0) {
                    } else {
                        pageChange(currentPage - 1);
                    }
                    break;
                case R.id.btn_next_page:
                    buttonVisibleControl();
                    // On the last page a next press does nothing, so swipes cannot move past index
                    // 4.
                    if (currentPage >= ivIndicatorArray.length - 1) {
                    } else {
                        pageChange(currentPage + 1);
                    }
                    break;
                // Both title-bar texts leave the guide the same way.
                case R.id.tv_prev:
                case R.id.tv_next:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };
}
