/*
 * Shows one page of theme events fetched from the server as a vertical list of cells, and opens
 * ThemeListFragment for whichever event is tapped. onCreateView inflates the layout, then init
 * binds views and listeners, setupHeader wires the title bar, and loadEvents starts a THEME_DATA
 * request for currentPage. The completion callback stores eventList, then on the UI thread
 * rebuilds the list and recomputes pageCount. On errors, the code either retries through the same
 * loadEvents or shows an alert. Swipes, the previous and next buttons and the device page keys all
 * change the shared currentPage, clamp it to 1..pageCount, and reload only when it actually
 * changed.
 */
package app.product.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.ListCellFactory;
import app.book.logic.StoreHelper;

import java.util.ArrayList;

/**
 * Implements the activity's key listener so that device page keys can be forwarded to the paging
 * buttons while the fragment is resumed.
 */
public class ThemeEventFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener {
	LinearLayout contentsLayout;
	ScrollView contentsScroll;
	HorizontalScrollView contentsHorizontalScroll;
	LinearLayout productList;
	Button nextButton;
	Button prevButton;

	ApiReqResBridge apiBridge;
	/**
	 * Last response read from the bridge; when it is null or empty, showEvents shows an error
	 * alert instead of a list.
	 */
	DataEventType.MobileEventList eventList;

	ListCellFactory itemViewFactory;

	LinearLayout loadingLayout;

	/**
	 * 1-based page sent as iPageIndex; every paging path keeps it within 1..pageCount, and at
	 * least 1.
	 */
	int currentPage;
	/**
	 * Derived from the last response as ceil(totalCount / 10); it stays 0 until the first
	 * successful response.
	 */
	int pageCount;

	View rootView;


	/**
	 * Rebuilds the list from eventList and must run on the UI thread, as
	 * apiNewtworkInterfaceCompelete arranges. Each call clears productList first, so a new page
	 * replaces the old one instead of appending to it.
	 */
	private void showEvents() {
		hideLoading(activity);
		if(eventList == null || eventList.listMobileEvent.size() == 0){
			new ReversedButtonDialogBuilder(activity)
					.setTitle(getText(R.string.alert))
					.setMessage(getString(R.string.msg_error_data))
					.setNegativeButton(getText(R.string.close), null)
					.show();
		} else {
			// The loading view is swapped for the content only while the content is still
			// invisible; later pages leave visibility as it is.
			int currentVisible = this.contentsLayout.getVisibility();
			if(currentVisible == View.INVISIBLE){
				loadingLayout.setVisibility(View.INVISIBLE);
				contentsLayout.setVisibility(View.VISIBLE);
			}

			productList.removeAllViews();
			for (int i = 0; i < eventList.listMobileEvent.size(); i++) {
				final DataEventType.MobileEvent mobileEvent = eventList.listMobileEvent.get(i);
				productList.setMinimumWidth(contentsScroll.getWidth());
				productList.setMinimumHeight(contentsScroll.getHeight());
				View v = itemViewFactory.createCategoryCell(mobileEvent);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Fragment themeListFragment = new ThemeListFragment();
						Bundle b = new Bundle();
						// ThemeListFragment.init reads this array by position as name then number,
						// so the order here must stay eventName, eventNo.
						b.putStringArray("Theme", new String[] {mobileEvent.eventName, mobileEvent.eventNo});
						themeListFragment.setArguments(b);
						addFragmentWithTag(R.id.fragment_container_main, themeListFragment, "ActMain");
					}
				});
				
