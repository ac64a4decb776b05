/*
 * Builds the store home screen: three top tabs, four sub-tabs (a no-category tab plus three top
 * categories), an "all items" button that opens a full product list, a category popup and a
 * two-part product grid. Each click updates the selection state (the static selectedFirstTab and
 * selectedSubTab, plus selectedDisplayNo) and then calls loadProducts, which starts a new
 * HomeDataRequest and fills the grid on the UI thread. Sub-tab labels and several handlers read
 * the static CategoryGridPresenter.topCategories list, which is filled by the
 * CategoryGridPresenter.load call made from onResume. refreshTitle and updateAllTitle derive the
 * all-items button label from the current selection.
 */
package app.product.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.book.logic.CategoryGridPresenter;
import app.book.logic.CategoryItem;
import app.book.logic.CategoryPopup;
import app.book.logic.EventBannerLoader;
import app.book.logic.HomeBookGrid;
import app.book.logic.HomeDataRequest;
import app.book.logic.StoreHelper;
import app.book.util.BookUtils;
import app.util.prefs.PrefManager;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

/**
 * activity, holder, showLoading, hideLoading and the addFragment helpers are used here without
 * being declared, so they come from AbstractNetworkFragment.
 */
public class HomeFragment extends AbstractNetworkFragment
{
	/**
	 * Replaced on every loadProducts call; the result callback reads this field rather than the
	 * request that fired it, so it sees the most recently created request.
	 */
	HomeDataRequest productLoader;
	/**
	 * Created on the first successful non-null result, then reused through updateGrid on later
	 * loads.
	 */
	HomeBookGrid productAdapter;

	LinearLayout gridLayout;
	LinearLayout gridLayoutSub1;
	LinearLayout gridLayoutSub2;
	TextView emptyView;
	View rootView;

	/**
	 * Parallel arrays: firstTitleButtonIds, lineIds and titleCodes share positions 0 to 2, and
	 * subTabButtonIds and subTabIndices share positions 0 to 3.
	 */
	int[] firstTitleButtonIds, lineIds, subTabButtonIds, titleCodes, subTabIndices;
	Button allItemsButton, allItemsNoCategoryButton;
	Button[] firstTitleButtons, subTabButtons;
	ImageView[] firstTitleLines;

	LinearLayout mainLayout;

	DisplayMetrics displayMetrics;

	/**
	 * Static, so the selection is shared by every instance; init resets both values.
	 * selectedSubTab holds 0 to 3 for a sub-tab, or TAB_EDITED after a popup pick.
	 */
	public static int selectedFirstTab;
	public static int selectedSubTab;
	int selectedItemIndex;
	/**
	 * Non-null only after a popup pick, where it holds that item's category code; loadProducts,
	 * the all-items button and refreshTitle all give it priority over the sub-tab.
	 */
	String selectedDisplayNo;
	CategoryPopup categoryDialog;
	/**
	 * Read from the "kidsLock" preference in onResume; while true, a sub-tab whose category code
	 * matches "017001039" shows an alert instead of loading.
	 */
	boolean kidsLockOn;

	CategoryGridPresenter categoryManager;

	/**
	 * Left unassigned, so it is 0. titleCodes therefore maps positions 0, 1 and 2 to the values 0,
	 * 1 and 2, which lets refreshTitle use selectedFirstTab directly as an index into
	 * firstTitleButtons.
	 */
	public static int TAB_DEFAULT;
	public static int TAB_FIRST = 1;

	public static int TAB_SECOND = 2;
	public static int TAB_THIRD = 3;
	public static int TAB_EDITED = 4;
	public static int TAB_FIFTH = 5;
	public static int TAB_SIXTH = 6;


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

