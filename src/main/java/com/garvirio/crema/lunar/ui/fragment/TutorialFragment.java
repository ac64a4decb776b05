/*
 * Shows a six-page image tutorial with previous and next buttons, clickable page indicators and
 * swipe gestures on both scroll views. pageChange alone sets currentPage and updates button
 * visibility, indicator selection and the page image, and buttons, indicators and swipes all go
 * through it. On the last page a start button appears; pressing it closes the tutorial and opens
 * the settings screen with the store account screen on top.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

public class TutorialFragment  extends CremaFragment {
	
	public static String FRAGMENT_ID = TutorialFragment.class.getSimpleName();

	ScrollView	svContents;
	HorizontalScrollView	hsvContents;
	int         currentPage;

	Button    	btnNext;
	Button    	btnPrev;
	Button      btn_start;

	ImageView   iv_maincontents;
	ImageView   iv_scrollPointer1;
	ImageView   iv_scrollPointer2;
	ImageView   iv_scrollPointer3;
	ImageView   iv_scrollPointer4;
	ImageView   iv_scrollPointer5;
	ImageView   iv_scrollPointer6;
	/**
	 * Holds nulls at construction because the indicator fields are not yet set; init fills each
	 * slot with the view whose id sits at the same index in ivIndicatorResArray. This array, the
	 * id array and the drawable array must have the same length, since this length is the page
	 * count.
	 */
	ImageView[] ivIndicatorArray = {
			iv_scrollPointer1, iv_scrollPointer2, iv_scrollPointer3,
			iv_scrollPointer4, iv_scrollPointer5, iv_scrollPointer6, 
			};

	int[] ivIndicatorResArray = {
			R.id.iv_scrollPointer1,
			R.id.iv_scrollPointer2,
			R.id.iv_scrollPointer3, 
			R.id.iv_scrollPointer4, 
			R.id.iv_scrollPointer5, 
			R.id.iv_scrollPointer6, 
	};
	int[] ivMainPageResArray = {
			R.drawable.tutorial_001,
			R.drawable.tutorial_002,
			R.drawable.tutorial_003, 
			R.drawable.tutorial_004, 
			R.drawable.tutorial_005, 
			R.drawable.tutorial_006, 
	};

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View tutorialFragmentView = inflater.inflate(R.layout.activity_tutorial, null);
		init(tutorialFragmentView);

		return tutorialFragmentView;
	}

	private void init(View view){

		svContents = (ScrollView)view.findViewById(R.id.sv_contents);
		hsvContents = (HorizontalScrollView)view.findViewById(R.id.hsv_contents);
		btnNext = (Button)view.findViewById(R.id.btn_next_page);
		btnPrev = (Button)view.findViewById(R.id.btn_back_page);
		iv_maincontents = (ImageView)view.findViewById(R.id.iv_maincontents);
		btn_start = (Button)view.findViewById(R.id.btn_start);
		
		Button btn_close = (Button) view.findViewById( com.radaee.viewlib.R.id.btn_close );
		LinearLayout layout_close = (LinearLayout) view.findViewById( R.id.layout_close );
		
		// The start button stays hidden until the last page is reached.
		btn_start.setVisibility(View.GONE); 
		
		for(int i = 0; i < ivIndicatorArray.length; i++){

			ivIndicatorArray[i] = (ImageView)view.findViewById(ivIndicatorResArray[i]) ;

			// Each listener captures its own final copy of the index, so indicator i always opens
			// page i.
			final int pos = i;
			ivIndicatorArray[i].setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					pageChange(pos);
				}
			});
		}

		svContents.setOnTouchListener(mOnTouchListener);
		hsvContents.setOnTouchListener(mOnTouchListener);
		
		btn_close.setOnClickListener( mOnclickListner );
		layout_close.setOnClickListener( mOnclickListner );
		btnPrev.setOnClickListener(mOnclickListner);
		btnNext.setOnClickListener(mOnclickListner);
		btn_start.setOnClickListener(mOnclickListner);

		// Must run after every view above is looked up, because pageChange touches the buttons,
		// indicators and main image.
		pageChange(0);

	}

	// page change
	private void pageChange(int index){

		currentPage = index;

		buttonVisibleControl();

		for(int i = 0; i < ivIndicatorArray.length; i++){
			ivIndicatorArray[i].setSelected(false);
		}
		// index must be 0 to 5; callers stay in range through the indicator loop and the bounds
		// checks in the previous and next handlers.
		ivIndicatorArray[index].setSelected(true);
		iv_maincontents.setBackgroundResource(ivMainPageResArray[index]);
	}

	//button visible control
	private void buttonVisibleControl(){

		// Reset on every call, so the start button shows only while the last page is current.
		btn_start.setVisibility(View.GONE);
		if(currentPage == 0){
			btnPrev.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.VISIBLE) ;
		}else if(currentPage == ivIndicatorArray.length-1){
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btn_start.setVisibility(View.VISIBLE);
		}else{
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * dx and dy hold where a gesture's first move happened, ux and uy where it ended; flag is true
	 * while no start point is recorded.
	 */
	float dx, dy, ux, uy;
	boolean flag = true;

	// event - flick
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_MOVE:
				// Only the first MOVE of a gesture records the start. DOWN is not handled, so a
				// tap with no movement leaves flag true and its UP is ignored.
				if(flag){
					dx = event.getX();
					dy = event.getY();
					flag = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				ux = event.getX();
				uy = event.getY();
				if(flag){
					break;
				}
				flag = true;

				float dmoveX = ux - dx;
				float dmoveY = uy - dy;

				// Horizontal movement wins over vertical. For a start at (200,100) and an end at
				// (120,160), dmoveX is -80, past 50, so next is pressed even though dmoveY of 60
				// also exceeds 50. Left or up goes forward, right or down goes back.
				if(Math.abs(dmoveX) > 50){

					if(dmoveX < 0){
						btnNext.performClick();
					}else{
						btnPrev.performClick();
					}
				}else if(Math.abs(dmoveY) > 50){

					if(dmoveY < 0){
						btnNext.performClick();
					}else{
						btnPrev.performClick();
					}
				}

				break;
			}
			// Returning true consumes every touch, so the scroll views never run their own touch
			// handling.
			return true;
		}
	};

	private int iPrePage;

	private View.OnClickListener mOnclickListner = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
			switch( v.getId() ){
			case com.radaee.viewlib.R.id.btn_close:
				popBackStack();
				break;
			case R.id.btn_back_page:
				buttonVisibleControl();

				// Back on the first page and next on the last page do nothing.
				if(currentPage <= 0)
					return;

				pageChange(currentPage-1);
				break;
			case R.id.btn_next_page:
				buttonVisibleControl();

				if(currentPage >= ivIndicatorArray.length-1)
					return;

				pageChange(currentPage + 1);
				break;
			case R.id.btn_start:
				// The tutorial is popped before the two pushes, leaving the settings screen under
				// the store account screen.
				popBackStack();
				
				SettingFragment settingFragment = new SettingFragment();
				StoreAccountManageFragment fragment = new StoreAccountManageFragment();
				pushFragment(R.id.fragment_container, settingFragment);
				pushFragment(R.id.fragment_container, fragment);
				break;
			default:
				break;
			}
		}
	};
	
}
