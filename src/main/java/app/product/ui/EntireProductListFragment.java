/*
 * Shows a paged product list for one display number, with four tabs, a sort spinner, an optional
 * sub-category spinner, and paging by buttons, page keys or swipes. A change of tab, sort,
 * category or page resets or moves pageIndex and calls requestProductList. That method fills a
 * fresh ApiReqResBridge with either a free-list or an entire-list parameter object and sends it.
 * The bridge calls back into apiNewtworkInterfaceCompelete, which picks the matching product list,
 * appends cells and recomputes the page count on the UI thread. selectedMenu, sortIndex, pageIndex
 * and displayNo are the shared state that both the listeners and the request builder read, and
 * init must run after the layout is inflated and before the first request.
 */
package app.product.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.SpinnerAdapter;
import com.quavolio.ebook.data.DataForApi.DataEntireList;
import com.quavolio.ebook.data.DataForApi.DataHomeGridAllFree;
import com.quavolio.ebook.data.DataProductType.Category;
import com.quavolio.ebook.data.DataProductType.Product;
import com.quavolio.ebook.data.DataProductType.ProductList;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.util.BookUtils;
import app.book.logic.CategoryListLoader;
import app.book.logic.CategoryListLoader.CategoryListCallback;
import app.book.logic.ListCellFactory;
import app.book.logic.SortOptions;
import app.book.logic.StoreHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The apiNewtworkInterface methods are the callbacks apiBridge invokes after setListener(this),
 * and the key methods receive page and menu keys between onResume and onPause.
 */
public class EntireProductListFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener {

	TextView titleView; 		//타이틀 
	TextView countText; 	//목록 개수
	TextView pageText;	 	//목록 페이지 

	/**
	 * 1-based; every path that changes it clamps it to at least 1.
	 */
	int pageIndex; 		//현재 페이지
	/**
	 * Zero until the first response sets it, so a next-page move first clamps to 0 and then back
	 * to 1 before any request.
	 */
	int pageCount; 			//전체 페이지
	 
	ScrollView contentScroll;
	HorizontalScrollView horizontalScroll;
	LinearLayout contentLayout;
	LinearLayout loadingLayout;
	LinearLayout productListLayout;
	TextView 	categoryMenuText;

	/**
	 * Index into whichever SortOptions arrays applySortOption picks; it must be in range for all
	 * of them.
	 */
	int sortIndex; 			//정렬 순서 없으면 첫 번째
	Spinner sortSpinner;
	String[] sortNames;
	TextView sortLabel;
	SpinnerAdapter sortAdapter;
	
	int 	categoryIndex; 			//카테고리 순서 없으면 첫 번째
	Spinner subCategorySpinner;
	String displayNo;
	String displayName;
	String categoryDisplayNo;
	String[] categoryNames;
	SpinnerAdapter categoryAdapter;
	CategoryListLoader categoryData;
	
	ProductList productList; 		//상품 리스트 객체
	ListCellFactory productViewBuilder; 	//상품 리스트 항목 뷰 생성 유틸리티
	/**
	 * Value sent with requests, refreshed from sortIndex by applySortOption before each request.
	 */
	int sortValue;
	
	/**
	 * Index of the active tab, 0 to 3; it indexes tabButtons and tabLines and is also compared
	 * against HomeFragment2.CATEGORY_TYPE_3.
	 */
	int selectedMenu = 0;
	/**
	 * Parallel to tabLineIds and to tabButtons and tabLines: position i is tab i, and
	 * requestProductList maps the same positions to its TAB_ constants.
	 */
	int[] tabButtonIds = { R.id.btnRecommand, R.id.btnBest, R.id.btnNew, R.id.btnFree };
	int[] tabLineIds = { R.id.ivRecommandLine, R.id.ivBestLine, R.id.ivNewLine, R.id.ivFreeLine };
	
	Button[] tabButtons = new Button[4];
	ImageView[] tabLines = new ImageView[4];
	

	View rootView;

	LinearLayout titleButtonLayout;
	LinearLayout titleBestLayout;
	View titleDivider;

	
	Button prevTenButton;
	Button prevButton;	
	Button nextButton;
	Button nextTenButton;
	
