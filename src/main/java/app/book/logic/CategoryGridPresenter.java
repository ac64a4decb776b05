/*
 * Fetches the categories under a fixed parent display number and turns them into a 3-column grid
 * model plus a row of top categories, both kept in static lists that every instance shares. load
 * stores the callback and sends the request. The bridge then calls apiNewtworkInterfaceCompelete,
 * which copies the bridge's result into categoryList and runs buildCategoryItems, ending in
 * onSuccess or onError. Network errors go through apiNewtworkInterfaceError, which sends the same
 * request again while the lazily made StoreHelper still allows a retry. The constructor casts its
 * Context to Activity, so it must be given an Activity.
 */
package app.book.logic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.book.util.BookUtils;
import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryGridPresenter implements ApiNetworkInterface {
    /**
     * Static, so every presenter writes into the same grid list. Each build clears and refills it,
     * and callers read it directly after onSuccess.
     */
    public static ArrayList<CategoryItem> categoryItems = new ArrayList();
    /**
     * Also static. Every build refills it with either five fixed entries or three favourite slots,
     * depending on BookUtils.isCrema0680.
     */
    public static ArrayList<CategoryItem> topCategories = new ArrayList();
    ApiReqResBridge bridge;
    Context context;
    Activity activity;
    /**
     * Created only on the first network error and then kept, so one retry counter covers every
     * retry of this presenter.
     */
    StoreHelper helper;
    DataProductType.CategoryList categoryList;

    CategoryGridCallback callback;


    public CategoryGridPresenter(Context context){
        this.context = context;
        activity = (Activity) context;
    }

    public interface CategoryGridCallback{
        public void onSuccess(String msg);
        public void onError(String msg);
    }

    /**
     * The callback must be set before the response arrives, because buildCategoryItems and the
     * error path call it without a null check.
     */
    public void load(CategoryGridCallback callback){
        this.callback = callback;
        requestCategoryList();
    }

    private void requestCategoryList(){
        DataForApi.DataCategoryList dataCategoryList = new DataForApi.DataCategoryList();
        // A new bridge is made for each request. apiNewtworkInterfaceCompelete reads its
        // dataCategoryList, so this field must still point to the bridge that answered.
        bridge = new ApiReqResBridge(activity);
        dataCategoryList.highDispNo = "017001";
        bridge.dataCategoryList = dataCategoryList;
        bridge.requestData("BUILD_CATEGORY_LIST_INFO");
        bridge.setListener(this);
    }

    private void buildCategoryItems(){
        // An empty list only shows a toast and does not return. A missing list also reports an
        // error through the callback and stops here.
        if (categoryList == null || categoryList.listCategory.size() == 0) {
            Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
            if (categoryList == null) {
                callback.onError("");
                return;
            }
        }

        // Clearing keeps the same list object, so any reference to categoryItems taken earlier
        // sees the rebuilt contents.
        if (categoryItems == null) {
            categoryItems = new ArrayList();
        } else {
            categoryItems.clear();
        }

        // if crema0680, remove the 017001062 and 017001006 categories.
        if (BookUtils.isCrema0680) {
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited.
            for (int i=categoryList.listCategory.size() - 1; i >= 0; i--) {
                if (categoryList.listCategory.get(i).displayNo.equals("017001062") || categoryList.listCategory.get(i).displayNo.equals("017001006")) {
                    categoryList.listCategory.remove(i);
                }
            }
        }

        Log.v("qq", "qq GridView Category delegateProductList.listCategory.size():" + categoryList.listCategory.size());
        for (int i = 0; i < categoryList.listCategory.size(); i++) {
            CategoryItem item = new CategoryItem();
            item.label = categoryList.listCategory.get(i).displayName;
            item.categoryCode = categoryList.listCategory.get(i).displayNo;
            // When the device is not crema0680 these two entries stay in the grid with blank
            // labels. On crema0680 they were already removed above.
            if (item.categoryCode.equals("017001062") || item.categoryCode.equals("017001006")) {
                item.label = "";
            }
            categoryItems.add(item);
        }
        Log.v("qq", "qq GridView Category allCategoryInfoArray.size():" + categoryItems.size());
        // 3 * N 그리드 형태로 만들기 위하여 빈 카테고리 정보를 추가한다.
        for (int j=0; j < categoryItems.size() % 3; j++) {
            CategoryItem item = new CategoryItem();
            item.label = "";
            item.categoryCode = "";
            categoryItems.add(item);
        }

        // Holds at least three saved numbers, because loadMyCategories writes defaults when fewer
        // are stored.
        ArrayList<String> myCategories = loadMyCategories();
        topCategories.clear();
        if (BookUtils.isCrema0680) {
            // On crema0680 the top row is a fixed list of five categories and the saved favourites
            // are not read. The grid items keep their default index and selected values.
            CategoryItem tmp = new CategoryItem();
            tmp.categoryCode = "017001046";
            tmp.label = "로맨스";
            topCategories.add(tmp);

            tmp = new CategoryItem();
            tmp.categoryCode = "017001038";
            tmp.label = "만화";
            topCategories.add(tmp);

            tmp = new CategoryItem();
            tmp.categoryCode = "017001049";
            tmp.label = "판타지/무협";
            topCategories.add(tmp);

            tmp = new CategoryItem();
            tmp.categoryCode = "017001063";
            tmp.label = "라노벨";
            topCategories.add(tmp);

            tmp = new CategoryItem();
            tmp.categoryCode = "017001064";
            tmp.label = "BL";
            topCategories.add(tmp);
        } else {
            // Three empty placeholders fill slots 0 to 2 so that set() below can replace them. A
            // slot whose saved number matches no grid item keeps its empty placeholder.
            for (int i = 0; i < 3; i++) {
                CategoryItem tmp = new CategoryItem();
                topCategories.add(tmp);
            }
            for(int i = 0; i < categoryItems.size(); i++) {
                // Only the first three saved entries are read, and only the first matching branch
                // sets an item. Blank padding cells have categoryCode "" and never match a saved
                // number.
                if (categoryItems.get(i).categoryCode.equals(myCategories.get(0))) {
                    categoryItems.get(i).index = 0;
                    categoryItems.get(i).selected = true;
                    // A separate copy goes into topCategories, so later changes to index or
                    // selected on the grid item leave the top-row entry unchanged.
                    CategoryItem tmp = new CategoryItem();
                    tmp.label = categoryItems.get(i).label;
                    tmp.categoryCode = categoryItems.get(i).categoryCode;
                    topCategories.set(0, tmp);
                } else if (categoryItems.get(i).categoryCode.equals(myCategories.get(1))) {
                    categoryItems.get(i).index = 1;
                    categoryItems.get(i).selected = true;
                    CategoryItem tmp = new CategoryItem();
                    tmp.label = categoryItems.get(i).label;
                    tmp.categoryCode = categoryItems.get(i).categoryCode;
                    topCategories.set(1, tmp);
                } else if (categoryItems.get(i).categoryCode.equals(myCategories.get(2))) {
                    categoryItems.get(i).index = 2;
                    categoryItems.get(i).selected = true;
                    CategoryItem tmp = new CategoryItem();
                    tmp.label = categoryItems.get(i).label;
                    tmp.categoryCode = categoryItems.get(i).categoryCode;
                    topCategories.set(2, tmp);
                } else {
                    // 99 marks "not a favourite" and is outside the 0..2 slot indexes. Favourite
                    // items keep their earlier highlighted value.
                    categoryItems.get(i).index = 99;
                    categoryItems.get(i).selected = false;
                    categoryItems.get(i).highlighted = false;
                }
            }
        }

        // Also reached when the response list was empty. The grid is then empty and the top row
        // holds only the placeholders or the fixed entries.
        callback.onSuccess("SUCCESS");
    }

    /**
     * Reads the saved favourite numbers under MyCategory. When none are stored, or fewer than
     * three, three default numbers are written back first so the next read finds them. For
     * example, a stored array of two entries is discarded and replaced by the three defaults.
     */
    private ArrayList<String> loadMyCategories() {
        StoreHelper helper = new StoreHelper(context);
        JSONArray jsonArrayCategoryPrefererences = helper.getJsonArrayPref("MyCategory");
        if (jsonArrayCategoryPrefererences == null || jsonArrayCategoryPrefererences.length() < 3) {
            jsonArrayCategoryPrefererences = new JSONArray();
            jsonArrayCategoryPrefererences.put("017001045");
            jsonArrayCategoryPrefererences.put("017001046");
            jsonArrayCategoryPrefererences.put("017001049");
            helper.saveJsonArray("MyCategory", jsonArrayCategoryPrefererences);
        }
        ArrayList<String> myCategories = new ArrayList();
        // A JSONException stops the copy early and returns whatever was read up to that point.
        try {
            for (int i = 0; i < jsonArrayCategoryPrefererences.length(); i++) {
                myCategories.add(jsonArrayCategoryPrefererences.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myCategories;
    }

    @Override
    public void apiNewtworkInterfaceCompelete(String recode, String redata) {
        categoryList = bridge.dataCategoryList.categoryList;
        buildCategoryItems();
    }

    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String requestCode, String responseCode, ArrayList<String> strArray) {

    }

    @Override
    public void apiNewtworkInterfaceError(String rqCode, String message) {
        // Runs on the UI thread because it shows toasts and may start a new request. A fresh
        // StoreHelper grants canRetry twice, so at most three requests go out before onError.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (helper == null) {
                    helper = new StoreHelper(activity);
                }
                if (helper.canRetry()) {
                    Toast.makeText(context.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                    requestCategoryList();
                } else {
                    callback.onError("");
                    Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
