/*
 * Shows the devices registered to the account for one store and lets the user rename or unregister
 * them through the auth server. onCreateView reads the store index, user id, user number and a
 * flag from the arguments, loads that store's device list and binds it to the list view through an
 * anonymous adapter. Each row button carries its position as a tag, and onClick stores it in
 * _deviceIndex, asks for confirmation or a new name, then calls requestDeviceDelete or
 * requestDeviceUpdate, which send a request keyed "device_delete" or "device_update".
 * connectionSuccess matches those keys: unregistering this device removes the local user and
 * leaves the screen, any other success stores the server's device list and redraws, and a refused
 * request shows an alert. _deviceIndex, _isMine and _editText carry state from the click to the
 * request and its reply.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceDelete;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceUpdate;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

/**
 * Acts as both the HTTP listener for its own requests and the click listener for the header
 * buttons and every row button, so all events come back to this one instance.
 */
public class DeviceManageFragment extends CremaFragment implements JHHttpConnection.IConnListener, View.OnClickListener {

    // 스토어코드에 대한 인덱스
    int _storeIndex = -1;

    // 유저아이디, 유저넘버
    String _userId;
    String _userNo;

    /**
     * Rows are read straight from this list by the adapter; refresh replaces the reference, so the
     * adapter always reads the current list.
     */
    ArrayList<DeviceInfo> _devices;

    // 디바이스 리스트 뷰
    ListView _listDevice = null;

    /**
     * Row chosen by the last edit or unregister click; the request methods read it later, after
     * the dialog is confirmed.
     */
    int _deviceIndex = -1;

    /**
     * Name field of the rename dialog, kept so requestDeviceUpdate can read the typed text after
     * the dialog's button is pressed.
     */
    EditText _editText = null;

