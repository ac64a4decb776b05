/*
 * Six-page tutorial: each page shows one drawable in iv_maincontents and selects one indicator
 * dot. Pages change through the prev and next buttons, by tapping a dot, or by a swipe on either
 * scroll view, which becomes a click on prev or next. The last page reveals a start button that
 * closes the tutorial and opens LoginActivity. pageChange sets the shared currentPage and then
 * refreshes the buttons and dots.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.einkstore.R;

public class TutorialActivity extends CremaActivity{
	
	ScrollView svContents;
	HorizontalScrollView hsvContents;
	ImageView iv_maincontents;
	
	Button btnNext;
	Button btnPrev;
	Button btn_start;

	int currentPage;
	
	ImageView iv_scrollPointer1;
	ImageView iv_scrollPointer2;
	ImageView iv_scrollPointer3;
	ImageView iv_scrollPointer4;
	ImageView iv_scrollPointer5;
	ImageView iv_scrollPointer6;

	/**
	 * Built from the fields while they are still null. init fills each slot from
	 * ivIndicatorResArray, and only the array is used afterwards.
	 */
	ImageView[] ivIndicatorArray={
			iv_scrollPointer1,
			iv_scrollPointer2,
			iv_scrollPointer3,
			iv_scrollPointer4,
			iv_scrollPointer5,
			iv_scrollPointer6,

	};
	
	int[] ivIndicatorResArray={
			R.id.iv_scrollPointer1,
			R.id.iv_scrollPointer2,
			R.id.iv_scrollPointer3,
			R.id.iv_scrollPointer4,
			R.id.iv_scrollPointer5,
			R.id.iv_scrollPointer6,

	};
	
	/**
	 * Indexed by page like the two indicator arrays. The page count comes from
	 * ivIndicatorArray.length, so this array needs at least that many entries.
	 */
	int[] ivMainPageResArray={
			R.drawable.tutorial_001,
			R.drawable.tutorial_002,
			R.drawable.tutorial_003,
			R.drawable.tutorial_004,
			R.drawable.tutorial_005,
			R.drawable.tutorial_006,
	
			
	};
	
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		init();
	}

	
	private void init(){
		svContents= (ScrollView)findViewById(R.id.sv_contents);
		hsvContents= (HorizontalScrollView)findViewById(R.id.hsv_contents);
		btnNext= (Button)findViewById(R.id.btn_next_page);
		btnPrev= (Button)findViewById(R.id.btn_back_page);
		iv_maincontents= (ImageView)findViewById(R.id.iv_maincontents);
		btn_start= (Button)findViewById(R.id.btn_start);
		// The close button's id comes from the com.radaee.viewlib R class, and mOnclickListner
		// matches on that same id.
		Button button = (Button) findViewById(com.radaee.viewlib.R.id.btn_close);
		LinearLayout layout= (LinearLayout)findViewById(R.id.layout_close);
		btn_start.setVisibility(View.GONE);

		for(int i=0;i<ivIndicatorArray.length;i++){
			ivIndicatorArray[i]= (ImageView)findViewById(ivIndicatorResArray[i]);
			final int pos=i;
			ivIndicatorArray[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pageChange(pos);
				}
			});
		}
		
		svContents.setOnTouchListener(mOnTouchListener);
		hsvContents.setOnTouchListener(mOnTouchListener);
		button.setOnClickListener(mOnclickListner);
		layout.setOnClickListener(mOnclickListner);
		btnPrev.setOnClickListener(mOnclickListner);
		btnNext.setOnClickListener(mOnclickListner);
		btn_start.setOnClickListener(mOnclickListner);
		pageChange(0);
		
	}
	// Swipes of more than 50 px move to the next or previous page
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		float dx;
		float dy;
		float ux;
		float uy;
		// true means no start point is recorded. The start comes from the first ACTION_MOVE, not
		// ACTION_DOWN, so an ACTION_UP with no move before it, such as a plain tap, leaves early.
		boolean flag = true;
		int iPrePage;
		
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();

			switch (action) {
			
			case MotionEvent.ACTION_MOVE:
			{
				if(flag){
					dx = event.getX();
					dy = event.getY();
					flag = false;
				}
				
				
			}break;
			
			
			case MotionEvent.ACTION_UP:
				ux = event.getX();
				uy = event.getY();
				if(flag){
					break;
				}
				flag = true;
				
				float fDistanceX = ux - dx;
				float fDistanceY = uy - dy;
				
				// Horizontal distance wins over vertical. Example: a start x of 300 and an end x
				// of 200 give -100, so next; a vertical swipe from y 400 to y 300 also gives -100
				// and next.
				if(Math.abs(fDistanceX) > 50)
				{
					if(fDistanceX < 0){//next
						btnNext.performClick();
					}
					else{//prev
						btnPrev.performClick();
					}				
				}
				else if(Math.abs(fDistanceY) > 50)
				{
					if(fDistanceY < 0){//next
						btnNext.performClick();
					}
					else{//prev
						btnPrev.performClick();
					}			
				}				
				
				break;					
			}

			// Every event is consumed, so the scroll views never scroll on their own.
			return true;
		}
	};
	private View.OnClickListener mOnclickListner= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.radaee.viewlib.R.id.btn_close:
				finish();
				break;

			case R.id.btn_back_page:
				// Button visibility is refreshed for the current page before the bounds check. On
				// the first or last page the click then returns without changing page.
				buttonVisibleControl();
				if(currentPage<=0){
					return;		
				}
				pageChange(currentPage-1);
				
				break;
			case R.id.btn_next_page:
				buttonVisibleControl();
				if(currentPage>=ivIndicatorArray.length-1){
					return;
				}
				pageChange(currentPage+1);
				break;
			case R.id.btn_start:
				// Calling finish does not end onClick, so LoginActivity is still started.
				finish();
				startActivity(new Intent(TutorialActivity.this, LoginActivity.class));
				break;
			}
		}
	};
	

	/**
	 * i must be 0 to 5. All dots are cleared before dot i is selected, so exactly one stays
	 * selected.
	 */
	private void pageChange(int i){
		currentPage=i;
		buttonVisibleControl();
		for(int j=0;j<ivIndicatorArray.length;j++){
			ivIndicatorArray[j].setSelected(false);
		}
		
		ivIndicatorArray[i].setSelected(true);

		iv_maincontents.setBackgroundResource(ivMainPageResArray[i]);
	}
	
	/**
	 * On page 0, prev is INVISIBLE and keeps its layout space. On page 5, next is hidden and start
	 * is shown. On the pages in between, both arrows show and start stays hidden.
	 */
	private void buttonVisibleControl(){
		btn_start.setVisibility(View.GONE);
		if(currentPage==0){			
			btnPrev.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}else if(currentPage==ivIndicatorArray.length-1){
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btn_start.setVisibility(View.VISIBLE);
		}else{
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
	}
}
