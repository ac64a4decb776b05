/*
 * Sends one home-grid product request chosen from the currently selected home tabs, then exposes
 * the answer as `productList` and notifies a `ResultListener`. `refresh` stores an optional
 * display code and calls `requestHomeData`. That method reads the static tab state of
 * `HomeFragment2` (when `BookUtils.isCrema1010`) or of `HomeFragment`, fills one of four request
 * objects, puts it on a fresh `ApiReqResBridge` and sends it under an order string. The bridge
 * calls back into `apiNewtworkInterfaceCompelete`, which reads the result for that order back off
 * the same bridge, or into `apiNewtworkInterfaceError`, which re-sends while `StoreHelper` allows.
 * The listener must be set before the answer arrives, because it is read only at callback time.
 */
package app.book.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.product.ui.HomeFragment;
import app.product.ui.HomeFragment2;
import app.book.util.BookUtils;

import java.util.ArrayList;

public class HomeDataRequest implements ApiNetworkInterface {

    public String logTag = "RequestMainData";
    /**
     * Created on the first request and cleared on each later one; nothing in this class adds
     * products to it.
     */
    public ArrayList<DataProductType.Product> products;
    /**
     * Replaced with the response's `cProductList` when a known order returns a non-null response
     * object; left as it was otherwise, so it can still hold the previous request's products.
     */
    public DataProductType.ProductList productList;

    ResultListener listener;
    /**
     * Rebuilt on every request; the completion callback reads the answer from the field of this
     * bridge that matches the order string it was sent with.
     */
    ApiReqResBridge requestBridge;
    Context context;

    /**
     * Created lazily by `requestHomeData` and later used by the error callback to decide on a
     * retry, so it is null until the first request is made.
     */
    StoreHelper loader;
    /**
     * Set by `refresh`; used as the display code whenever the sub-selection is `CATEGORY_TYPE_6`
     * (or `TAB_EDITED` in the other tab tree), and null after `refresh()` with no argument.
     */
    String currentDisplayNo;

    public HomeDataRequest(Context context) {
        this.context = context;
    }

    /**
     * Builds the fixed first page of the free grid with the first sort value. It serves both the
     * free main screen and any free genre whose display code equals this same code, so those two
     * paths send an identical request.
     */
    private void requestFreeGrid() {
        DataForApi.DataHomeGridAllFree dataHomeGridAllFree = new DataForApi.DataHomeGridAllFree();
        dataHomeGridAllFree.iPageIndex = 1;
        dataHomeGridAllFree.currentPageIndex = 1;
        dataHomeGridAllFree.displayNo = "017001016";
        dataHomeGridAllFree.elementNo = "88";
        dataHomeGridAllFree.elementSeq = "1";
        dataHomeGridAllFree.sortValue = SortOptions.sortValues[0];

        requestBridge.dataHomeGridAllFree = dataHomeGridAllFree;
        requestBridge.requestData("HOME_GRID_DATA_FREE");
    }

