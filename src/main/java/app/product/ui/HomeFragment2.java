/*
 * Builds the store home screen: four first-level tabs and six second-level tabs above a product
 * grid, plus a popup panel of finer categories. onCreateView inflates the layout and calls init,
 * which wires every listener and ends by clicking the first tab, so the first loadProducts request
 * starts before onResume runs. onResume loads the category list once per fragment instance, labels
 * second-level tabs 1 to 5 from CategoryGridPresenter.topCategories and builds the popup panel.
 * Clicks write the shared selection fields: the all-items button reads all three, and loadProducts
 * reads only the category code. Network callbacks post their work back to the UI thread.
 */
package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.book.logic.CategoryGridPresenter;
import app.book.logic.CategoryItem;
import app.book.logic.CategoryPopupView;
import app.book.logic.EventBannerLoader;
import app.book.logic.HomeBookGrid;
import app.book.logic.HomeDataRequest;
import app.book.logic.StoreHelper;
import app.book.util.BookUtils;
import app.util.prefs.PrefManager;
import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

/**
 * HomeFragment
 */

public class HomeFragment2 extends AbstractNetworkFragment {
	
	View rootView;
	
	DisplayMetrics displayMetrics;
	
	TextView emptyView;
	LinearLayout mainLayout;
	LinearLayout gridLayout;
	LinearLayout gridLayoutSub1;
	LinearLayout gridLayoutSub2;
	LinearLayout gridLayoutSub3;
	
	/**
	 * Holds the popup category grid; customCategoryPanel is built inside it only after the
	 * category list has loaded, so it stays null until then.
	 */
	LinearLayout categoryGridContainer;
	CategoryPopupView 	customCategoryPanel;
	TextView categoryTitleView;
	Button customCategoryMoreButton;
	Button allItemsWithSelectedCategoryButton;
	Button allItemsButton;
	LinearLayout customCategoriesLayout;

	/**
	 * Created on the first onResume that finds the network available; the null check there keeps
	 * the category request from repeating on later resumes.
	 */
	CategoryGridPresenter categoryRepository;

	/**
	 * Code of a category picked from the popup panel; null means the second-level tab decides what
	 * is loaded. A second-level tab click resets it to null, but a first-level tab click leaves it
	 * as it is.
	 */
	String selectedCategoryCode;
	/**
	 * Index into CategoryGridPresenter.categoryItems for the popup choice, parsed from the panel's
	 * position string.
	 */
	int selectedCategoryIndex;

	HomeDataRequest productLoader;
	HomeBookGrid productGridBuilder;
	/**
	 * True from the moment loadProducts starts until its result callback runs. onResume reads it
	 * to show the loading indicator again if a product request is still pending.
	 */
	boolean productsLoading;
	boolean kidsLockEnabled; // 키즈락 상태 변수
	
	Button[] secondTitleButtons;
	Button[] firstTitleButtons;
	ImageView[] firstTitleLines;
	ImageView[] secondTitleLines;
	
	/**
	 * Static, so every instance shares these selections; init resets both to 0 each time a view is
	 * created.
	 */
	public static int selectedFirstTitle;
	public static int selectedSecondTitle;


	
	int[] firstTitleButtonIds;
	int[] firstTitleLineIds;
	int[] secondTitleButtonIds;
	/**
	 * Parallel to secondTitleButtonIds: entry i is the underline shown under second-level button
	 * i. Unlike the other id arrays, this one is filled when the field is declared rather than in
	 * init.
	 */
	int[] secondTitleLineIds  = 	{
		R.id.ivAllItemsWithoutCategoryLine,
		R.id.ivCustomCategory0Line,
		R.id.ivCustomCategory1Line,
		R.id.ivCustomCategory2Line,
		R.id.ivCustomCategory3Line,
		R.id.ivCustomCategory4Line
	};
	/**
	 * Identity maps from button position to the stored selection value, so tab i stores the value
	 * i.
	 */
	int[] firstTitleIndexes;
	int[] secondTitleIndexes;
	public static int CATEGORY_TYPE_1 = 1;
	public static int CATEGORY_TYPE_2 = 2;
	public static int CATEGORY_TYPE_3 = 3;
	public static int CATEGORY_TYPE_4 = 4;
	public static int CATEGORY_TYPE_5 = 5;
	public static int CATEGORY_TYPE_6 = 6;
	
