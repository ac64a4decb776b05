/*
 * Home screen of the store. It shows a row of four top tab buttons and a row of six category
 * buttons, then loads products for the selection through RequestMainData and draws them with
 * HomeFrontGridView. onCreateView inflates the layout and calls init, which wires every listener
 * and ends by clicking the first tab, and that click starts the first load. onResume builds the
 * custom category list once through BuildCategoryListInfo, puts the category names on the buttons
 * and creates the category grid popup. The selection is kept in the static selectedStateFST and
 * selectedStateSCD and in displayNoFromGridPopup, and the all-items button reads them to open a
 * product list fragment.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActEvent;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.BuildCategoryListInfo;
import com.quavolio.ebook.utils.BuildEventList;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.CustomCategoryInfo;
import com.quavolio.ebook.utils.GridViewCategoryPopupView_Expert;
import com.quavolio.ebook.utils.HomeFrontGridView;
import com.quavolio.ebook.utils.RequestMainData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 홈화면 프래그먼트. 
 */
public class HomeFragment_Expert extends BaseFragment {

    /**
     * Inflated layout root; every findViewById here, including the one in categoryPopupHide,
     * searches under it.
     */
    View rootView;
	LinearLayout gridLayout;
	LinearLayout gridLayout_sub1;
	LinearLayout gridLayout_sub2;
	LinearLayout gridLayout_sub3;
    /**
     * Shown in place of gridLayout when a successful load returns an empty product list.
     */
    TextView tv_empty;
	/**
	 * Opens the full product list for the current category; it is also clicked in code after a
	 * grid popup selection.
	 */
	Button btnAllItemsWithSelectedCategory;
	Button btnAllItemsWithoutCategory;
    LinearLayout llMain;
    /**
     * Event popup window; it is set to null whenever its close or image handler dismisses it.
     */
    PopupWindow      popup;
    DataEventType.PopupEventList cPopupEventList;
    /**
     * Event shown by SetEvent; SetEvent does nothing while this is null.
     */
    DataEventType.PopupEventInfo cPopupEvent;
    SharedPreferences   cSetting;

    /** 홈 그리드뷰 */
    HomeFrontGridView gridViewHome;
    
	/** 1탑대메뉴 버튼배열 **/
	Button btnFstTitle[];
	/**
	 * Top tab indexes, 0 to 3, in the same order as fstBtnResID.
	 */
	public static final int FST_TITLE_RECOMMEND = 0;
	public static int FST_TITLE_BEST = 1;
	public static int FST_TITLE_NEW = 2;
	public static int FST_TITLE_FREE = 3;
	/**
	 * Static, so it outlives this instance; init resets it to FST_TITLE_RECOMMEND, and it is
	 * passed on as "Selected1StTitleBtnNo".
	 */
	public static int selectedStateFST = 0;

	/** 하단 중메뉴 버튼배열 **/
	Button btnSndTitle[];
	/**
	 * Category button indexes: 0 is the all-items button, and each index n from 1 to 5 maps to
	 * entry n-1 of BuildCategoryListInfo.customCategoryOrderArray.
	 */
	public final static int SCD_TITLE_ALL = 0;
	public final static int SCD_TITLE_CUSTOM1 = 1;
	public final static int SCD_TITLE_CUSTOM2 = 2;
	public final static int SCD_TITLE_CUSTOM3 = 3;
	public static int SCD_TITLE_CUSTOM4 = 4;
	public static int SCD_TITLE_CUSTOM5 = 5;
    public static int FROM_CATEGORY_GRIDPOPUP = 6;


    /**
     * One underline image per button; only the selected button's underline stays visible.
     */
    ImageView ivFstTitleLine[];
    ImageView ivSndTitleLine[];

