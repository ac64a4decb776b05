/*
 * Shows a panel with five tabs: outline, bookmarks, highlights, memos and drawings. The four list
 * fragments are created once per view and swapped into fl_fragment_list when their tab is chosen;
 * the outline gets a new fragment each time. Each tab's selected state records which tab is
 * active, and the edit toggle and the up and down arrows read it. The activity's page keys are
 * turned into arrow clicks, and every resume returns the panel to the outline tab.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

public class CremaPDFScrapListFragment2 extends CremaFragment implements View.OnClickListener, BaseActivity.onKeyPressedListener
{

    /**
     * The selected state of this button is the edit mode, and its label shows the action that ends
     * the current mode.
     */
    private Button buttonEdit;
    private TextView textTitle;
    private Button buttonClose;
    private FrameLayout layoutTabToc;
    private FrameLayout layoutTabBookmark;
    private FrameLayout layoutTabHighlight;
    private FrameLayout layoutTabMemo;
    private FrameLayout layoutTabDrawing;

    RelativeLayout rl_arrow_up_area;
    RelativeLayout rl_arrow_down_area;

    /**
     * These four fragments are kept between tab switches within one view, so their lists and edit
     * state survive switching. The outline is the exception.
     */
    private ScrapListBookmark bookmarkFragment;
    private ScrapListHighlight highlightFragment;
    private ScrapListMemo memoFragment;
    private ScrapListDrawing drawingFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.pdf_scraplist_fragment2, null);

        buttonEdit = (Button) layout.findViewById(R.id.button_edit);
        buttonEdit.setOnClickListener(this);
        textTitle = (TextView) layout.findViewById(R.id.text_title);
        // This needs a book selected in CremaBookManager before the panel opens.
        textTitle.setText( CremaBookManager.getInstance().getSelectedBook().title );
        buttonClose = (Button) layout.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(this);

        layoutTabToc = (FrameLayout) layout.findViewById(R.id.layout_tab_toc);
        layoutTabToc.setOnClickListener(this);
        layoutTabBookmark = (FrameLayout) layout.findViewById(R.id.layout_tab_bookmark);
        layoutTabBookmark.setOnClickListener(this);
        layoutTabHighlight = (FrameLayout) layout.findViewById(R.id.layout_tab_highlight);
        layoutTabHighlight.setOnClickListener(this);
        layoutTabMemo = (FrameLayout) layout.findViewById(R.id.layout_tab_memo);
        layoutTabMemo.setOnClickListener(this);
        layoutTabDrawing = (FrameLayout) layout.findViewById(R.id.layout_tab_drawing);
        layoutTabDrawing.setOnClickListener(this);

        rl_arrow_up_area = (RelativeLayout) layout.findViewById(R.id.rl_arrow_up_area);
        rl_arrow_up_area.setOnClickListener(this);
        rl_arrow_down_area = (RelativeLayout) layout.findViewById(R.id.rl_arrow_down_area);
        rl_arrow_down_area.setOnClickListener(this);

        bookmarkFragment = new ScrapListBookmark();
        highlightFragment = new ScrapListHighlight();
        memoFragment = new ScrapListMemo();
        drawingFragment = new ScrapListDrawing();

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // performClick goes through onClick to selectTab(0), so coming back to this screen always
        // lands on the outline tab.
        layoutTabToc.performClick();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_close:
                // On tablets the panel is closed as a popup; otherwise it is popped from the back
                // stack.
                if (Utils.isTablet(this.getActivity()))
                {
                    this.popupClose();
                }
                else
                {
                    popBackStack();
                }
                break;
            case R.id.button_edit:
                buttonEdit.setSelected(!buttonEdit.isSelected());
                if (buttonEdit.isSelected())
                {
                    buttonEdit.setText(R.string.complete);
                }
                else
                {
                    buttonEdit.setText(R.string.edit);
                }

                // Only the visible fragment is told the new edit state. Hidden tabs keep whatever
                // state they had.
                if(bookmarkFragment != null && bookmarkFragment.isVisible())
                {
                    bookmarkFragment.changeEditState(buttonEdit.isSelected());
                }

                if (highlightFragment != null && highlightFragment.isVisible())
                {
                    highlightFragment.changeEditState(buttonEdit.isSelected());
                }

                if(memoFragment != null && memoFragment.isVisible())
                {
                    memoFragment.changeEditState(buttonEdit.isSelected());
                }

                if (drawingFragment != null && drawingFragment.isVisible())
                {
                    drawingFragment.changeEditState(buttonEdit.isSelected());
                }

                break;
            case R.id.layout_tab_toc:
                selectTab(0);
                break;
            case R.id.layout_tab_bookmark:
                selectTab(1);
                break;
            case R.id.layout_tab_highlight:
                selectTab(2);
                break;
            case R.id.layout_tab_memo:
                selectTab(3);
                break;
            case R.id.layout_tab_drawing:
                selectTab(4);
                break;
            case R.id.rl_arrow_up_area:
                // The up arrow moves back one screen. For example, first 20 and last 27 give h = 7
                // and a selection of 13. First 3 and last 10 give -4, which is clamped to 0.
                ListView listView = null;
                if(layoutTabBookmark.isSelected())
                {
                    listView = bookmarkFragment.listBookmark;
                }
                else if(layoutTabHighlight.isSelected())
                {
                    listView = highlightFragment.listBookmark;
                }
                else if(layoutTabMemo.isSelected())
                {
                    listView = memoFragment.listBookmark;
                }
                else if(layoutTabDrawing.isSelected())
                {
                    listView = drawingFragment.listDrawing;
                }
                else
                {
                    // The outline tab has no list to scroll. This return matters for page keys,
                    // which click the arrows even while they are hidden.
                    return;
                }
                int firstPos = listView.getFirstVisiblePosition();
                int h = listView.getLastVisiblePosition() - firstPos; // 한 화면에 보이는 항목 수
                int targetPos = firstPos - h; // 이동할 위치
                if(targetPos < 0)
                {
                    listView.setSelection(0);;
                }
                else
                {
                    listView.setSelection(targetPos);
                }
                break;
            case R.id.rl_arrow_down_area:
                ListView listView2 = null;
                if(layoutTabBookmark.isSelected())
                {
                    listView2 = bookmarkFragment.listBookmark;
                }
                else if(layoutTabHighlight.isSelected())
                {
                    listView2 = highlightFragment.listBookmark;
                }
                else if(layoutTabMemo.isSelected())
                {
                    listView2 = memoFragment.listBookmark;
                }
                else if(layoutTabDrawing.isSelected())
                {
                    listView2 = drawingFragment.listDrawing;
                }
                else
                {
                    return;
                }
                // The down arrow makes the last visible item the first. For example, last 27
                // selects 27, so that item stays on screen at the top.
                listView2.setSelection(listView2.getLastVisiblePosition());
                break;
        }

    }

    /**
     * All tabs are first cleared, with the arrows and edit button shown; then the chosen index
     * sets its own state. An index outside 0 to 4 leaves every tab unselected and the list
     * container unchanged.
     */
    private void selectTab(int index)
    {
        buttonEdit.setVisibility(View.VISIBLE);

        layoutTabToc.setSelected(false);
        layoutTabBookmark.setSelected(false);
        layoutTabHighlight.setSelected(false);
        layoutTabMemo.setSelected(false);
        layoutTabDrawing.setSelected(false);

        rl_arrow_up_area.setVisibility(View.VISIBLE);
        rl_arrow_down_area.setVisibility(View.VISIBLE);

        if(index == 0)
        {
            buttonEdit.setVisibility(View.INVISIBLE);
            layoutTabToc.setSelected(true);
            rl_arrow_up_area.setVisibility(View.GONE);
            rl_arrow_down_area.setVisibility(View.GONE);
            // The outline gets a new fragment each time and has no edit mode or arrows, unlike the
            // other tabs.
            replaceFragment(R.id.fl_fragment_list, new ScrapListOutline(), false);
        }
        else if(index == 1)
        {
            layoutTabBookmark.setSelected(true);
            replaceFragment(R.id.fl_fragment_list, bookmarkFragment, false);
        }
        else if(index == 2)
        {
            layoutTabHighlight.setSelected(true);
            replaceFragment(R.id.fl_fragment_list, highlightFragment, false);
        }
        else if(index == 3)
        {
            layoutTabMemo.setSelected(true);
            replaceFragment(R.id.fl_fragment_list, memoFragment, false);
        }
        else if(index == 4)
        {
            layoutTabDrawing.setSelected(true);
            replaceFragment(R.id.fl_fragment_list, drawingFragment, false);
        }
    }

    @Override
    public boolean onNextPage()
    {
        // The page-forward key scrolls the active list down through the arrow's click handler, and
        // the method returns true in every case.
        Log.v("qq" ,"qq CremaPDFScrapListFramgnet2 onNextPage");
        rl_arrow_down_area.performClick();
        return true;
    }

    @Override
    public boolean onPreviousPage()
    {
        // The page-back key scrolls up the same way, through the up arrow's handler.
        Log.v("qq" ,"qq CremaPDFScrapListFramgnet2 onPreviousPage");
        rl_arrow_up_area.performClick();
        return true;
    }

    /**
     * Back and menu return false here, so this fragment does not act on them itself.
     */
    @Override
    public boolean onBack()
    {
        return false;
    }

    @Override
    public boolean onMenu()
    {
        return false;
    }
}
