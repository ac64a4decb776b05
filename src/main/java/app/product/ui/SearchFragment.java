/*
 * Runs a store search screen that starts on a keyword prompt or a recent-keyword list, sends a
 * paged and sorted search request, and renders the product cells that come back. Submitting a
 * keyword records it in the history, resets to page 1 and calls requestSearch, which shows loading
 * and hands pageIndex, sortIndex and the text to a new ApiReqResBridge. The bridge calls back into
 * the three apiNewtworkInterface methods, which move to the UI thread to draw results, compute
 * lastPageIndex and update the page label. Paging buttons, swipes on the scroll views and hardware
 * page keys all change the shared pageIndex, clamp it to 1..lastPageIndex and search again only
 * when it changed.
 */
package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.SpinnerAdapter;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import app.book.logic.ListCellFactory;
import app.book.logic.SortOptions;
import app.book.logic.StoreHelper;
import app.book.util.BookUtils;
import app.util.graphics.DpiUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener {
	/**
	 * Highest page number from the last completed search; it stays 0 until a result arrives and
	 * becomes 0 again for an empty result, which is why every paging path raises pageIndex back to
	 * 1 afterwards.
	 */
	int lastPageIndex;

	/**
	 * Latest response, read by showSearchResults; null means no usable result and shows the empty
	 * layout.
	 */
	DataProductType.ProductSearchResult searchResult;
	/**
	 * Replaced on every requestSearch, so the completion callback always reads results from the
	 * most recent request's bridge.
	 */
	ApiReqResBridge apiBridge;

	View rootView;
	Button btnBack;

	/**
	 * Snapshot of the stored keywords, reloaded by refreshHistory; the text watcher and
	 * clearHistory use it to decide which panel to show and what to delete.
	 */
	ArrayList<String> historyItems;

	/**
	 * One-based page sent with each request; every paging path keeps it at 1 or more.
	 */
	int pageIndex;
	/**
	 * Position in SortOptions.sortLabels, sent as the sort option and compared against spinner
	 * selections.
	 */
	int sortIndex;

	ListCellFactory productViewBuilder;

	InputMethodManager inputMethodManager;

	EditText searchEditText;
	LinearLayout searchLayout;
	Button searchButton;
	Button deleteKeywordButton;
	LinearLayout historyLayout;
	ListView historyListView;
	TextView recentSearchTitle;
	Button deleteAllButton;

	LinearLayout productListLayout;
	HorizontalScrollView horizontalScroll;
	ScrollView contentScroll;
	LinearLayout loadingLayout;
	LinearLayout emptyLayout;
	LinearLayout contentsLayout;
	TextView resultCountText;
	Spinner sortSpinner;
	TextView sortLabel; // Crema 1010
	SpinnerAdapter sortAdapter; // Crema 1010

	Button prevButton;
	Button nextButton;
	TextView pageText;

	/**
	 * Attaches the sort labels to the spinner with a layout that depends on the device flag, and
	 * makes a separate label or arrow button open the spinner on click. The selection listener
	 * starts a new search from page 1 only when the position differs from sortIndex, so a callback
	 * for the already-selected position (such as the one a Spinner gives after its first layout)
	 * sends no request.
	 */
	private void setupSortSpinner(int selection) {
		if (BookUtils.isCrema1010) {
			sortLabel = (TextView)rootView.findViewById(R.id.tv_list_option_sort);
			if (sortLabel != null) {
				sortLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sortSpinner.performClick();
					}
				});
			}
			// On this device the adapter tracks the selected position itself, and the text label
			// above the spinner mirrors the chosen item.
			sortAdapter = new SpinnerAdapter(getActivity(), SortOptions.sortLabels);
			sortSpinner.setAdapter(sortAdapter);
		}
		else {
			ArrayAdapter<String> sortAdapterTmp = new ArrayAdapter<String>(activity, R.layout.store_control_spinner_text, SortOptions.sortLabels);
			sortAdapterTmp.setDropDownViewResource(R.layout.store_control_spinner_item);
			sortSpinner.setAdapter(sortAdapterTmp);

			if ((Button)rootView.findViewById(R.id.btn_spinner_arrow) != null) {
				((Button)rootView.findViewById(R.id.btn_spinner_arrow)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sortSpinner.performClick();
					}
				});
			}
		}
		// Selecting before the listener is attached, plus the position guard below, keeps
		// initialisation from triggering a request.
		sortSpinner.setSelection(sortIndex);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != sortIndex) {
					sortIndex = position;
					pageIndex = 1;
					requestSearch();
				}

				if (BookUtils.isCrema1010) {
					sortAdapter.setSelectedPosition(position);
					if (sortLabel != null) {
						sortLabel.setText((String)sortAdapter.getItem(position));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
	}

	/**
	 * Hides the keyboard, saves the keyword, and starts page 1. refreshHistory can make the
	 * history panel visible again here; it stays up until showSearchResults hides it when the
	 * response arrives.
	 */
	private void submitSearch() {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		holder.addSearchHistory(searchEditText.getText().toString());
		refreshHistory();
		pageIndex = 1;
		searchLayout.setVisibility(View.INVISIBLE);
		requestSearch();
	}

	/**
	 * Rebuilds the product list from scratch: a null result or an empty product list shows only
	 * the empty layout, otherwise each product adds a divider followed by its cell, so three
	 * products give six child views.
	 */
	private void showSearchResults() {
		hideLoading(activity);
		loadingLayout.setVisibility(View.INVISIBLE);
		productListLayout.removeAllViews();

		if(null == searchResult || searchResult.resultList.listProduct.size() == 0) {
			//검색 결과 없음
			searchLayout.setVisibility(View.INVISIBLE);
			historyLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			contentsLayout.setVisibility(View.INVISIBLE);
		} else {
			//검색결과 있음
			searchLayout.setVisibility(View.INVISIBLE);
			historyLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			contentsLayout.setVisibility(View.VISIBLE);

			for(int i = 0; i < searchResult.resultList.listProduct.size(); ++i) {
				DataProductType.Product pd = searchResult.resultList.listProduct.get(i);

				// Each pass pins the list's minimum size to the scroll view's current size, so
				// even a short list fills the visible area.
				productListLayout.setMinimumWidth(contentScroll.getWidth());
				productListLayout.setMinimumHeight(contentScroll.getHeight());

				View view = productViewBuilder.bindProductCell(pd, R.layout.store_view_list_product_search, false);
				productListLayout.addView(productViewBuilder.createDivider());
				productListLayout.addView(view);
			}
		}
	}

	/**
	 * Reloads keywords from the helper, binds a fresh adapter, and shows the title, history panel
	 * and delete-all button together only when at least one keyword exists.
	 */
	private void refreshHistory() {
		historyItems = holder.getSearchHistory();
		HistoryAdapter adapter = new HistoryAdapter(activity, R.layout.store_control_listview_item, historyItems);
		historyListView.setAdapter(adapter);

		if(historyItems.size() == 0) {
			recentSearchTitle.setVisibility(View.INVISIBLE);
			historyLayout.setVisibility(View.INVISIBLE);
			deleteAllButton.setVisibility(View.INVISIBLE);
		} else {
			recentSearchTitle.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
			deleteAllButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes the stored keywords one at a time through the helper, then reloads so the list and
	 * panel visibility reflect what the helper now holds.
	 */
	private void clearHistory() {
		if(historyItems.size() != 0) {
			for(int i = 0; i < historyItems.size(); i++) {
				holder.removeSearchHistory(historyItems.get(i));
			}
		}
		refreshHistory();
	}

	/**
	 * Builds the request from the current page, sort and text fields, so callers must set
	 * pageIndex or sortIndex before calling. The result arrives later through
	 * apiNewtworkInterfaceCompelete or apiNewtworkInterfaceError, not as a return value.
	 */
	private void requestSearch() {
		showLoading(activity);

		DataForApi.DataSearchInfo dataSearchInfo = new DataForApi.DataSearchInfo();

		apiBridge = new ApiReqResBridge(activity);

		dataSearchInfo.iPageIndex = pageIndex;
		dataSearchInfo.iSortIndex = sortIndex;
		dataSearchInfo.searchText = searchEditText.getText().toString();

		apiBridge.dataSearchInfo = dataSearchInfo;
		apiBridge.requestData("SEARCH_LIST");
		apiBridge.setListener(this);
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String command,
			String actionName, ArrayList<String> errorDetails) {
		((Activity)activity).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				hideLoading(activity);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String command, String actionName) {		
		searchResult = apiBridge.dataSearchInfo.cSearchData;

		((Activity)activity).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showSearchResults();
				int recommendPerPage = 5;
				if (BookUtils.isCrema1010) {
					recommendPerPage = 8;
				}
				else if (BookUtils.isCrema0710) {
					recommendPerPage = 6;
				}

				if(null != searchResult) {
					// Ceil of count over page size gives the last page, e.g. 23 results at 8 per
					// page -> ceil(2.875) = 3 pages. With 0 results this is 0, so next/last
					// navigation gives 0, which paging raises back to 1.
					lastPageIndex = (int)Math.ceil(searchResult.resultCount.ebookCount / (double)recommendPerPage);
					String strSearchCount = String.format("총 %S권", searchResult.resultCount.ebookCount);

					if (resultCountText != null) {
						resultCountText.setText(strSearchCount);
					}

					// Shows the current page over the total, for example "2 / 3"; with zero
					// results it reads "1 / 0".
					pageText.setText(String.format("%s / %s", pageIndex, lastPageIndex));
				}

				hideLoading(activity);
			}				
		});
	}

	@Override
	public void apiNewtworkInterfaceError(String command, String actionName) {

		((Activity)activity).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (holder.canRetry()) {
					Toast.makeText(activity, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					requestSearch();
				}
				else {
					Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					hideLoading(activity);
				}

			}				
		});
	}


	/**
	 * Row adapter for recent keywords: each row shows one keyword, its delete button removes just
	 * that keyword, and tapping the row runs a search for it.
	 */
	private class HistoryAdapter extends ArrayAdapter<String> {

		int layoutResourceId;
		ArrayList<String> historyItems = null;

		public HistoryAdapter(Context context, int layoutResourceId, ArrayList<String> historyItems) {
			super(context, layoutResourceId, historyItems);
			this.layoutResourceId = layoutResourceId;
			this.historyItems = historyItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so listeners are attached again on every bind; each one captures
			// the keyword for the current position, not the one the view first showed.
			if(convertView == null) {
				//Get a LayoutInflater object
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				//Get the row layout
				convertView = inflater.inflate(layoutResourceId, null);
			}

			//Get the row's keyword and set values
			final String keyword = historyItems.get(position);
			TextView tvKeyword = (TextView)convertView.findViewById(R.id.tv_search_history);
			Button deleteButton = (Button)convertView.findViewById(R.id.btn_del_history);
	
			tvKeyword.setText(keyword);

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing a keyword rebuilds the whole adapter through refreshHistory, which
					// also hides the panel once the last keyword is gone.
					holder.removeSearchHistory(keyword);
					refreshHistory();

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading(activity);

					// Puts the keyword in the box with the cursor at the end, then goes through
					// the same submit path as typing, which moves this keyword's entry in the
					// stored history to match.
					searchEditText.setText(keyword);
					searchEditText.setSelection(searchEditText.length());

					submitSearch();
				}
			});

			return convertView;
		}
	}

	/**
	 * Must run after rootView is inflated: it creates the helper before reading history, looks up
	 * every view before setupSortSpinner and the listeners use them, and sets page 1 with the
	 * first sort option.
	 */
	private void init() {
		holder = new StoreHelper(activity);

		pageIndex = 1;
		sortIndex = 0;

		inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		productViewBuilder = new ListCellFactory(activity);

		historyItems = holder.getSearchHistory();

		LinearLayout productOptionLayout = (LinearLayout)rootView.findViewById(R.id.layout_listOption);
		// Fixes the option bar at 44dp high, converted to pixels for the screen density.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DpiUtil.getInstance().dpToPx(44));

		productOptionLayout.setLayoutParams(par);
		Button btnBackSubMenu = (Button)rootView.findViewById(R.id.btnBackSubMenu);
		btnBackSubMenu.setVisibility(View.GONE);
		btnBack = (Button)rootView.findViewById(R.id.btn_back);

		recentSearchTitle = (TextView)rootView.findViewById(R.id.tv_recentSearchTitle);
		searchEditText = (EditText)rootView.findViewById(R.id.et_search);
		searchButton = (Button)rootView.findViewById(R.id.btn_search);
		deleteKeywordButton = (Button)rootView.findViewById(R.id.btn_deleteSearchKeyword);
		searchLayout = (LinearLayout)rootView.findViewById(R.id.ll_search);
		historyLayout = (LinearLayout)rootView.findViewById(R.id.ll_history);
		historyListView = (ListView)rootView.findViewById(R.id.lv_history);
		deleteAllButton = (Button)rootView.findViewById(R.id.btn_deleteAllRecentKeyword);

		loadingLayout = (LinearLayout)rootView.findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout)rootView.findViewById(R.id.ll_empty);
		contentsLayout = (LinearLayout)rootView.findViewById(R.id.ll_contents);

		resultCountText = (TextView)rootView.findViewById(R.id.tv_list_option_count);
		sortSpinner = (Spinner)rootView.findViewById(R.id.sp_list_option_sort);
		contentScroll = (ScrollView)rootView.findViewById(R.id.sv_contents);
		horizontalScroll = (HorizontalScrollView)rootView.findViewById(R.id.hsv_contents);

		productListLayout = (LinearLayout)rootView.findViewById(R.id.ll_list_product);

		Button btnMoveFirstPage = (Button)rootView.findViewById(R.id.btn_prev_first); 
		Button btnPrev10Pages = (Button)rootView.findViewById(R.id.btn_prev_10);
		prevButton = (Button)rootView.findViewById(R.id.btn_prev_1);
		pageText = (TextView)rootView.findViewById(R.id.tv_list_page);
		nextButton = (Button)rootView.findViewById(R.id.btn_next_1);
		Button btnNext10Pages = (Button)rootView.findViewById(R.id.btn_next_10);
		Button btnMoveLastPage = (Button)rootView.findViewById(R.id.btn_next_last);

		setupSortSpinner(0);

		//최초 상태 설정
		if(historyItems.size() == 0) {
			// With no history the keyword prompt is shown, otherwise the history list.
			// refreshHistory runs just below and overrides the title's visibility with its own
			// rule.
			recentSearchTitle.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.INVISIBLE);
		} else {
			recentSearchTitle.setVisibility(View.INVISIBLE);
			searchLayout.setVisibility(View.INVISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
		}
		loadingLayout.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		contentsLayout.setVisibility(View.INVISIBLE);

		refreshHistory();

		// Clearing the box, by typing or through the delete-keyword button, returns to the
		// starting panel and hides loading, empty and result views; non-empty text changes nothing
		// here.
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(searchEditText.getText().toString().equals("")) {
					if(historyItems.size() == 0) {
						searchLayout.setVisibility(View.VISIBLE);
						historyLayout.setVisibility(View.INVISIBLE);
					} else {
						searchLayout.setVisibility(View.INVISIBLE);
						historyLayout.setVisibility(View.VISIBLE);
					}
					loadingLayout.setVisibility(View.INVISIBLE);
					emptyLayout.setVisibility(View.INVISIBLE);
					contentsLayout.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}            
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int code, KeyEvent key) {
				// Only the keyboard's search action with non-empty text is handled and consumed;
				// anything else returns false so the default editor behaviour still applies.
				if(code == EditorInfo.IME_ACTION_SEARCH) {
					if(!searchEditText.getText().toString().equals("")) {
						submitSearch();
						return true;					
					}
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!searchEditText.getText().toString().equals("")) {
					submitSearch();
				}
			}
		});

		// A click anywhere on this surrounding layout is forwarded to the delete-keyword button,
		// so both clear the text the same way.
		RelativeLayout deleteSearchKeywordLayout = (RelativeLayout)rootView.findViewById(R.id.layout_deleteSearchKeyword);
		deleteSearchKeywordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteKeywordButton.performClick();
			}
		});

		deleteKeywordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});

		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation first; cancel does nothing and OK clears every stored
				// keyword.
				new ReversedButtonDialogBuilder(activity)
				.setMessage(R.string.filed_all_delete_search_recent_msg)
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearHistory();
					}
				}).show();
			}
		});

		if (btnBack!=null){
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
		
		// The wider back area forwards to the back button when that button exists, so both end in
		// the activity's back handling.
		if (rootView.findViewById(R.id.rl_btnback) != null){
			rootView.findViewById(R.id.rl_btnback).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (btnBack!=null){
						btnBack.performClick();
					}
					
				}
			});
		}
		
		// Both scroll views share one gesture listener, so paging state is the same whichever view
		// takes the touch.
		contentScroll.setOnTouchListener(touchListener);
		horizontalScroll.setOnTouchListener(touchListener);

		btnMoveFirstPage.setOnClickListener(clickListener);
		btnPrev10Pages.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		btnNext10Pages.setOnClickListener(clickListener);
		btnMoveLastPage.setOnClickListener(clickListener);
		// The two numbered page labels are optional in the layout; when both are present they act
		// like the back-10 and forward-10 buttons.
		if (rootView.findViewById(R.id.tv_page10num1) != null && rootView.findViewById(R.id.tv_page10num2) != null){
			rootView.findViewById(R.id.tv_page10num1).setOnClickListener(clickListener);
			rootView.findViewById(R.id.tv_page10num2).setOnClickListener(clickListener);
		}
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated without a parent and init wires it up before it is returned to
		// the framework.
		rootView = inflater.inflate(R.layout.store_fragment_search, null);

		init();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Registers this fragment with the host activity's title-bar back button; the activity is
		// cast to BaseFragmentActivity, so this fragment expects to be hosted by one.
		super.onAttach(activity);

		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}

	@Override
	public boolean onBack() {
		//화면에서 Back할 처리가 있으면 true, 처리하지 않음이면 false 리턴 하도록
		return false;
	}

	@Override
	public boolean onNextPage() {
		// Hardware page keys reuse the button handlers, so key paging gets the same clamping and
		// the same only-on-change request rule.
		nextButton.performClick();

		return true;
	}

	@Override
	public boolean onPreviousPage() {
		prevButton.performClick();

		return true;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	/**
	 * Turns a drag into a page turn instead of scrolling: it always returns true, so the scroll
	 * views never receive the touch themselves. A horizontal move over 50 pixels wins over a
	 * vertical one, and a leftward or upward move goes forward. For example, with DOWN at x=300
	 * and UP at x=200 the change is -100, so page 2 of 3 becomes page 3, while on page 3 it stays
	 * at 3 and no request is sent.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		boolean first = true;
		float startX, startY, endX, endY;
		int startPage;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			if(action == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
				startPage = pageIndex;

				first = true;
			} else if(action == MotionEvent.ACTION_MOVE) {
				// Start point is seeded on DOWN and then taken again from the first MOVE, so a tap
				// with no movement compares against its own start values.
				if(first) {
					startX = event.getX();
					startY = event.getY();
					startPage = pageIndex;

					first = false;
				}
			} else if(action == MotionEvent.ACTION_UP) {
				endX = event.getX();
				endY = event.getY();

				first = true;

				//페이지 넘기기.
				float startEndX = endX - startX;
				float startEndY = endY - startY;

				if(Math.abs(startEndX) > 50.0f) {

					if(startEndX < 0.0f) {
						//Forward
						pageIndex = (pageIndex + 1 > lastPageIndex) ? lastPageIndex : pageIndex + 1;
					} else {
						//Rewind
						pageIndex = (pageIndex - 1 < 1) ? 1 : pageIndex - 1;
					}
				} else if(Math.abs(startEndY) > 50.0f) {
					if(startEndY < 0.0f) {
						//Forward
						pageIndex = (pageIndex + 1 > lastPageIndex) ? lastPageIndex : pageIndex + 1;
					} else {
						//Rewind
						pageIndex = (pageIndex - 1 < 1) ? 1 : pageIndex - 1;
					}
				}

				// lastPageIndex can be 0 after an empty result, so a forward move could set
				// pageIndex to 0; this raises it back to 1.
				if(pageIndex < 1) pageIndex = 1;
				if(startPage != pageIndex) {
					requestSearch();
				}
			}

			return true;
		}

	};

	/**
	 * Maps each paging control to a new page and searches only if it changed. For example, on page
	 * 3 of 12, forward-10 would give 13, which is capped to 12, and back-10 would give -7, which
	 * becomes 1.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int startPage = pageIndex;
			int viewId = v.getId();

			if(viewId == R.id.btn_prev_first) {
				pageIndex = 1;
			} else if((viewId == R.id.btn_prev_10) || (viewId == R.id.tv_page10num1)) {
				pageIndex = (pageIndex - 10 < 1) ? 1 : pageIndex - 10;
			} else if(viewId == R.id.btn_prev_1) {
				pageIndex = (pageIndex - 1 < 1) ? 1 : pageIndex - 1;
			} else if(viewId == R.id.btn_next_1) {
				pageIndex = (pageIndex + 1 > lastPageIndex) ? lastPageIndex : pageIndex + 1;
			} else if((viewId == R.id.btn_next_10) || (viewId == R.id.tv_page10num2)) {
				pageIndex = (pageIndex + 10 > lastPageIndex) ? lastPageIndex : pageIndex + 10;
			} else if(viewId == R.id.btn_next_last) {
				pageIndex = lastPageIndex;
			}

			// Moving to the last page or stepping forward after an empty result yields 0, so the
			// page is raised to the first page here.
			if(pageIndex < 1) pageIndex = 1;
			if(startPage != pageIndex) {
				requestSearch();
			}
		}
	};

	@Override
	public void onPause() {
		((BaseFragmentActivity)activity).setOnKeyPressedListener(null);
		inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		super.onPause();
	}

	@Override
	public void onResume() {
		// Clears focus and re-registers this fragment for the title-bar back button and page keys
		// before the delayed keyboard hide.
		holder.checkNotice();

		searchEditText.clearFocus();

		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity)activity).setOnKeyPressedListener(this);

		// The keyboard is hidden again 100 ms later from a timer task, in addition to the focus
		// being cleared above.
		final Timer t = new Timer();
		t.schedule( new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		}, 100); //0.1초 뒤에 실행

		super.onResume();
	}
}
