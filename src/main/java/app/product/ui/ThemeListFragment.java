/*
 * Lists the products of one theme event a page at a time, for the event name and number passed in
 * the "Theme" argument array. onCreateView runs init to read the arguments and bind the paging
 * controls, setupHeader to show the theme name and back controls, then loadProducts to request
 * THEME_DATA_LIST for currentPage. The completion callback stores productList and, on the UI
 * thread, redraws the cells and derives pageCount from a device-dependent page size. Swipes, six
 * paging buttons, two optional ten-page labels and the device page keys share currentPage and
 * reload only when it changes. Errors either retry or end in an alert.
 */
package app.product.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.ListCellFactory;
import app.book.logic.StoreHelper;
import app.book.util.BookUtils;
import app.util.prefs.PrefManager;

import java.util.ArrayList;

public class ThemeListFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener {
	
	LinearLayout contentsLayout;
	ScrollView contentsScroll;
	HorizontalScrollView contentsHorizontalScroll;
	TextView countText;
	LinearLayout productContainer;
	Button nextButton;
	Button prevButton;
	TextView pageText;
	Spinner sortSpinner;
	TextView titleText;

	LinearLayout loadingLayout;
	
	/**
	 * Set from the first argument element and shown as the sub-title.
	 */
	String themeName;
	/**
	 * Set from the second argument element and sent as sEventNo with every page request.
	 */
	String eventNo;

	ApiReqResBridge apiBridge;
	/**
	 * Most recent page response; when it is null or empty, showProducts takes its empty branch.
	 */
	DataProductType.ProductList productList;

	ListCellFactory itemViewFactory;


	int currentPage;
	/**
	 * Computed as ceil(totalResultCount / items per page); it stays 0 until a response arrives.
	 */
	int pageCount;

	LinearLayout emptyLayout;

	View rootView;

	/**
	 * Uses the same gesture rule as the event list: a drag over 50 px changes page, horizontal
	 * movement wins over vertical, and left or up means next. startPage is recorded at the first
	 * MOVE, or at UP for a tap, so a change is measured against where the gesture began.
	 */
	private View.OnTouchListener swipeListener = new View.OnTouchListener() {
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
				
				// For example, on page 4 of 4 a left swipe keeps 4 and sends nothing, while a
				// right swipe on page 1 keeps 1.
				if(Math.abs(difX) > 50) {
					if(difX < 0) {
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
				// Handles pageCount 0 before the first response, where a forward move computes 0.
				if(currentPage < 1) currentPage = 1;
				if(startPage != currentPage){
					loadProducts();
				}
			}
			// Consuming every event keeps the scroll views from handling any of them.
			return true;
		}
	};

