/*
 * Builds one home-grid product request from the static tab selections, sends it through an
 * ApiReqResBridge and receives the answer as that bridge's listener. The selections are read from
 * HomeFragment, or from HomeFragment_Expert when Utils.isExpert is set. setReqeuest stores an
 * optional display number and calls getDataFromServer. That method uses the first-level (FST) and
 * second-level (SCD) selection to pick a request kind, fills the matching DataForApi object on the
 * bridge and names it by an order string. apiNewtworkInterfaceCompelete uses the same order string
 * to copy that object's product list into delegateProductList and then notifies the
 * OnRequestMainDatqResult callback. On error the whole request is rebuilt and sent again while
 * CommonLogic allows a retry.
 */
package com.quavolio.ebook.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.fragment.HomeFragment;
import com.quavolio.ebook.fragment.HomeFragment_Expert;

import java.util.ArrayList;

public class RequestMainData implements ApiNetworkInterface {
    
    public String TAG = "RequestMainData";
    /**
     * Created on the first request and emptied at the start of every later one, so anyone holding
     * this list sees it cleared when a new request begins.
     */
    public ArrayList<DataProductType.Product> bitMapArray;
    /**
     * Product list from the latest response whose bridge object was non-null; if the object is
     * null it is left as it was, so it can still hold an earlier result.
     */
    public DataProductType.ProductList delegateProductList;

    Context mContext;
    CommonLogic cLogic;
    ApiReqResBridge mApiReqResBridge;
    public DataForApi.DataHomeGrid dataHomeGrid;
    public DataForApi.DataHomeGridAll dataHomeGridAll;
    /**
     * Display number passed to setReqeuest. It is read only when the SCD selection is
     * FROM_CATEGORY_GRIDPOPUP, and it is null after the no-argument overload.
     */
    String displayNoGlobal;
    
    OnRequestMainDatqResult mRequestMainDataResult;
    
    /**
     * Used by freeEbookRequest as the page index, as the current page, and, as the string "1", as
     * the element count.
     */
    final int INIT_START_CONTENTS_PER_PAGE = 1;
    final int MAX_CONTENTS_PER_PAGE = 8;
    final int ALL_BOOKS = 100;
    final int FREE_BOOKS = 101;
    
    int sumTypeState;
    
    /**
     * The context must be a BaseFragmentActivity, because both network callbacks cast it to call
     * runOnUiThread.
     */
    public RequestMainData(Context context) {
        mContext = context;
    }
    
    
    /**
     * Set this before calling setReqeuest. While it is null, a completed response still updates
     * delegateProductList but no one is notified.
     */
    public void setRequestMainDataResult(OnRequestMainDatqResult onRequestMainDatqResult) {
        mRequestMainDataResult = onRequestMainDatqResult;
    }
    
    /**
     * Passes null, which only matters under the FROM_CATEGORY_GRIDPOPUP selection: there the
     * request then carries a null displayNo.
     */
    public void setReqeuest() {
        setReqeuest(null);
        
    }
    
    /**
     * The number is kept in a field rather than passed down, because the retry in
     * apiNewtworkInterfaceError calls getDataFromServer again and reuses the same value.
     */
    public void setReqeuest(String displayNo) {
        displayNoGlobal = displayNo;
        Log.v("qq", "qq RequestMainData setReques FST :" + HomeFragment.selectedStateFST + " /SCD:" + HomeFragment.selectedStateSCD);
        getDataFromServer();
    }
    