	/** 리소스아이디배열 **/
	int fstBtnResID[];
	int fstBtnLineResID[];
	int scdBtnResID[];
    /**
     * Same order as scdBtnResID, so index i pairs category button i with its underline.
     */
    int scdBtnLineResID[] = {R.id.ivAllItemsWithoutCategoryLine,R.id.ivCustomCategory0Line,
    		R.id.ivCustomCategory1Line,R.id.ivCustomCategory2Line,
    		R.id.ivCustomCategory3Line,R.id.ivCustomCategory4Line
    };
	/**
	 * Current category index; init resets it to SCD_TITLE_ALL, and each category button click sets
	 * it.
	 */
	public static int selectedStateSCD = 0;
	/**
	 * Map a button index to the state value stored on click; init fills both with identity values
	 * (0..3 and 0..5).
	 */
	int selectedFst_StateArray[];
	int selectedScd_StateArray[];
    /**
     * Created once, inside the onResume category callback. btnMore's listener is set in the same
     * UI-thread run, so the popup exists before any click reaches that listener.
     */
    GridViewCategoryPopupView_Expert categoryPopup;
    LinearLayout ll_categorygrid_container;
    LinearLayout ll_customCategories;
    TextView tv_ebookCategoriesTitle;
    Button btnMore;

	DataProductType.ProductList cData;
	public DataProductType.ProductList cProductList;
    
    /**
     * Replaced on every requestMainData call; the result callback reads this field, that is, the
     * request object created last.
     */
    RequestMainData mRequestMainData;

    /** custom category 로직 **/
    BuildCategoryListInfo buildInfo;
    private final int SELECTED_DATA_FROM_CATEGORY = 999;
    private final int COME_FROM_CLASSIFY_SETTING = 888;

    /**
     * Filled with the default display metrics in init; resize uses its density.
     */
    DisplayMetrics metrics;

    /**
     * Kids-lock flag, read again from the "kidsLock" preference on each online resume and checked
     * before a category button can be selected.
     */
    boolean is19Ban = false;

    public HomeFragment_Expert()
    {
    
    }
    /**
     * Index into BuildCategoryListInfo.allCategoryInfoArray of the last category picked in the
     * grid popup.
     */
    int selectedPosFromGridPopupDialog_pos;
    /**
     * When non-null, the grid popup choice overrides the button-based category, both for
     * requestMainData and for the all-items button; each category button click clears it.
     */
    String displayNoFromGridPopup;
    
	/**
	 * Registers this fragment for title-bar back-button handling; the host activity must be a
	 * BaseFragmentActivity, or the cast fails.
	 */
	@Override
    public void onAttach(Activity activity)
	{
		super.onAttach(activity); 
		((BaseFragmentActivity) activity).controlTitleBarBackButton( this );
	}

   
	@Override
	public void onPause() {
		super.onPause();
	}
    
