/*
 * Loads the event list as soon as it is constructed and puts the first event's name into the given
 * TextView. The bridge's completion callback reads the parsed list and updates the view on the UI
 * thread, so the Context must be an Activity. An empty list leaves the view unchanged. On error,
 * the helper made in the constructor allows two retries, then shows a final error toast without
 * telling the caller.
 */
package app.book.logic;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class EventBannerLoader implements ApiNetworkInterface {
    TextView bannerView;
    Context context;
    StoreHelper helper;
    DataEventType.MobileEventList eventList;
    ApiReqResBridge bridge;

    public EventBannerLoader(Context context, TextView bannerView){
        this.bannerView = bannerView;
        this.context = context;
        // Made before the request starts, so the error path always has a retry counter to consult.
        helper = new StoreHelper(this.context);
        requestEventList();
    }

    private void requestEventList(){
        DataForApi.DataMobileEventInfo dataMobileEventInfo = new DataForApi.DataMobileEventInfo();
        bridge = new ApiReqResBridge(context);
        bridge.dataMobileEventInfo = dataMobileEventInfo;
        bridge.setListener(this);
        bridge.requestData("BUILD_EVENT_LIST");
    }

    @Override
    public void apiNewtworkInterfaceCompelete(String requestCode, String responseCode) {
        // Read on the network callback's thread and then used inside the UI runnable.
        eventList = bridge.dataMobileEventInfo.cMobileEventList;

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (eventList.listMobileEvent.size() != 0) {
                    bannerView.setText(eventList.listMobileEvent.get(0).eventName);
                }
            }
        });
    }

    @Override
    public void apiNewtworkInterfaceCompeleteSendParameter(String requestCode, String responseCode, ArrayList<String> strArray) {

    }

    @Override
    public void apiNewtworkInterfaceError(String rqCode, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (helper.canRetry()) {
                    Toast.makeText(context, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
                    requestEventList();
                } else {
                    Toast.makeText(context, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