	/**
	 * Replaced by a new instance on each request; the response handler reads the parameter holder
	 * that the latest request filled.
	 */
	ApiReqResBridge apiBridge;
	
	/**
	 * Pages by swipe on the scroll containers: it compares the point of the first MOVE with the UP
	 * point and moves one page forward or back.
	 */
	private OnTouchListener touchListener = new OnTouchListener()
	{
		// Gesture state kept across events; isStart means no MOVE has been seen since the last UP.
		float startX, startY, endX, endY;
		int startPage;
		boolean isStart = true;
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			
			if (action == MotionEvent.ACTION_MOVE)
			{
				// Only the first MOVE of a gesture records the start point and page, so a plain
				// tap (DOWN then UP) never pages.
				if (isStart)
				{
					startX = event.getX();
					startY = event.getY();
					startPage = pageIndex;
					isStart = false;
				}
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				// UP without a prior MOVE is a tap, so there is nothing to compare.
				if (isStart) return true;
				endX = event.getX();
				endY = event.getY();
				
				isStart = true;
				float _x = endX - startX;
				float _y = endY - startY;
				
				
				// Horizontal travel over 50 px wins over vertical. Example: start x 300 and end x
				// 200 give -100, a leftward swipe, so the page goes forward; a rightward swipe
				// goes back.
				if (Math.abs(_x) > 50)
				{
					if (_x < 0)
					{ 
						pageIndex = pageIndex + 1 > pageCount ? pageCount : pageIndex + 1;
					}
				else
				{ 
					pageIndex = pageIndex - 1 < 1 ? 1 : pageIndex - 1;
				}
			}
			else if (Math.abs(_y) > 50)
			{
				if (_y < 0)
				{ 
					pageIndex = pageIndex + 1 > pageCount ? pageCount : pageIndex + 1;
				}
				else
				{ 
					pageIndex = pageIndex - 1 < 1 ? 1 : pageIndex - 1;  
				}
			}
				
				// Needed because pageCount is 0 before the first response, and on page 1 the
				// forward move yields 0.
				if (pageIndex < 1) pageIndex = 1;
				// Requests only when the page really changed, so swipes at the first or last page
				// do nothing.
				if (startPage != pageIndex) requestProductList();
			}
			// Returning true consumes every event, so the scroll views do not scroll on their own;
			// swipes only page.
			return true;
		}
	};

	/**
	 * Shared by all six paging buttons and the two tv_page10num views; each moves pageIndex within
	 * 1..pageCount.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Remembered so that a click which clamps back to the same page sends no request.
			int beforePage = pageIndex;
			int id = v.getId();

			if (id == R.id.btn_prev_first)
			{
				pageIndex = 1; 				
			} 
			else if (id == R.id.btn_prev_10 || id == R.id.tv_page10num1)
			{
				pageIndex = pageIndex - 10 < 1 ? 1 : pageIndex - 10; 				

			} 
			else if (id == R.id.btn_prev_1)
			{
				pageIndex = pageIndex - 1 < 1 ? 1 : pageIndex - 1;
			} 
			else if (id == R.id.btn_next_1)
			{
				pageIndex = pageIndex + 1 > pageCount ? pageCount : pageIndex + 1;
			} 
			else if (id == R.id.btn_next_10 || id == R.id.tv_page10num2)
			{
				// Example: page 15 of 18 plus 10 is 25, clamped to 18.
				pageIndex = pageIndex + 10 > pageCount ? pageCount : pageIndex + 10;
			} 
			else if (id == R.id.btn_next_last)
			{
				// Before the first response pageCount is 0, so this yields 0 and the check below
				// turns it into 1.
				pageIndex = pageCount; 
				
			}

			if (pageIndex < 1) pageIndex = 1;
			if (beforePage != pageIndex) requestProductList();
		}
	};

	/**
	 * Sets sortValue and sortNames for a section from the current sortIndex and always returns
	 * true. The free category type overrides the section; otherwise sections 2 and 1 each have
	 * their own arrays, and any other value uses the category arrays. requestProductList passes
	 * selectedMenu, so the value sent follows the active tab.
	 */
	private boolean applySortOption(int sectionIndex) {
		// Default pair; every branch below replaces both, but this first read still needs
		// sortIndex in range of sortValues.
		sortValue = SortOptions.sortValues[sortIndex];
		sortNames = SortOptions.categorySortLabels;
		if (selectedMenu == HomeFragment2.CATEGORY_TYPE_3) {
			sortValue = SortOptions.newSortValues[sortIndex];
			sortNames = SortOptions.priceSortLabels;
		} else {
			if (sectionIndex == 2) { // 신작
				sortValue = SortOptions.listSortValues[sortIndex];
				sortNames = SortOptions.newSortLabels;
			} else if (sectionIndex == 1) {
				sortValue = SortOptions.productSortValues[sortIndex];
				sortNames = SortOptions.listSortLabels;
			} else {
				sortValue = SortOptions.categorySortValues[sortIndex];
				sortNames = SortOptions.productSortLabels;
			}
		}
		return true;
	}

	/**
	 * Rebuilds the sort spinner labels for a section and resets sortIndex to 0. It is called from
	 * setupListeners with 0 and from each tab click with that tab's index.
	 */
	private void setupSortSpinner(int sectionIndex) {
		if (!applySortOption(sectionIndex))
			return;

		sortLabel = (TextView) rootView.findViewById(R.id.tv_list_option_sort);
		sortLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortSpinner.performClick();
			}
		});

		sortAdapter = new SpinnerAdapter(getActivity(), sortNames);
		
		sortSpinner.setAdapter(sortAdapter);
		// Setting sortIndex to 0 together with the selection means a selection callback for
		// position 0 only refreshes the label and sends no request.
		sortSpinner.setSelection(0);
		sortIndex = 0;
		sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int which, long arg3)
			{
				// Only a changed choice restarts from page 1 and reloads; the label and adapter
				// highlight update in either case.
				if (which != sortIndex)
				{
					sortIndex = which;
					pageIndex = 1;
					requestProductList();
				}
				
				sortAdapter.setSelectedPosition(which);
				sortLabel.setText((String)sortAdapter.getItem(which));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	/**
	 * Appends a divider and a cell for each product to productListLayout, which requestProductList
	 * cleared before sending. A null or empty list returns at once and leaves loadingLayout and
	 * contentLayout as they are.
	 */
	private void addProductViews()
	{
		if (productList == null || productList.listProduct.size() == 0)
		{
			return;
		}
		
		// The first non-empty result swaps the loading panel for the content panel; later results
		// find the content panel visible already.
		if (contentLayout.getVisibility() == View.INVISIBLE)
		{
			loadingLayout.setVisibility(View.INVISIBLE); 
			contentLayout.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < productList.listProduct.size(); i++)
		{
			Product product = productList.listProduct.get(i);
			// The title buttons show only on tab 0 with a display number other than the fixed one.
			// The result is the same for every product, so repeating it in the loop changes
			// nothing.
			if(selectedMenu == 0)
			{
				if(selectedMenu == 0 && displayNo.equals("017001016"))
					titleButtonLayout.setVisibility(View.GONE);
				else
					titleButtonLayout.setVisibility(View.VISIBLE);
				
				
			}
			else
				titleButtonLayout.setVisibility(View.GONE);
				
			View productView = productViewBuilder.createProductCell(product);
			
			productListLayout.addView(productViewBuilder.createDivider());
			productListLayout.addView(productView);
			// getWidth and getHeight are 0 until the scroll view has been laid out, so the minimum
			// size can be 0 then.
			productListLayout.setMinimumWidth(contentScroll.getWidth());
			productListLayout.setMinimumHeight(contentScroll.getHeight());
		}
	}

	
	/**
	 * Runs on the UI thread after the category list loads and shows displayName as the title. With
	 * two or more categories it fills the sub-category spinner; with exactly one, or a null list,
	 * it hides the spinner, its label and the divider. An empty list runs neither branch and
	 * leaves the views unchanged.
	 */
	private void setupCategorySpinner()
	{
		categoryMenuText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				subCategorySpinner.performClick();
			}
		});
		
		titleView.setText(displayName);
		if(categoryData.getCategories() != null && categoryData.getCategories().size() != 1)
		{
			if (categoryData != null && categoryData.getCategories().size() > 0)
			{
				categoryNames = new String[ categoryData.getCategories().size() ];
				for (int i = 0; i < categoryNames.length; i++)
				{
					categoryNames[i] = categoryData.getCategories().get(i).displayName;
					// A name that contains the toggle_all text is shortened to that text alone.
					if(categoryNames[i].contains(getString(R.string.toggle_all))){
						categoryNames[i] = getString(R.string.toggle_all);
					}
				}
				categoryAdapter = new SpinnerAdapter(getActivity(), categoryNames);
				subCategorySpinner.setAdapter(categoryAdapter);
				subCategorySpinner.setSelection(0);
				categoryIndex = 0;
				subCategorySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapter, View arg1, int which, long arg3)
					{
						// displayNo is taken from the category whose displayName matches the
						// chosen one; with duplicate names the last match wins. This runs even
						// when the choice is unchanged.
						for( Category tmp : categoryData.getCategories() )
						{
							if(tmp.displayName.equals(categoryData.getCategories().get(which).displayName))
							{
								displayNo = tmp.displayNo;
							}
						}
						
						// In the free category type, isFreeFirst is true only for position 0,
						// which steers requestProductList to its first free-list branch.
						if(selectedMenu == HomeFragment2.CATEGORY_TYPE_3)
						{
							if(which != 0)
								isFreeFirst = false;
							else
								isFreeFirst = true;
						}
						
						// Only a new position reloads from page 1. The request uses the displayNo
						// set above; categoryDisplayNo is only stored here.
						if (which != categoryIndex)
						{
							categoryIndex = which;
							pageIndex = 1;
							categoryDisplayNo = categoryData.getCategories().get(which).displayNo; 
							requestProductList();
						}
						categoryAdapter.setSelectedPosition(which);
						categoryMenuText.setText((String)categoryAdapter.getItem(which));
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});
			}
		}else
		{
			subCategorySpinner.setVisibility(View.GONE);
			categoryMenuText.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up countText and sortSpinner before setupSortSpinner uses them, and wires the back
	 * button; a tap on the title acts as a back tap. titleView must already be assigned, which
	 * init does first.
	 */
	private void setupListeners()
	{
		countText = (TextView) rootView.findViewById(R.id.tv_list_option_count);
		sortSpinner = (Spinner) rootView.findViewById(R.id.sp_list_option_sort);

		final Button backButton = (Button) rootView.findViewById(R.id.btnBackSubMenu);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popBackStackFor(activity);
			}
		});
		
		titleView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backButton.performClick();
			}
		});
		
		setupSortSpinner(0);
	}
	
	/**
	 * True until a free sub-category other than the first is chosen; requestProductList reads it
	 * to choose the first free-list request.
	 */
	boolean isFreeFirst;
	/**
	 * Reads the arguments, starts the category load when the BookUtils flag checked here is set,
	 * looks up views, wires the paging, sort and tab listeners, and selects the starting tab.
	 * getArguments must not be null. init sends no request itself, because the tab click at its
	 * end returns early; onCreateView sends the first request.
	 */
	private void init()
	{
		isFreeFirst = true;
		// holder is used later by onResume and by the retry in apiNewtworkInterfaceError.
		holder = new StoreHelper(activity);
		productViewBuilder = new ListCellFactory(activity);
		pageIndex = 1;
		sortIndex = 0;
		
		Bundle arg = getArguments();
		
		displayNo = arg.getString("SelectedDisplayNo");
		displayName = arg.getString("SelectedDisplayName");
		// Null becomes empty, so the title and count text never show null.
		if (displayName == null) displayName = "";
		
		
		if(BookUtils.isCrema1010)
		{
			showLoading(activity);
			categoryData = new CategoryListLoader(activity, displayNo);
			// Both callbacks post to the UI thread before they touch any views.
			categoryData.load(new CategoryListCallback()
			{
				@Override
				public void onSuccess(String displayNo)
				{
					// The callback parameter shadows the field, so the fragment's own displayNo is
					// named explicitly when it is passed to addAllCategory with displayName.
					categoryData.addAllCategory(EntireProductListFragment.this.displayNo, displayName);
					
					((Activity) activity).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							setupCategorySpinner();
						}
					});
				}
				
				@Override
				public void onError(String displayNo)
				{
					((Activity) activity).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(activity,  "카테고리 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
			
		 
 
		titleView = (TextView) rootView.findViewById(R.id.tv_title);		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_contents);
		titleDivider = (View) rootView.findViewById(R.id.view_divider_titleMenu);
		contentScroll = (ScrollView) rootView.findViewById(R.id.sv_contents);
		horizontalScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
		productListLayout = (LinearLayout) rootView.findViewById(R.id.ll_list_product);
 
		Button prevFirstButton = (Button) rootView.findViewById(R.id.btn_prev_first);
		prevTenButton = (Button) rootView.findViewById(R.id.btn_prev_10);
		prevButton = (Button) rootView.findViewById(R.id.btn_prev_1);
		pageText = (TextView) rootView.findViewById(R.id.tv_list_page);		
		nextButton = (Button) rootView.findViewById(R.id.btn_next_1);
		nextTenButton = (Button) rootView.findViewById(R.id.btn_next_10);
		Button nextLastButton = (Button) rootView.findViewById(R.id.btn_next_last);
		titleButtonLayout = (LinearLayout) rootView.findViewById(R.id.titleBtnLayout);
		titleBestLayout = (LinearLayout) rootView.findViewById(R.id.titleBestLayout);
		categoryMenuText = (TextView) rootView.findViewById(R.id.tv_categoryMenu);	
		subCategorySpinner = (Spinner) rootView.findViewById(R.id.spListSubCategory);
		
		Calendar cal = Calendar.getInstance();
		cal.get(Calendar.YEAR);
		cal.get(Calendar.MONTH);
		cal.get(Calendar.DAY_OF_MONTH);
		
		titleButtonLayout.setVisibility(View.VISIBLE);
		titleBestLayout.setVisibility(View.GONE);
		
		
		// Both scroll containers share one listener instance, so its gesture state is common to
		// them.
		contentScroll.setOnTouchListener(touchListener);
		horizontalScroll.setOnTouchListener(touchListener);
		
		prevFirstButton.setOnClickListener(clickListener);
		prevTenButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		nextTenButton.setOnClickListener(clickListener);
		nextLastButton.setOnClickListener(clickListener);
		rootView.findViewById(R.id.tv_page10num1).setOnClickListener(clickListener);
		rootView.findViewById(R.id.tv_page10num2).setOnClickListener(clickListener);

		// Must come after the titleView lookup, because setupListeners wires a click on it.
		setupListeners();

		for (int i = 0; i < tabButtonIds.length; i++)
		{
			tabButtons[i] = (Button) rootView.findViewById(tabButtonIds[i]);
			tabLines[i] = (ImageView) rootView.findViewById(tabLineIds[i]);
			
			// Copied to a final local for the anonymous listener.
			final int index = i;
			tabButtons[i].setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					for (int i = 0; i < tabButtons.length; i++)
					{
						tabButtons[i].setSelected(false);
						tabLines[i].setVisibility(View.INVISIBLE);
					}
					tabLines[index].setVisibility(View.VISIBLE);					
					tabButtons[index].setSelected(true);
					// A tab click always rebuilds the sort spinner from index 0, even when the tab
					// is already selected.
					sortIndex = 0;
					setupSortSpinner(index);
					// Reselecting the current tab stops here with no request; init relies on this
					// when it clicks the starting tab.
					if (selectedMenu == index) return;
					
					selectedMenu = index;					
					pageIndex = 1;
					requestProductList();
					
				}
			});
		}

		
		// This argument is immediately overwritten by HomeFragment2.selectedFirstTitle. That
		// value must be 0..3 because it indexes tabButtons.
		selectedMenu = arg.getInt("Selected1StTitleBtnNo");
		selectedMenu = HomeFragment2.selectedFirstTitle;
		// In the free category type only the fourth tab's container stays visible, with its
		// underline hidden. The category label and divider show only when
		// HomeFragment2.selectedSecondTitle is 0.
		if(selectedMenu == HomeFragment2.CATEGORY_TYPE_3)
		{
			((RelativeLayout)rootView.findViewById(R.id.rl_tab0)).setVisibility(View.GONE);
			((RelativeLayout)rootView.findViewById(R.id.rl_tab1)).setVisibility(View.GONE);
			((RelativeLayout)rootView.findViewById(R.id.rl_tab2)).setVisibility(View.GONE);
			((RelativeLayout)rootView.findViewById(R.id.rl_tab3)).setVisibility(View.VISIBLE);
			tabLines[3].setVisibility(View.GONE);

			if(HomeFragment2.selectedSecondTitle != 0)
			{
				categoryMenuText.setVisibility(View.GONE);
				titleDivider.setVisibility(View.GONE);
				
			}else
			{
				categoryMenuText.setVisibility(View.VISIBLE);
				titleDivider.setVisibility(View.VISIBLE);				
			}
		}else
		{
			((RelativeLayout)rootView.findViewById(R.id.rl_tab0)).setVisibility(View.VISIBLE);
			((RelativeLayout)rootView.findViewById(R.id.rl_tab1)).setVisibility(View.VISIBLE);
			((RelativeLayout)rootView.findViewById(R.id.rl_tab2)).setVisibility(View.VISIBLE);
			((RelativeLayout)rootView.findViewById(R.id.rl_tab3)).setVisibility(View.GONE);
			categoryMenuText.setVisibility(View.VISIBLE);
			titleDivider.setVisibility(View.VISIBLE);			
		}
		
		// Highlights the starting tab and builds its sort spinner. Example: selectedFirstTitle 1
		// sets selectedMenu to 1, so the click marks tab 1 and returns before requesting.
		tabButtons[selectedMenu].performClick();
 
	}

	/**
	 * Reads the result from the holder that matches the request, then renders the list and the
	 * page and count texts on the UI thread.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(String aTrCode, String aMessage)
	{
		// These conditions match the ones that make requestProductList fill dataHomeGridAllFree in
		// its non-free branch; changing one side without the other reads the wrong holder.
		productList =  (selectedMenu == HomeFragment2.CATEGORY_TYPE_3 || (selectedMenu == 0 && displayNo.equals("017001016"))) ? apiBridge.dataHomeGridAllFree.cProductList  :  apiBridge.dataEntireList.cProductList ;

		((Activity)activity).runOnUiThread( new Runnable()
		{	
			@Override
			public void run()
			{			
				
				addProductViews();
				
				if (productList != null) {
					
					// Rows per page are 8, 6 or 5, depending on two BookUtils device flags.
					int pageline = 5;
			
					if( BookUtils.isCrema1010)
						pageline = 8;
					else if(BookUtils.isCrema0710)
						pageline = 6;
					else
						pageline = 5;
					
					// Example: 37 results at 5 per page gives ceil(7.4) = 8 pages; 0 results gives
					// 0, which the paging clamps keep at page 1.
					pageCount = (int) Math.ceil((double) productList.totalResultCount / pageline);
					// %S prints the count upper-cased, which leaves digits unchanged.
					countText.setText(  displayName + " (" +  String.format("총 %S권", productList.totalResultCount)+ ")" );
					pageText.setText( String.format("%s / %s", pageIndex, pageCount ) );
				}	
				
				// Runs whether or not a list arrived.
				hideLoading(activity);
			}
		});
	}

	/**
	 * Only clears the loading indicator; no list is read.
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String aTrCode, String aMessage, ArrayList<String> recommendBodyData) {
		
		((Activity)activity).runOnUiThread( new Runnable()
		{	
			@Override
			public void run()
			{			
				hideLoading(activity);
			}
		});
	
		
	}

	@Override
	public void apiNewtworkInterfaceError(String aTrCode, String aMessage)
	{
		((Activity)activity).runOnUiThread( new Runnable()
		{	
			@Override
			public void run()
			{			
				hideLoading(activity);
							
				// Resends the same request while holder allows a retry; otherwise only a message
				// shows, and the list stays cleared.
				if (holder.canRetry())
				{
					Toast.makeText(activity, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					requestProductList();
				} 
				else
				{
					Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

 
	/**
	 * The host must be a BaseFragmentActivity, or the cast fails.
	 */
	@Override
	public void onAttach(Activity arg0)
	{
		super.onAttach(arg0);
		((BaseFragmentActivity)arg0).controlTitleBarBackButton(this);
	}
	
	/**
	 * Registers for title bar and key events on each resume, because onPause clears the key
	 * listener.
	 */
	@Override
	public void onResume()
	{
		holder.checkNotice();
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity) getActivity()).setOnKeyPressedListener(this);
		super.onResume();
		
	}
	
	
	
	/**
	 * Inflates the layout without a parent, runs init, then sends the first request. The order
	 * matters because requestProductList uses the views and selection state that init sets up.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_entire_product_list_expert, null);
		
		init();
		requestProductList();
		return rootView;
	}
	
	/**
	 * Shows loading, refreshes sortValue for the current tab, maps the tab to a sumType, and fills
	 * a new apiBridge with one parameter object. TRCODE stays the free-list code unless the
	 * entire-list branch runs. The list views are cleared just before sending.
	 */
	protected void requestProductList()
	{ 
		showLoading(activity);
		
		// Passes the tab index as the section, so sortValue matches the tab and the current
		// sortIndex.
		applySortOption(selectedMenu);

		int sumType = 2;
		
		
		final int TAB_RECOMMEND_EBOOK = 0;
		final int TAB_BEST_EBOOK = 1;
		final int TAB_NEW_EBOOK = 2;
		final int TAB_FREE_EBOOK = 3;
		
		// Tabs 0 to 3 map to sumType 3, 2, 4 and 99. The value 99 is never put into a request; it
		// only selects the free branch below.
		switch (selectedMenu)
		{
			case TAB_RECOMMEND_EBOOK:
				sumType = 3;
				break;
				
			case TAB_BEST_EBOOK:
				sumType = 2;
				break;
				
			case TAB_NEW_EBOOK:
				sumType = 4;
				break;
				
			case TAB_FREE_EBOOK:
				sumType = 99;
				break;
				
			default:
				sumType = 3;
				break;
		}
		
		// A new bridge per request, so the holder read in the response belongs to this request.
		apiBridge = new ApiReqResBridge(activity);
		apiBridge.setListener(this);
		
		String TRCODE = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";
		
		
		Log.v("qq","qq aaaa selectedMenu :"+ selectedMenu + "  /scd:" + HomeFragment2.selectedSecondTitle);
		if(sumType == 99)
		{
			// First free list: the free category type, with no second title, while isFreeFirst
			// holds.
			if(selectedMenu == HomeFragment2.CATEGORY_TYPE_3 && HomeFragment2.selectedSecondTitle == 0 && isFreeFirst)
			{
				//first free list
				requestHomeFreeList();
			}else if(selectedMenu != HomeFragment2.CATEGORY_TYPE_3 || (HomeFragment2.selectedSecondTitle == 0 && isFreeFirst)) {

				DataHomeGridAllFree dataParam = new DataHomeGridAllFree();
				dataParam.iPageIndex = pageIndex;
				dataParam.sortValue = sortValue;

				// With no second title, fixed element and display values are sent; otherwise they
				// follow displayNo through ApiUtil.getFreeSeqNo.
				if(HomeFragment2.selectedSecondTitle == 0){	//전체
					dataParam.elementNo = "88";
					dataParam.displayNo = "017001016";
					dataParam.elementSeq = "1";
				}else if(HomeFragment2.selectedSecondTitle!=0){
					dataParam.elementNo = displayNo.equals("017001016") ? "88" : "89";
					dataParam.displayNo = displayNo;
					dataParam.elementSeq = ApiUtil.getFreeSeqNo(displayNo);
				}

				apiBridge.dataHomeGridAllFree = dataParam;
			}else
			{
				// free tab with a sub category selected
				DataHomeGridAllFree dataParam = new DataHomeGridAllFree();
				dataParam.displayNo = displayNo;
				// A null or non-fixed displayNo sends its own page and the first new-sort value;
				// the fixed display number falls back to requestHomeFreeList.
				if(dataParam.displayNo == null || !dataParam.displayNo.equals("017001016")) {
					dataParam.iPageIndex = pageIndex;
					dataParam.elementNo = "89";
					dataParam.elementSeq = ApiUtil.getFreeSeqNo(displayNo);

					dataParam.sortValue = SortOptions.newSortValues[0];
					apiBridge.dataHomeGridAllFree = dataParam;
				}else
				{
					requestHomeFreeList();
				}
			}

		}else if(sumType != 99)
		{
			Log.v("qq","qq selectedMenu:" + selectedMenu + " /dispno:" + displayNo);

			// The free category type on a non-free tab still uses the free-list holder, but it
			// carries the tab's sumType.
			if(selectedMenu == HomeFragment2.CATEGORY_TYPE_3)
			{
				DataHomeGridAllFree dataParam  = new DataHomeGridAllFree();
				dataParam.sumType = sumType;
				dataParam.iPageIndex = pageIndex;
				dataParam.sortValue = sortValue;
				if(HomeFragment2.selectedSecondTitle == 0){	//전체
							dataParam.elementNo = "88";
							dataParam.displayNo = "017001016";
							dataParam.elementSeq = "1";
				}else if(HomeFragment2.selectedSecondTitle!=0){
							dataParam.elementNo = displayNo.equals("017001016") ? "88" : "89";
							dataParam.displayNo = displayNo;
							dataParam.elementSeq = ApiUtil.getFreeSeqNo(displayNo);
				}
	
				apiBridge.dataHomeGridAllFree = dataParam;
	
			}else if(selectedMenu == 0 && displayNo.equals("017001016")){
				DataHomeGridAllFree dataParam  = new DataHomeGridAllFree();
				dataParam.sumType = sumType;
				dataParam.iPageIndex = pageIndex;
				dataParam.sortValue = 1;
				dataParam.elementNo = "88";
				dataParam.displayNo = displayNo;
				dataParam.elementSeq = "1";
				apiBridge.dataHomeGridAllFree = dataParam;
			}else {
				

				// Every other case is sent under ENTIRE_PRODUCT_LIST with the tab's sumType and
				// the current displayNo.
				DataEntireList dataParam  = new DataEntireList();
				
				Log.v("qq","qq sumType:"+sumType + " /iPageIndex:"+  pageIndex + " /sortValue:"+  sortValue + " /displayNo:"+ displayNo					);					
				
				 
				dataParam.sumType = sumType;
				dataParam.iPageIndex = pageIndex;
				dataParam.sortValue = sortValue;
				dataParam.displayNo = displayNo;				
				apiBridge.dataEntireList = dataParam;
				
				TRCODE = "ENTIRE_PRODUCT_LIST";
			}
		}
		
		// Cleared before sending, because addProductViews only appends.
		productListLayout.removeAllViews();
		apiBridge.requestData(TRCODE);
	}




	/**
	 * Fills the free-list holder with fixed display, element and sequence values, the first sort
	 * value and the current page. TRCODE is unchanged, so the request goes out as the free list.
	 * apiBridge must already be the new bridge made in requestProductList.
	 */
	private void requestHomeFreeList()
	{
		DataHomeGridAllFree dataParam  = new DataHomeGridAllFree();
		dataParam.iPageIndex = pageIndex;
		dataParam.currentPageIndex = 1;
		dataParam.displayNo = "017001016";
		dataParam.elementNo = "88";
		dataParam.elementSeq = "1";
		dataParam.sortValue = SortOptions.sortValues[0];
		apiBridge.dataHomeGridAllFree = dataParam;
		
	}
	
	/**
	 * Back and menu keys get no handling here and report false; the page keys below report true.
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

	/**
	 * Delegates to the page buttons, so the clamping and request logic of clickListener is shared.
	 */
	@Override
	public boolean onNextPage()
	{
		nextButton.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage()
	{
		prevButton.performClick();
		return true;
	}
	
	/**
	 * Stops key events from reaching this fragment while it is paused; onResume registers again.
	 */
	@Override
	public void onPause()
	{
		((BaseFragmentActivity) getActivity()).setOnKeyPressedListener(null);
		super.onPause();
	}
	
}
