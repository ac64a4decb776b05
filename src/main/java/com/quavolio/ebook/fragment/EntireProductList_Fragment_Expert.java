/*
 * Shows one page at a time of a product list for a display category, with four ranking tabs, a
 * sort spinner and, in expert mode, a subcategory spinner. Tab clicks, spinner picks, paging
 * buttons, swipes and next/previous key presses all change selectedMenu, iSortIndex, displayNo or
 * iPageIndex, then call getDataFromServer. getDataFromServer fills a request message on a fresh
 * ApiReqResBridge, choosing the message type from the tab, HomeFragment_Expert.selectedStateSCD
 * and displayNo. The completion callback reads the result back from the same message type, then
 * SetData rebuilds the rows on the UI thread and the page count is worked out. A change of tab,
 * sort or subcategory resets the page to 1, while paging keeps the current sort and category.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.SpinnerEntireListAdapter;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.BuildCategoryListInfoSubList;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.CommonView;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.RequestMainData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also takes next/previous page key presses from the hosting BaseFragmentActivity while resumed.
 */
public class EntireProductList_Fragment_Expert extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener{
    
    View rootView;

    TextView tv_title;

    LinearLayout llLoading;
    LinearLayout llContents;

    ScrollView svContents;
    HorizontalScrollView hsvContents;
    LinearLayout llListProduct;

    Button btnPrev10;
    Button btnPrev1;
    TextView tvListPage;
    Button btnNext1;
    Button btnNext10;
    
    /**
     * Index of the active ranking tab; it indexes btnTitle and ivFstTitleLine, so it must stay
     * within 0..3.
     */
    int selectedMenu = 0;
    
    /**
     * Tab buttons in tab-index order; fstBtnLineResID holds the matching underline images at the
     * same positions.
     */
    int[] titleBtnResID = {R.id.btnRecommand, R.id.btnBest, R.id.btnNew, R.id.btnFree};
 
    Button[] btnTitle = new Button[titleBtnResID.length];
    
    ImageView[] ivFstTitleLine = new ImageView[titleBtnResID.length];
    
    TextView tvListOptionCount;
    Spinner spListOptionSort;
    LinearLayout titleBtnLayout;
    LinearLayout titleBestLayout;
    
    /**
     * One-based page number sent with every request; all paging paths clamp it to at least 1.
     */
    int iPageIndex;
    /**
     * Set only when a result arrives, so it stays 0 until the first response, and the next-page
     * clamps then yield 0 before being raised back to 1.
     */
    int iTotalPage;
    /**
     * Position in the current sort-name array; reset to 0 whenever the array may change, because
     * controlSpinner indexes the sort-value arrays with it.
     */
    int iSortIndex;
    int iSubListSortIndex;
    
    /**
     * Server sort code taken from the array that controlSpinner picks for the tab, at position
     * iSortIndex.
     */
    int sortValue;
    String[] sortName;
    
    String displayNo;
    String displayName;
    String iSubCategoryNo;
    
    RequestMainData mRequestMainData;
    DataProductType.ProductList delegateProductList;
    ApiReqResBridge mApiReqResBridge;
    
    String[] subCategoryNameArr;
    SpinnerEntireListAdapter spinnerSortAdpater;
    SpinnerEntireListAdapter spinnerCategoryAdpater;
    
    CommonView cCommonView;
    
    Spinner spListSubCategory;
    TextView tv_categoryMenu;
    TextView tv_list_option_sort;
    View view_divider_titleMenu;
    
    /**
     * True while the free tab has position 0 of the subcategory spinner selected; it steers
     * getDataFromServer towards the all-free-ebooks request.
     */
    boolean isSelectComoboxAllWithFree;
    