    private void requestHomeData(){
        if (loader == null) {
            loader = new StoreHelper(context);
        }
        if (products == null) {
            products = new ArrayList<DataProductType.Product>();
        } else {
            products.clear();
        }

        // The listener is attached before `requestData` so that the callbacks of this request
        // reach this object.
        requestBridge = new ApiReqResBridge(context);
        requestBridge.setListener(this);

        MenuLogger.logMenuSelection();
        DataForApi.DataHomeGrid dataHomeGrid;
        DataForApi.DataHomeGridRecommand dataHomeGridRecommand;
        DataForApi.DataHomeGridAll dataHomeGridAll;
        String displayNo;
        // Two parallel decision tables, one per device flag. Branches are tested top to bottom,
        // the first match sends exactly one request, and a selection matching no branch sends
        // nothing.
        if (BookUtils.isCrema1010){
            // No first or second selection: request the whole grid with the request object's
            // default values.
            if ((HomeFragment2.selectedFirstTitle == 0) && (HomeFragment2.selectedSecondTitle == 0)) {
                dataHomeGridAll = new DataForApi.DataHomeGridAll();
                requestBridge.dataHomeGridAll = dataHomeGridAll;
                requestBridge.requestData("HOME_GRID_DATA_ALL");

            } else if ((HomeFragment2.selectedFirstTitle == 0) && (HomeFragment2.selectedSecondTitle != 0)) {

                // 2nd 장르 선택 상태이므로, 추천 요청
                dataHomeGridRecommand = new DataForApi.DataHomeGridRecommand();
                dataHomeGridRecommand.sumType = 2;
                // The sub-selection `CATEGORY_TYPE_6` takes the code given to `refresh`; any other
                // value is a 1-based index into `CategoryGridPresenter.topCategories`, so
                // selection 3 reads `topCategories.get(2).categoryCode`. The same rule repeats in
                // the later branches.
                if (HomeFragment2.selectedSecondTitle == HomeFragment2.CATEGORY_TYPE_6) // 기본주소
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment2.selectedSecondTitle - 1).categoryCode;

                dataHomeGridRecommand.displayNo = displayNo;

                requestBridge.dataHomeGridRecommand = dataHomeGridRecommand;
                requestBridge.requestData("HOME_GRID_DATA_RECOMMAND");

            } else if ((HomeFragment2.selectedFirstTitle == HomeFragment2.CATEGORY_TYPE_1) && (HomeFragment2.selectedSecondTitle == 0)) {
                dataHomeGrid = new DataForApi.DataHomeGrid();
                dataHomeGrid.sumType = 2;
                // The first selection's main view uses the fixed code "017" with `sumType` 2,
                // where the following branch uses `sumType` 4.
                dataHomeGrid.displayNo = "017";
                requestBridge.dataHomeGrid = dataHomeGrid;
                requestBridge.requestData("HOME_GRID_DATA");

            } else if ((HomeFragment2.selectedFirstTitle == HomeFragment2.CATEGORY_TYPE_2)) {
                // 무료 탭의 메인 or 장르

                dataHomeGrid = new DataForApi.DataHomeGrid();
                // This condition ignores the sub-selection, so both the main view and every genre
                // of this first selection use `sumType` 4.
                dataHomeGrid.sumType = 4;

                if (HomeFragment2.selectedSecondTitle == 0) {
                    dataHomeGrid.displayNo = "017";
                    requestBridge.dataHomeGrid = dataHomeGrid;
                    requestBridge.requestData("HOME_GRID_DATA");
                    // The return keeps control from reaching the genre code below, which would
                    // overwrite `displayNo` and send a second request.
                    return;
                }

                if (HomeFragment2.selectedSecondTitle == HomeFragment2.CATEGORY_TYPE_6)   // 기본주소
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment2.selectedSecondTitle - 1).categoryCode;
                dataHomeGrid.displayNo = displayNo;

                requestBridge.dataHomeGrid = dataHomeGrid;
                requestBridge.requestData("HOME_GRID_DATA");

            } else if ((HomeFragment2.selectedFirstTitle == HomeFragment2.CATEGORY_TYPE_1) && (HomeFragment2.selectedSecondTitle != 0)) {
                // 장르

                dataHomeGrid = new DataForApi.DataHomeGrid();
                dataHomeGrid.sumType = 2;
                if (HomeFragment2.selectedSecondTitle == HomeFragment2.CATEGORY_TYPE_6)
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment2.selectedSecondTitle - 1).categoryCode;

                dataHomeGrid.displayNo = displayNo;

