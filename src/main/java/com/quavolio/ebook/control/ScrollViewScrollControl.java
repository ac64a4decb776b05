/*
 * Wires four buttons (top, up, down, bottom) to scroll either a ScrollView or, after setIsListView
 * switches mode, a ListView. The View constructor looks up the scroll view and buttons by id and
 * attaches listeners at once. The five-argument constructor only stores references, so
 * setScrollControl or setIsListView must run before the buttons respond. Each listener reads
 * isListView, SCROLL_LENGTH and mListView when clicked, so later changes to them take effect
 * without re-registering.
 */
package com.quavolio.ebook.control;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.vallezo.android.sdk.R;

public class ScrollViewScrollControl {
	
	public ScrollView scrollView;
	/**
	 * Static, so shared by every instance; the bottom button scrolls to this fixed offset rather
	 * than a measured content height.
	 */
	public static int MAX_HEIGHT = 5000;
	/**
	 * Pixels moved per up/down click; setScrollLength changes it and the listeners pick up the new
	 * value on the next click.
	 */
	int SCROLL_LENGTH = 300;	
	
	public Button btnScrollTop;
	public Button btnScrollUp;
	public Button btnScrollDown;
	public Button btnScrollBottom;
	
	//ListView 용
	public ListView mListView; 
	boolean isListView = false;
	int listViewHeight = 0;
		
	/**
	 * Fires the up button's listener via performClick, so the result is the same as a user tap;
	 * does nothing if the button was never found.
	 */
	public void runScrollUp()
	{
		if (btnScrollUp != null)
			btnScrollUp.performClick();
	}
	
	public void runScrollDown()
	{
		if (btnScrollDown != null)
			btnScrollDown.performClick();
	}
	
	/**
	 * setScrollControl dereferences all four buttons, so each of these ids must exist under the
	 * given view or construction throws.
	 */
	public ScrollViewScrollControl(View view)
	{
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		btnScrollTop = (Button) view.findViewById(com.quavolio.ebook.einkstore.R.id.btn_scroll_top);
		btnScrollUp = (Button) view.findViewById(com.quavolio.ebook.einkstore.R.id.btn_scroll_up);
		btnScrollDown = (Button) view.findViewById(com.quavolio.ebook.einkstore.R.id.btn_scroll_down);
		btnScrollBottom = (Button) view.findViewById(com.quavolio.ebook.einkstore.R.id.btn_scroll_bottom);
			
		setScrollControl();
	}

	/**
	 * Attaches no listeners; call setScrollControl or setIsListView afterwards.
	 */
	public ScrollViewScrollControl(ScrollView scrollView,Button btnScrollTop,Button btnScrollUp,Button btnScrollDown,Button btnScrollBottom)
	{
		this.scrollView = scrollView;
		this.btnScrollTop = btnScrollTop;
		this.btnScrollUp = btnScrollUp;
		this.btnScrollDown = btnScrollDown;
		this.btnScrollBottom = btnScrollBottom;
	}
	
	
	/**
	 * Stores the list and mode, then re-registers all listeners; with isListView true, every
	 * button acts on mListView.
	 */
	public void setIsListView(ListView _listView, int listViewHeight, boolean isListView) 
	{	
		this.mListView =(ListView )_listView; 
		this.listViewHeight = listViewHeight;
		this.isListView = isListView;

		setScrollControl();
	}
	
	public void setScrollLength(int scrollLength){
		this.SCROLL_LENGTH = scrollLength;
	}
	
	/**
	 * setOnClickListener replaces any earlier listener, so calling this again does not stack
	 * handlers.
	 */
	public void setScrollControl()
	{
		btnScrollTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isListView){
					scrollView.setScrollY(0);
				}else{
					mListView.setSelection(0);
				}
			}
		});		

		btnScrollUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isListView){
					// Clamps at the top: scrollY 200 with length 300 would give -100, so it
					// scrolls to 0 instead.
					if(scrollView.getScrollY()-SCROLL_LENGTH<0){
						scrollView.scrollTo(0, 0);
					}else{
						scrollView.scrollBy(0, -SCROLL_LENGTH);
					}
				}else{					
					// Pages back by the visible row span: first 10, last 15 gives index 5; first
					// 3, last 8 gives -2, clamped to 0.
					int index = mListView.getFirstVisiblePosition() - (mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());
					if(index < 0)
						index = 0;					
					mListView.setSelection(index);
				}				
			}
		});

		btnScrollDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isListView){
					scrollView.setScrollY(scrollView.getScrollY() + SCROLL_LENGTH);
				}else{
					// When one tall item fills the view (first == last), shift it up by the list
					// height to reveal its next part, e.g. top -100, height 800 gives offset -900;
					// otherwise the last visible row becomes the first.
					if(mListView.getFirstVisiblePosition() == mListView.getLastVisiblePosition() && mListView.getLastVisiblePosition()< mListView.getAdapter().getCount() )
						mListView.setSelectionFromTop( mListView.getFirstVisiblePosition(), mListView.getChildAt(0).getTop()- mListView.getHeight());
					else					
						mListView.setSelection(mListView.getLastVisiblePosition());
				}
			}
		});
		
		
		btnScrollBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isListView)
					scrollView.setScrollY(MAX_HEIGHT);
				else
					mListView.setSelection(mListView.getCount());
					
			}
		});
		
	}
}
