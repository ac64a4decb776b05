/*
 * Shows one display number's product list as pages, fetched from the store API. onCreateView runs
 * init, which reads the arguments, wires the views, paging buttons, swipe listener, sort spinner
 * and category buttons, and then issues the first requestProducts. Paging buttons, swipes,
 * hardware page keys, the spinner and the category buttons all change the shared pageIndex,
 * sortIndex or selectedTitleIndex and call requestProducts only when a value actually changed.
 * requestProducts picks a request shape from HomeFragment's static selectedFirstTab and displayNo.
 * apiNewtworkInterfaceCompelete then reads the result from the matching bridge field and, on the
 * UI thread, redraws the cells and recomputes pageCount.
 */
package app.product.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.ListCellFactory;
import app.book.logic.SortOptions;
import app.book.logic.StoreHelper;
import app.book.util.BookUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ProductListFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener {
	/**
	 * Index of the chosen category button; it also picks the sort tables and the request sumType.
	 * It starts at 0, so the performClick on button 0 at the end of init returns early and sends
	 * no request.
	 */
	int selectedTitleIndex = 0;
	
	/**
	 * Array position j of each id becomes category index j, which selectSortOptions and
	 * requestProducts match on.
	 */
	int [] buttonIds = {R.id.btnBest, R.id.btnNew, R.id.btnSteady};
	Button []categoryButtons = new Button[3];

	View rootView;
	TextView countText;
	Spinner sortSpinner;
	
	ListCellFactory productRenderer;
	
	ScrollView verticalScroll;
	HorizontalScrollView horizontalScroll;
	LinearLayout loadingLayout;
	LinearLayout contentsLayout;
	LinearLayout productListLayout;
	TextView pageText;
	Button prev1Button;
	Button prev10Button;
	Button next1Button;
	Button next10Button;
	
	LinearLayout titleButtonLayout;
	LinearLayout bestTitleLayout;

	/**
	 * pageIndex is 1-based; pageCount stays 0 until the first response computes it.
	 */
	int pageIndex;
	int pageCount;
	/**
	 * sortIndex is the spinner position, and selectSortOptions turns it into sortValue through the
	 * table for the current tab and category.
	 */
	int sortIndex;
	int sortValue;
	String displayNo;
	String[] sortLabels;
	String displayName;
	
	DataProductType.ProductList productList;
	
	ApiReqResBridge apiBridge;
	
	/**
	 * Returning false reports the key as not handled here.
	 */
	@Override
	public boolean onBack(){
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}
	
	/**
	 * Page keys are routed through the buttons' click handling, so clamping and the
	 * request-on-change check live in one place.
	 */
	@Override
	public boolean onNextPage(){
		next1Button.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage(){
		prev1Button.performClick();
		return true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		// init must run before requestProducts, because the request reads displayNo, sortValue and
		// the loading views that init sets up.
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_entire_product_list, null);
		
		init();
		
		requestProducts();
		
		return rootView;
	}

	/**
	 * The key listener is cleared on pause and set again in onResume, so page keys reach this
	 * fragment only while it is resumed.
	 */
	@Override
	public void onPause() {
		((BaseFragmentActivity) getActivity()).setOnKeyPressedListener(null);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		holder.checkNotice();
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity) getActivity()).setOnKeyPressedListener(this);
		
		super.onResume();
	}

	private void init() {
		
		
		holder = new StoreHelper(activity);
		productRenderer = new ListCellFactory(activity);
		
		pageIndex = 1;
		sortIndex = 0;
		
		Bundle bundle = getArguments();
		
		displayNo = bundle.getString("SelectedDisplayNo");
		displayName = bundle.getString("SelectedDisplayName");
		
		// Kept non-null so the count label never shows "null".
		if(displayName == null){
			displayName = "";
		}
		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		contentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_contents);
		
		verticalScroll = (ScrollView) rootView.findViewById(R.id.sv_contents);
		horizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
		productListLayout = (LinearLayout) rootView.findViewById(R.id.ll_list_product);
		
		Button firstButton = (Button) rootView.findViewById(R.id.btn_prev_first);
		prev10Button = (Button) rootView.findViewById(R.id.btn_prev_10);
		prev1Button = (Button) rootView.findViewById(R.id.btn_prev_1);

		pageText = (TextView) rootView.findViewById(R.id.tv_list_page);

		next1Button = (Button) rootView.findViewById(R.id.btn_next_1);
		next10Button = (Button) rootView.findViewById(R.id.btn_next_10);
		Button lastButton = (Button) rootView.findViewById(R.id.btn_next_last);
		titleButtonLayout = (LinearLayout) rootView.findViewById(R.id.titleBtnLayout);
		bestTitleLayout = (LinearLayout) rootView.findViewById(R.id.titleBestLayout);
		TextView bestTitle;
		
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added: January reads as 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Outside the first tab, the category buttons are replaced by a title bar, which shows
		// today's date only on the second tab.
		if(bundle.getInt("Selected1StTitleBtnNo") != HomeFragment.TAB_FIRST){
			titleButtonLayout.setVisibility(View.GONE);
			bestTitleLayout.setVisibility(View.VISIBLE);
			if(bundle.getInt("Selected1StTitleBtnNo") == HomeFragment.TAB_SECOND) {
				bestTitle = (TextView) rootView.findViewById(R.id.tv_todayBestseller);
				bestTitle.setText(month + " 월 " + day + " 일 베스트셀러");
			}
			else if(bundle.getInt("Selected1StTitleBtnNo") == HomeFragment.TAB_THIRD) {
				bestTitle = (TextView) rootView.findViewById(R.id.tv_todayBestseller);
				bestTitle.setText("");
			}
		} else {
			// 첫 번째 탭에서 디스플레이번호가 "017001016"이면 상단 타이틀 버튼을 숨김
			if (bundle.getInt("Selected1StTitleBtnNo") == HomeFragment.TAB_FIRST && this.displayNo.equals("017001016")) {
				titleButtonLayout.setVisibility(View.GONE);
				bestTitleLayout.setVisibility(View.VISIBLE);
			} else {
				titleButtonLayout.setVisibility(View.VISIBLE);
				bestTitleLayout.setVisibility(View.GONE);
			}
		}
		
		verticalScroll.setOnTouchListener(touchListener);
		horizontalScroll.setOnTouchListener(touchListener);
		
		firstButton.setOnClickListener(clickListener);
		prev10Button.setOnClickListener(clickListener);
		prev1Button.setOnClickListener(clickListener);
		next1Button.setOnClickListener(clickListener);
		next10Button.setOnClickListener(clickListener);
		lastButton.setOnClickListener(clickListener);
		
		bindSortControls();
		
		//베스트, 신규, 스테디 버튼
		for(int j = 0; j < buttonIds.length; j++) {
			final int index = j;
			Button btn = (Button) rootView.findViewById(buttonIds[j]);
			categoryButtons[j] = btn;
			btn.setTextColor(Color.GRAY);
			btn.setOnClickListener(new View.OnClickListener() {
				     
			        @Override
			        public void onClick(View view) {

			    		for(int i = 0; i < categoryButtons.length; i++) {
			    			categoryButtons[i].setSelected(false);
			    		}
			    		categoryButtons[index].setSelected(true);
			    		// The sort is reset and the spinner rebuilt even when the same category is
			    		// tapped again, but that case returns before any request.
			    		sortIndex = 0;
			    		setupSortSpinner(index);
			    		
						//단순히 정렬만 변경된 경우변경 X
						if(selectedTitleIndex == index) return;
			    		
						//조건이 바뀔경우는 selectedTitleIndex를 바꿔주고, 1페이지로 이동
			    		selectedTitleIndex = index;
			    		pageIndex = 1;

						requestProducts();
						
			        }
			    });
		}
		
		// This leaves button 0 selected and the spinner filled, without a request, because
		// selectedTitleIndex already equals 0.
		categoryButtons[0].performClick();
	}

	/**
	 * Turns swipes on either scroll view into page changes. The first MOVE after an UP records the
	 * start point and page, and the next UP measures the distance.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		
		
		float startX;
		float startY;
		float endX;
		float endY;
		boolean ready = true;
		int startPage;

		@Override 
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_MOVE) {
				if (ready) {
					startX = event.getX();
					startY = event.getY();
					startPage = pageIndex;
					ready = false;
				}
					
			} else if(action == MotionEvent.ACTION_UP) {
				// An UP with no MOVE since the last UP is a tap, not a swipe.
				if (ready) {
					return true;
				}
				endX = event.getX();
				endY = event.getY();
				
				ready = true;
				
				float deltaX = endX - startX;
				float deltaY = endY- startY;

				// A horizontal move over 50 px wins over a vertical one. A left swipe (negative
				// deltaX) or an upward swipe advances the page. For example, a move from x=300 to
				// x=200 gives deltaX −100, which means next page.
				if(Math.abs(deltaX) > 50) {
					if(deltaX < 0) {
						// Clamped to pageCount rather than stopping at the current page, so before
						// the first response sets pageCount (still 0) a swipe can set pageIndex to
						// 0, raised back to 1 below.
						pageIndex = pageIndex + 1 <= pageCount? pageIndex + 1 : pageCount;
					} else {
						pageIndex = pageIndex - 1 < 1? 1 :  pageIndex - 1;
					}
				} else if(Math.abs(deltaY) > 50) {
					if(deltaY < 0) {
						pageIndex = pageIndex + 1 <= pageCount? pageIndex + 1 : pageCount;
					} else {
						pageIndex = pageIndex - 1 < 1? 1 :  pageIndex - 1;
					}
				}

				if(pageIndex < 1) pageIndex = 1;
				if(startPage != pageIndex) {
					requestProducts();
				}
			}
			
			// Every event is consumed, so the scroll views' own touch handling does not run.
			return true;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		// The page is saved before the switch so a clamped no-op, such as tapping next on the last
		// page, sends no request.
		int prevPage = pageIndex;
		switch(v.getId()) {
		case R.id.btn_prev_first:
			pageIndex = 1 ;
			break;
		case R.id.btn_prev_10:
			pageIndex = (pageIndex - 10) < 1?  1 : pageIndex - 10;
			break;
		case R.id.btn_prev_1:
			pageIndex = (pageIndex - 1) < 1?  1 : pageIndex - 1;
			break;
		case R.id.btn_next_1:
			pageIndex = pageIndex + 1 <= pageCount? pageIndex + 1 : pageCount;
			break;
		case R.id.btn_next_10:
			pageIndex = pageIndex + 10 <= pageCount? pageIndex + 10 : pageCount;
			break;
		case R.id.btn_next_last:
			pageIndex = pageCount;
			break;
		}
		
		// With pageCount still 0, "next" or "last" computes 0, which is raised to 1 here.
		if (pageIndex < 1) pageIndex = 1;
		if (prevPage != pageIndex)
			requestProducts();
		}
		};
		
		/**
		 * Both the back button and its surrounding layout pop the fragment, because the layout
		 * forwards its click to the button.
		 */
		private void bindSortControls() {

			countText = (TextView) rootView.findViewById(R.id.tv_list_option_count);
			sortSpinner = (Spinner) rootView.findViewById(R.id.sp_list_option_sort);
			
			final Button backButton = (Button) rootView.findViewById(R.id.btnBackSubMenu);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popBackStackFor(activity);
				}
			});

			//하단 백버튼 레이아웃 터치 시
			final LinearLayout backBtnLayout = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
			backBtnLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					backButton.performClick();
				}
			});

			
			setupSortSpinner(0);
		}

		/**
		 * Sets sortValue from sortIndex and the label list for the spinner. On the second tab it
		 * hides the spinner and returns false, leaving sortValue unchanged. The third tab uses one
		 * table whatever the category; otherwise category 2, 1 or 0 chooses the pair.
		 */
		private boolean selectSortOptions(int index){
			if(HomeFragment.selectedFirstTab == HomeFragment.TAB_SECOND){
				sortSpinner.setVisibility(View.GONE);
				return false;
			}
			else if(HomeFragment.selectedFirstTab == HomeFragment.TAB_THIRD){
				sortValue = SortOptions.sortValues[sortIndex];
				sortLabels = SortOptions.categorySortLabels;
			}
			else if(index == 2){
				sortValue = SortOptions.listSortValues[sortIndex];
				sortLabels = SortOptions.newSortLabels;
			}
			else if(index == 1){
				sortValue = SortOptions.productSortValues[sortIndex];
				sortLabels = SortOptions.listSortLabels;
			}
			else{
				sortValue = SortOptions.categorySortValues[sortIndex];
				sortLabels = SortOptions.productSortLabels;
			}
			
			return true;
		}
		
		private void setupSortSpinner(int index) {
			
			// When selectSortOptions returns false the spinner keeps its old adapter.
			if(selectSortOptions(index) == false)
				return;
			

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.store_control_spinner_text, sortLabels);
			adapter.setDropDownViewResource(R.layout.store_control_spinner_item);
			
			sortSpinner.setAdapter(adapter);
			// sortIndex is set to 0 together with the selection, so the spinner's initial
			// onItemSelected for position 0 matches it and triggers no request.
			sortSpinner.setSelection(0);
			sortIndex = 0;

			sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Only a real change of sort restarts from page 1 and requests again.
					if(position != sortIndex) {

						sortIndex = position;
						pageIndex = 1;
						
						requestProducts();
						
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}

	/**
	 * Rebuilds the list from productList. The first call swaps the loading placeholder for the
	 * content area.
	 */
	private void showProducts() {
		productListLayout.removeAllViews();

		if (contentsLayout.getVisibility() == LinearLayout.INVISIBLE){
			loadingLayout.setVisibility(LinearLayout.INVISIBLE);
			contentsLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		// An empty or missing list leaves the screen cleared.
		if(productList == null || productList.listProduct.size() == 0)
			return;
		
		// Rank numbering follows the same per-page unit as pageCount: 5, or 6 on isCrema0710
		// devices.
		int rankUnit = BookUtils.isCrema0710 ? 6 : 5;
		// The ranks continue across pages: page 3 with a 5-item unit starts at (3−1)·5+1 = 11.
		int bestRank = (pageIndex - 1) * rankUnit + 1;
		for(int i=0; i < productList.listProduct.size(); i++){
			
			DataProductType.Product product = productList.listProduct.get(i);
			ListCellFactory renderer = productRenderer;
			View cell;
			
			// The shared renderer holds the rank as a field, so it is set before each cell is
			// created. Only the ranked cell on the second tab shows it.
			renderer.bestRank = bestRank++;
			
			//TAB_SECOND 베스트 일 경우만 순위, 아이콘 보여주면 됨.
			if(HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST){
				//상단 타이틀 탭 비노출
				if(HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST && displayNo.equals("017001016")){
					titleButtonLayout.setVisibility(View.GONE);
				} else {
					titleButtonLayout.setVisibility(View.VISIBLE);
				}
				cell = renderer.createProductCell(product);
			} else if(HomeFragment.selectedFirstTab == HomeFragment.TAB_SECOND){
				titleButtonLayout.setVisibility(View.GONE);
				cell = renderer.createRankedProductCell(product, true);
			} else
			{
				titleButtonLayout.setVisibility(View.GONE);
				cell = renderer.createProductCell(product);
			}
			
			// A divider precedes every cell, including the first.
			productListLayout.addView(renderer.createDivider());
			productListLayout.addView(cell);
			// The list is stretched to at least the scroll view's size, which keeps swipes on
			// empty space inside the touch area.
			productListLayout.setMinimumWidth(verticalScroll.getWidth());
			productListLayout.setMinimumHeight(verticalScroll.getHeight());
		}
		
	}
	
	/**
	 * Shows loading, refreshes sortValue from the current sortIndex, builds one of three request
	 * objects on a new bridge, and sends it.
	 */
	private void requestProducts() {

		showLoading(activity);

		selectSortOptions(selectedTitleIndex);

		// Category 0 maps to sumType 2, category 1 to 4, and category 2 to 3.
		int sumType = 2;
		if(selectedTitleIndex==1) sumType = 4;
		else if(selectedTitleIndex==2) sumType = 3;
		apiBridge = new ApiReqResBridge(activity);
		apiBridge.setListener(this);
		
		String functionName = "ENTIRE_PRODUCT_LIST";

		// On the third tab, sub-tab 0 always asks for display 017001016 with element 88 and seq 1.
		// Other sub-tabs use this fragment's displayNo and take the seq from ApiUtil.
		if(HomeFragment.selectedFirstTab == HomeFragment.TAB_THIRD){
			DataForApi.DataHomeGridAllFree entireProduct = new DataForApi.DataHomeGridAllFree();
			entireProduct.sumType = sumType;
			entireProduct.iPageIndex = pageIndex;
			entireProduct.sortValue = sortValue;
			
			switch(HomeFragment.selectedSubTab){
			case 0 :
				entireProduct.elementNo ="88";
				entireProduct.displayNo="017001016";
				entireProduct.elementSeq = "1";
				break;
			default :
				if(displayNo.equals("017001016"))
					entireProduct.elementNo ="88";
				else
					entireProduct.elementNo ="89";
				
				
				entireProduct.displayNo = displayNo;
				entireProduct.elementSeq = ApiUtil.getFreeSeqNo(entireProduct.displayNo);
				break;
			}
			
			apiBridge.dataHomeGridAllFree = entireProduct;	
			functionName = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";
		}else if(HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST && displayNo.equals("017001016")){
			DataForApi.DataHomeGridAllFree entireProduct = new DataForApi.DataHomeGridAllFree();
			entireProduct.sumType = sumType;
			entireProduct.iPageIndex = pageIndex;
			// This branch sends sortValue 1 whatever the spinner shows.
			entireProduct.sortValue = 1;
			entireProduct.elementNo ="88";
			entireProduct.displayNo = this.displayNo;
			entireProduct.elementSeq = "1";
			apiBridge.dataHomeGridAllFree = entireProduct;
			functionName = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";
		}
		else{
			DataForApi.DataEntireList entireProduct = new DataForApi.DataEntireList();
			entireProduct.sumType = sumType;
			entireProduct.iPageIndex = pageIndex;
			entireProduct.sortValue = sortValue;
			entireProduct.displayNo = this.displayNo;
			apiBridge.dataEntireList = entireProduct;
		}

		apiBridge.requestData(functionName);
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String func, String data) {
		
		// The branch condition mirrors requestProducts, so the result is read from the same bridge
		// field the request filled.
		DataProductType.ProductList product = null;
		if(HomeFragment.selectedFirstTab == HomeFragment.TAB_THIRD || (HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST &&
				displayNo.equals("017001016")))
			product = apiBridge.dataHomeGridAllFree.cProductList;
		else
			product = apiBridge.dataEntireList.cProductList;
		
		productList = product;

		Activity act = (Activity) activity; 
		// The views are touched only on the UI thread, which the callback thread may not be.
		act.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				showProducts();
				
				if(productList != null) {
					
					int unit = 5;
					if(BookUtils.isCrema0710) {
						unit = 6;
					}

					int totalCount = productList.totalResultCount;
					// The page count is rounded up: 23 results with a unit of 5 give 5 pages, and
					// with 6 give 4. Zero results give pageCount 0.
					pageCount = (int) Math.ceil(totalCount / (double) unit);
					
					countText.setText(displayName + " (" + String.format("총 %S권", totalCount) + ")");
					// pageText is written after showProducts, so it reflects the pageIndex that
					// was requested.
					pageText.setText(String.format("%s / %s", pageIndex, pageCount));
					
				}
				
				hideLoading(activity);
			}
		
		});
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String func,String data,ArrayList<String> param) {
		// This callback only clears the loading state.
		Activity act = (Activity) activity; 
		act.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				hideLoading(activity);
			}
		
		});
	}
	
	
	@Override
	public void apiNewtworkInterfaceError(String func,String data) {
		Activity act = (Activity) activity; 
		act.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				hideLoading(activity);
				
				// A retry reissues the same request with the current page and sort. Once
				// StoreHelper declines, only an error message is shown.
				if(holder.canRetry()) {
					Toast.makeText(activity, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					requestProducts();
				} else {
					Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				}
				
			}
		
		});
		
		
	}

}