    /**
     * Every resume while online checks the app key, rereads the kids-lock flag and re-registers
     * back-button handling; the category list is built only while buildInfo is null.
     */
    @Override
    public void onResume()
    {
    	
        super.onResume();
        Log.e(">>>>", "onResume HomeFragment");
        Log.v("qq", "qq   isNetworkAvailabe HOmeFragment onREsume");
        // When offline, the method stops here, so the key check and the category build are skipped
        // until a later online resume.
        if(!cLogic.isNetworkAvailabe())
        {
     	   return;
        }
        cLogic.CheckAppkeyValidity();
        is19Ban = JHPreferenceManager.getInstance(mBaseContext,"pref").getBoolean("kidsLock");

        ( (BaseFragmentActivity) mBaseContext ).controlTitleBarBackButton( this );
        if( buildInfo == null )
        {
            showLoadingDialog(mBaseContext);
            buildInfo = new BuildCategoryListInfo(mBaseContext);
            // The callbacks touch views, so their work is posted to the UI thread with
            // runOnUiThread.
            buildInfo.setCategoryDataResult(new BuildCategoryListInfo.OnCategoryListDataMakeComplete() {
                @Override
                public void buildCategoryListComplete(String message) {
                    ((Activity)mBaseContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog(mBaseContext);
                            // Labels buttons 1 to 5 from entries 0 to 4; for example, i = 0 gives
                            // btnSndTitle[1] the name of customCategoryOrderArray entry 0. At
                            // least five entries are needed.
                            for (int i = 0; i < btnSndTitle.length - 1; i++)
                            {
                                btnSndTitle[i + 1].setText(BuildCategoryListInfo.customCategoryOrderArray.get(i).categoryName );
                            }

                            btnMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggle: the first click shows the grid popup; a click while
                                    // it is visible hides it through categoryPopupHide.
                                    if( categoryPopup.isVisible() == false )
                                    {
                                        // Grey background, visible title, hidden custom row and a
                                        // selected button mark the open state; categoryPopupHide
                                        // undoes each of these.
                                        LinearLayout ll_moreBtnBg = ((LinearLayout) rootView.findViewById(R.id.btnCustomCategoryMoreBackground));
                                        ll_moreBtnBg.setBackgroundColor(Color.parseColor("#999999"));
                                        categoryPopup.show();
                                        if( tv_ebookCategoriesTitle != null )
                                        {
                                            tv_ebookCategoriesTitle.setVisibility(View.VISIBLE);
                                        }
                                        ll_customCategories.setVisibility(View.GONE);

                                        btnMore.setSelected(true);
                                    }
                                    else
                                    {
                                        categoryPopupHide();
                                    }
                                }
                            });


                            if (categoryPopup == null ) {
                                categoryPopup = new GridViewCategoryPopupView_Expert(mBaseContext, ll_categorygrid_container);
                                categoryPopup.setDialogResult(0, new GridViewCategoryPopupView_Expert.OnGridCategoryDialogResult() {
                                    @Override
                                    public void finishDialogSelect(String pos, int isSelect) {
                                        // The popup reports the position as a string;
                                        // Integer.parseInt throws if it is not numeric.
                                        selectedPosFromGridPopupDialog_pos = Integer.parseInt(pos);

                                        CustomCategoryInfo categoryInfo = BuildCategoryListInfo.allCategoryInfoArray.get( selectedPosFromGridPopupDialog_pos );
                                        displayNoFromGridPopup = categoryInfo.categoryDispNo;
                                        // categoryPopupHide runs at once, and the all-items click
                                        // comes 500 ms later, so the list opens with the popup
                                        // already hidden and with displayNoFromGridPopup set.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnAllItemsWithSelectedCategory.performClick();
                                            }
                                        },500);
                                        categoryPopupHide();
                                    }

                                });

                            }
                            dismissLoadingDialog(mBaseContext);
                        }
                    });
                }

                @Override
                public void buildCategoryListError(String errorCode) {
                    ((Activity)mBaseContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog(mBaseContext);
                            // Clearing buildInfo makes the next onResume build the category list
                            // again.
                            buildInfo = null;
                            Toast.makeText(mBaseContext,"카테고리 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }


	/**
	 * mBaseContext must be set before init, because init and every listener it creates use it.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    { 
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(">>>>", "onCreateView HomeFragment");

		mBaseContext = getActivity();
        ( (BaseFragmentActivity) mBaseContext ).controlTitleBarBackButton( this );

		rootView = inflater.inflate( R.layout.store_fragment_home_expert, null );
        init();
        return rootView;
    }

    /**
     * Each call makes a new RequestMainData, registers the result handler, then sends the request:
     * with the popup's display number if one was chosen, otherwise the default request.
     */
    public void requestMainData() {

        mRequestMainData = new RequestMainData( mBaseContext );

        mRequestMainData.setRequestMainDataResult(
                new RequestMainData.OnRequestMainDatqResult() {
                    @Override
                    public void finish(final String state, final String msg) {
                        ((Activity) mBaseContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only "SUCCESS" and "FAIL" are handled; any other state just
                                // dismisses the loading dialog below.
                                if (state.equals("SUCCESS")) {
                                    // A missing list counts as nothing to show: the dialog is
                                    // closed and the grid is left as it was.
                                    if(mRequestMainData == null || mRequestMainData.delegateProductList == null || mRequestMainData.delegateProductList.listProduct  == null){
                                        dismissLoadingDialog(mBaseContext);
                                        return;
                                    }

                                    if(mRequestMainData.delegateProductList.listProduct.size() == 0)
                                    {
                                        tv_empty.setVisibility(View.VISIBLE);
                                        gridLayout.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        tv_empty.setVisibility(View.GONE);
                                        gridLayout.setVisibility(View.VISIBLE);
                                    }



                                    // The grid view is created on the first successful load and
                                    // updated in place afterwards; gridLayout_sub3 is null outside
                                    // expert mode.
                                    if(gridViewHome == null)
                                    {
                                        gridViewHome = new HomeFrontGridView(mBaseContext, mRequestMainData.delegateProductList, null, gridLayout_sub1, gridLayout_sub2, gridLayout_sub3);
                                    }
                                    else
                                    {
                                        gridViewHome.updateHomeGrid(mRequestMainData);
                                    }
                                } else if (state.equals("FAIL")) {


                                    // CheckRetryCount picks the message: retry text when it
                                    // returns true, data-error text otherwise.
                                    if( cLogic.CheckRetryCount())
                                    {
                                        Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();

                                    }


                                }
                                dismissLoadingDialog(mBaseContext);
                            }
                        });

                    }

            });

        if( displayNoFromGridPopup != null )
        {
            mRequestMainData.setReqeuest(displayNoFromGridPopup);
        }
        else
        {
            mRequestMainData.setReqeuest();
        }
    }
	

	/**
	 * UI 초기화하는 부분. 
	 * 메인 프래그먼트 생성할때 한번만 진행. 
	 */
    private void init() {
        selectedStateFST = FST_TITLE_RECOMMEND;
        selectedStateSCD = SCD_TITLE_ALL;
        // The event list builder receives the event message TextView; no reference to it is kept.
        new BuildEventList(mBaseContext, (TextView)rootView.findViewById(R.id.tvHomeEventMessage) );

		cSetting = mBaseContext.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
		cLogic = new CommonLogic( mBaseContext );
 
		metrics = new DisplayMetrics();
		((Activity)mBaseContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		

        /** 그리드 레이아웃 **/
        gridLayout = (LinearLayout) rootView.findViewById( R.id.gridLayout );

        gridLayout_sub1 = (LinearLayout) rootView.findViewById( R.id.gridLayout_sub1 );
        gridLayout_sub2 = (LinearLayout) rootView.findViewById( R.id.gridLayout_sub2 );

        // The third sub grid is looked up only in expert mode; otherwise it stays null.
        if( Utils.isExpert )
        {
            gridLayout_sub3 = (LinearLayout) rootView.findViewById( R.id.gridLayout_sub3 );
        }


        tv_empty = (TextView)rootView.findViewById(R.id.tv_empty);


        tv_ebookCategoriesTitle = (TextView)rootView.findViewById(R.id.tv_ebookCategoriesTitle);
        if( tv_ebookCategoriesTitle != null )
        {
            tv_ebookCategoriesTitle.setVisibility(View.GONE);
        }
        ll_categorygrid_container = (LinearLayout) rootView.findViewById(R.id.ll_categorygrid_container);
        ll_customCategories = (LinearLayout) rootView.findViewById(R.id.ll_customCategories);

        // On Grande devices the top padding becomes cLogic.pxToDp(60.0f), and the other three
        // sides keep their values.
        if( Utils.isGrande )
        {
             gridLayout.setPadding( gridLayout.getPaddingLeft() , (int)cLogic.pxToDp( 60.0f ), gridLayout.getPaddingRight(),  gridLayout.getPaddingBottom() );
        }

        /** 이벤트 레이아웃 **/
        LinearLayout eventLayout = (LinearLayout) rootView.findViewById( R.id.eventLayout );

        /** 중메뉴 선택부분 **/
		btnAllItemsWithSelectedCategory = (Button) rootView.findViewById( R.id.btnAllItemsWithSelectedCategory );
        btnAllItemsWithoutCategory = (Button) rootView.findViewById( R.id.btnAllItemsWithoutCategory );
        btnMore = (Button) rootView.findViewById( R.id.btnCustomCategoryMore );
        llMain = (LinearLayout) rootView.findViewById( R.id.ll_main);


		// Four top tabs and six category buttons; the loops below run over these lengths, so the
		// resource id arrays must have the same sizes.
		btnSndTitle = new Button[6];
		btnFstTitle = new Button[4];
		ivFstTitleLine = new ImageView[4];
		ivSndTitleLine = new ImageView[6];
		fstBtnResID = new int[4];
		fstBtnResID[0] = R.id.btnRecommand;// 추천
		fstBtnResID[1] = R.id.btnBest;// 베스트
		fstBtnResID[2] = R.id.btnNew;// 신간
		fstBtnResID[3] = R.id.btnFree;
		fstBtnLineResID = new int[4];
		fstBtnLineResID[0] = R.id.ivRecommandLine;
		fstBtnLineResID[1] = R.id.ivBestLine;
		fstBtnLineResID[2] = R.id.ivNewLine;
		fstBtnLineResID[3] = R.id.ivFreeLine;
		
		scdBtnResID = new int[6];
		scdBtnResID[SCD_TITLE_ALL] = R.id.btnAllItemsWithoutCategory;
		scdBtnResID[SCD_TITLE_CUSTOM1] = R.id.btnCustomCategory0;
		scdBtnResID[SCD_TITLE_CUSTOM2] = R.id.btnCustomCategory1;
		scdBtnResID[SCD_TITLE_CUSTOM3] = R.id.btnCustomCategory2;
		scdBtnResID[SCD_TITLE_CUSTOM4] = R.id.btnCustomCategory3;
		scdBtnResID[SCD_TITLE_CUSTOM5] = R.id.btnCustomCategory4;
        // Reassigns the same values the static fields were declared with.
        SCD_TITLE_CUSTOM4 = 4;
        SCD_TITLE_CUSTOM5 = 5;
        FROM_CATEGORY_GRIDPOPUP = 6;
		selectedFst_StateArray = new int[4];
        selectedScd_StateArray = new int[6];
		selectedFst_StateArray[0] = 0;
		selectedFst_StateArray[1] = 1;
		selectedFst_StateArray[2] = 2;
		selectedFst_StateArray[3] = 3;
		
		selectedScd_StateArray[0] = 0;
		selectedScd_StateArray[1] = 1;
		selectedScd_StateArray[2] = 2;
		selectedScd_StateArray[3] = 3;
        selectedScd_StateArray[4] = SCD_TITLE_CUSTOM4;
        selectedScd_StateArray[5] = SCD_TITLE_CUSTOM5;
		
		for(int i=0;i<fstBtnResID.length;i++)
		{
			btnFstTitle[i] = (Button) rootView.findViewById( fstBtnResID[i] );
			ivFstTitleLine[i] = (ImageView)rootView.findViewById(fstBtnLineResID[i]);
		}

		for (int i = 0; i < btnSndTitle.length; i++) {
			btnSndTitle[i] = (Button) rootView.findViewById( scdBtnResID[i] );
            ivSndTitleLine[i] = (ImageView)rootView.findViewById(scdBtnLineResID[i]);
		}


		// 이벤트 클릭
		eventLayout.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((BaseFragmentActivity)mBaseContext).removeAllFragmentInStackExceptLastOne();
				((ActMain)mBaseContext).mainContainer.setVisibility(View.VISIBLE);
				ThemeFragment frag = new ThemeFragment();
				addFragment(R.id.fragment_container_main, frag);
				
			}
		});
					
		
		// 버튼이벤트
		for(int i = 0; i < fstBtnResID.length; i++)
		{
			final int pos = i;
			btnFstTitle[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    Log.v("qq", "qq  isNetworkAvailabe HomeFragment tnFstTitle[i].setOnClickListen");
                    // When offline, a tab click changes nothing, not even the highlighted tab.
                    if(!cLogic.isNetworkAvailabe()){
                        return;
                    }

                    tv_empty.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);
					// All tabs are cleared first, so exactly one tab ends up selected and
					// underlined.
					for (int j = 0; j < btnFstTitle.length; j++) {
						btnFstTitle[j].setTypeface(Typeface.DEFAULT);
						btnFstTitle[j].setSelected( false );
						ivFstTitleLine[j].setVisibility(View.INVISIBLE);
					}
					btnFstTitle[pos].setSelected( true );
					ivFstTitleLine[pos].setVisibility(View.VISIBLE);
					selectedStateFST = selectedFst_StateArray[pos];

					Log.v("qq", "qq 1 setReques FST :" + selectedStateFST + " /SCD:" + selectedStateSCD);
					showLoadingDialog(mBaseContext);
                    requestMainData();
				}
			});
		}
		
		for(int i = 0; i < btnSndTitle.length; i++)
		{
			final int pos=i;
			btnSndTitle[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    tv_empty.setVisibility(View.GONE);
                    gridLayout.setVisibility(View.VISIBLE);

                    // The pos != 0 check keeps index 0 (all items) from reading entry -1. With
                    // kids lock on and the category's display number equal to "017001039", an
                    // alert is shown and the handler returns, leaving the previous selection
                    // unchanged.
                    if (is19Ban && pos != 0 && BuildCategoryListInfo.customCategoryOrderArray.get(pos-1).categoryDispNo.equals("017001039")) {
                        new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.alert)).setMessage(getText(R.string.text_kidslock_setted2))
                                .setPositiveButton(getText(R.string.accept),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                return;
                                            }
                                        }).show();
                        return;
                    } else {
                        // Resets every category button to normal 18sp text with a hidden underline
                        // before the chosen button is styled bold at 22sp.
                        for (int j = 0; j < btnSndTitle.length; j++) {
                            btnSndTitle[j].setTypeface(Typeface.DEFAULT);
                            btnSndTitle[j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            ivSndTitleLine[j].setVisibility(View.INVISIBLE);
                        }
                    }

                    // Clearing the popup override makes requestMainData and the all-items button
                    // use the button category.
                    displayNoFromGridPopup = null;
                    // For example, pos 3 stores 3, and the all-items button then reads
                    // customCategoryOrderArray.get(2).
                    selectedStateSCD = selectedScd_StateArray[pos];
                    btnSndTitle[pos].setTypeface(Typeface.DEFAULT_BOLD);
                    btnSndTitle[pos].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                    ivSndTitleLine[pos].setVisibility(View.VISIBLE);
                    Log.v("qq", "qq  isNetworkAvailabe HomeFragment btnSndTitle[i].setOnClickListe");
                    // Unlike the top tabs, the selection and styling are already changed before
                    // this network check, so offline only the request is skipped.
                    if (!cLogic.isNetworkAvailabe()) {
                        return;
                    }
                    showLoadingDialog(mBaseContext);
                    requestMainData();
				}
			});
		}

		// The display number comes first from the grid popup choice, then "017001" for the all
		// category, and otherwise from custom entry selectedStateSCD-1.
		btnAllItemsWithSelectedCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Default name: the button text with the title_entire string removed; only expert
				// mode replaces it below.
				String dispName = btnAllItemsWithSelectedCategory.getText().toString().replaceAll(getString(R.string.title_entire),"");


				String dispNo = "017001";

                if (displayNoFromGridPopup != null)
                {
                    dispNo = displayNoFromGridPopup;
                }
                else
                {
                    if (selectedStateSCD == SCD_TITLE_ALL)
                    {
                        dispNo = "017001";
                    }
                    else
                    {
                        dispNo = BuildCategoryListInfo.customCategoryOrderArray.get(selectedStateSCD-1).categoryDispNo;
                    }
                }

                // In expert mode the default display number gets the expert "entire" title, and
                // any other number takes its category name from the custom list or from the
                // popup's full list.
                if( Utils.isExpert && dispNo.equals("017001") )
                {
                    dispName = getString(R.string.title_entire_expert);
                }

                if( Utils.isExpert && dispNo.equals("017001") == false )
                {
                    if( displayNoFromGridPopup == null )
                    {
                        dispName = BuildCategoryListInfo.customCategoryOrderArray.get(selectedStateSCD-1).categoryName;
                    }
                    else
                    {
                        dispName = BuildCategoryListInfo.allCategoryInfoArray.get(selectedPosFromGridPopupDialog_pos).categoryName;
                    }
                }


                // Both branches pass the same three arguments; only the product list fragment
                // class differs, and the expert branch also closes the category popup first.
                if( Utils.isExpert )
                {
                    categoryPopupHide();

                    EntireProductList_Fragment_Expert frag = new EntireProductList_Fragment_Expert();

                    Bundle 	args = new Bundle();
                    args.putString("SelectedDisplayNo", dispNo);
                    args.putString("SelectedDisplayName", dispName);
                    args.putInt("Selected1StTitleBtnNo", selectedStateFST);
                    frag.setArguments( args );

                    ActMain a = (ActMain) mBaseContext;
                    // Added to ActMain's current fragment container under the tag "ActMain".
                    addFragment( a.getCurrentFragmentContainerID(), frag ,"ActMain");
                }
                else {


                    EntireProductList_Fragment frag = new EntireProductList_Fragment();

                    Bundle args = new Bundle();
                    args.putString("SelectedDisplayNo", dispNo);
                    args.putString("SelectedDisplayName", dispName);
                    args.putInt("Selected1StTitleBtnNo", selectedStateFST);
                    frag.setArguments(args);

                    ActMain a = (ActMain) mBaseContext;
                    addFragment(a.getCurrentFragmentContainerID(), frag, "ActMain");
                }

			}
		});
		
		// 기본 추천 선택
		btnFstTitle[0].performClick();
				
		// No click happens for the category row, so the all-items button is styled as selected
		// directly.
		btnSndTitle[0].setTypeface(Typeface.DEFAULT_BOLD);
		btnSndTitle[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		ivSndTitleLine[0].setVisibility(View.VISIBLE);
    }

    /**
     * Returns the category area to its closed state: white More background, hidden popup, visible
     * custom row, hidden title, unselected More button.
     */
    private void categoryPopupHide() {
        LinearLayout ll_moreBtnBg = ((LinearLayout) rootView.findViewById(R.id.btnCustomCategoryMoreBackground));
        ll_moreBtnBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if( categoryPopup != null )
        {
            categoryPopup.hide();
        }
        ll_customCategories.setVisibility(View.VISIBLE);
        if( tv_ebookCategoriesTitle != null )
        {
            tv_ebookCategoriesTitle.setVisibility(View.GONE);
        }
        btnMore.setSelected(false);
    }

    /**
     * Shows the event popup only while today is within the event's dates and the event's name
     * differs from the stored "PopupEvent" value. Any exception, such as a date parse error or a
     * failed image, is printed, and no popup appears.
     */
    private void SetEvent()
    {
        if(cPopupEvent == null)
            return;

        View 			popupContent = View.inflate(mBaseContext, R.layout.store_view_popup, null);
        try
        {
            String startString = cPopupEvent.startDate;
            String endString = cPopupEvent.endData;

            if(this.isInDuration(startString, endString) && !cPopupEvent.name.equals(cLogic.GetPreference("PopupEvent")))
            {
                // ApiUtil.DownImage fetches the image, and resize scales it before it is set on
                // the popup's ImageView.
                Drawable d1 = new BitmapDrawable(ApiUtil.DownImage(cPopupEvent.imageUrl));
                d1 = this.resize( d1, 1.0f );
                Bitmap bmPopupEvent = ((BitmapDrawable)d1).getBitmap();

                ImageView ebookImage = (ImageView) popupContent.findViewById(R.id.eventImage);
                ebookImage.setImageBitmap(bmPopupEvent);

                ebookImage.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a link URL, the image opens ActEvent for that URI under
                        // RQC_CLOSE_POPUP. Without one, the popup closes without saving the event
                        // name, so it can appear again.
                        Intent intent = new Intent( mBaseContext.getApplicationContext(),ActEvent.class);

                        if( cPopupEvent.linkUrl != null)
                        {
                            intent.setData(Uri.parse(cPopupEvent.linkUrl));
                            startActivityForResult(intent,Constants.RQC_CLOSE_POPUP);
                        }
                        else
                        {
                            popup.dismiss();
                            popup = null;
                        }
                    }
                });

                ImageView closeButton = (ImageView) popupContent.findViewById(R.id.btn_popup_close);

                Drawable d2 = getResources().getDrawable(R.drawable.main_btn_pop_close);
                Bitmap bmPopupClose = ((BitmapDrawable)d2).getBitmap();
                closeButton.setImageBitmap( bmPopupClose);
                closeButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        popup = null;
                        // Storing the name makes the check above skip this event from then on,
                        // until an event with another name arrives.
                        cLogic.SetPreference("PopupEvent", cPopupEvent.name);
                    }
                });

                // The window is as wide as the event image and as tall as the image plus the close
                // button; the false argument makes it non-focusable.
                popup = new PopupWindow(popupContent, bmPopupEvent.getWidth(), bmPopupEvent.getHeight() + bmPopupClose.getHeight(), false);

                // Anchored to llMain at the bottom centre of the screen.
                popup.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popup.setAnimationStyle(-1);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both bounds are inclusive, but "yyyy-MM-dd" parses to midnight local time, so any moment
     * after midnight on the end date is already outside; start and end both set to today give
     * false after midnight. A malformed date throws ParseException.
     */
    public boolean isInDuration(String startDate, String endData) throws ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date start = format.parse(startDate);
        Date end  = format.parse(endData);

        Calendar cal = new GregorianCalendar();
        Date now = cal.getTime();

        if( now.compareTo(start)>=0 && now.compareTo(end)<=0 )
        {
            return true;
        }

        return false;
    }

    private BitmapDrawable resize( Drawable image, float f ) {

        Bitmap b = ((BitmapDrawable)image).getBitmap();

        int screenLayout = getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        Log.i("Yes24", "screensize = " + screenSize);

        // The width and height terms cancel against getWidth and getHeight below, so both scale
        // factors equal density / f * (screenSize / 2). For example, density 1.5, f 1.0 and size
        // class 4 (xlarge) give 1.5 * 2 = 3.0.
        float real_screen_resol_width = b.getWidth() * ( metrics.density / f );
        float real_screen_resol_height = b.getHeight() * ( metrics.density / f );

        // scale factor uses the integer half of the screen size class
        float wid = ( real_screen_resol_width * ( screenSize / 2 ) ) / b.getWidth();
        float hie = ( real_screen_resol_height * ( screenSize / 2 ) ) / b.getHeight() ;

        Matrix matrix = new Matrix();
        matrix.postScale( wid, hie );

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        return new BitmapDrawable(resizedBitmap);
    }

    @Override
    public void apiNewtworkInterfaceError(String aApiName, String aErrorCode)
    {

    }

    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String aApiName, String aResultCode, ArrayList<String> aParam)
    {

    }

    /**
     * Both branches are empty, so completion callbacks for these API names have no effect here.
     */
    @Override
    public void apiNewtworkInterfaceCompelete(String aApiName, String aResultCode)
    {
        if( aApiName.equals( "HOME_GRID_DATA_ALL" ) ) {
        }
        else if( aApiName.equals( "HOME_GRID_DATA_RECOMMAND" ) )
        {
        }
    }
}