		// A null parent means the layout params of the inflated root are not taken from the
		// container.
		rootView = inflater.inflate(R.layout.store_fragment_home, null);
		init();
		return rootView;
	}

	/**
	 * Must run after rootView is inflated and activity is set, because every lookup below goes
	 * through rootView and every listener captures activity.
	 */
	private void init() {
		selectedFirstTab = TAB_DEFAULT;
		selectedSubTab = 0;
        // The loader is given the message view and is not kept in a field.
        new EventBannerLoader(activity, (TextView)rootView.findViewById(R.id.tvHomeEventMessage));
		

		activity.getSharedPreferences("Yes24ebook", Activity.MODE_PRIVATE);
		holder = new StoreHelper(activity);
		
		displayMetrics =  new DisplayMetrics();
		((Activity)activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		gridLayout = (LinearLayout) rootView.findViewById(R.id.gridLayout);
		gridLayoutSub1 = (LinearLayout) rootView.findViewById(R.id.gridLayout_sub1);
		gridLayoutSub2 = (LinearLayout) rootView.findViewById(R.id.gridLayout_sub2);
		emptyView = (TextView)rootView.findViewById(R.id.tv_empty);
		// Pushes the grid down by holder.pxToDp(60) only when BookUtils.isCrema0710 is set; the
		// other paddings are kept.
		if (BookUtils.isCrema0710) {
			gridLayout.setPadding(gridLayout.getPaddingLeft(),(int)holder.pxToDp(60), gridLayout.getPaddingRight(), gridLayout.getPaddingBottom());
		}
		
		LinearLayout eventLayout = (LinearLayout) rootView.findViewById(R.id.eventLayout);
		allItemsButton = (Button)rootView.findViewById(R.id.btnAllItemsWithSelectedCategory);
        allItemsNoCategoryButton = (Button)rootView.findViewById(R.id.btnAllItemsWithoutCategory);
		Button categoryMoreButton = (Button)rootView.findViewById(R.id.btnCustomCategoryMore);
		mainLayout = (LinearLayout)rootView.findViewById(R.id.ll_main);
		subTabButtons = new Button[4];
		
		firstTitleButtons = new Button[3];
		firstTitleLines = new ImageView[3];
		firstTitleButtonIds = new int[]{R.id.btnRecommand, R.id.btnBest, R.id.btnFree};
		lineIds = new int[]{R.id.ivRecommandLine, R.id.ivBestLine, R.id.ivFreeLine};
		subTabButtonIds = new int[]{R.id.btnAllItemsWithoutCategory, R.id.btnCustomCategory0, R.id.btnCustomCategory1, R.id.btnCustomCategory2};
		titleCodes = new int[]{TAB_DEFAULT, TAB_FIRST, TAB_SECOND};
		subTabIndices = new int[]{0, 1, 2, 3};

		for (int i = 0; i < firstTitleButtonIds.length; i++) {
			firstTitleButtons[i] = (Button)rootView.findViewById(firstTitleButtonIds[i]);
			firstTitleLines[i] = (ImageView)rootView.findViewById(lineIds[i]);
		}
		for (int i = 0; i < subTabButtons.length; i++) {
			subTabButtons[i] = (Button)rootView.findViewById(subTabButtonIds[i]);
		}

		// The initial highlight (first underline, first sub-tab in black) matches the selection
		// that was just reset to 0.
		firstTitleLines[0].setVisibility(View.VISIBLE);
		subTabButtons[0].setTextColor(Color.BLACK);

		// The banner clears the back stack down to its last entry and shows the main container
		// before adding ThemeEventFragment.
		eventLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragmentActivity)activity).removeAllFragmentInStackExceptLastOne();
				((ActMain)activity).mainContainer.setVisibility(View.VISIBLE);
				ThemeEventFragment frag = new ThemeEventFragment();
					addFragment(R.id.fragment_container_main, frag);
			}});

		for (int i = 0; i < firstTitleButtonIds.length; i++) {
			final int position = i;
			firstTitleButtons[i].setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.v("qq", "qq  isNetworkAvailabe HomeFragment tnFstTitle[i].setOnClickListen");
					// Offline, the handler returns before any state changes, so the previous tab
					// stays selected.
					if (!holder.checkNetwork())  return;

					emptyView.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);

					// Clearing every button before selecting one keeps exactly one top tab
					// highlighted.
					for (int i = 0; i < firstTitleButtons.length; i++) {
						firstTitleButtons[i].setSelected(false);
						firstTitleLines[i].setVisibility(View.INVISIBLE);
					}

					firstTitleButtons[position].setSelected(true);
					firstTitleLines[position].setVisibility(View.VISIBLE);
					// For example, tapping the third button (position 2) sets selectedFirstTab to
					// titleCodes[2], which is 2.
					selectedFirstTab = titleCodes[position];
					refreshTitle(position, true);
					
					showLoading(activity);
					loadProducts();
				}
			});
		}

		for (int i = 0; i < subTabButtons.length; i++) {
			final int position = i;
			subTabButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					emptyView.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);
					// Position 0 is the no-category tab; any other position maps to
					// topCategories[position-1], so position 2 checks topCategories.get(1). The
					// alert returns before colors, selection or loading change.
					if(kidsLockOn)
					{
						if(position != 0)
						{
                            if (CategoryGridPresenter.topCategories.get(position-1).categoryCode.equals("017001039"))
							{
								new ReversedButtonDialogBuilder(getActivity())
									.setTitle(getText(R.string.alert))
									.setMessage(getText(R.string.text_kidslock_setted2))
									.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
								return;
							}
						}
					}
					// Resetting every color, then clearing selectedDisplayNo, drops any earlier
					// popup pick so the sub-tab's own category is used.
					for (int i = 0; i < subTabButtons.length; i++) {
						subTabButtons[i].setTextColor(getResources().getColor(R.color.subtitle_color));
					}
					selectedDisplayNo = null;
					selectedSubTab = subTabIndices[position];
					subTabButtons[position].setTextColor(Color.parseColor("#000000"));

					refreshTitle(position, false);
					Log.v("qq", "qq  isNetworkAvailabe HomeFragment btnSndTitle[i].setOnClickListe");
					// Unlike the top tabs, the network check comes after the selection and title
					// update, so those change even when offline; only the load is skipped.
					if (!holder.checkNetwork()) {
						return;
					}
					
					showLoading(activity);
					loadProducts();
				}
			});
		}
		
		allItemsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The default key is the button label with the title_entire text removed.
				 String key = allItemsButton.getText().toString().replaceAll(getString(R.string.title_entire), "");
				 String displayNo = selectedDisplayNo;
				 // Fallback order: the popup category code, then "017001" for sub-tab 0, otherwise
				 // topCategories[selectedSubTab-1]. For example, selectedSubTab 3 with no popup
				 // pick gives topCategories.get(2).categoryCode.
				 if (displayNo == null) {
					 if (selectedSubTab == 0) {
						 displayNo = "017001";
					 } else {
						 displayNo = CategoryGridPresenter.topCategories.get(selectedSubTab-1).categoryCode;
					 }
				 }
				// With BookUtils.isCrema1010 set, the key is replaced: title_entire_expert for the
				// "017001" code, otherwise the label of the popup item or of the selected top
				// category.
				if (BookUtils.isCrema1010 && displayNo.equals("017001"))
				{
					key = getString(R.string.title_entire_expert);
				}
				if (BookUtils.isCrema1010 && !displayNo.equals("017001"))
				{
					CategoryItem item = (selectedDisplayNo == null) ? CategoryGridPresenter.topCategories.get(selectedSubTab-1) : CategoryGridPresenter.categoryItems.get(selectedItemIndex);
					key = item.label;
				}

				 Fragment frag = null;
				 Bundle bundle = null;
				 if (BookUtils.isCrema1010) {
					 frag = new EntireProductListFragment();
					 bundle = new Bundle();
				 } else {
					 frag = new ProductListFragment();
					 bundle = new Bundle();
				 }
				 // These three keys carry the category code, its display name and the top tab code
				 // to the opened list fragment.
				 bundle.putString("SelectedDisplayNo", displayNo);
				 bundle.putString("SelectedDisplayName", key);
				 bundle.putInt("Selected1StTitleBtnNo", selectedFirstTab);
				 frag.setArguments(bundle);

				 ActMain actmain = (ActMain)activity;
				 // The list is added into whatever container is current, under the tag "ActMain".
				 addFragmentWithTag(BaseFragmentActivity.getCurrentFragmentContainerID(), frag, "ActMain");
			}
		});
		
		categoryMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup and its listener are created once and reused on later taps.
				if (categoryDialog == null) {
					categoryDialog = new CategoryPopup(activity, true);
					categoryDialog.setCategoryListener(0, new CategoryPopup.OnCategorySelectListener() {
						@Override
						public void onCategorySelected(String selText, int position) {
                            // The listener takes the item index from selText by parsing it, and
                            // that index points into categoryItems.
                            selectedItemIndex = Integer.parseInt(selText);
                            CategoryItem selectedItem = CategoryGridPresenter.categoryItems.get(selectedItemIndex);
                            int targetIndex = 0;
							// targetIndex ends as the last top category whose code matches the
							// picked item, or 0 when none match.
							for (int i = 0 ; i < CategoryGridPresenter.topCategories.size() ; i ++)
							{
                                if (CategoryGridPresenter.topCategories.get(i).categoryCode.equals(selectedItem.categoryCode))
								{
									targetIndex = i;
								}
							}
							updateAllTitle(targetIndex, selectedItem);

							// TAB_EDITED marks a popup selection; because selectedDisplayNo is
							// also set, refreshTitle returns early and keeps the title set by
							// updateAllTitle.
							selectedSubTab = TAB_EDITED;
                            selectedDisplayNo = selectedItem.categoryCode;

							showLoading(activity);
							loadProducts();

							// Every sub-tab turns grey so none looks selected, and tabs 1 to 3 are
							// relabelled from topCategories[0] to [2].
							for (int i = 0; i < subTabButtons.length; i++) {
								subTabButtons[i].setTextColor(Color.GRAY);
								if (i != 0) {
                                    subTabButtons[i].setText(CategoryGridPresenter.topCategories.get(i-1).label);
								}
							}

						}
					});
				}

				categoryDialog.show();
			}	
		});

		// 999 gives the starting label: the first top button's text, a space, then title_entire.
		refreshTitle(999, false);

	}

	/**
	 * index is 999 for the initial label, 888 after a category edit notification, otherwise the
	 * tapped tab position, with isTop telling top tabs from sub-tabs.
	 */
	private void refreshTitle(int index, boolean isTop) {
		if (BookUtils.isCrema1010) {
			allItemsButton.setText(getString(R.string.title_entire_expert));
			return;
		}
		
		if (index == 999) {
			allItemsButton.setText(firstTitleButtons[0].getText().toString()+" "+getString(R.string.title_entire));
			
		} else if (index == 888 && ((ActMain)activity).isEditCompleteNotify) {
			if (selectedSubTab != 0 && selectedSubTab != TAB_EDITED) {
				try {
					allItemsButton.setText(subTabButtons[selectedSubTab].getText().toString() + " " + getString(R.string.title_entire));
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (selectedDisplayNo != null) return; // 특정 카테고리를 누른 경우엔 제목을 변경하지 않는다.
			if (selectedSubTab == 0) {
				// Example: tapping top position 1 while sub-tab 0 is selected gives that button's
				// text followed by title_entire; from a sub-tab tap, the stored selectedFirstTab
				// picks the button instead.
				if (isTop) {
					allItemsButton.setText(firstTitleButtons[index].getText().toString()+" "+getString(R.string.title_entire));
				} else {
					allItemsButton.setText(firstTitleButtons[selectedFirstTab].getText().toString()+" "+getString(R.string.title_entire));
				}
			} else {
				// Example: selectedSubTab 2 uses subTabButtons[2]'s current category label plus
				// title_entire.
				allItemsButton.setText(subTabButtons[selectedSubTab].getText().toString()+" "+getString(R.string.title_entire));
			}
		}
	}

	/**
	 * position is not read here; the label comes from selectedItem alone, or the fixed expert
	 * title when BookUtils.isCrema1010 is set.
	 */
	private void updateAllTitle(int position, CategoryItem selectedItem) {
		if (BookUtils.isCrema1010) {
			allItemsButton.setText(getString(R.string.title_entire_expert));
		} else {
			allItemsButton.setText(selectedItem.label + " " + getString(R.string.title_entire));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(">>>>", "onResume HomeFragment");

		Log.v("qq", "qq   isNetworkAvailabe HOmeFragment onREsume");
		// Offline, the kids lock refresh, the edit-notification handling and the category load are
		// all skipped until a later resume finds a network.
		if (!holder.checkNetwork())
		{
			return;
		}
		holder.checkNotice();
		
		PrefManager pm = PrefManager.getInstance(activity, "pref");
		kidsLockOn = pm.getBoolean("kidsLock");
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
		// After a category edit, tabs 1 to 3 are relabelled, the title is recomputed with 888 and
		// products reload; clearing the flag afterwards makes this happen once per notification.
		if (!BookUtils.isCrema1010 && ((ActMain)activity).isEditCompleteNotify) {
			for (int i = 0; i < subTabButtons.length - 1; i++) {
                subTabButtons[i + 1].setText(CategoryGridPresenter.topCategories.get(i).label);
            }
            refreshTitle(888, false);
            showLoading(activity);
            loadProducts();

            ((ActMain)activity).isEditCompleteNotify = false;
        }

        // A null categoryManager means categories are not loaded yet; onError sets it back to null
        // so the next resume retries.
        if (categoryManager == null) {
            showLoading(activity);
            categoryManager = new CategoryGridPresenter(activity);
            categoryManager.load(new CategoryGridPresenter.CategoryGridCallback() {
                @Override
                public void onSuccess(String res) {
                    ((Activity)activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading(activity);
                            if (BookUtils.isCrema1010) {
								for (int i = 0; i < subTabButtons.length - 1; i++) {
									subTabButtons[i + 1].setText(CategoryGridPresenter.topCategories.get(i).label);
								}
							} else {
								for (int i = 0; i < subTabButtons.length - 1; i++) {
									subTabButtons[i + 1].setText(CategoryGridPresenter.topCategories.get(i).label);
								}
							}
							// Loading is shown again to cover the product request; the
							// loadProducts result hides it.
							showLoading(activity);
                        }
                    });
                    loadProducts();
                }

                @Override
                public void onError(String res) {
                    ((Activity)activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading(activity);
							categoryManager = null;
							Toast.makeText(activity, "카테고리 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();

						}
					});
                }
            });
		}
	}

	/**
	 * Each call creates a new request, asking for the popup category when one is picked and
	 * otherwise calling the no-argument refresh.
	 */
	public void loadProducts() {
		productLoader = new HomeDataRequest(activity);
		if (selectedDisplayNo != null)
			productLoader.refresh(selectedDisplayNo);
		else
			productLoader.refresh();

		productLoader.setListener(new HomeDataRequest.ResultListener() {
			@Override
			public void onResult(final String status, final String message) {
				((Activity)activity).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success with a non-null list, an empty list shows the empty view in
						// place of the grid. On "FAIL", the toast shows the retry message when
						// holder.canRetry() is true. Loading is hidden whatever the status.
						if (status.equals("SUCCESS")) {
							if (productLoader != null && productLoader.productList != null && productLoader.productList.listProduct != null) {
								if (productLoader.productList.listProduct.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										gridLayout.setVisibility(View.GONE);
								} else {
										emptyView.setVisibility(View.GONE);
										gridLayout.setVisibility(View.VISIBLE);
								}
								if (productAdapter == null) {
									productAdapter = new HomeBookGrid(activity,
											productLoader.productList, null, gridLayoutSub1, gridLayoutSub2,
											null);
								} else {
									productAdapter.updateGrid(productLoader);
								}
							}
						} else if (status.equals("FAIL")) {
							Toast.makeText(activity, holder.canRetry() ? R.string.msg_error_retry : R.string.msg_error_data, Toast.LENGTH_SHORT).show();
						}
						hideLoading(activity);
					}
				});
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String serviceID, String result) {
		if (serviceID.equals("HOME_GRID_DATA_ALL")) {
			
		}
	else if (serviceID.equals("HOME_GRID_DATA_RECOMMAND")) {
		}
	}

	@Override
	public void apiNewtworkInterfaceError(String errorID, String errorMsg) {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String strid,
			String xml, ArrayList<String> userParameter) {
		
	}
}
