/*
 * Runs the store's search screen: the user types a keyword or taps a saved one, a page of results
 * is requested through ApiReqResBridge, and the product rows are drawn into a scrolling list.
 * Paging buttons, swipes on the result area and the hardware page keys all change the shared
 * iPageIndex and call getDataFromServer, which builds each request from iPageIndex, iSortIndex and
 * the live text of the search field. The reply arrives in apiNewtworkInterfaceCompelete, which
 * moves onto the UI thread, redraws the list and recomputes iTotalPage. Five panels (search hint,
 * history, loading, empty, contents) are switched by visibility. onCreateView must run init before
 * onResume or onPause, since both use views and services that init sets up.
 */
package com.quavolio.ebook.fragment;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.SpinnerEntireListAdapter;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.CommonView;
import com.quavolio.ebook.utils.Constants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing onKeyPressedListener lets the activity pass the hardware page keys to onNextPage
 * and onPreviousPage. The fragment registers itself in onResume and unregisters in onPause, so
 * keys only reach it while it is resumed.
 */
public class SearchFragment extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener
  {
    View rootView;

    /**
     * One-based result page. The navigation handlers keep it between 1 and iTotalPage, and a new
     * search or a new sort puts it back to 1.
     */
    int iPageIndex;
    /**
     * Spinner position of the current sort order, which indexes Constants.SORT_SEARCH_NAME and is
     * sent with each request.
     */
    int iSortIndex;
    /**
     * Set only when a reply is received, so it stays 0 until the first result. With iTotalPage at
     * 0, next-page moves clamp to 0 and are then lifted back to 1.
     */
    int iTotalPage;
    /**
     * Last search result copied from the bridge. When it is null, or when its product list is
     * empty, SetData shows the empty panel.
     */
    DataProductType.ProductSearchResult delegateProductList;

    Button btnBack;
    TextView tv_recentSearchTitle;
    EditText etSearch;
    Button btnSearch;
    Button btn_deleteSearchKeyword;
    LinearLayout llSearch;
    LinearLayout llHistory;
    ListView lvHistory;
    Button btn_deleteAllRecentKeyword;
    LinearLayout llLoading;
    LinearLayout llEmpty;
    LinearLayout llContents;

    TextView tvListOptionCount;
    Spinner spListOptionSort;
    SpinnerEntireListAdapter spinnerSortAdpater;
    TextView tv_list_option_sort;

    ScrollView svContents;
    HorizontalScrollView hsvContents;
    LinearLayout llListProduct;
    Button btnPrev1;
    TextView tvListPage;
    Button btnNext1;

    /**
     * Saved keywords as last loaded from cLogic. Both the initial panel choice and the text
     * watcher read its size to pick between the hint panel and the history panel.
     */
    ArrayList<String> arHistory;
    SearchHistoryAdapter adtArray;

    CommonView cCommonView;

    /**
     * A new bridge is made for every request, and the completion callback reads its result from
     * whichever bridge this field holds at that moment.
     */
    ApiReqResBridge mApiReqResBridge;

    /**
     * Cached in init and used by onPause to hide the keyboard.
     */
    InputMethodManager imm;

    //////////////////////////////////////////////////
    // Override Functions
    //////////////////////////////////////////////////
    @Override
    public void onAttach(Activity activity)
      {
        // The title bar back button is hooked to this fragment both here and again in every
        // onResume.
        super.onAttach(activity);
        ((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
      }

    @Override
    public void onResume()
      {
        cLogic.CheckAppkeyValidity();

        // Focus is cleared so the search field does not keep the keyboard up when the screen comes
        // back.
        etSearch.clearFocus();
        ((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
        ((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(this);

        // The keyboard is hidden 100 ms later on the Timer's own background thread. A new Timer is
        // created on every resume.
        new Timer().schedule(new TimerTask()
          {
            @Override
            public void run()
              {
                InputMethodManager imm_tmp = (InputMethodManager) mBaseContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm_tmp.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
              }
          }, 100);

        super.onResume();
      }

    @Override
    public void onPause()
      {
        ((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(null);
        // Unregistering first means page keys pressed while paused are not turned into page
        // requests.
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        super.onPause();
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView must be set before init runs, because every view lookup in init goes through
        // it.
        rootView = inflater.inflate(R.layout.store_fragment_search, null);

        init();

        return rootView;
      }

    //////////////////////////////////////////////////
    // Custom Functions
    //////////////////////////////////////////////////
    private void init()
      {
        // cLogic and cCommonView are built here, so the history, search and paging code all depend
        // on init having run first.
        cLogic = new CommonLogic(mBaseContext);
        cCommonView = new CommonView(mBaseContext);

        // History is loaded before the panel choice below, because that choice depends on whether
        // history is empty.
        arHistory = cLogic.GetSearchHisory();
        iPageIndex = 1;
        iSortIndex = 0;
        imm = (InputMethodManager) (mBaseContext.getSystemService(Activity.INPUT_METHOD_SERVICE));

        // Fixes the option bar height at 44 dp, converted to pixels through DPIUtil.
        int iSubMenuHeight = (int) (DPIUtil.getInstance().dp2px(44.0F));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iSubMenuHeight);
        LinearLayout llListOption = (LinearLayout) rootView.findViewById(R.id.layout_listOption);
        llListOption.setLayoutParams(param);

        ((Button) rootView.findViewById(R.id.btnBackSubMenu)).setVisibility(View.GONE);
        btnBack = (Button) rootView.findViewById(R.id.btn_back);

        tv_recentSearchTitle = (TextView) rootView.findViewById(R.id.tv_recentSearchTitle);
        etSearch = (EditText) rootView.findViewById(R.id.et_search);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        btn_deleteSearchKeyword = (Button) rootView.findViewById(R.id.btn_deleteSearchKeyword);
        llSearch = (LinearLayout) rootView.findViewById(R.id.ll_search);
        llHistory = (LinearLayout) rootView.findViewById(R.id.ll_history);
        lvHistory = (ListView) rootView.findViewById(R.id.lv_history);
        btn_deleteAllRecentKeyword = (Button) rootView.findViewById(R.id.btn_deleteAllRecentKeyword);
        llLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        llEmpty = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        llContents = (LinearLayout) rootView.findViewById(R.id.ll_contents);

        tvListOptionCount = (TextView) rootView.findViewById(R.id.tv_list_option_count);
        spListOptionSort = (Spinner) rootView.findViewById(R.id.sp_list_option_sort);

        svContents = (ScrollView) rootView.findViewById(R.id.sv_contents);
        hsvContents = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
        llListProduct = (LinearLayout) rootView.findViewById(R.id.ll_list_product);

        // These four buttons only need listeners, so they stay local. btnPrev1 and btnNext1 are
        // fields because onPreviousPage and onNextPage click them.
        Button btnPrev10;
        Button btnNext10;
        Button btnPrevFirst;
        Button btnNextLast;

        btnPrevFirst = (Button) rootView.findViewById(R.id.btn_prev_first);
        btnPrev10 = (Button) rootView.findViewById(R.id.btn_prev_10);
        btnPrev1 = (Button) rootView.findViewById(R.id.btn_prev_1);
        tvListPage = (TextView) rootView.findViewById(R.id.tv_list_page);
        btnNext1 = (Button) rootView.findViewById(R.id.btn_next_1);
        btnNext10 = (Button) rootView.findViewById(R.id.btn_next_10);
        btnNextLast = (Button) rootView.findViewById(R.id.btn_next_last);
        // The sort spinner is built only after spListOptionSort has been found. It starts at
        // iSortIndex, which is 0 here.
        makeSpinnerData(0);

        // With no saved keywords the hint panel shows; otherwise the history panel shows. Loading,
        // empty and contents are hidden in both cases.
        if (arHistory.size() == 0)
          {
            tv_recentSearchTitle.setVisibility(View.VISIBLE);
            llSearch.setVisibility(View.VISIBLE);
            llHistory.setVisibility(View.INVISIBLE);
            llLoading.setVisibility(View.INVISIBLE);
            llEmpty.setVisibility(View.INVISIBLE);
            llContents.setVisibility(View.INVISIBLE);
          }
        else
          {
            tv_recentSearchTitle.setVisibility(View.INVISIBLE);
            llSearch.setVisibility(View.INVISIBLE);
            llHistory.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.INVISIBLE);
            llEmpty.setVisibility(View.INVISIBLE);
            llContents.setVisibility(View.INVISIBLE);
          }

        // SetHistory then sets the title and history visibility again. With empty history it hides
        // tv_recentSearchTitle, even though the branch above showed it.
        SetHistory();

        // Only clearing the field changes panels, going back to the hint panel or the history
        // panel depending on arHistory as last loaded. Typing non-empty text leaves the panels as
        // they are.
        etSearch.addTextChangedListener(new TextWatcher()
          {
            @Override
            public void afterTextChanged(Editable s)
              {
                if (etSearch.getText().toString().equals(""))
                  {
                    if (arHistory.size() == 0)
                      {
                        llSearch.setVisibility(View.VISIBLE);
                        llHistory.setVisibility(View.INVISIBLE);
                        llLoading.setVisibility(View.INVISIBLE);
                        llEmpty.setVisibility(View.INVISIBLE);
                        llContents.setVisibility(View.INVISIBLE);
                      }
                    else
                      {
                        llSearch.setVisibility(View.INVISIBLE);
                        llHistory.setVisibility(View.VISIBLE);
                        llLoading.setVisibility(View.INVISIBLE);
                        llEmpty.setVisibility(View.INVISIBLE);
                        llContents.setVisibility(View.INVISIBLE);
                      }
                  }
              }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
              {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
              {}
          });

        // The keyboard's search action starts a search only when the field is not empty. It
        // returns true only in that case; otherwise the editor's default handling still runs.
        etSearch.setOnEditorActionListener(new OnEditorActionListener()
          {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
              {
                boolean bRet = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                  {
                    if (!etSearch.getText().toString().equals(""))
                      {
                        bRet = true;
                        SearchData();
                      }

                  }

                return bRet;
              }
          });

        // The same empty check applies here, so tapping search with an empty field does nothing.
        btnSearch.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                if (!etSearch.getText().toString().equals(""))
                  {
                    SearchData();
                  }
              }
          });

        ((RelativeLayout) rootView.findViewById(R.id.layout_deleteSearchKeyword)).setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                // The larger surrounding layout forwards to the small clear button, so tapping
                // either one clears the text.
                btn_deleteSearchKeyword.performClick();
              }
          });

        btn_deleteSearchKeyword.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                // Setting empty text fires afterTextChanged, which switches back to the hint or
                // history panel.
                etSearch.setText("");
              }
          });

        btn_deleteAllRecentKeyword.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
              {
                // Only the OK button clears the history; cancel just closes the dialog.
                CremaAlertBuilder dialog = new CremaAlertBuilder(mBaseContext);
                dialog.setMessage(R.string.filed_all_delete_search_recent_msg)
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                          {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                              {
                                // 특별히 처리할것이 없습니다.
                              }
                          })
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                          {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                              {
                                clearAllHistory();
                              }
                          }).show();
              }
          });

        // Not every layout has this button, so it is null-checked before use.
        if (btnBack != null)
          {
            btnBack.setOnClickListener(new OnClickListener()
              {
                public void onClick(View v)
                  {
                    getActivity().onBackPressed();
                  }
              });
          }

        // This wider touch area forwards to btnBack when that button exists.
        if (rootView.findViewById(R.id.rl_btnback) != null)
          {
            rootView.findViewById(R.id.rl_btnback).setOnClickListener(new OnClickListener()
              {
                @Override
                public void onClick(View v)
                  {
                    if (btnBack != null)
                      {
                        btnBack.performClick();
                      }
                  }
              });
          }

        // Both scroll views share one swipe detector, so a swipe on either one pages the results.
        svContents.setOnTouchListener(mOnTouchListener);
        hsvContents.setOnTouchListener(mOnTouchListener);

        // All paging buttons share one listener that decides what to do from the view id.
        btnPrevFirst.setOnClickListener(mOnclickListner);
        btnPrev10.setOnClickListener(mOnclickListner);
        btnPrev1.setOnClickListener(mOnclickListner);
        btnNext1.setOnClickListener(mOnclickListner);
        btnNext10.setOnClickListener(mOnclickListner);
        btnNextLast.setOnClickListener(mOnclickListner);

        // Listeners are attached to the two page-jump labels only when both exist in the layout.
        if ((rootView.findViewById(R.id.tv_page10num1) != null) &&
            (rootView.findViewById(R.id.tv_page10num2) != null))
          {
            rootView.findViewById(R.id.tv_page10num1).setOnClickListener(mOnclickListner);
            rootView.findViewById(R.id.tv_page10num2).setOnClickListener(mOnclickListner);
          }
      }

    /**
     * Computes the target page from the clicked id and clamps it. For example, with iPageIndex 3
     * and iTotalPage 12, prev-10 gives 3-10<1, so 1, and next-10 gives 13>12, so 12.
     */
    private OnClickListener mOnclickListner = new OnClickListener()
      {
        @Override
        public void onClick(View v)
          {
            // The old page is kept so that only a real change sends a request. Pressing next on
            // the last page, for example, sends nothing.
            int iTmpIndex = iPageIndex;
            int id = v.getId();

            if (id == R.id.btn_prev_first)
              {
                iPageIndex = 1;
              }
            else if ((id == R.id.btn_prev_10) || (id == R.id.tv_page10num1))
              {
                iPageIndex = (iPageIndex - 10 < 1 ? 1 : iPageIndex - 10);
              }
            else if (id == R.id.btn_prev_1)
              {
                iPageIndex = (iPageIndex - 1 < 1 ? 1 : iPageIndex - 1);
              }
            else if (id == R.id.btn_next_1)
              {
                iPageIndex = (iPageIndex + 1 > iTotalPage ? iTotalPage : iPageIndex + 1);
              }
            else if ((id == R.id.btn_next_10) || (id == R.id.tv_page10num2))
              {
                iPageIndex = (iPageIndex + 10 > iTotalPage ? iTotalPage : iPageIndex + 10);
              }
            else if (id == R.id.btn_next_last)
              {
                iPageIndex = iTotalPage;
              }

            // This covers iTotalPage being 0, before any result or when nothing matched. In that
            // case next-last would set page 0, and this lifts it to 1.
            iPageIndex = Math.max(iPageIndex, 1);

            if (iTmpIndex != iPageIndex)
              {
                getDataFromServer();
              }
          }
      };

    /**
     * Recognises a swipe by comparing where the gesture started and where it ended. The first MOVE
     * records the start point, UP measures the distance, and the gesture must travel more than 50
     * px to change the page.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener()
      {
        float dx;
        float dy;
        float ux;
        float uy;
        // True while no start point has been recorded for the current gesture. It is reset to true
        // on every UP.
        boolean flag = true;
        int iPrePage;

        @Override
        public boolean onTouch(View v, MotionEvent event)
          {

            int action = event.getAction();

            switch (action)
              {
                case MotionEvent.ACTION_MOVE:
                  {
                    if (flag)
                      {
                        dx = event.getX();
                        dy = event.getY();
                        // The page at the start of the gesture is compared against the page at its
                        // end to decide whether to fetch.
                        iPrePage = iPageIndex;
                        flag = false;
                      }
                  } break;
                case MotionEvent.ACTION_UP:
                  {
                    ux = event.getX();
                    uy = event.getY();
                    // A tap with no MOVE makes the start equal to the end, so both distances are 0
                    // and the page stays the same.
                    if (flag)
                      {
                        dx = ux;
                        dy = uy;
                        iPrePage = iPageIndex;
                      }
                    flag = true;

                    // For example, a start x of 300 and an end x of 200 gives cx = -100, which is
                    // past the threshold and negative, so it goes to the next page. A swipe
                    // upward, with cy below 0, also goes to the next page.
                    final float cx = ux - dx;
                    final float cy = uy - dy;

                    // The horizontal check comes first, so a diagonal swipe past 50 px on both
                    // axes is treated as horizontal.
                    if (Math.abs(cx) > 50) // Swipe to left/right
                      {
                        if (cx < 0) // Next Page
                          {
                            iPageIndex = (iPageIndex + 1 > iTotalPage ? iTotalPage : iPageIndex + 1);
                          }
                        else
                          {
                            iPageIndex = (iPageIndex - 1 < 1 ? 1 : iPageIndex - 1);
                          }
                      }
                    else if (Math.abs(cy) > 50) // Swipe to top/bottom
                      {
                        if (cy < 0) // Next Page
                          {
                            iPageIndex = (iPageIndex + 1 > iTotalPage ? iTotalPage : iPageIndex + 1);
                          }
                        else
                          {
                            iPageIndex = (iPageIndex - 1 < 1 ? 1 : iPageIndex - 1);
                          }
                      }

                    iPageIndex = Math.max(iPageIndex, 1);

                    // As with the buttons, a request is sent only when the swipe actually changed
                    // the page.
                    if (iPrePage != iPageIndex)
                      {
                        getDataFromServer();
                      }

                  } break;
              }

            // Returning true consumes every touch, so the scroll views never receive the events
            // for their own scrolling.
            return true;
          }
      };

    /**
     * Builds one of two spinner setups that share the same selection listener. Expert mode uses
     * SpinnerEntireListAdapter with a tappable label; otherwise it uses a plain ArrayAdapter with
     * an arrow button. Both the label and the arrow open the spinner by clicking it.
     */
    private void makeSpinnerData(int defaultOption)
      {
        OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener()
          {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id)
              {
                // A selection that matches the current sort, such as the one made by setSelection
                // below, does not send a request. A new sort starts again at page 1.
                if (position != iSortIndex)
                  {
                    iSortIndex = position;
                    iPageIndex = 1;
                    getDataFromServer();
                  }

                // In expert mode the adapter is told which item is selected and the label text is
                // refreshed, even when the position has not changed.
                if (Utils.isExpert)
                  {
                    spinnerSortAdpater.setSelectedItem(position);
                    if(tv_list_option_sort != null)
                      {
                        tv_list_option_sort.setText((String) spinnerSortAdpater.getItem(position));
                      }
                  }

              }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
              {}
          };

        if (Utils.isExpert)
          {
            tv_list_option_sort = (TextView) rootView.findViewById(R.id.tv_list_option_sort);
            if (tv_list_option_sort != null)
              {
                tv_list_option_sort.setOnClickListener(new OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                      {
                        spListOptionSort.performClick();
                      }
                  });
              }

            spinnerSortAdpater = new SpinnerEntireListAdapter(getActivity(), Constants.SORT_SEARCH_NAME);
            spListOptionSort.setAdapter(spinnerSortAdpater);
            spListOptionSort.setSelection(iSortIndex);
            spListOptionSort.setOnItemSelectedListener(itemSelectedListener);
          }
        else
          {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mBaseContext, R.layout.store_control_spinner_text,
                    Constants.SORT_SEARCH_NAME);
            adapter.setDropDownViewResource(R.layout.store_control_spinner_item);
            spListOptionSort.setAdapter(adapter);
            spListOptionSort.setSelection(iSortIndex);
            spListOptionSort.setOnItemSelectedListener(itemSelectedListener);

            Button btnSpinnerArrow = (Button) rootView.findViewById(R.id.btn_spinner_arrow);
            if (btnSpinnerArrow != null)
              {
                btnSpinnerArrow.setOnClickListener(new OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                      {
                        spListOptionSort.performClick();
                      }
                  });
              }
          }
      }

    private void getDataFromServer()
      {
        // The loading dialog opened here is closed by whichever callback answers: completion,
        // send-parameter completion, or a final error.
        showLoadingDialog(mBaseContext);
        DataForApi.DataSearchInfo dataSearchInfo = new DataForApi.DataSearchInfo();
        mApiReqResBridge = new ApiReqResBridge(mBaseContext);

        dataSearchInfo.iPageIndex = iPageIndex;
        dataSearchInfo.iSortIndex = iSortIndex;
        // The text is read from the field at request time, so paging after editing the field
        // without searching uses the edited text.
        dataSearchInfo.searchText = etSearch.getText().toString();

        mApiReqResBridge.dataSearchInfo = dataSearchInfo;
        mApiReqResBridge.requestData("SEARCH_LIST");
        mApiReqResBridge.setListener(this);
      }

    /**
     * Reloads the keywords, binds a new adapter, and shows or hides the delete-all button, the
     * title and the history panel based on whether the list is empty.
     */
    private void SetHistory()
      {
        arHistory = cLogic.GetSearchHisory();
        SearchHistoryAdapter adtHistory = new SearchHistoryAdapter(mBaseContext, R.layout.store_control_listview_item,
                arHistory);
        lvHistory.setAdapter(adtHistory);

        if (arHistory.size() == 0)
          {
            btn_deleteAllRecentKeyword.setVisibility(View.INVISIBLE);
            tv_recentSearchTitle.setVisibility(View.INVISIBLE);
            llHistory.setVisibility(View.INVISIBLE);
          }
        else
          {
            btn_deleteAllRecentKeyword.setVisibility(View.VISIBLE);
            tv_recentSearchTitle.setVisibility(View.VISIBLE);
            llHistory.setVisibility(View.VISIBLE);
          }
      }

    /**
     * Deletes each keyword in the list as it was loaded, then SetHistory reloads from cLogic so
     * the view matches what is stored.
     */
    private void clearAllHistory()
      {
        if (arHistory.size() != 0)
          {
            for (int i = 0; i < arHistory.size(); i++)
              {
                cLogic.DelSearchHistory(arHistory.get(i));
              }
          }

        SetHistory();
      }

    /**
     * Hides the keyboard, saves the keyword, refreshes the history, resets to page 1 and fetches.
     * The current sort index is kept.
     */
    private void SearchData()
      {
        InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

        cLogic.AddSearchHistory(etSearch.getText().toString());
        // SetHistory can make the history panel visible again here; SetData hides it once the
        // results arrive.
        SetHistory();
        iPageIndex = 1;
        llSearch.setVisibility(View.INVISIBLE);
        getDataFromServer();
      }

    /**
     * Closes the loading dialog, empties the list, then shows either the empty panel or the
     * contents panel. In the contents panel each product row is preceded by a separator line.
     */
    private void SetData()
      {
        dismissLoadingDialog(mBaseContext);
        llLoading.setVisibility(View.INVISIBLE);

        llListProduct.removeAllViews();

        if ((delegateProductList == null) || (delegateProductList.resultList.listProduct.size() == 0))
          {
            llSearch.setVisibility(View.INVISIBLE);
            llHistory.setVisibility(View.INVISIBLE);
            llLoading.setVisibility(View.INVISIBLE);
            llEmpty.setVisibility(View.VISIBLE);
            llContents.setVisibility(View.INVISIBLE);
          }
        else
          {
            llSearch.setVisibility(View.INVISIBLE);
            llHistory.setVisibility(View.INVISIBLE);
            llLoading.setVisibility(View.INVISIBLE);
            llEmpty.setVisibility(View.INVISIBLE);
            llContents.setVisibility(View.VISIBLE);

            View vProduct;
            DataProductType.Product cProduct;

            for (int i = 0; i < delegateProductList.resultList.listProduct.size(); i++)
              {
                cProduct = delegateProductList.resultList.listProduct.get(i);
                // The list's minimum size is set to the scroll view's current size on every pass;
                // the values are the same each time.
                llListProduct.setMinimumWidth(svContents.getWidth());
                llListProduct.setMinimumHeight(svContents.getHeight());

                vProduct = cCommonView.GetProductList(cProduct, R.layout.store_view_list_product_search, false);
                llListProduct.addView(cCommonView.GetLine());
                llListProduct.addView(vProduct);
              }
          }
      }

    /**
     * Keeps its own reference to the keyword list so getView can read the entry for each row.
     */
    private class SearchHistoryAdapter extends ArrayAdapter<String>
      {
        int textViewResourceId;
        ArrayList<String> objects;

        public SearchHistoryAdapter(Context context, int textViewResourceId,
                ArrayList<String> objects)
          {
            super(context, textViewResourceId, objects);

            this.textViewResourceId = textViewResourceId;
            this.objects = objects;
          }

        public View getView(int position, View convertView, ViewGroup parent)
          {
            // A recycled row is reused when one is given; a new one is inflated only when
            // convertView is null.
            View v = convertView;
            if (v == null)
              {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(textViewResourceId, null);
              }

            // Both click listeners are set again on every bind, so a recycled row always acts on
            // the keyword it currently shows.
            final String keyword = objects.get(position);
            TextView tvSearchHistory = (TextView) v.findViewById(R.id.tv_search_history);
            Button btnDelHistory = (Button) v.findViewById(R.id.btn_del_history);

            tvSearchHistory.setText(keyword);
            btnDelHistory.setOnClickListener(new OnClickListener()
              {
                @Override
                public void onClick(View v)
                  {
                    // Removes this one keyword, then rebuilds the adapter from storage.
                    cLogic.DelSearchHistory(keyword);
                    SetHistory();
                  }
              });

            v.setOnClickListener(new OnClickListener()
              {
                @Override
                public void onClick(View v)
                  {
                    // Fills the field with the keyword, moves the cursor to the end and searches.
                    // The text watcher sees non-empty text, so it does not switch panels.
                    showLoadingDialog(mBaseContext);
                    etSearch.setText(keyword);
                    etSearch.setSelection(etSearch.length());
                    SearchData();
                  }
              });

            return v;
          }
      }

    /////////////////////////////////////////////////////
    // Native Listener
    /////////////////////////////////////////////////////
    @Override
    public boolean onNextPage()
      {
        // The page key goes through btnNext1's click path, so the clamping and fetch rules are the
        // same as for the button. Returning true claims the key.
        btnNext1.performClick();
        return true;
      }

    @Override
    public boolean onPreviousPage()
      {
        // Goes through btnPrev1 in the same way, so paging stops at 1.
        btnPrev1.performClick();
        return true;
      }

    @Override
    public boolean onBack()
      {
        // Returning false means this fragment does not claim the back key.
        return false;
      }

    @Override
    public boolean onMenu()
      {
        return false;
      }

    /////////////////////////////////////////////////////
    // Api Call
    /////////////////////////////////////////////////////
    @Override
    public void apiNewtworkInterfaceCompelete(String apiCall, String jsonString)
      {
        // The result is taken from the current bridge before the UI work is posted.
        delegateProductList = mApiReqResBridge.dataSearchInfo.cSearchData;

        Activity act = (Activity) mBaseContext;
        act.runOnUiThread(new Runnable()
          {
            public void run()
              {
                // SetData runs before the null check, so a null result still clears the list and
                // shows the empty panel.
                SetData();

                if (delegateProductList == null)
                  {
                    dismissLoadingDialog(mBaseContext);
                    return;
                  }

                // Page size depends on the device mode: 8 in expert mode, 6 on grande, 5
                // otherwise. For example, 23 ebooks at 5 per page gives ceil(4.6) = 5 pages, and 0
                // ebooks gives 0 pages.
                int iPageItemCount = Utils.isExpert ? 8 : (Utils.isGrande ? 6 : 5);
                int iListCount = delegateProductList.resultCount.ebookCount;
                iTotalPage = (int) Math.ceil((double) iListCount / iPageItemCount);

                if (tvListOptionCount != null)
                  {
                    // Shows the total ebook count from the reply, not the number of rows drawn on
                    // this page.
                    tvListOptionCount.setText(String.format("총 %S권", iListCount));
                  }

                // Renders as current page over total, for example "3 / 5".
                tvListPage.setText(String.format("%s / %s", iPageIndex, iTotalPage));
                dismissLoadingDialog(mBaseContext);
              }
          });

      }

    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String apiCall, String jsonString,
            ArrayList<String> sendParameters)
      {
        // This reply only closes the loading dialog; the panels and the list stay as they are.
        Activity act = (Activity) mBaseContext;
        act.runOnUiThread(new Runnable()
          {
            public void run()
              {
                dismissLoadingDialog(mBaseContext);
              }
          });

      }

    @Override
    public void apiNewtworkInterfaceError(String apiCall, String errorMessage)
      {
        Activity act = (Activity) mBaseContext;
        act.runOnUiThread(new Runnable()
          {
            public void run()
              {
                // While CheckRetryCount allows it, the same page, sort and text are requested
                // again. Once it does not, an error toast is shown and the loading dialog is
                // closed.
                if (cLogic.CheckRetryCount())
                  {
                    Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                    getDataFromServer();
                  }
                else
                  {
                    Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog(mBaseContext);
                  }
              }
          });

      }
  }
