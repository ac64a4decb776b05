/*
 * Fetches the categories under a caller-given display number and exposes them as a list of
 * category objects. load saves the callback and sends the request. The completion callback copies
 * the bridge's result, drops two excluded display numbers, hands the list over by reference
 * through getCategories and then calls onSuccess. Errors are retried through a lazily made
 * StoreHelper until its retry budget runs out, and then onError is called. The constructor casts
 * the Context to Activity, so it must be given an Activity.
 */
package app.book.logic;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListLoader implements ApiNetworkInterface {
    public interface CategoryListCallback{
        public void onSuccess(String msg);
        public void onError(String msg);
    }

    ApiReqResBridge bridge;
    Context context;
    Activity activity;
    DataProductType.CategoryList categoryList;
    /**
     * Replaced by the response list itself once loading succeeds, so getCategories then returns
     * that live list, not a copy.
     */
    public ArrayList<DataProductType.Category> categories = new ArrayList<>();
    CategoryListCallback callback;
    String categoryTag;
    StoreHelper helper;

    public CategoryListLoader(Context context, String categoryTag){
        this.context = context;
        activity = (Activity) this.context;
        this.categoryTag = categoryTag;
    }

    public ArrayList<DataProductType.Category> getCategories(){
        return categories;
    }

    public void load(CategoryListCallback callback){
        this.callback = callback;
        requestCategoryList();
    }

    private void requestCategoryList(){
        DataForApi.DataCategoryList dataCategoryList = new DataForApi.DataCategoryList();
        bridge = new ApiReqResBridge(activity);
        dataCategoryList.highDispNo = categoryTag;
        bridge.dataCategoryList = dataCategoryList;
        bridge.requestData("BUILD_CATEGORY_LIST_INFO");
        bridge.setListener(this);
    }

    /**
     * Inserts a synthetic entry at position 0, named ctgName with a fixed suffix and numbered
     * ctgNum. Call it after onSuccess: applyCategoryList reassigns categories, so an entry added
     * before the response arrives would be lost.
     */
    public void addAllCategory(String ctgNum, String ctgName){
        DataProductType.Category allCategory = new DataProductType.Category();
        HashMap<String,String> map = new HashMap<>();
        map.put("displayname",ctgName + " 전체");
        map.put("displayno",ctgNum);
        allCategory.loadFromMap(map);
        categories.add(0,allCategory);
    }

    private void applyCategoryList(){
        // When the result is empty, the toast is skipped for tag "017001063" and processing
        // continues. A null categoryList is reported to the callback as an error.
        if (categoryList == null || categoryList.listCategory.size() == 0) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                        if(categoryTag != null && !categoryTag.equals("017001063")){
                            Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                        }
                }
            });
            if (categoryList == null) {
                callback.onError("");
                return;
            }
        }
        if (categories == null) {
            categories = new ArrayList();
        } else {
            categories.clear();
        }

        // remove the 017001062 and 017001006 categories, leaving the first entry as is.
        int lastIndex = categoryList.listCategory.size() - 1;
        if (lastIndex > 0) {
            for (int i = lastIndex; i > 0; i--) {
                if (categoryList.listCategory.get(i).displayNo.equals("017001062") || categoryList.listCategory.get(i).displayNo.equals("017001006")) {
                    categoryList.listCategory.remove(i);
                }
            }
        }

        // categories now shares the response list, so entries later added through addAllCategory
        // also appear in categoryList.listCategory.
        categories = categoryList.listCategory;
        callback.onSuccess("SUCCESS");
    }

    @Override
    public void apiNewtworkInterfaceCompelete(String requestCode, String responseCode){
        categoryList = bridge.dataCategoryList.categoryList;
        applyCategoryList();
    }

    @Override
    public void apiNewtworkInterfaceError(String rqCode, String message) {
        // A StoreHelper made here grants canRetry twice, so at most three requests go out before
        // onError and the final toast.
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

    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String requestCode, String responseCode, ArrayList<String> strArray) {

    }
}