                requestBridge.dataHomeGrid = dataHomeGrid;
                requestBridge.requestData("HOME_GRID_DATA");

            } else if ((HomeFragment2.selectedFirstTitle == HomeFragment2.CATEGORY_TYPE_3) && (HomeFragment2.selectedSecondTitle == 0)) {
                // 무료 메인 화면

                requestFreeGrid();

            } else if ((HomeFragment2.selectedFirstTitle == HomeFragment2.CATEGORY_TYPE_3) && (HomeFragment2.selectedSecondTitle != 0)) {
                // 장르 > 수신된 장르 코드로 displayNo 전달

                // 무료 장르 리스트

                DataForApi.DataHomeGridAllFree dataHomeGridAllFree = new DataForApi.DataHomeGridAllFree();
                if (HomeFragment2.selectedSecondTitle == HomeFragment2.CATEGORY_TYPE_6)  // 기본주소
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment2.selectedSecondTitle - 1).categoryCode;

                dataHomeGridAllFree.displayNo = displayNo;

                // 해당 코드가 전체보기와 동일할 경우
                if (dataHomeGridAllFree.displayNo != null && dataHomeGridAllFree.displayNo.equals("017001016")) {
                    requestFreeGrid();
                    return;
                }

                // The genre request sets only page index, element number and sort; the other
                // fields keep the defaults of `DataHomeGridAllFree`.
                dataHomeGridAllFree.iPageIndex = 1;
                dataHomeGridAllFree.elementNo = "89";

                dataHomeGridAllFree.sortValue = SortOptions.sortValues[0];

                requestBridge.dataHomeGridAllFree = dataHomeGridAllFree;
                requestBridge.requestData("HOME_GRID_DATA_FREE");
            }
        } else {
            // Same decision table as above, with `TAB_FIRST`, `TAB_SECOND`, `TAB_EDITED` and
            // `TAB_THIRD` as first selections and `TAB_EDITED` also marking the sub-tab that uses
            // the code passed to `refresh`.
            if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST) && (HomeFragment.selectedSubTab == 0)) {
                dataHomeGridAll = new DataForApi.DataHomeGridAll();
                requestBridge.dataHomeGridAll = dataHomeGridAll;
                requestBridge.requestData("HOME_GRID_DATA_ALL");

            } else if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST) && (HomeFragment.selectedSubTab != 0)) {

                // 2nd 장르 선택 상태이므로, 추천 요청
                dataHomeGridRecommand = new DataForApi.DataHomeGridRecommand();
                dataHomeGridRecommand.sumType = 2;
                if (HomeFragment.selectedSubTab == HomeFragment.TAB_EDITED) // 기본주소
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment.selectedSubTab - 1).categoryCode;

                dataHomeGridRecommand.displayNo = displayNo;

                requestBridge.dataHomeGridRecommand = dataHomeGridRecommand;
                requestBridge.requestData("HOME_GRID_DATA_RECOMMAND");

            } else if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_SECOND) && (HomeFragment.selectedSubTab == 0)) {
                dataHomeGrid = new DataForApi.DataHomeGrid();
                dataHomeGrid.sumType = 2;
                dataHomeGrid.displayNo = "017";
                requestBridge.dataHomeGrid = dataHomeGrid;
                requestBridge.requestData("HOME_GRID_DATA");

            } else if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_EDITED)) {
                // 무료 탭의 메인 or 장르

                dataHomeGrid = new DataForApi.DataHomeGrid();
                dataHomeGrid.sumType = 4;

                if (HomeFragment.selectedSubTab == 0) {
                    dataHomeGrid.displayNo = "017";
                    requestBridge.dataHomeGrid = dataHomeGrid;
                    requestBridge.requestData("HOME_GRID_DATA");
                    return;
                }

                if (HomeFragment.selectedSubTab == HomeFragment.TAB_EDITED)   // 기본주소
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment.selectedSubTab - 1).categoryCode;
                dataHomeGrid.displayNo = displayNo;

                requestBridge.dataHomeGrid = dataHomeGrid;
                requestBridge.requestData("HOME_GRID_DATA");

            } else if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_SECOND) && (HomeFragment.selectedSubTab != 0)) {
                // 장르

                dataHomeGrid = new DataForApi.DataHomeGrid();
                dataHomeGrid.sumType = 2;
                if (HomeFragment.selectedSubTab == HomeFragment.TAB_EDITED)
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment.selectedSubTab - 1).categoryCode;

                dataHomeGrid.displayNo = displayNo;

                requestBridge.dataHomeGrid = dataHomeGrid;
                requestBridge.requestData("HOME_GRID_DATA");

            } else if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_THIRD) && (HomeFragment.selectedSubTab == 0)) {
                // 무료 메인 화면

                requestFreeGrid();

            } else if ((HomeFragment.selectedFirstTab == HomeFragment.TAB_THIRD) && (HomeFragment.selectedSubTab != 0)) {
                // 장르 > 수신된 장르 코드로 displayNo 전달

                // 무료 장르 리스트

                DataForApi.DataHomeGridAllFree dataHomeGridAllFree = new DataForApi.DataHomeGridAllFree();

                if (HomeFragment.selectedSubTab == HomeFragment.TAB_EDITED)  // 기본주소
                    displayNo = currentDisplayNo;
                else
                    displayNo = CategoryGridPresenter.topCategories.get(HomeFragment.selectedSubTab - 1).categoryCode;

                dataHomeGridAllFree.displayNo = displayNo;

                // 해당 코드가 전체보기와 동일할 경우
                if (dataHomeGridAllFree.displayNo != null && dataHomeGridAllFree.displayNo.equals("017001016")) {
                    requestFreeGrid();
                    return;
                }
                dataHomeGridAllFree.iPageIndex = 1;
                dataHomeGridAllFree.elementNo = "89";
                dataHomeGridAllFree.sortValue = SortOptions.sortValues[0];

                requestBridge.dataHomeGridAllFree = dataHomeGridAllFree;
                requestBridge.requestData("HOME_GRID_DATA_FREE");
                dataHomeGridAllFree.elementSeq = ApiUtil.getFreeSeqNo(dataHomeGridAllFree.displayNo);
            }
        }

    }

    /**
     * Passes null, so any sub-selection that relies on the passed code ends up with a null display
     * code.
     */
    public void refresh() {
        this.refresh(null);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
    /**
     * The tab state is read when this is called, not when it was selected, and the log line only
     * traces that state.
     */
    public void refresh(String displayNo) {
        this.currentDisplayNo = displayNo;


        Log.v("qq", "qq RequestMainData setReques FST :" + HomeFragment.selectedFirstTab + " /SCD:" + HomeFragment.selectedSubTab);
        requestHomeData();
    }

    @Override
    public void apiNewtworkInterfaceCompelete(String order, String result) {
        Log.v(logTag, "REquestMainData  mApiReqResBridge:" + requestBridge);
        if (requestBridge != null) {
            Log.v(logTag, "REquestMainData  mApiReqResBridge.dataHomeGridAll:" + requestBridge.dataHomeGridAll);
        } else {
            Log.v(logTag, "REquestMainData  mApiReqResBridge order:" + order + "/ result:" + result);
        }

        String str = null;

        // Each order string is paired with the bridge field of its own request type, and a null
        // field counts as a failed fetch. An unrecognised order changes neither `productList` nor
        // the error text.
        if (order.equals("HOME_GRID_DATA_ALL")) {

            DataForApi.DataHomeGridAll phoneData = requestBridge.dataHomeGridAll;

            if (phoneData != null) {
                productList = phoneData.cProductList;
            } else {
                str = "데이터를 정상적으로 가져오지 못했습니다. 다시 시도해주시기 바랍니다.";
            }
        } else if (order.equals("HOME_GRID_DATA")) {

            DataForApi.DataHomeGrid phoneData = requestBridge.dataHomeGrid;

            if (phoneData != null) {
                productList = phoneData.cProductList;
            } else {
                str = "데이터를 정상적으로 가져오지 못했습니다. 다시 시도해주시기 바랍니다.";
            }

        } else if (order.equals("HOME_GRID_DATA_RECOMMAND")) {

            DataForApi.DataHomeGridRecommand phoneData = requestBridge.dataHomeGridRecommand;

            if (phoneData != null) {
                productList = phoneData.cProductList;
            } else {
                str = "데이터를 정상적으로 가져오지 못했습니다. 다시 시도해주시기 바랍니다.";
            }

        } else if (order.equals("HOME_GRID_DATA_FREE")) {

            DataForApi.DataHomeGridAllFree phoneData = requestBridge.dataHomeGridAllFree;

            if (phoneData != null) {
                productList = phoneData.cProductList;
            } else {
                str = "데이터를 정상적으로 가져오지 못했습니다. 다시 시도해주시기 바랍니다.";
            }
        }

        if (str != null){
            final String errorText = str;
            ((BaseFragmentActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The listener is read into a local once, so a `setListener(null)` between the check and
        // the call cannot cause a null dereference.
        ResultListener lis = listener;
        if (lis != null) {
            // Reached after every order, with "SUCCESS" and the raw result string, once any error
            // toast has been queued.
            lis.onResult("SUCCESS", result);
        }

    }

    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String order, String result, ArrayList<String> parameterValue) {

    }

    @Override
    public void apiNewtworkInterfaceError(String order, String result) {
        ((BaseFragmentActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // `loader` was created by `requestHomeData` before any request could fail. A retry
                // re-sends from the current tab state and `currentDisplayNo`, and once `canRetry`
                // says no, only the data-error toast is shown.
                if (loader.canRetry()) {
                    Toast.makeText(context, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                    requestHomeData();
                } else {
                    Toast.makeText(context, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Receives a result code and the raw response text after each completed request.
     */
    public interface ResultListener {
        abstract void onResult(String resultCode, String result);
    }


}