				// A divider is added before each cell, so n events give 2n child views, starting
				// with a divider.
				productList.addView(itemViewFactory.createDivider());
				productList.addView(v);
			}
		}
	}

	/**
	 * Each call builds a fresh bridge and request for the current value of currentPage, so callers
	 * change currentPage first. The bridge is kept in apiBridge because the completion callback
	 * reads the parsed result back from it.
	 */
	private void loadEvents() {
		showLoading(activity);

		DataForApi.DataMobileEventInfo dataMobileEventInfo = new DataForApi.DataMobileEventInfo();
		dataMobileEventInfo.iPageIndex = currentPage;

		apiBridge = new ApiReqResBridge(activity);
		apiBridge.dataMobileEventInfo = dataMobileEventInfo;
		apiBridge.requestData("THEME_DATA");
		apiBridge.setListener(this);
	}

	/**
	 * Both the back button and the layout around it pop this fragment; the layout forwards to the
	 * button, so the two share one handler.
	 */
	private void setupHeader() {
		// 타이틀 바 설정
		final Button backButton = (Button) rootView.findViewById(R.id.btnBackSubMenu);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStackFor(activity);
			}
		});

		final LinearLayout titleBackBtnLayout =(LinearLayout)rootView.findViewById(R.id.layoutBackSubMenu);
		titleBackBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton.performClick();
			}
		});

		TextView title = (TextView) rootView.findViewById(R.id.tvSubTitle);
		title.setText(getResources().getString(R.string.title_theme));

	}

	/**
	 * Creates holder and the cell factory, sets currentPage to 1 and binds views. It must run
	 * before loadEvents, which sends currentPage, and before onResume and the error path, which
	 * use holder.
	 */
	private void init() {
		holder = new StoreHelper(activity);
		itemViewFactory = new ListCellFactory(activity);

		currentPage = 1;

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);

		contentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_contents);
		contentsScroll = (ScrollView) rootView.findViewById(R.id.sv_contents);
		contentsHorizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
		
		productList = (LinearLayout) rootView.findViewById(R.id.ll_list_product);
		Button firstButton = (Button) rootView.findViewById(R.id.btn_prev_first);
		Button prev10Button = (Button) rootView.findViewById(R.id.btn_prev_10);
		prevButton = (Button) rootView.findViewById(R.id.btn_prev_1);
		nextButton = (Button) rootView.findViewById(R.id.btn_next_1);
		Button next10Button = (Button) rootView.findViewById(R.id.btn_next_10);
		Button lastButton = (Button) rootView.findViewById(R.id.btn_next_last);
		
		contentsScroll.setOnTouchListener(swipeListener);
		contentsHorizontalScroll.setOnTouchListener(swipeListener);
		
		prevButton.setOnClickListener(pageClickListener);
		nextButton.setOnClickListener(pageClickListener);
		
		// Only single-step paging is offered here: the first, last and ten-page buttons are hidden
		// and never receive pageClickListener.
		firstButton.setVisibility(View.INVISIBLE);
		prev10Button.setVisibility(View.INVISIBLE);
		next10Button.setVisibility(View.INVISIBLE);
		lastButton.setVisibility(View.INVISIBLE);
		
		// The ten-page labels may be absent from this layout, so each lookup is null-checked
		// before it is hidden.
		if(rootView.findViewById(R.id.tv_page10num1) != null){
			rootView.findViewById(R.id.tv_page10num1).setVisibility(View.GONE);
		}
		if(rootView.findViewById(R.id.tv_page10num2) != null){
			rootView.findViewById(R.id.tv_page10num2).setVisibility(View.GONE);
		}
	}

	

	
	
	
	// ======================================================================================
	// 리스너
	// ======================================================================================

	@Override
	public void apiNewtworkInterfaceCompelete(String url, String loadedString) {
		// Read on the callback's own thread before switching; the Runnable then works from the
		// field.
		eventList = apiBridge.dataMobileEventInfo.cMobileEventList;

		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showEvents();

				if(eventList != null){
					// Ten events per page. For example, a totalCount of 23 gives ceil(2.3) = 3
					// pages, and a totalCount of 0 gives 0, which paging later raises to page 1.
					pageCount = (int) Math.ceil((double) eventList.totalCount / 10);

					TextView pageText = (TextView) rootView.findViewById(R.id.tv_list_page);
					pageText.setText(String.format("%s / %s", currentPage, pageCount));
				}

				hideLoading(activity);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String url, String loadedString, ArrayList<String> params) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(activity);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceError(String url, String errorMessage) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// StoreHelper decides whether another attempt is allowed; a retry reloads the same
				// currentPage.
				if(holder.canRetry()) {
					Toast.makeText(activity, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					loadEvents();
				} else {
					Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.GONE);
					new ReversedButtonDialogBuilder(activity)
							.setTitle(getText(R.string.alert))
							.setMessage(getString(R.string.msg_error_data))
							.setNegativeButton(getText(R.string.close), null)
							.show();
				}
			}
		});
	}


	// ======================================================================================
	// 터치 리스너
	// ======================================================================================

	private View.OnTouchListener swipeListener = new View.OnTouchListener() {
		
		// Stays true while no gesture is in progress and turns false on the first MOVE, so later
		// MOVEs keep the original start point.
		boolean touchStart = true;
		float startX, startY, endX, endY;
		int startPage;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				if(touchStart){
					startX = event.getX();
					startY = event.getY();
					// The page is captured on the first MOVE, not on DOWN; a tap with no
					// movement takes its start from the UP event instead.
					startPage = currentPage; 
					touchStart = false;
				}
			} else if (action == MotionEvent.ACTION_UP) {
				endX = event.getX();
				endY = event.getY();
				
				if(touchStart){
					startX = endX;
					startY = endY;
					startPage = currentPage;
				}
				touchStart = true;
				

				float difX = endX - startX;
				float difY = endY - startY;
				
				// Movement beyond 50 px picks a direction, and horizontal movement takes priority.
				// A right-to-left or bottom-to-top drag moves to the next page. For example, a
				// start x of 300 and an end x of 200 give difX -100, which means next.
				if(Math.abs(difX) > 50) {
					if(difX < 0) {
						// Clamped to pageCount, so a swipe on the last page leaves currentPage
						// unchanged and triggers no request. Before the first response pageCount
						// is 0, so a forward swipe sets currentPage to 0, raised back to 1 below.
						currentPage = (currentPage + 1 > pageCount ? pageCount : currentPage + 1);
					} else {
						currentPage = (currentPage - 1 < 1 ? 1 : currentPage - 1);
					}
				} else if(Math.abs(difY) > 50) {
					if(difY < 0) {
						currentPage = (currentPage + 1 > pageCount ? pageCount : currentPage + 1);
					} else {
						currentPage = (currentPage - 1 < 1 ? 1 : currentPage - 1);
					}
				}
				if(currentPage < 1) currentPage = 1;
				if(startPage != currentPage){
					loadEvents();
				}
			}
			// Returning true consumes every event, so the scroll views never receive them for
			// their own scrolling.
			return true;
		}
	};

	/**
	 * Shared by the step buttons. The first, last and ten-page cases take effect only for buttons
	 * wired to this listener, and init here wires only previous and next.
	 */
	private View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int startPage = currentPage;
			switch (v.getId()) {
			case R.id.btn_prev_first:
				currentPage = 1;
				break;
			case R.id.btn_prev_10:
				currentPage = (currentPage - 10 < 1 ? 1 : currentPage - 10); 
				break;
			case R.id.btn_prev_1:
				currentPage = (currentPage - 1 < 1 ? 1 : currentPage - 1);
				break;
			case R.id.btn_next_1:
				// For example, on page 3 of 3 this stays 3, so startPage equals currentPage and no
				// request is sent.
				currentPage = (currentPage + 1 > pageCount ? pageCount : currentPage + 1);
				break;
			case R.id.btn_next_10:
				currentPage = (currentPage + 10 > pageCount ? pageCount : currentPage + 10); 
				break;
			case R.id.btn_next_last:
				currentPage = pageCount;
				break;
			}
			// Covers pageCount 0 before any response: next sets currentPage to 0, and this
			// restores it to 1.
			if(currentPage < 1) currentPage = 1;
			if(startPage != currentPage){
				loadEvents();
			}
		}
	};

	/**
	 * Device page keys go through the buttons' click path, so they get the same clamping and
	 * reload check; returning true reports the key as handled.
	 */
	@Override
	public boolean onNextPage() {
		// 다음 버튼을 클릭한다.
		nextButton.performClick();
		return true;
	}
	
	@Override
	public boolean onPreviousPage() {
		// 이전 버튼을 클릭한다.
		prevButton.performClick();
		return true;
	}
	
	@Override
	public boolean onMenu() {
		return false;
	}
	
	/**
	 * Hands this fragment to the activity's title-bar back button control as soon as it is
	 * attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}

	/**
	 * Returns false, leaving back handling to the activity.
	 */
	@Override
	public boolean onBack() {
		// Do nothing
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.store_fragment_theme, null);
		
		// Order matters: init sets currentPage and creates holder and the views that setupHeader,
		// loadEvents and the callbacks use.
		init();
		
		// 타이틀 바 설정
		setupHeader();
		loadEvents();
		
		return rootView;
	}
	
	/**
	 * Unregisters the key listener so page keys stop reaching this fragment once it is paused;
	 * onResume registers it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
	}
	
	@Override
	public void onResume() {
		holder.checkNotice();
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity)activity).setOnKeyPressedListener(this);
		super.onResume();
	}
}