	/**
	 * Handles every paging control wired in init; the ten-page labels share the cases of the
	 * ten-page buttons.
	 */
	private View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			int startPage = currentPage;
			switch (v.getId()) {
			case R.id.btn_prev_first:
				currentPage = 1;
				break;
			case R.id.btn_prev_10:
			case R.id.tv_page10num1:
				// For example, back ten from page 4 gives -6, which is clamped to 1.
				currentPage = (currentPage - 10 < 1 ? 1 : currentPage - 10); 
				break;
			case R.id.btn_prev_1:
				currentPage = (currentPage - 1 < 1 ? 1 : currentPage - 1);
				break;
			case R.id.btn_next_1:
				currentPage = (currentPage + 1 > pageCount ? pageCount : currentPage + 1);
				break;
			case R.id.btn_next_10:
			case R.id.tv_page10num2:
				// For example, forward ten from page 4 of 12 gives 14, which is clamped to 12.
				currentPage = (currentPage + 10 > pageCount ? pageCount : currentPage + 10); 
				break;
			case R.id.btn_next_last:
				// With pageCount 0 this gives 0, which the check below corrects to 1.
				currentPage = pageCount;
				break;
			}
			if(currentPage < 1) currentPage = 1;
			if(startPage != currentPage){
				loadProducts();
			}
		}
	};

	/**
	 * Must run on the UI thread and is called from the completion Runnable. Each call clears the
	 * container first, so the new page replaces the previous one.
	 */
	private void showProducts() {
		loadingLayout.setVisibility(View.INVISIBLE);
		if(productList == null || productList.listProduct.size() == 0) {
			contentsScroll.setVisibility(View.INVISIBLE);

			// 키즈락 설정동안
			if(PrefManager.getInstance(activity, "pref").getBoolean("kidsLock")) {
				new ReversedButtonDialogBuilder(activity)
						.setTitle(getText(R.string.alert))
						.setMessage(getString(R.string.text_kidslock_setted2))
						.setNegativeButton(getText(R.string.close), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								popBackStackFor(activity);
							}
						}).show();
			}
		} else {
			contentsScroll.setVisibility(View.VISIBLE);

			productContainer.removeAllViews();
			for (int i = 0; i < productList.listProduct.size(); i++) {
				final DataProductType.Product product = productList.listProduct.get(i);
				View v = itemViewFactory.createProductCell(product);

				productContainer.setMinimumWidth(contentsScroll.getWidth());
				productContainer.setMinimumHeight(contentsScroll.getHeight());
				
				// Each product cell is preceded by a divider, so the container holds two views per
				// product.
				productContainer.addView(itemViewFactory.createDivider());
				productContainer.addView(v);
			}
		}
	}

	/**
	 * Builds a fresh bridge for each request. apiBridge is kept because the completion callback
	 * reads dataThemeInfo.cProductList back from it, and eventNo and currentPage must already hold
	 * the wanted values.
	 */
	private void loadProducts() {
		apiBridge = new ApiReqResBridge(activity);
		DataForApi.DataThemeInfo dataThemeInfo = new DataForApi.DataThemeInfo();
		dataThemeInfo.sEventNo = eventNo;
		dataThemeInfo.iPageIndex = currentPage;
		
		apiBridge.dataThemeInfo = dataThemeInfo;
		apiBridge.requestData("THEME_DATA_LIST");
		apiBridge.setListener(this);
	}


	/**
	 * Shared by the network error callback and by init when no arguments arrive, and runs its work
	 * on the UI thread. It reloads the same page while StoreHelper allows a retry; otherwise it
	 * shows a toast and an alert.
	 */
	private void handleLoadError() {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(holder.canRetry()) {
					Toast.makeText(activity, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					loadProducts();
				} else {
					Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.INVISIBLE);
					new ReversedButtonDialogBuilder(activity)
							.setTitle(getText(R.string.alert))
							.setMessage(getString(R.string.msg_error_data))
							.setNegativeButton(getText(R.string.close), null)
							.show();
				}
			}
		});
	}

	/**
	 * The first back button is hidden and its layout becomes the back action. The second back
	 * button forwards to that layout, so both paths pop the back stack the same way. The sort
	 * label is hidden when the layout has one.
	 */
	private void setupHeader() {
		// 타이틀 바 설정
		countText = (TextView) rootView.findViewById(R.id.tv_list_option_count);
		sortSpinner = (Spinner) rootView.findViewById(R.id.sp_list_option_sort);

		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		titleText.setText("");

		TextView title = (TextView)rootView.findViewById(R.id.tvSubTitle2);
		title.setText(themeName);

		TextView sortTextView = (TextView) rootView.findViewById(R.id.tv_list_option_sort);

		if(sortTextView != null){
			sortTextView.setVisibility(View.GONE);
		}
		
		final Button back = (Button)rootView.findViewById(R.id.btnBackSubMenu);
		final LinearLayout backLayout = (LinearLayout)rootView.findViewById(R.id.layout_backLayout);

		back.setVisibility(View.GONE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStackFor(activity);
			}
		});


		final Button back2 = (Button)rootView.findViewById(R.id.btnBackSubMenu2);
		back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				backLayout.performClick();
			}
		});

	}

	/**
	 * Reads the theme arguments, binds views and listeners and resets currentPage to 1. It must
	 * run before setupHeader, which shows themeName, and before loadProducts, which sends eventNo.
	 */
	private void init() {
		holder = new StoreHelper(activity);
		itemViewFactory = new ListCellFactory(activity);

		currentPage = 1;

		Bundle bundle = getArguments();

		if(bundle != null){
			// Element order is fixed by the sender: index 0 is the name and index 1 is the event
			// number.
			String[] data = bundle.getStringArray("Theme");

			themeName = data[0];
			eventNo = data[1];
		}else {
			handleLoadError();
		}


		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);

		contentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_contents);
		contentsScroll = (ScrollView) rootView.findViewById(R.id.sv_contents);
		contentsHorizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
		productContainer = (LinearLayout) rootView.findViewById(R.id.ll_list_product);
		Button firstButton = (Button) rootView.findViewById(R.id.btn_prev_first);
		Button prev10Button = (Button) rootView.findViewById(R.id.btn_prev_10);
		prevButton = (Button) rootView.findViewById(R.id.btn_prev_1);
		pageText = (TextView) rootView.findViewById(R.id.tv_list_page);
		nextButton = (Button) rootView.findViewById(R.id.btn_next_1);
		Button next10Button = (Button) rootView.findViewById(R.id.btn_next_10);
		Button nextLastButton = (Button) rootView.findViewById(R.id.btn_next_last);

		Spinner spinner = (Spinner)rootView.findViewById(R.id.sp_list_option_sort);

		// The spinner and its arrow may be missing from this layout, so each is hidden only when
		// found.
		if(spinner != null){
			spinner.setVisibility(View.GONE);
		}
		Button btnSpinner = (Button)rootView.findViewById(R.id.btn_spinner_arrow);
		if(btnSpinner != null){
			btnSpinner.setVisibility(View.GONE);
		}


		contentsScroll.setOnTouchListener(swipeListener);
		contentsHorizontalScroll.setOnTouchListener(swipeListener);
		
		firstButton.setOnClickListener(pageClickListener);
		prev10Button.setOnClickListener(pageClickListener);
		prevButton.setOnClickListener(pageClickListener);
		nextButton.setOnClickListener(pageClickListener);
		next10Button.setOnClickListener(pageClickListener);
		nextLastButton.setOnClickListener(pageClickListener);

		// 페이지 모듈에 따라 10페이지 단위 이동 지원
		TextView prev10 = (TextView) rootView.findViewById(R.id.tv_page10num1);
		TextView next10 = (TextView) rootView.findViewById(R.id.tv_page10num2);

		// The ten-page labels act as paging controls only when the layout provides both of them.
		if(prev10 != null && next10 != null) {
			prev10.setOnClickListener(pageClickListener);
			next10.setOnClickListener(pageClickListener);
		}

		
	}
	
	
	// ======================================================================================
	// 리스너
	// ======================================================================================
	
	@Override
	public void apiNewtworkInterfaceCompelete(String url, String loadedString) {
		productList = apiBridge.dataThemeInfo.cProductList;
		
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Items per page depend on the device model flags: 5 by default, and 8 or 6 for
				// the two flagged models.
				int ITEM_COUNT_BY_PAGE = 5;
				if(BookUtils.isCrema1010){
					ITEM_COUNT_BY_PAGE = 8;
				} else if(BookUtils.isCrema0710){
					ITEM_COUNT_BY_PAGE = 6;
				}


				showProducts();

				if(productList != null){
					int totalIndex = productList.totalResultCount;
					// For example, 13 results with 6 per page give ceil(2.17) = 3 pages, and 0
					// results give 0 pages.
					pageCount = (int) Math.ceil((double) totalIndex / ITEM_COUNT_BY_PAGE);

					// countText is optional in the layout; when present, it shows the total inside
					// a fixed message.
					if(countText != null) countText.setText(String.format("\ucd1d %S\uad8c", totalIndex));
					pageText.setText(String.format("%s / %s", currentPage, pageCount));
				}
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String url,
			String loadedString, ArrayList<String> params) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This callback only clears the loading view and leaves the list and paging as
				// they are.
				loadingLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceError(String url, String errorMessage) {
		// 에러 처리
		handleLoadError();
	}



	
	/**
	 * Routes the device next key through nextButton's click, so it uses the same clamping and
	 * reload check.
	 */
	@Override
	public boolean onNextPage() {
		// 다음 버튼을 클릭한다.
		nextButton.performClick();
		return true;
	}

	/**
	 * Routes the device previous key through prevButton's click for the same reason.
	 */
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
	
	
	@Override
	public boolean onBack() {
		// Do nothing
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.store_fragment_theme_list, null);
		
		init();
		
		// 타이틀 바 설정
		setupHeader();
		loadProducts();
		
		return rootView;
	}
	
	/**
	 * Clears the activity's key listener so keys stop reaching this fragment; onResume registers
	 * it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
	}
	
	/**
	 * holder already exists here because onCreateView, which runs init, comes before onResume in
	 * the fragment lifecycle.
	 */
	@Override
	public void onResume() {
		holder.checkNotice();
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity)activity).setOnKeyPressedListener(this);
		super.onResume();
	}
}