    // 리스트의 아이템을 업데이트 할 수 있는지 여부
    boolean _canUpdate = false;
    /**
     * Set on each unregister click; connectionSuccess uses it to tell whether the device just
     * removed is the one running the app.
     */
    boolean _isMine = false;

    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_manage_fragment, null);
        view.findViewById(R.id.button_back).setOnClickListener(this);

        view.findViewById(R.id.rl_arrow_up_area).setOnClickListener(this);
        view.findViewById(R.id.rl_arrow_down_area).setOnClickListener(this);

        // Requires arguments to be set; getArguments returns null otherwise and the next line
        // throws. A missing "storeIndex" reads as 0, not -1.
        Bundle bundle = getArguments();
        _storeIndex = bundle.getInt("storeIndex");
        _userId = bundle.getString("userId");
        _userNo = bundle.getString("userNo");
        _canUpdate = bundle.getBoolean("canUpdate");

        // The store index selects an entry of Const.STORE_CODES, so it must be within that array's
        // bounds.
        _devices = CremaAccountManager.getInstance().getDeviceInfoList(Const.STORE_CODES[_storeIndex]);

        _listDevice = (ListView) view.findViewById(R.id.list_device);
        _listDevice.setAdapter(_adapter);
        return view;
    }

    /**
     * Only the two request keys sent by this class are handled; any other key only closes the
     * loading dialog.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet data, String key) {
        // 로딩창 삭제
        dismissLoadingDialog();

        if (key.equals("device_delete") || key.equals("device_update")) {

            CremaDataSet res_data = (CremaDataSet) data;
            ResAuthService res = (ResAuthService) res_data.getData();

            if (res.isSuccess()) {
                // 성공했으면
                if (_isMine && key.equals("device_delete")) {
                    // 내기기를 삭제한거라면
                    // 로컬 DB에서도 지운다.
                    CremaAccountManager.getInstance().deleteUser(getActivity(), Const.STORE_CODES[_storeIndex]);
                    // After the local user for this store is deleted the list has nothing valid to
                    // show, so the screen is closed instead of refreshed.
                    popBackStack();
                } else {
                    // 남의 기기를 수정했거나 삭제를 했다면..
                    // DB를 변경
                    CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo, res.storeId, res.deviceList);
                    refresh();
                }
            } else {
                // 실패했다면...
                String msg = StoreAccountManageFragment.getErrorMessage(getResources(), res.resultCode, res.resultMessage);

                CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
                alert.setTitle(getText(R.string.alert)).setMessage(msg).setNegativeButton(getText(com.radaee.viewlib.R.string.close), null).show();
            }
        }
    }

    /**
     * Network-level failure for either request: the dialog is closed and the user is told to check
     * the connection, whatever the error code.
     */
    @Override
    public void connectionFailed(int errorCode, String errorMsg, String url) {
        // 로딩창 삭제
        dismissLoadingDialog();

        CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
        alert.setTitle(getText(R.string.alert)).setMessage(getText(com.radaee.viewlib.R.string.need_check_network)).setPositiveButton(getText(R.string.accept), null).show();
    }

    @Override
    public void connectionProgress(int current, int total) {
    }

    /**
     * Anonymous adapter over _devices; it captures the fragment, so getView can use getActivity
     * and getResources.
     */
    BaseAdapter _adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused, so every field and listener below is set again on
            // each call rather than only on inflation.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.device_mange_cell, null);
            }

            View device_manager_cell = convertView.findViewById(R.id.device_manager_cell);
            // Gray background marks the row whose device id matches this device's id; the others
            // are reset to white because recycled rows may carry the gray.
            if (_devices.get(position).deviceId.equals(DeviceUUID.getDeviceId())) {
                device_manager_cell.setBackgroundColor(getResources().getColor(R.color.Shine_BackColor_Gray_C1C1C1));
            } else {
                device_manager_cell.setBackgroundColor(Color.parseColor("#FFFFFFFF")); // white color
            }


            Button btn = (Button) convertView.findViewById(R.id.button_edit);
            // The position tag is how onClick learns which row was tapped; it is rewritten each
            // call since a recycled view may have shown another row.
            btn.setTag(position);
            btn.setOnClickListener(DeviceManageFragment.this);
            btn = (Button) convertView.findViewById(R.id.button_unregist);
            btn.setTag(position);
            btn.setOnClickListener(DeviceManageFragment.this);

            ((TextView) convertView.findViewById(R.id.text_device_type)).setText(_devices.get(position).deviceType);
            ((TextView) convertView.findViewById(R.id.text_device_name)).setText(_devices.get(position).deviceName);

            // 등록일자 추가
            ((TextView) convertView.findViewById(R.id.tv_registration_date)).setText(_devices.get(position).regDate);


            return convertView;
        }

        // Ids and items are not used by this screen; rows and clicks work through the position
        // alone.
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Row count follows the current list, so notifyDataSetChanged after refresh picks up
            // added or removed devices.
            return _devices.size();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_arrow_up_area:
                // Up moves back by about one screen: with rows 10 to 14 visible, 14 - 10 = 4 and
                // the target is 10 - 4 = 6.
                int startPosition = _listDevice.getFirstVisiblePosition();

                Log.e(">>>>","startPosition = " + startPosition) ;
                Log.e(">>>>","lastPosition = " + _listDevice.getLastVisiblePosition()) ;

                int position = startPosition-(_listDevice.getLastVisiblePosition() - startPosition)  ; // calculate position -> startPosition - number of items in screen

                // Near the top the result goes negative, for example rows 2 to 7 give 2 - 5 = -3,
                // so it is clamped to the first row.
                if(position < 0) {
                    position = 0 ;
                    _listDevice.setSelection(position);
                } else {
                    _listDevice.setSelection(position);
                }


                break;
            case R.id.rl_arrow_down_area :

                Log.e(">>>>","startPosition = " + _listDevice.getFirstVisiblePosition()) ;
                Log.e(">>>>","lastPosition = " + _listDevice.getLastVisiblePosition()) ;

                // Down makes the last visible row the new first one, which pages forward by one
                // screen less that row.
                _listDevice.setSelection(_listDevice.getLastVisiblePosition());


                break;

            case R.id.button_back :
                popBackStack();
                break;
            case R.id.button_unregist :
                // Index and ownership are saved before the dialog because the delete request runs
                // later, from the confirm button.
                _deviceIndex = (Integer)v.getTag();
                _isMine = DeviceUUID.getDeviceId().equals(_devices.get(_deviceIndex).deviceId);

                // 해제하고자 하는 기기가 현재 사용하고 있는 기기일경우
                // 그렇지 않고 다른 기기일경우를 구분해서 메시지 추출
                String message = "";
                if(_isMine){
                    message = getText(R.string.noti_using_device).toString();
                }else{
                    message = getText(R.string.noti_another_device).toString();
                }

                CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
                alert.setMessage(message).setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the accept button sends the request; cancel just closes the dialog
                        // and leaves _deviceIndex set.
                        requestDeviceDelete();
                    }
                }).setNegativeButton(getText(R.string.cancel), null).show();
                break;
            // 기기이름 변경
            case R.id.button_edit :
                // The tag is the row position that getView stored on the edit button.
                _deviceIndex = (Integer)v.getTag();


                alert = new CremaAlertBuilder(getActivity());
                View view = getActivity().getLayoutInflater().inflate(R.layout.popup_input, null);
                _editText = (EditText) view.findViewById(R.id.edit);
                // The current name is prefilled and the cursor placed after its last character, so
                // typing appends to it.
                if(_devices.size() >= _deviceIndex && _devices.get(_deviceIndex) != null && _devices.get(_deviceIndex).deviceName != null){
                    String name = _devices.get(_deviceIndex).deviceName;
                    _editText.setText(name);
                    if(name.length() > 0){
                        _editText.setSelection(name.length());
                    }
                }
                // The new name is sent only when accept is pressed; the list keeps its old name
                // until the server's reply is stored.
                alert.setView(view).setTitle(getText(R.string.change_device_name)).setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeviceUpdate();
                    }
                }).setNegativeButton(getText(R.string.cancel), null).show();
                break;
        }
    }

    /**
     * Re-reads the stored list for this store and tells the adapter, which then redraws every
     * visible row.
     */
    void refresh() {
        _devices = CremaAccountManager.getInstance().getDeviceInfoList(Const.STORE_CODES[_storeIndex]);
        _adapter.notifyDataSetChanged();
    }

    /**
     * The loading dialog shown here is closed by connectionSuccess or connectionFailed.
     */
    void requestDeviceUpdate() {
        showLoadingDialog(R.drawable.loading_circle_ani);

        // 기기 변경 요청
        ReqUserDeviceUpdate req = new ReqUserDeviceUpdate();
        // The typed name goes into a clone of the chosen entry, and the list itself changes only
        // when connectionSuccess stores the server's list.
        DeviceInfo device = _devices.get(_deviceIndex).clone();
        device.deviceName = _editText.getText().toString();
        req.setData(Const.STORE_CODES[_storeIndex], _userId, _userNo, device);
        CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_update", new CremaDataSet(ResAuthService.class));
    }

    /**
     * Sends the entry at _deviceIndex, so the list must not have changed between the click and the
     * confirm.
     */
    void requestDeviceDelete() {
        showLoadingDialog(R.drawable.loading_circle_ani);

        // 사용자 기기 삭제
        ReqUserDeviceDelete req = new ReqUserDeviceDelete();
        req.setData(Const.STORE_CODES[_storeIndex], _userId, _userNo, null, _devices.get(_deviceIndex), "2");
        CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_delete", new CremaDataSet(ResAuthService.class));
    }

}
