/*
 * Wires four scroll buttons (top, up, down, bottom) found in a content view to a ScrollView or,
 * after setListView, to a ListView. Each click handler checks useListView when clicked, so a mode
 * switch through setListView takes effect on the next tap. The scroll view moves in fixed pixel
 * steps, while the list pages by its visible rows.
 */
package com.quavolio.ebook.control;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.quavolio.ebook.einkstore.R;

public class ScrollButtonController {
	public Button btnScrollTop;
	public Button btnScrollUp;
	public Button btnScrollDown;
	public Button btnScrollBottom;
	/**
	 * Static, so a change affects every instance; in scroll-view mode the bottom button jumps to
	 * this y position.
	 */
	public static int bottomScrollOffset = 5000;
	
	/**
	 * All four buttons must exist in the view, because bindListeners sets their listeners without
	 * null checks.
	 */
	public ScrollButtonController(View content) {
		this.scrollView =  (ScrollView)content.findViewById(com.vallezo.android.sdk.R.id.scrollView);
		this.btnScrollTop = (Button)content.findViewById(R.id.btn_scroll_top);
		this.btnScrollUp = (Button)content.findViewById(R.id.btn_scroll_up);
		this.btnScrollDown = (Button)content.findViewById(R.id.btn_scroll_down);
		this.btnScrollBottom = (Button)content.findViewById(R.id.btn_scroll_bottom);
		bindListeners();
	}

	/**
	 * 하단이동 버튼을 클릭한다
	 */
	public void clickScrollDown() {
		// performClick runs the listener bound below, so this scrolls exactly as a tap would;
		// nothing happens if the button is absent.
		if(btnScrollDown!=null)	btnScrollDown.performClick();
	}

	/**
	 * 상위이동 버튼을  클릭한다
	 */
	public void clickScrollUp() {
		if(btnScrollUp!=null)	btnScrollUp.performClick();

	}
	public void bindListeners(){
		btnScrollTop.setOnClickListener(new View.OnClickListener() {
		
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if(!useListView) {
					scrollView.setScrollY(0);
				}else{
					listView.setSelection(0);
				}
			}
		});
		
		btnScrollUp.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				if(!useListView) {
					// Clamps at the top: with y 200 and a step of 300 it scrolls to 0 rather than
					// to -100.
					if ((scrollView.getScrollY()-scrollStep) < 0) {
						scrollView.scrollTo(0, 0);
					} else {
						scrollView.scrollBy(0, -scrollStep);
					}
				}else{
					// Pages up by the visible row span: first 10 and last 16 select row 4, while
					// first 3 with the same span selects row 0.
					int firstIndex = listView.getFirstVisiblePosition();
					int size = listView.getLastVisiblePosition()-firstIndex;
					if((firstIndex - size) < 0){
						listView.setSelection(0);
					}else{
						listView.setSelection(firstIndex - size);
					}

				}
			}
		});
		
		btnScrollDown.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if(!useListView) {
					int y= scrollView.getScrollY();
					scrollView.setScrollY(y+scrollStep);
				}else{
					// When one row fills the view, selecting the last visible row would not move
					// it, so that row is shifted up by one view height instead.
					if(listView.getFirstVisiblePosition()==listView.getLastVisiblePosition() && listView.getLastVisiblePosition()<listView.getAdapter().getCount()) {
						listView.setSelectionFromTop(listView.getFirstVisiblePosition(),listView.getChildAt(0).getTop() - listView.getHeight());
					}else{
						// Otherwise the last visible row becomes the first one shown.
						listView.setSelection(listView.getLastVisiblePosition());
					}

				}
			}
		});

		btnScrollBottom.setOnClickListener(new View.OnClickListener() {
		
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				if(!useListView) {
					scrollView.setScrollY(bottomScrollOffset);
				}else{
					// Passes the item count, one past the last index, to move to the end of the
					// list.
					listView.setSelection(listView.getCount());

				}
			}
		});
	}
	/**
	 * Pixels moved per up or down click in scroll-view mode.
	 */
	int scrollStep = 300;
	public ScrollView scrollView;
	public ListView listView;
	boolean useListView = false;

	/**
	 * Stores the list and the mode, then rebinds the listeners, replacing the earlier ones.
	 */
	public void setListView(ListView listView, int scrollStep, boolean useListView) {
		this.listView =listView;
		this.useListView = useListView;
		bindListeners();
	}
}