	/**
	 * Must run after rootView is inflated, because every view lookup goes through rootView. It
	 * also creates holder, which onResume and the click handlers use later.
	 */
	private void init() {
		selectedFirstTitle = 0;
		selectedSecondTitle = 0;
		
		new EventBannerLoader(activity, (TextView)rootView.findViewById(R.id.tvHomeEventMessage));
		
		activity.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
		holder = new StoreHelper(activity);
		
		
		
		displayMetrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay ().getMetrics(displayMetrics);
        
		gridLayout = (LinearLayout)this.rootView.findViewById(R.id.gridLayout);
		gridLayoutSub1 = (LinearLayout)this.rootView.findViewById(R.id.gridLayout_sub1);
		gridLayoutSub2 = (LinearLayout)this.rootView.findViewById(R.id.gridLayout_sub2);
		// gridLayoutSub3 is looked up only on this device flag; otherwise it stays null and is
		// passed to HomeBookGrid as null.
		if ( BookUtils.isCrema1010 ) {
			gridLayoutSub3 = (LinearLayout)this.rootView.findViewById(R.id.gridLayout_sub3);
		}
		
		emptyView = (TextView)rootView.findViewById(R.id.tv_empty);
		
		
		categoryTitleView = (TextView) this.rootView.findViewById(R.id.tv_ebookCategoriesTitle);
		if (categoryTitleView != null) {
			categoryTitleView.setVisibility(View.GONE);
		}
		categoryGridContainer = (LinearLayout) this.rootView.findViewById(R.id.ll_categorygrid_container);
		customCategoriesLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_customCategories);

		if ( BookUtils.isCrema0710 == true ) {
			gridLayout.setPadding(gridLayout.getPaddingLeft(), (int)holder.pxToDp(60), gridLayout.getPaddingRight(), gridLayout.getPaddingBottom());
		}

		LinearLayout eventLayout = (LinearLayout)this.rootView.findViewById(R.id.eventLayout);
		
		allItemsWithSelectedCategoryButton = (Button)this.rootView.findViewById(R.id.btnAllItemsWithSelectedCategory);
		allItemsButton = (Button)this.rootView.findViewById(R.id.btnAllItemsWithoutCategory);
		customCategoryMoreButton = (Button)this.rootView.findViewById(R.id.btnCustomCategoryMore);
		
		mainLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_main);
		
		

		// The array sizes must match the id arrays, since both loops index the arrays together: 4
		// first-level and 6 second-level entries.
		secondTitleButtons = new Button[6];
		firstTitleButtons = new Button[4];
	
		firstTitleLines= new ImageView[4];
		secondTitleLines= new ImageView[6];

		firstTitleButtonIds =  new int[]{
			R.id.btnRecommand,
			R.id.btnBest,
			R.id.btnNew,
			R.id.btnFree};
		
		firstTitleLineIds = new int[]{
				R.id.ivRecommandLine,
				R.id.ivBestLine,
				R.id.ivNewLine,
				R.id.ivFreeLine};
		
		secondTitleButtonIds = new int[]{
				R.id.btnAllItemsWithoutCategory,
				R.id.btnCustomCategory0,
				R.id.btnCustomCategory1,
				R.id.btnCustomCategory2,
				R.id.btnCustomCategory3,
				R.id.btnCustomCategory4};

		CATEGORY_TYPE_4 = 4;
		CATEGORY_TYPE_5 = 5;
		CATEGORY_TYPE_6 = 6;
		
		firstTitleIndexes =  	new int[]{
				0,
				1,
				2,
				3
		};
				
		
		
		secondTitleIndexes = new int[]{
				0,
				1,
				2,
				3,
				4,
				5};
		
		for(int i=0;i<firstTitleButtonIds.length; i++)
		{
			firstTitleButtons[i] = (Button)this.rootView.findViewById(firstTitleButtonIds[i]);
			firstTitleLines[i] = (ImageView)this.rootView.findViewById(firstTitleLineIds[i]);
		}
	
		for(int i=0;i<secondTitleButtons.length; i++) {
			secondTitleButtons[i] = (Button)this.rootView.findViewById(secondTitleButtonIds[i]);
			secondTitleLines[i] = (ImageView)this.rootView.findViewById(secondTitleLineIds[i]);
		}
		
		
	
		
		// Tapping the event banner clears every fragment on the back stack except the last one,
		// shows the main container, and pushes a ThemeEventFragment.
		eventLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity)activity).removeAllFragmentInStackExceptLastOne();
				((ActMain)activity).mainContainer.setVisibility(View.VISIBLE);
				
				ThemeEventFragment thePlanFragement = new ThemeEventFragment();
				addFragment(R.id.fragment_container_main, thePlanFragement); 
			}
		});
		
	
		
		for (int k =0; k<firstTitleButtonIds.length; k++) {
			final int i = k;
			// Each handler captures its own final index i. If the network check fails it returns
			// before changing any selection or styling, so the previous tab stays highlighted.
			firstTitleButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Log.v("qq", "qq  isNetworkAvailabe HomeFragment tnFstTitle[i].setOnClickListen" );
					
					if(!holder.checkNetwork()){
						return;
					}
					
					emptyView.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);
					
					for (int j=0; j<firstTitleButtons.length; j++) {
						firstTitleButtons[j].setTypeface(Typeface.DEFAULT);
						firstTitleButtons[j].setSelected(false);
						firstTitleLines[j].setVisibility(View.INVISIBLE);
					}
					
					
					firstTitleButtons[i].setSelected(true);
					firstTitleLines[i].setVisibility(View.VISIBLE);
					
					selectedFirstTitle = firstTitleIndexes[i];
					
					Log.v("qq","qq 1 setReques FST :"+selectedFirstTitle + " /SCD:" + selectedSecondTitle);
					
					showLoading(activity);
					
					loadProducts();
					
				}
			});
		}

		for (int k = 0; k<secondTitleButtons.length; k++) {
			final int i = k;
			secondTitleButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emptyView.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);
					
					// With kids lock on, index 0 never reaches the category lookup because of the
					// short-circuit. For tab i of 1 to 5, topCategories.get(i-1) is checked, and a
					// match with the fixed code shows an alert and returns before any selection or
					// load.
					if ( kidsLockEnabled == true ) {
						if ( i == 0 || CategoryGridPresenter.topCategories.get(i-1).categoryCode.equals("017001039") == false ) {
							
						} else {
							new ReversedButtonDialogBuilder(getActivity())
									.setTitle(getText(R.string.alert))
									.setMessage(getText(R.string.text_kidslock_setted2))
									.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									})
									.show();
							return;
						}
					}
					// Here the styling and selection change before the network check. If the
					// network is down, the new tab still appears selected and selectedCategoryCode
					// is already cleared, but no products load.
					for (int j=0; j<secondTitleButtons.length; j++) {
						secondTitleButtons[j].setTypeface(Typeface.DEFAULT);
						secondTitleButtons[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						secondTitleLines[j].setVisibility(View.INVISIBLE);
						
					}
					
					selectedCategoryCode = null;
					selectedSecondTitle = secondTitleIndexes[i];
					
					secondTitleButtons[i].setTypeface(Typeface.DEFAULT_BOLD);
					secondTitleButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					secondTitleLines[i].setVisibility(View.VISIBLE);
					
					Log.v("qq", "qq  isNetworkAvailabe HomeFragment btnSndTitle[i].setOnClickListe" );
					
					if(!holder.checkNetwork()){
						return;
					}
					
					
					showLoading(activity);
					loadProducts();
					
				}
			});
		}
		
		allItemsWithSelectedCategoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Strips the title_entire string from the button's label to get a bare display
				// name. replaceAll treats that string as a regular expression.
				String selectedDisplayName = allItemsWithSelectedCategoryButton.getText().toString().replaceAll(getString(R.string.title_entire), "");
				String selectedDisplayNo = selectedCategoryCode;
				// Without a popup choice, the display number comes from the tab: tab 0 uses the
				// fixed root code, and tab n uses topCategories.get(n-1). For example, tab 3 reads
				// topCategories index 2.
				if (selectedDisplayNo == null) {
					if (selectedSecondTitle == 0) {
						selectedDisplayNo = "017001";
					} else {
						CategoryItem item = CategoryGridPresenter.topCategories.get(selectedSecondTitle-1);
						selectedDisplayNo = item.categoryCode;
					}
				}

				if ( BookUtils.isCrema1010 == true && selectedDisplayNo.equals("017001") ) {
					selectedDisplayName = getString(R.string.title_entire_expert);
				}

				// On this device flag, a non-root selection takes its name from the category item
				// itself rather than from the button text. It reads the popup item when a code was
				// picked, and the top category otherwise.
				if ( BookUtils.isCrema1010 == true && selectedDisplayNo.equals("017001") == false) {
					CategoryItem item;
					if (selectedCategoryCode == null) {
						item = CategoryGridPresenter.topCategories.get(selectedSecondTitle-1);
					} else {
						item = CategoryGridPresenter.categoryItems.get(selectedCategoryIndex);
					}
					selectedDisplayName = item.label;
				}

				
				Fragment targetFragment;
				Bundle bundle;
				
				// The device flag selects the target list fragment. Only on that flag is the
				// custom panel collapsed first.
				if ( BookUtils.isCrema1010 == true ) {
					collapseCustomCategories();
					targetFragment = new EntireProductListFragment();
					bundle = new Bundle();
				} else {
					targetFragment = new ProductListFragment();
					bundle = new Bundle();
				}

				// The target fragment reads these bundle keys, so their spelling must match on
				// both sides.
				bundle.putString("SelectedDisplayNo", selectedDisplayNo);
				bundle.putString("SelectedDisplayName", selectedDisplayName);
				bundle.putInt("Selected1StTitleBtnNo", selectedFirstTitle);
				targetFragment.setArguments(bundle);

				ActMain actMain = (ActMain) activity;
				int container = BaseFragmentActivity.getCurrentFragmentContainerID(); 
				addFragmentWithTag(container, targetFragment, "ActMain");
			}
		});
		
		// performClick runs the first-level handler for index 0, which checks the network, shows
		// loading and calls loadProducts. No second-level handler runs, so tab 0 gets its bold
		// text, larger size and underline set directly here.
		firstTitleButtons[0].performClick();
		this.secondTitleButtons[0].setTypeface(Typeface.DEFAULT_BOLD);
		this.secondTitleButtons[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		secondTitleLines[0].setVisibility(View.VISIBLE);

	}

	/**
	 * Reverses the expanded state set by the more button: white background, panel hidden, the tab
	 * row shown again, the title hidden, and the button unselected.
	 */
	private void collapseCustomCategories() {
		LinearLayout  collapseView = (LinearLayout)rootView.findViewById(R.id.btnCustomCategoryMoreBackground);
		collapseView.setBackgroundColor(Color.parseColor("#FFFFFF"));

		if (customCategoryPanel != null) {
			customCategoryPanel.hide();
		}

		customCategoriesLayout.setVisibility(View.VISIBLE);
		if (categoryTitleView != null) {
			categoryTitleView.setVisibility(View.GONE);
		}

		customCategoryMoreButton.setSelected(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.e(">>>>", "onCreateView HomeFragment");
		
		activity = getActivity();
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);

		// Inflated without a parent, so the root's layout parameters are not taken from container.
		rootView = inflater.inflate( R.layout.store_fragment_home_expert, null );

		init();
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		Log.e(">>>>", "onResume HomeFragment");
		
		Log.v("qq",  "qq   isNetworkAvailabe HOmeFragment onREsume");
		
		// Without a network connection nothing here runs, so kidsLockEnabled keeps its last value
		// and the categories are not requested on this resume.
		if(holder.checkNetwork()){
			
			holder.checkNotice();
			
			this.kidsLockEnabled = PrefManager.getInstance(this.activity, "pref").getBoolean("kidsLock");
			
			((BaseFragmentActivity)activity).controlTitleBarBackButton(this);

			if (categoryRepository == null) {
				showLoading(activity);

				categoryRepository = new CategoryGridPresenter(activity);
				categoryRepository.load(new CategoryGridPresenter.CategoryGridCallback() {

					@Override
					public void onSuccess(String categoryData) {
						((Activity) activity).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading(activity);

								// Runs 5 times for 6 buttons: button i+1 gets the label of
								// topCategories[i], so button 0 keeps its layout text. This
								// assumes topCategories holds at least 5 entries.
								for (int i=0; i<secondTitleButtons.length-1; i++) {
									secondTitleButtons[i+1].setText(CategoryGridPresenter.topCategories.get(i).label);
								}
								
								customCategoryMoreButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Toggles the panel. When it is hidden, the background
										// darkens, the panel opens with show2, the title appears
										// and the tab row is hidden; when it is shown, the panel
										// collapses.
										if ( !customCategoryPanel.isShown() ) {
											LinearLayout  expendView = (LinearLayout)rootView.findViewById(R.id.btnCustomCategoryMoreBackground);
											expendView.setBackgroundColor(Color.parseColor("#999999"));
											
											customCategoryPanel.show2();
											if (categoryTitleView != null) {
												categoryTitleView.setVisibility(View.VISIBLE);
											}
											customCategoriesLayout.setVisibility(View.GONE);
											customCategoryMoreButton.setSelected(true);
										} else {
											collapseCustomCategories();
										}
									}
								});
								
								// Only one panel is built per fragment; later successful loads
								// reuse it and its listener.
								if (customCategoryPanel == null) {
									customCategoryPanel = new CategoryPopupView(activity, categoryGridContainer);
									customCategoryPanel.setListener(0, new CategoryPopupView.CategoryListener() {
										@Override
										public void onSelected(String position, int row) {
											selectedCategoryIndex = Integer.parseInt(position);
											CategoryItem item = CategoryGridPresenter.categoryItems.get(selectedCategoryIndex);
											selectedCategoryCode = item.categoryCode;
		
											// The panel collapses right away. The all-items click
											// runs 500 ms later, reading the selectedCategoryCode
											// set just above and opening the list fragment for
											// that category.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													allItemsWithSelectedCategoryButton.performClick();
												}    				
											}, 500);
		
											collapseCustomCategories();
										}
									});
								}
		
		
								// The loading indicator is shown again here after the categories
								// arrive, only while a product request is still pending; that
								// request hides it when its result comes back.
								if (productsLoading) {
									showLoading(activity);
								}
							}
						});
					}

					// On failure categoryRepository stays non-null, so later resumes do not
					// request the categories again.
					@Override
					public void onError(String error) {
						((Activity) activity).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Context context = activity;
								int duration = Toast.LENGTH_SHORT;
								Toast toast = Toast.makeText(context, "카테고리 정보를 가져오는데 실패하였습니다.", duration);
								toast.show();
								hideLoading(activity);
								
							}
						});
					}
				});
			}
		}
		
	}
	
	/**
	 * Each call replaces productLoader with a new request, and the result handler reads
	 * productLoader at the time it runs. An earlier request finishing late therefore reads the
	 * newest loader's list.
	 */
	public void loadProducts() {

		productsLoading = true;
		productLoader = new HomeDataRequest(activity);

		// The listener is set before refresh() starts, so every result reaches it.
		productLoader.setListener(new HomeDataRequest.ResultListener() {
			@Override
			public void onResult(final String resultStatus, String resultMessage) {
				((Activity) activity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
					
						// Only a status of "SUCCESS" updates the grid and only "FAIL" shows a
						// toast. Any other status still clears productsLoading and hides the
						// indicator below.
						if (resultStatus.equals("SUCCESS")) {							
							
							if(productLoader != null ){
								if(productLoader.productList != null ){
									DataProductType.ProductList p = productLoader.productList;
									if(p.listProduct != null ){
										// An empty product list swaps the grid for emptyView; a
										// non-empty list does the reverse. A null list leaves both
										// views unchanged.
										if ( p.listProduct.size() == 0) {
											emptyView.setVisibility(View.VISIBLE);
											gridLayout.setVisibility(View.GONE);
										} else {
											emptyView.setVisibility(View.GONE);
											gridLayout.setVisibility(View.VISIBLE);
										}
										
										// The grid is built on the first successful result and
										// updated in place after that.
										if ( productGridBuilder == null ) {
											productGridBuilder = new HomeBookGrid(activity, productLoader.productList, null, gridLayoutSub1, gridLayoutSub2, gridLayoutSub3);
										} else {
											productGridBuilder.updateGrid(productLoader);
										}
										
									}
									
								}
							}

							
						} else if (resultStatus.equals("FAIL")) {
							Context context = activity;
							int duration = Toast.LENGTH_SHORT;
							String text;
					        // holder.canRetry decides which error text is shown: the retry message
					        // or the data-error message.
					        if (holder.canRetry()) {
					        	text = activity.getString(R.string.msg_error_retry);
					        } else {
					        	text = activity.getString(R.string.msg_error_data);
					        }

							Toast toast = Toast.makeText(context, text, duration);
							toast.show();
						}
						
						productsLoading = false;
						hideLoading(activity);
					}
				});

			}
		});
		// A popup category takes precedence over the tabs. The code-less refresh is used only
		// after a second-level click has cleared it or before any popup choice.
		if (selectedCategoryCode != null) {
			productLoader.refresh(selectedCategoryCode);
		} else {
			productLoader.refresh();
		}
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String type, String activity) {
		// Every branch is empty, so completion callbacks delivered here have no effect.
		if (type.equals("HOME_GRID_DATA_ALL")) {
			
		} else if (type.equals("HOME_GRID_DATA_RECOMMAND")) {

		} else {

		}
	}

	@Override
	public void apiNewtworkInterfaceError(String type, String activity) {

	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String type,
			String activity, ArrayList<String> parameter) {

	}
  
}