    /**
     * Every call builds a fresh ApiReqResBridge, which the completion handler later reads through
     * mApiReqResBridge, and each matched branch sends exactly one request. If the FST value
     * matches no branch, no request is sent. The CommonLogic created here also keeps the retry
     * count used on errors.
     */
    private void getDataFromServer() {
        if(cLogic == null) {
            cLogic = new CommonLogic(mContext);
        }
        
        if(bitMapArray == null) {
            bitMapArray = new ArrayList<DataProductType.Product>();
        } else {
            bitMapArray.clear();
        }
        
        mApiReqResBridge = new ApiReqResBridge(mContext);
        mApiReqResBridge.setListener(this);

        LogManager.LogSelectHomeMenu();
        // The expert and normal branches are identical except for which fragment's static state
        // they read, so a change to one side normally has to be repeated on the other.
        if(Utils.isExpert) {
            // Recommended with the whole-store selection sends an empty DataHomeGridAll and sets
            // no parameters.
            if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_RECOMMEND
                    && HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL) {
                DataForApi.DataHomeGridAll dataGridAll = new DataForApi.DataHomeGridAll();
                mApiReqResBridge.dataHomeGridAll = dataGridAll;
                mApiReqResBridge.requestData("HOME_GRID_DATA_ALL");
            } else if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_RECOMMEND 
                    && HomeFragment_Expert.selectedStateSCD != HomeFragment_Expert.SCD_TITLE_ALL) {
                DataForApi.DataHomeGridRecommand gridRecommand = new DataForApi.DataHomeGridRecommand();
                // sumType is the literal 2 here, while the best and new branches take theirs from
                // Constants.
                gridRecommand.sumType = 2;
                if(HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.FROM_CATEGORY_GRIDPOPUP) {
                    gridRecommand.displayNo = displayNoGlobal;
                } else {
                    // SCD values are 1-based positions in customCategoryOrderArray, so an SCD
                    // value of 3 reads element 2. A value past the list's end makes ArrayList.get
                    // throw IndexOutOfBoundsException.
                    gridRecommand.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment_Expert.selectedStateSCD-1).categoryDispNo;
                }
                mApiReqResBridge.dataHomeGridRecommand = gridRecommand;
                mApiReqResBridge.requestData("HOME_GRID_DATA_RECOMMAND");
            } else if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_BEST
                    && HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL) {
                DataForApi.DataHomeGrid gridbest = new DataForApi.DataHomeGrid();
                gridbest.sumType = Constants.SUM_TYPE_BEST;
                // Best with the whole-store selection uses the fixed display number "017", the
                // same one the new branch uses for its whole-store case.
                gridbest.displayNo = "017"; 
                mApiReqResBridge.dataHomeGrid = gridbest;
                mApiReqResBridge.requestData("HOME_GRID_DATA");
            } else if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_NEW) {
                DataForApi.DataHomeGrid gridbest = new DataForApi.DataHomeGrid();
                // This branch handles every SCD value itself: the fixed number, the popup number
                // or the category list entry.
                gridbest.sumType = Constants.SUM_TYPE_NEW;  
                if(HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL) {
                    gridbest.displayNo = "017";
                } else if(HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.FROM_CATEGORY_GRIDPOPUP) {
                    gridbest.displayNo = displayNoGlobal;
                } else {
                    gridbest.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment_Expert.selectedStateSCD-1).categoryDispNo;
                }
                mApiReqResBridge.dataHomeGrid = gridbest;
                mApiReqResBridge.requestData("HOME_GRID_DATA");
            } else if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_BEST
                    && HomeFragment_Expert.selectedStateSCD != HomeFragment_Expert.SCD_TITLE_ALL) {
                DataForApi.DataHomeGrid gridbest = new DataForApi.DataHomeGrid();
                gridbest.sumType = Constants.SUM_TYPE_BEST;
                if(HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.FROM_CATEGORY_GRIDPOPUP) {
                    gridbest.displayNo = displayNoGlobal;
                } else {
                    gridbest.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment_Expert.selectedStateSCD-1).categoryDispNo;
                }
                mApiReqResBridge.dataHomeGrid = gridbest;
                mApiReqResBridge.requestData("HOME_GRID_DATA");
            } else if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_FREE
                    && HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.SCD_TITLE_ALL) {
                // Free with the whole-store selection sends the same fixed request as
                // freeEbookRequest.
                freeEbookRequest();
            } else if(HomeFragment_Expert.selectedStateFST == HomeFragment_Expert.FST_TITLE_FREE
                    && HomeFragment_Expert.selectedStateSCD != HomeFragment_Expert.SCD_TITLE_ALL) {
                DataForApi.DataHomeGridAllFree dataFree = new DataForApi.DataHomeGridAllFree();
                if(HomeFragment_Expert.selectedStateSCD == HomeFragment_Expert.FROM_CATEGORY_GRIDPOPUP) {
                    dataFree.displayNo = displayNoGlobal;
                } else {
                    dataFree.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment_Expert.selectedStateSCD-1).categoryDispNo;
                }
                // If the chosen category's number equals the fixed number used by
                // freeEbookRequest, that request is sent instead of the paged one. A null number,
                // possible after the no-argument setReqeuest, goes to the paged request.
                if(dataFree.displayNo != null && dataFree.displayNo.equals("017001016")) {
                    freeEbookRequest();
                } else {
                    // The paged category request asks for page 1 with element count "18" and the
                    // first SORT_BASIC entry, whereas freeEbookRequest asks for element count "1".
                    dataFree.iPageIndex = 1;
                    dataFree.elementNo = "18";
                    dataFree.sortValue = Constants.SORT_BASIC[0];
                    mApiReqResBridge.dataHomeGridAllFree = dataFree;
                    mApiReqResBridge.requestData("HOME_GRID_DATA_FREE");
                }
            }
        } else {          
            // Same decision table as the expert branch above, reading HomeFragment's static
            // selections.
            if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND
                    && HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL) {
                DataForApi.DataHomeGridAll dataGridAll = new DataForApi.DataHomeGridAll();
                mApiReqResBridge.dataHomeGridAll = dataGridAll;
                mApiReqResBridge.requestData("HOME_GRID_DATA_ALL");
            } else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND 
                    && HomeFragment.selectedStateSCD != HomeFragment.SCD_TITLE_ALL) {
                DataForApi.DataHomeGridRecommand gridRecommand = new DataForApi.DataHomeGridRecommand();
                gridRecommand.sumType = 2;
                if(HomeFragment.selectedStateSCD == HomeFragment.FROM_CATEGORY_GRIDPOPUP) {
                    gridRecommand.displayNo = displayNoGlobal;
                } else {
                    gridRecommand.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment.selectedStateSCD-1).categoryDispNo;
                }
                mApiReqResBridge.dataHomeGridRecommand = gridRecommand;
                mApiReqResBridge.requestData("HOME_GRID_DATA_RECOMMAND");
            } else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_BEST
                    && HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL) {
                DataForApi.DataHomeGrid gridbest = new DataForApi.DataHomeGrid();
                gridbest.sumType = Constants.SUM_TYPE_BEST;  
                gridbest.displayNo = "017"; 
                mApiReqResBridge.dataHomeGrid = gridbest;
                mApiReqResBridge.requestData("HOME_GRID_DATA");
            } else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_NEW) {
                DataForApi.DataHomeGrid gridbest = new DataForApi.DataHomeGrid();
                gridbest.sumType = Constants.SUM_TYPE_NEW;  
                if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL) {
                    gridbest.displayNo = "017";
                } else if(HomeFragment.selectedStateSCD == HomeFragment.FROM_CATEGORY_GRIDPOPUP) {
                    gridbest.displayNo = displayNoGlobal;
                } else {
                    gridbest.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment.selectedStateSCD-1).categoryDispNo;
                }
                mApiReqResBridge.dataHomeGrid = gridbest;
                mApiReqResBridge.requestData("HOME_GRID_DATA");
            } else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_BEST
                    && HomeFragment.selectedStateSCD != HomeFragment.SCD_TITLE_ALL) {
                DataForApi.DataHomeGrid gridbest = new DataForApi.DataHomeGrid();
                gridbest.sumType = Constants.SUM_TYPE_BEST;
                if(HomeFragment.selectedStateSCD == HomeFragment.FROM_CATEGORY_GRIDPOPUP) {
                    gridbest.displayNo = displayNoGlobal;
                } else {
                    gridbest.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment.selectedStateSCD-1).categoryDispNo;
                }
                mApiReqResBridge.dataHomeGrid = gridbest;
                mApiReqResBridge.requestData("HOME_GRID_DATA");
            } else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_FREE
                    && HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL) {
                freeEbookRequest();
            } else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_FREE 
                    && HomeFragment.selectedStateSCD != HomeFragment.SCD_TITLE_ALL) {
                DataForApi.DataHomeGridAllFree dataFree = new DataForApi.DataHomeGridAllFree();
                if(HomeFragment.selectedStateSCD == HomeFragment.FROM_CATEGORY_GRIDPOPUP) {
                    dataFree.displayNo = displayNoGlobal;
                } else {
                    dataFree.displayNo = BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment.selectedStateSCD-1).categoryDispNo;
                }
                if(dataFree.displayNo != null && dataFree.displayNo.equals("017001016")) {
                    freeEbookRequest();
                } else {
                    dataFree.iPageIndex = 1;
                    dataFree.elementNo = "18";
                    dataFree.sortValue = Constants.SORT_BASIC[0];
                    mApiReqResBridge.dataHomeGridAllFree = dataFree;
                    mApiReqResBridge.requestData("HOME_GRID_DATA_FREE");
                }
            }
        }
    }
    
    /**
     * Writes to mApiReqResBridge, so it must only run after getDataFromServer has created the
     * bridge; both callers in this class do so.
     */
    private void freeEbookRequest() {
        DataForApi.DataHomeGridAllFree dataFree = new DataForApi.DataHomeGridAllFree();
        dataFree.iPageIndex = INIT_START_CONTENTS_PER_PAGE;
        dataFree.currentPageIndex = INIT_START_CONTENTS_PER_PAGE;
        dataFree.displayNo = "017001016";
        // Concatenating with the empty string turns the int 1 into "1", because elementNo is a
        // String.
        dataFree.elementNo = INIT_START_CONTENTS_PER_PAGE+"";
        dataFree.sortValue = Constants.SORT_BASIC[0];
        mApiReqResBridge.dataHomeGridAllFree = dataFree;
        mApiReqResBridge.requestData("HOME_GRID_DATA_FREE");
    }
    
    @Override
    public void apiNewtworkInterfaceCompelete(final String order, final String result) {
        Log.v(TAG, "REquestMainData  mApiReqResBridge:"+mApiReqResBridge);
        if(mApiReqResBridge != null) {
            Log.v(TAG, "REquestMainData  mApiReqResBridge.dataHomeGridAll:"+mApiReqResBridge.dataHomeGridAll);
        } else {
            Log.v(TAG, "REquestMainData  mApiReqResBridge order:"+order+"/ result:"+result);
        }
        
        // Default failure text, which is shown as a toast unless one of the matching branches
        // below sets it to null.
        String msgTemp = "데이터를 정상적으로 가져오지 못했습니다. 다시 시도해주시기 바랍니다.";
        if(order.equals("HOME_GRID_DATA_ALL")) {
            if(mApiReqResBridge.dataHomeGridAll != null) {
                delegateProductList = mApiReqResBridge.dataHomeGridAll.cProductList;
                msgTemp = null;
            }
        } else if(order.equals("HOME_GRID_DATA")) {
            if(mApiReqResBridge.dataHomeGrid != null) {
                delegateProductList = mApiReqResBridge.dataHomeGrid.cProductList;
                msgTemp = null;
            }
        } else if(order.equals("HOME_GRID_DATA_RECOMMAND")) {
            if(mApiReqResBridge.dataHomeGridRecommand != null) {
                delegateProductList = mApiReqResBridge.dataHomeGridRecommand.cProductList;
                msgTemp = null;
            }
        } else if(order.equals("HOME_GRID_DATA_FREE")) {
            if(mApiReqResBridge.dataHomeGridAllFree != null) {
                delegateProductList = mApiReqResBridge.dataHomeGridAllFree.cProductList;
                msgTemp = null;
            }
        } else {
            msgTemp = null;
        }
        
        
        if(msgTemp != null) {
            // Copied into a final local because the anonymous Runnable can only capture final or
            // effectively final variables.
            final String msgTemp2 = msgTemp;
            ((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Toast.makeText(mContext, msgTemp2, Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        if(mRequestMainDataResult != null) {
            // Always passes "SUCCESS", even when the failure toast was shown; the second argument
            // is the raw result string.
            mRequestMainDataResult.finish("SUCCESS", result);
        }
        
    }
    
    @Override
    public void apiNewtworkInterfaceError(String order, String result) {
        ((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(cLogic.CheckRetryCount()){
                    Toast.makeText(mContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                    getDataFromServer();
                }else{
                    Toast.makeText(mContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String order, String result,
            ArrayList<String> resultUrl) {
        
    }
    
    /**
     * Receives "SUCCESS" and the result string from apiNewtworkInterfaceCompelete.
     */
    public interface OnRequestMainDatqResult {
        public void finish(String isSuccess, String order);
    }
    
}