    /**
     * Built only in expert mode; its selected list feeds the subcategory spinner once building
     * completes.
     */
    BuildCategoryListInfoSubList subList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
    }

    @Override
    public void onResume() {
        // Re-registers for title-bar back handling and key presses each time the fragment returns
        // to the foreground.
        cLogic.CheckAppkeyValidity();
        ((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
        ((BaseFragmentActivity)getActivity()).setOnKeyPressedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ((BaseFragmentActivity)getActivity()).setOnKeyPressedListener(null);
        super.onPause();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        rootView = inflater.inflate(R.layout.store_fragment_entire_product_list_expert, null);

        // init must run first: it reads the arguments, binds the views and sets selectedMenu,
        // displayNo and iPageIndex, all of which getDataFromServer reads.
        init();

        getDataFromServer();
        
        return rootView;
    }
    
    private void init() {
        // Starts as if "all" were chosen; the subcategory spinner's listener changes it only on
        // the free tab.
        isSelectComoboxAllWithFree = true;
        cLogic = new CommonLogic(mBaseContext);
        cCommonView = new CommonView(mBaseContext);
        
        iPageIndex = 1;
        iSortIndex = 0;
        
        // The arguments bundle must be present, since its values are read without a null check.
        Bundle bundle = getArguments();
        displayNo = bundle.getString("SelectedDisplayNo");
        displayName = bundle.getString("SelectedDisplayName");
        
        if(displayName == null)
            displayName = "";
        
        // The category list builds asynchronously; both callbacks post to the UI thread before
        // touching views.
        if(Utils.isExpert){
            showLoadingDialog(mBaseContext);
            subList = new BuildCategoryListInfoSubList(mBaseContext, displayNo);
            subList.setCategoryDataResult(new BuildCategoryListInfoSubList.OnCategoryListDataMakeComplete(){

                @Override
                public void buildCategoryListComplete(String type) {
                    
                    // Puts the current display at the head of the list, so spinner position 0
                    // stands for the category this screen was opened with.
                    subList.insertFirstElement(displayNo, displayName);
                    ((Activity)mBaseContext).runOnUiThread(new Runnable(){
    
                        @Override
                        public void run() {
                            makeSpinnerDataSubCategory();
                        }
                    });
                
                }

                @Override
                public void buildCategoryListError(String error) {
                    
                    ((Activity)mBaseContext).runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            Toast.makeText(mBaseContext, "카테고리 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                
            });
        }
        
        tv_title = (TextView)rootView.findViewById(R.id.tv_title);

        llLoading = (LinearLayout)rootView.findViewById(R.id.ll_loading);
        llContents = (LinearLayout)rootView.findViewById(R.id.ll_contents);

        view_divider_titleMenu = (View)rootView.findViewById(R.id.view_divider_titleMenu);
        svContents = (ScrollView)rootView.findViewById(R.id.sv_contents);
        hsvContents = (HorizontalScrollView)rootView.findViewById(R.id.hsv_contents);
        llListProduct = (LinearLayout)rootView.findViewById(R.id.ll_list_product);

        Button btnPrevFirst = (Button)rootView.findViewById(R.id.btn_prev_first);
        btnPrev10 = (Button)rootView.findViewById(R.id.btn_prev_10);
        btnPrev1 = (Button)rootView.findViewById(R.id.btn_prev_1);
        tvListPage = (TextView)rootView.findViewById(R.id.tv_list_page);
        btnNext1 = (Button)rootView.findViewById(R.id.btn_next_1);
        btnNext10 = (Button)rootView.findViewById(R.id.btn_next_10);
        Button btnNextLast = (Button)rootView.findViewById(R.id.btn_next_last);
        
        titleBtnLayout = (LinearLayout)rootView.findViewById(R.id.titleBtnLayout);
        titleBestLayout = (LinearLayout)rootView.findViewById(R.id.titleBestLayout);

        tv_categoryMenu = (TextView)rootView.findViewById(R.id.tv_categoryMenu);
        spListSubCategory = (Spinner)rootView.findViewById(R.id.spListSubCategory);
        
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        titleBtnLayout.setVisibility(View.VISIBLE);
        titleBestLayout.setVisibility(View.GONE);
        
        svContents.setOnTouchListener(mOnTouchListener);
        hsvContents.setOnTouchListener(mOnTouchListener);

        btnPrevFirst.setOnClickListener(mOnclickListner);
        btnPrev10.setOnClickListener(mOnclickListner);
        btnPrev1.setOnClickListener(mOnclickListner);
        btnNext1.setOnClickListener(mOnclickListner);
        btnNext10.setOnClickListener(mOnclickListner);
        btnNextLast.setOnClickListener(mOnclickListner);

        rootView.findViewById(R.id.tv_page10num1).setOnClickListener(mOnclickListner);
        rootView.findViewById(R.id.tv_page10num2).setOnClickListener(mOnclickListner);

        
        // SubTitle Setting
        setSubTitle();
        
        // Wires each tab button with its underline; pos is captured per iteration so every
        // listener knows its own tab.
        for(int i = 0; i < titleBtnResID.length; ++i){
            btnTitle[i] = (Button)rootView.findViewById(titleBtnResID[i]);
            ivFstTitleLine[i] = (ImageView)rootView.findViewById(fstBtnLineResID[i]);
            
            final int pos = i;
            btnTitle[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    
                    for(int i = 0; i < btnTitle.length; ++i){
                        btnTitle[i].setSelected(false);
                        ivFstTitleLine[i].setVisibility(View.INVISIBLE);
                    }
                    
                    ivFstTitleLine[pos].setVisibility(View.VISIBLE);
                    btnTitle[pos].setSelected(true);
                    // The new tab may use a sort array of another length, so the sort position is
                    // reset before makeSpinnerData reads it.
                    iSortIndex = 0;
                    
                    makeSpinnerData(pos);

                    // A click on the tab that is already active updates only the highlight and the
                    // sort spinner; it sends no new request.
                    if(selectedMenu == pos)
                        return;
                    selectedMenu = pos;
                    iPageIndex = 1;
                    getDataFromServer();
                }
            });
        }
        
        // The bundle value is overwritten at once, so the tab that takes effect is
        // HomeFragment_Expert.selectedStateFST.
        selectedMenu = bundle.getInt("Selected1StTitleBtnNo");
        selectedMenu = HomeFragment_Expert.selectedStateFST;
        
        // The free tab shows only its own tab cell, and the category menu appears there only when
        // the second-level state is SCD_TITLE_ALL; the other tabs show the first three cells and
        // always show the menu.
        if(selectedMenu == HomeFragment_Expert.FST_TITLE_FREE){
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab0)).setVisibility(View.GONE);
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab1)).setVisibility(View.GONE);
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab2)).setVisibility(View.GONE);
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab3)).setVisibility(View.VISIBLE);
            ivFstTitleLine[3].setVisibility(View.GONE);
            if(HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL){
                tv_categoryMenu.setVisibility(View.VISIBLE);
                view_divider_titleMenu.setVisibility(View.VISIBLE);
            }else{
                tv_categoryMenu.setVisibility(View.GONE);
                view_divider_titleMenu.setVisibility(View.GONE);
            }
        }else{
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab0)).setVisibility(View.VISIBLE);
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab1)).setVisibility(View.VISIBLE);
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab2)).setVisibility(View.VISIBLE);
            ((RelativeLayout)rootView.findViewById(R.id.rl_tab3)).setVisibility(View.GONE);
            tv_categoryMenu.setVisibility(View.VISIBLE);
            view_divider_titleMenu.setVisibility(View.VISIBLE);
        }
        
        // selectedMenu already equals this tab, so the click only highlights it and builds the
        // sort spinner and returns early; the first request comes from the getDataFromServer call
        // in onCreateView.
        btnTitle[selectedMenu].performClick();
    }

    private void setSubTitle() {
        tvListOptionCount = (TextView)rootView.findViewById(R.id.tv_list_option_count);
        spListOptionSort = (Spinner)rootView.findViewById(R.id.sp_list_option_sort);
        
        final Button btnSubBack = (Button)rootView.findViewById(R.id.btnBackSubMenu);
        btnSubBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popBackStack(mBaseContext);
            }
        });
        
        tv_title.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                btnSubBack.performClick();
            }
        });
        
        // Builds a sort spinner for tab 0 at once, so it has an adapter before the initial tab
        // click builds the one for the real tab.
        makeSpinnerData(0);
    }

    private void makeSpinnerData(int selectedMenu){

        // controlSpinner returns true on every path, so this method always goes on to rebuild the
        // spinner.
        if (!controlSpinner(selectedMenu)) {
            return;
        }

        tv_list_option_sort = (TextView)rootView.findViewById(R.id.tv_list_option_sort);
        
        tv_list_option_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spListOptionSort.performClick();
            }
        });

        spinnerSortAdpater = new SpinnerEntireListAdapter(getActivity(), sortName);
        spListOptionSort.setAdapter(spinnerSortAdpater);
        // Selecting position 0 while iSortIndex is also 0 makes the spinner's first selection
        // callback update only the label, not send a second request.
        spListOptionSort.setSelection(0);
        iSortIndex = 0;
        spListOptionSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only a real change of sort fetches again, starting from page 1; the label and
                // the adapter highlight are refreshed either way.
                if (arg2 != iSortIndex) {
                    iSortIndex = arg2;
                    iPageIndex = 1;
                    getDataFromServer();
                }

                spinnerSortAdpater.setSelectedItem(arg2);
                tv_list_option_sort.setText((String) spinnerSortAdpater.getItem(arg2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    private void makeSpinnerDataSubCategory() {
        tv_categoryMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                spListSubCategory.performClick();
            }
        });
        
        tv_title.setText(displayName);

        // A list of exactly one entry holds only the inserted head element, so the spinner and
        // menu are hidden; an empty list passes this check but fails the next one, leaving the
        // views as they are.
        if(subList.getSelectedList() != null && subList.getSelectedList().size() != 1){
            if (subList != null && subList.getSelectedList().size() > 0) {
                subCategoryNameArr = new String[subList.getSelectedList().size()];
                
                for (int i = 0; i < subCategoryNameArr.length; i++) {
                    
                    subCategoryNameArr[i] = subList.getSelectedList().get(i).displayName;
                    
                    // Any name containing the "all" label is shown as that label alone.
                    if (subCategoryNameArr[i].contains(getString(R.string.toggle_all))) {
                        subCategoryNameArr[i] = getString(R.string.toggle_all);
                    }
                        
                }

                spinnerCategoryAdpater = new SpinnerEntireListAdapter(getActivity(), subCategoryNameArr);
                spListSubCategory.setAdapter(spinnerCategoryAdpater);
                spListSubCategory.setSelection(0);
                iSubListSortIndex = 0;
                spListSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        
                        // displayNo is taken from the category at the chosen position, the same
                        // way iSubCategoryNo below is.
                        for(DataProductType.Category tempCate : subList.getSelectedList()){
                            if(tempCate == subList.getSelectedList().get(arg2)){
                                displayNo = tempCate.displayNo;
                            }
                        }
                        

                        // On the free tab, position 0 is the "all" entry, and leaving it switches
                        // getDataFromServer to category-specific free requests.
                        if (selectedMenu == HomeFragment_Expert.FST_TITLE_FREE) {
                            if (arg2 != 0) {
                                isSelectComoboxAllWithFree = false;
                            } else {
                                isSelectComoboxAllWithFree = true;
                            }
                        }
                        
                        // Position 0 with iSubListSortIndex 0 matches at the initial callback, so
                        // only a real change resets the page and fetches; displayNo above is
                        // updated even when the position is unchanged.
                        if (arg2 != iSubListSortIndex) {
                            iSubListSortIndex = arg2;
                            iPageIndex = 1;
                            iSubCategoryNo = subList.getSelectedList().get(arg2).displayNo;

                            getDataFromServer();
    
                        }
    
                        spinnerCategoryAdpater.setSelectedItem(arg2);
                        tv_categoryMenu.setText((String) spinnerCategoryAdpater.getItem(arg2));
                    }
    
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        }else{
            spListSubCategory.setVisibility(View.GONE);
            tv_categoryMenu.setVisibility(View.GONE);
            view_divider_titleMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the sort-name array for the spinner and the sort value at iSortIndex. The free check
     * uses the selectedMenu field, while the other cases use menuidx: 2 picks the steady list, 1
     * the new list and anything else the bestseller list. Example: menuidx 1 with iSortIndex 2
     * gives SORT_NEW[2], so iSortIndex must be within that array.
     */
    private boolean controlSpinner(int menuidx) {

        // The basic sort values are set first, but every path below assigns both fields again.
        sortValue = Constants.SORT_BASIC[iSortIndex];
        sortName = Constants.SORT_BASIC_NAME;

        if (selectedMenu == HomeFragment_Expert.FST_TITLE_FREE) {
            sortValue = Constants.SORT_FREE[iSortIndex];
            sortName = Constants.SORT_FREE_NAME;
        } else {

            if (menuidx == 2) {
                sortValue = Constants.SORT_STEADY[iSortIndex];
                sortName = Constants.SORT_STEADY_NAME;

            } else if (menuidx == 1) {
                sortValue = Constants.SORT_NEW[iSortIndex];
                sortName = Constants.SORT_NEW_NAME;

            } else {
                sortValue = Constants.SORT_BESTSELLER[iSortIndex];
                sortName = Constants.SORT_BESTSELLER_NAME;

            }
        }
        return true;
    }

    private void getDataFromServer() {
        
        showLoadingDialog(mBaseContext);
        controlSpinner(selectedMenu);
        
        // Maps the tab to the request's summary type: 0→3, 1→2, 2→4, 3→99, and any other value
        // keeps 3.
        int sumType = 3;
        switch(selectedMenu){
            case 0: sumType = 3; break;
            case 1: sumType = 2; break;
            case 2: sumType = 4; break;
            case 3: sumType = 99; break;
        }

        String requestCode = "ENTIRE_PRODUCT_LIST";

        // Each request gets a new bridge. The completion callback reads results from whichever
        // bridge the field holds at that moment, so only the newest request's completion is
        // passed on: an older one would read, and show, the newest request's results.
        final ApiReqResBridge bridge = mApiReqResBridge = new ApiReqResBridge(mBaseContext);
        mApiReqResBridge.setListener(new ApiNetworkInterface() {
            @Override
            public void apiNewtworkInterfaceCompelete(String dataType, String jsonString) {
                if (bridge == mApiReqResBridge)
                    EntireProductList_Fragment_Expert.this.apiNewtworkInterfaceCompelete(dataType, jsonString);
            }

            @Override
            public void apiNewtworkInterfaceCompeleteSendParameter(String dataType, String jsonString, ArrayList<String> dataList) {
                EntireProductList_Fragment_Expert.this.apiNewtworkInterfaceCompeleteSendParameter(dataType, jsonString, dataList);
            }

            @Override
            public void apiNewtworkInterfaceError(String dataType, String error) {
                EntireProductList_Fragment_Expert.this.apiNewtworkInterfaceError(dataType, error);
            }
        });

        Log.v("qq", "qq aaaa selectedMenu :"+selectedMenu+ "  /scd:"+HomeFragment_Expert.selectedStateSCD);
        // Type 99 is sent as the free-ebook list. It splits three ways: all free ebooks, the free
        // list of the chosen subcategory, or a list keyed by the second-level state.
        if (sumType == 99) {
            // 무료 e북 상품 리스트 요청

            requestCode = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";
            if (selectedMenu == HomeFragment_Expert.FST_TITLE_FREE && HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL && isSelectComoboxAllWithFree) {
                
                // 모든 무료 e북
                freeEbookRequest();
                
            } else if ((selectedMenu == HomeFragment_Expert.FST_TITLE_FREE) && ((HomeFragment_Expert.selectedStateSCD != HomeFragment_Expert.SCD_TITLE_ALL) || !isSelectComoboxAllWithFree)) {

                DataForApi.DataHomeGridAllFree msgSet = new DataForApi.DataHomeGridAllFree();
                
                msgSet.displayNo = displayNo;
                
                // When the chosen display is 017001016 the message built above is dropped, and
                // freeEbookRequest installs its own all-free message instead.
                if(msgSet.displayNo != null && msgSet.displayNo.equals("017001016")){

                    freeEbookRequest();

                }else{

                    // Category-specific free requests use element number "18" and always the first
                    // free sort value, whatever the spinner shows.
                    msgSet.iPageIndex = iPageIndex;
                    msgSet.elementNo = "18";
                    msgSet.sortValue = Constants.SORT_FREE[0];
                    mApiReqResBridge.dataHomeGridAllFree = msgSet;
                }

            } else {

                DataForApi.DataHomeGridAllFree msgSet = new DataForApi.DataHomeGridAllFree();
                msgSet.iPageIndex = iPageIndex;
                msgSet.sortValue = sortValue;
                
                if (HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL) {
                    msgSet.elementNo = "1";
                    msgSet.displayNo = "017001016";
                } else if (HomeFragment_Expert.selectedStateSCD != HomeFragment_Expert.SCD_TITLE_ALL) {
                    
                    // displayNo must be non-null here; 017001016 takes element "1" and every other
                    // display takes "18".
                    if(displayNo.equals("017001016")){
                        msgSet.elementNo = "1";
                    }else{
                        msgSet.elementNo = "18";
                    }
                    
                    msgSet.displayNo = displayNo;
                }

                mApiReqResBridge.dataHomeGridAllFree = msgSet;
            }
        } else {
            
            Log.v("qq", "qq selectedMenu:"+selectedMenu+ " /dispno:"+displayNo);
            
            // The free tab in this branch fills the same free-list message, with the summary type
            // and the spinner's sort value included.
            if (selectedMenu == HomeFragment_Expert.FST_TITLE_FREE) {

                requestCode = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";

                DataForApi.DataHomeGridAllFree msgSet = new DataForApi.DataHomeGridAllFree();
                msgSet.sumType = sumType;
                msgSet.iPageIndex = iPageIndex;
                msgSet.sortValue = sortValue;

                if (HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL) {
                    msgSet.elementNo = "1";
                    msgSet.displayNo = "017001016";
                } else if (HomeFragment_Expert.selectedStateSCD != HomeFragment_Expert.SCD_TITLE_ALL) {
                    
                    if(displayNo.equals("017001016")){
                        msgSet.elementNo = "1";
                    }else{
                        msgSet.elementNo = "18";
                    }
                    
                    msgSet.displayNo = displayNo;
                }

                mApiReqResBridge.dataHomeGridAllFree = msgSet;

            } else if (selectedMenu == HomeFragment_Expert.FST_TITLE_RECOMMEND && displayNo.equals("017001016")) {

                requestCode = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";

                DataForApi.DataHomeGridAllFree msgSet = new DataForApi.DataHomeGridAllFree();

                msgSet.sumType = sumType;
                msgSet.iPageIndex = iPageIndex;
                msgSet.sortValue = 1;
                msgSet.elementNo = "1";
                msgSet.displayNo = displayNo;

                mApiReqResBridge.dataHomeGridAllFree = msgSet;

            } else {

                // Every other case uses the entire-list message, which the completion handler
                // reads when neither free-list condition holds.
                DataForApi.DataEntireList msgSet = new DataForApi.DataEntireList();

                Log.v("qq", "qq sumType:"+sumType+" /iPageIndex:"+iPageIndex+ " /sortValue:"+sortValue+" /displayNo:"+displayNo);

                msgSet.sumType = sumType;
                msgSet.iPageIndex = iPageIndex;
                msgSet.sortValue = sortValue;
                msgSet.displayNo = displayNo;

                mApiReqResBridge.dataEntireList = msgSet;
            }

        }
        // The old rows are removed before the request, so an empty or missing result leaves a
        // blank list.
        llListProduct.removeAllViews();

        mApiReqResBridge.requestData(requestCode);

    }

    /**
     * Fills the all-free-ebooks message: display 017001016, element "1", the first basic sort
     * value, the current page and a current-page index of 1.
     */
    private void freeEbookRequest(){
        DataForApi.DataHomeGridAllFree msgSet = new DataForApi.DataHomeGridAllFree();
        msgSet.iPageIndex = iPageIndex;
        msgSet.currentPageIndex = 1;
        msgSet.displayNo = "017001016";
        msgSet.elementNo = "1";
        msgSet.sortValue = Constants.SORT_BASIC[0];

        mApiReqResBridge.dataHomeGridAllFree = msgSet;
    }
    
    private void SetData() {

        // The contents area becomes visible on the first completed load and stays visible
        // afterwards.
        if (llContents.getVisibility() == View.INVISIBLE) {
            llLoading.setVisibility(View.INVISIBLE);
            llContents.setVisibility(View.VISIBLE);
        }

        // An empty or missing result leaves the cleared list as it is.
        // listProduct itself must not be null.
        if (delegateProductList == null || delegateProductList.listProduct.size() == 0)
            return;

        for (int i = 0; i < delegateProductList.listProduct.size(); i++) {

            DataProductType.Product product = delegateProductList.listProduct.get(i);

            View view = null;
            
            // Every tab renders rows the same way; only the tab bar changes, staying visible only
            // for the recommend tab on a display other than 017001016.
            if (selectedMenu == HomeFragment_Expert.FST_TITLE_RECOMMEND) {

                if(selectedMenu == HomeFragment_Expert.FST_TITLE_RECOMMEND && displayNo.equals("017001016")){
                    titleBtnLayout.setVisibility(View.GONE);
                }else{
                    titleBtnLayout.setVisibility(View.VISIBLE);
                }
                view = cCommonView.GetProductList(product);
                
            } else if (selectedMenu == HomeFragment_Expert.FST_TITLE_BEST) {
                titleBtnLayout.setVisibility(View.GONE);
                view = cCommonView.GetProductList(product);
            } else {
                titleBtnLayout.setVisibility(View.GONE);
                view = cCommonView.GetProductList(product);
            }

            // Each product row is preceded by a separator line, so n products add 2n child views.
            llListProduct.addView(cCommonView.GetLine());
            llListProduct.addView(view);

            // Keeps the list at least as large as the scroll view, so swipes over an empty area
            // still reach the touch listener.
            llListProduct.setMinimumWidth(svContents.getWidth());
            llListProduct.setMinimumHeight(svContents.getHeight());
        }

    }

    // Swipes of more than 50px move one page forward or back
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        float dx, dy, ux, uy;
        boolean flag = true;
        int iPrePage;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            // The start point and starting page are taken from the DOWN or first MOVE of a gesture, and
            // the flag re-arms on UP. A horizontal move beats a vertical one. A left or up swipe
            // goes forward, and pages are clamped to 1..iTotalPage.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (flag || action == MotionEvent.ACTION_DOWN) {
                    dx = event.getX();
                    dy = event.getY();
                    iPrePage = iPageIndex;
                    flag = false;
                }

            } else if (action == MotionEvent.ACTION_UP) {
                ux = event.getX();
                uy = event.getY();
                flag = true;

                float touchInX = ux - dx;
                float touchInY = uy - dy;

                // Example: DOWN at x=300 and UP at x=200 gives -100, which beyond 50px means the
                // next page, capped at iTotalPage; a 30px horizontal move falls through to the
                // vertical test.
                if (Math.abs(touchInX) > 50) {
                    if (touchInX < 0){
                        iPageIndex = (iPageIndex + 1) > iTotalPage ? iTotalPage : iPageIndex + 1;
                    }else{
                        iPageIndex = (iPageIndex - 1) < 1 ? 1 : iPageIndex - 1;
                    }
                } else if (Math.abs(touchInY) > 50) {
                    if (touchInY < 0){
                        iPageIndex = (iPageIndex + 1) > iTotalPage ? iTotalPage : iPageIndex + 1;
                    }else{
                        iPageIndex = (iPageIndex - 1) < 1 ? 1 : iPageIndex - 1;
                    }
                }

                // With no results iTotalPage is 0, so a forward swipe gives 0; this raises it to
                // 1, equal to iPrePage, and no request is sent.
                if (iPageIndex < 1) iPageIndex = 1;
                if (iPrePage != iPageIndex)
                    getDataFromServer();
            }

            // Returning true consumes every touch event, so the scroll views do not scroll on
            // their own while this listener is set.
            return true;
        }
    };

    private View.OnClickListener mOnclickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The previous page is saved so that a press that leaves the page unchanged, such as
            // "first" on page 1, sends no request.
            int iPrePage = iPageIndex;

            int id = v.getId();
            if (id == R.id.btn_prev_first) {
                iPageIndex = 1;
            } else if (id == R.id.btn_prev_10 || id == R.id.tv_page10num1) {
                iPageIndex = iPageIndex - 10 >= 1 ? iPageIndex - 10 : 1;
            } else if (id == R.id.btn_prev_1) {
                iPageIndex = iPageIndex - 1 >= 1 ? iPageIndex - 1 : 1;
            } else if (id == R.id.btn_next_1) {
                iPageIndex = (iPageIndex + 1) > iTotalPage ? iTotalPage : iPageIndex + 1;
            } else if (id == R.id.btn_next_10 || id == R.id.tv_page10num2) {
                // The second page-number text acts as a 10-page forward step. Example: page 5 of
                // 12 goes to 12, because 15 is over the total.
                iPageIndex = (iPageIndex + 10) > iTotalPage ? iTotalPage : iPageIndex + 10;
            } else if (id == R.id.btn_next_last) {
                iPageIndex = iTotalPage;
            }

            if (iPageIndex < 1) iPageIndex = 1;
            if (iPrePage != iPageIndex)
                getDataFromServer();
        }
    };


    @Override
    public void apiNewtworkInterfaceCompelete(String dataType, String jsonString) {

        // Reads from the message that getDataFromServer filled under the same conditions; it runs
        // on the callback's thread, and only the view work is posted to the UI thread.
        if (selectedMenu == HomeFragment_Expert.FST_TITLE_FREE) {
            delegateProductList = mApiReqResBridge.dataHomeGridAllFree.cProductList;
        } else if (selectedMenu == HomeFragment_Expert.FST_TITLE_RECOMMEND && displayNo.equals("017001016")) {
            delegateProductList = mApiReqResBridge.dataHomeGridAllFree.cProductList;
        } else {
            delegateProductList = mApiReqResBridge.dataEntireList.cProductList;
        }

        ((Activity) mBaseContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SetData();
                if(delegateProductList != null){
                    
                    // Rows per page: 8 in expert mode, otherwise 6 on Grande, otherwise 5.
                    int listProductSize = (Utils.isExpert ? 8 : (Utils.isGrande ? 6 : 5));
                    
                    int totalResultCount = delegateProductList.totalResultCount;
                    // Pages are rounded up. Example: 17 results at 8 per page gives ceil(2.125) =
                    // 3.
                    iTotalPage = (int)Math.ceil((double)totalResultCount / (double)listProductSize);
    
                    tvListOptionCount.setText(displayName + " ("+String.format("총 %S권", totalResultCount)+")");
    
                    tvListPage.setText(String.format("%s / %s", iPageIndex, iTotalPage));
                }
                dismissLoadingDialog(mBaseContext);
            }
        });

    }
    
    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String dataType, String jsonString, ArrayList<String> dataList) {
        
        ((Activity) mBaseContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the loading dialog is closed here; no list data is taken from this
                // callback.
                dismissLoadingDialog(mBaseContext);
            }
        });

    }
    
    @Override
    public void apiNewtworkInterfaceError(String dataType, String error) {

        ((Activity) mBaseContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog(mBaseContext);
                // While cLogic allows another retry, the same request is rebuilt and resent on a
                // new bridge; after that, only an error toast is shown.
                if (cLogic.CheckRetryCount()) {
                    Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                    getDataFromServer();
                } else
                    Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onNextPage() {
        // Key paging goes through the buttons, so it gets the same clamping and the same
        // unchanged-page check as a tap.
        btnNext1.performClick();
        return true;
    }

    @Override
    public boolean onPreviousPage() {
        btnPrev1.performClick();
        return true;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onMenu() {
        return false;
    }
        
    /**
     * Instance field initializers run before onCreateView, so this array is filled by the time
     * init reads it, even though it is declared last.
     */
    int[] fstBtnLineResID = {R.id.ivRecommandLine, R.id.ivBestLine, R.id.ivNewLine, R.id.ivFreeLine};
    
    
}
