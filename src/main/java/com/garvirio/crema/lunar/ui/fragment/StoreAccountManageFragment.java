/*
 * Lists store accounts one row per store code: an unregistered store offers login, and a
 * registered one offers device management and logout. Rows are drawn from _userInfoMap, which
 * refresh() rebuilds from CremaAccountManager on creation, on resume and after local account data
 * is deleted. Device check and device delete requests are sent through CremaRequest with this
 * fragment as listener. Their tags "device_check" and "device_delete" come back as the url
 * argument of connectionSuccess, which routes each result. Both requests pick the store code and
 * user by _storeIndex, so that user must be in the map when a request is sent.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceDelete;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.LoginManagerStore;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreAccountManageFragment extends CremaFragment  implements View.OnClickListener, JHHttpConnection.IConnListener, LoginManagerStore.LoginManagerStoreResultInterface{
	public static final String TAG = "StoreAccountManageFragment";
	Context mContext;

	/**
	 * Index into Const.STORE_CODES used by both device requests and by the device-management
	 * arguments; nothing in this class changes it from 0.
	 */
	int _storeIndex = 0;
	ListView _listStore = null;
	EditText _editText = null;
	/**
	 * Maps storeId to the signed-in UserInfo; a store code with no entry is drawn as unregistered.
	 */
	HashMap<String, UserInfo> _userInfoMap = new HashMap<String, UserInfo>();
	
	
	
	/**
	 * Never null after onCreateView, because a null or empty result from cremaUtils.getStoreId is
	 * replaced by "".
	 */
	String StoreId="";

	LoginManagerStore.LoginManagerStoreResultInterface loginManagerCartaListener;
	LoginManagerStore loginManagerStore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_account_manage_fragment, null);

		mContext = getActivity();
		
		_listStore = (ListView)view.findViewById(R.id.list_store);
		
		StoreId = cremaUtils.getStoreId(getActivity());
		
		if(TextUtils.isEmpty(StoreId)) {
			StoreId = "";
		}
		
		// Registers this fragment as the shared login manager's result listener, so the Logout
		// started on a successful delete reports back through loginResult.
		loginManagerCartaListener = this;
		
		loginManagerStore = LoginManagerStore.getInstance(getActivity());
		loginManagerStore.LoginManagerStoreSetListener(loginManagerCartaListener);
		
		
		// refresh fills _userInfoMap and then notifies this adapter, so the rows match the stored
		// accounts on first display.
		_listStore.setAdapter(_adapter);
		refresh();
		
		view.findViewById(R.id.button_back).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads accounts on resume, so a login finished in LoginFragment shows up when this
		// screen comes back.
		refresh();
	}

	@Override
	public void onClick(View v) {
		// Buttons that need the network are checked first; with no connection a dialog is shown
		// and the second switch is never reached.
		switch (v.getId()) {
		case R.id.button_device_manage:
		case R.id.button_login:
		case R.id.button_logout:
			if(NetworkUtil.isNetworkStat(getActivity()) == false) {
				showNetworkDialog(getActivity());
				return;
			}
			break;
		}

		switch (v.getId()) {
		case R.id.button_back:
			// coming from the setup wizard: close the activity instead of going back
			if ( Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD") == false) {
				Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", true);
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}else{
				popBackStack();
			}
			break;
		case R.id.button_device_manage:
			requestDeviceCheck();
			break;
		case R.id.button_login:
			// The tag is the adapter row position set in getView, passed on to LoginFragment as
			// storeIndex.
			int storeIndex = (Integer)v.getTag();
			LoginFragment loginFragment = new LoginFragment();
			Bundle login_arg = new Bundle();
			login_arg.putInt("storeIndex", storeIndex);
			loginFragment.setArguments(login_arg);
			
			// Tablets show login in the popup container, phones in the main fragment container.
			if (Utils.isTablet(getActivity()) == true) {
				pushFragment(R.id.popup_fragment_container, loginFragment);
			} else {
				pushFragment(R.id.fragment_container, loginFragment);
			}
			break;
		case R.id.button_logout:
			// Logout asks for confirmation first; only the accept button sends the device delete
			// request.
			new CremaAlertBuilder(getActivity())
			.setMessage(R.string.noti_using_device)
			.setPositiveButton(getText(R.string.accept),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					requestDeviceDelete();
				}
			})
			.setNegativeButton(getText(R.string.cancel), null)
			.show();
			break;
		}
	}

	/**
	 * The loading dialog shown here is dismissed by connectionSuccess or connectionFailed.
	 * userInfo must be non-null: the device-manage button is visible only when the map holds a
	 * user for the row's store code, and with one row that code is STORE_CODES[0].
	 */
	void requestDeviceCheck(){
		showLoadingDialog(R.drawable.loading_circle_ani);
		ReqUserDeviceCheck data = new ReqUserDeviceCheck();
		UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[_storeIndex]);
		data.setData(Const.STORE_CODES[_storeIndex], userInfo.userId, userInfo.userNo);
		CremaRequest.send(getActivity(),this, Const.AUTH_URL, data,"device_check", new CremaDataSet(ResAuthService.class));
	}

	// ================================================================================================
	// 단말 관리
	// ================================================================================================
	void requestDeviceDelete(){
		showLoadingDialog(R.drawable.loading_circle_ani);
		ReqUserDeviceDelete data = new ReqUserDeviceDelete();
		UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[_storeIndex]);
		data.setData(Const.STORE_CODES[_storeIndex], userInfo.userId, userInfo.userNo,null,null,"2");
		CremaRequest.send(getActivity(),this, Const.AUTH_URL, data,"device_delete", new CremaDataSet(ResAuthService.class));
	}

	
	/**
	 * Progress callbacks are ignored; only the final success or failure matters.
	 */
	public void connectionProgress(int loaded, int total) {}
	
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String url) {
		// Dismissing first means every branch below, including the error alerts, leaves no loading
		// dialog on screen.
		this.dismissLoadingDialog();

		
		if (url.equals("device_delete")) {

			ResAuthService result = (ResAuthService) ((CremaDataSet) dataSet).getData();
			// On success, or -104 (the device is already removed), the purchase-check flag is reset
			// to 0, the category list is marked for re-request, and local account data for result.storeId is deleted.
			if (result.isSuccess() || result.resultCode.equals("-104")) {
				JHPreferenceManager.getInstance(mContext, "pref").setInt("myYesIsPurchaseChecked", 0);
				
				Constants.IS_CATEGORY_LIST_REQUEST = false;
				
				deleteAllBookshelfBooks(result.storeId);

				// Logout and image-cache removal run on a background thread, so they may finish
				// after this method returns; the logout outcome arrives in loginResult.
				new Thread() {
					@Override
					public void run() {
						loginManagerStore.Logout(false);
						AsyncImageView.deleteAllFiles();
					}
				}.start();

				// Asks the com.garvirio.auth app to remove its account. Any failure, such as that
				// activity not being installed, is swallowed so logout still completes locally.
				try {
					Intent intent = new Intent();
					intent.setClassName("com.garvirio.auth", "com.garvirio.auth.AuthenticatorActivity");
					intent.setAction("com.garvirio.auth.remove_account");
					getActivity().startActivityForResult(intent, 1);
				} catch (Exception e) {
				}
			} else if(result.resultCode.equals("-104")) {
				resultCodeRemovedThisDevice(result.storeId);
			} else {
				String message = getErrorMessage(getResources(), result.resultCode, result.resultMessage);
				new CremaAlertBuilder(getActivity())
				.setTitle(getText(R.string.alert))
				.setMessage(message)
				.setNegativeButton(getText(com.radaee.viewlib.R.string.close), null).show();
			}
		}

		//=======  단말 관리 
		if (url.equals("device_check")) {
			ResAuthService result = (ResAuthService) ((CremaDataSet) dataSet).getData();
			if (result.isSuccess()) {
				// The returned device list is stored in the account manager before
				// DeviceManageFragment is pushed, so that screen can read it.
				CremaAccountManager.getInstance().replaceDeviceInfoList(result.userNo, result.storeId, result.deviceList);

				DeviceManageFragment dfragment = new DeviceManageFragment();
				Bundle deviceManage_arg = new Bundle();
				UserInfo userInfo = _userInfoMap.get(Const.STORE_CODES[_storeIndex]);
				deviceManage_arg.putInt("storeIndex", _storeIndex);
				deviceManage_arg.putString("userId", userInfo.userId);
				deviceManage_arg.putString("userNo", userInfo.userNo);
				deviceManage_arg.putBoolean("canUpdate", true);
				dfragment.setArguments(deviceManage_arg);
				pushFragment(R.id.fragment_container, dfragment);			
			}else{
				// -104 means the server has no record of this device, so the store's local data is
				// removed and a specific alert replaces the generic error.
				if(result.resultCode.equals("-104")){
					resultCodeRemovedThisDevice(result.storeId);
					return;
				}

				String message =  getErrorMessage(getResources(),result.resultCode, result.resultMessage);
				new CremaAlertBuilder(getActivity())
				.setTitle(getText(R.string.alert))
				.setMessage(message)
				.setPositiveButton(getText(R.string.accept),null).show();
			}
		}
	}

	
	/**
	 * Turns a server result code into a localized message and falls back to the server's
	 * resultMessage for any other code, including null. For example, "-102" gives the
	 * incorrect-password string and "-999" returns resultMessage unchanged. Calling equals on the
	 * literal keeps a null resultCode from throwing.
	 */
	public static String getErrorMessage(Resources res, String resultCode, String resultMessage){
		String ret = resultMessage;
		if("-200".equals(resultCode)){
			ret = res.getString(R.string.error_User_Authentication_Insert_Update_Error);
		}else if("-100".equals(resultCode)){
			ret = res.getString(R.string.error_User_Authentication_Fail);
		}else if("-101".equals(resultCode)){
			ret = res.getString(R.string.error_User_Authentication_Incorrect_ID);
		}else if("-102".equals(resultCode)){
			ret = res.getString(R.string.error_User_Authentication_Incorrect_password);
		}else if("-103".equals(resultCode)){
			ret = res.getString(R.string.error_Device_Authentication_OverFlow);
		}else if("-200".equals(resultCode)){
			ret = res.getString(R.string.error_Device_Authentication_Update_Fail);
		}else if("-300".equals(resultCode)){
			ret = res.getString(R.string.error_Device_Authentication_Delete_Fail);
		}else if("-104".equals(resultCode)){
			ret = res.getString(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data);
		}
		return ret;
	}

	/**
	 * Called when the server answers -104: clears this store's local account and shelf, then tells
	 * the user the device has no registration data.
	 */
	public void resultCodeRemovedThisDevice(String storeId){
		deleteAllBookshelfBooks(storeId);
		
		new CremaAlertBuilder(getActivity())
		.setTitle(getText(R.string.alert))
		.setMessage(getString(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data))
		.setNegativeButton(getText(com.radaee.viewlib.R.string.close), null).show();
	}
	
	/**
	 * Deletes the store's user through the account manager. On tablets it moves the bookshelf
	 * fragment, if one is found by tag, back to page 0. refresh then redraws the row as
	 * unregistered.
	 */
	public void deleteAllBookshelfBooks(String storeId){

		CremaAccountManager.getInstance().deleteUser(getActivity(), storeId);

		if(Utils.isTablet(getActivity()) == true) {
			BookShelfFragment bookShelfFragment  = (BookShelfFragment) findFragmentByTag("BookShelfFragment");
			if(bookShelfFragment != null) {
				bookShelfFragment.movePage(0);
			}
		}
		refresh();
	}
	
	/**
	 * Any failure of either request gets the same network-check alert; url and errorCode are not
	 * examined.
	 */
	public void connectionFailed(int errorCode, String url, String statusMessage) {
		this.dismissLoadingDialog();
		new CremaAlertBuilder(getActivity()).setTitle(getText(R.string.alert)).setMessage(getText(com.radaee.viewlib.R.string.need_check_network)).setPositiveButton(getText(R.string.accept),null).show();
	}

	
	/**
	 * Builds a new map instead of clearing the old one; if two users share a storeId, the later
	 * one in the list wins.
	 */
	void refresh() {
		ArrayList<UserInfo> infoList = CremaAccountManager.getInstance().getUserInfoList();
		_userInfoMap = new HashMap<String, UserInfo>();
		for (UserInfo info : infoList) {
			_userInfoMap.put(info.storeId, info);
		}
		_adapter.notifyDataSetChanged();
	}

	
	/**
	 * Rows come from position-indexed constant arrays rather than from the map, so each row stays
	 * in place whether or not its store is signed in.
	 */
	BaseAdapter _adapter = new BaseAdapter() {
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.store_account_cell, null);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.view_logo);
			// STORE_LOGOS and STORE_CODES are read at the same position, so both arrays must list
			// stores in the same order.
			imageView.setImageResource(CremaCommon.STORE_LOGOS[position]);
			TextView textId = (TextView) convertView.findViewById(R.id.text_id);

			UserInfo info = _userInfoMap.get(Const.STORE_CODES[position]);
			if (info == null) {
				textId.setText(getText(R.string.noregist));
				convertView.findViewById(R.id.button_login).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.button_device_manage).setVisibility(View.GONE);
				convertView.findViewById(R.id.button_logout).setVisibility(View.GONE);
			} else {
				textId.setText(info.userId);
				convertView.findViewById(R.id.button_login).setVisibility(View.GONE);
				convertView.findViewById(R.id.button_device_manage).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.button_logout).setVisibility(View.VISIBLE);
			}

			// Tags and listeners are set on every call, recycled views included, so a clicked
			// button always reports its current row position.
			convertView.findViewById(R.id.button_device_manage).setTag(position);
			convertView.findViewById(R.id.button_device_manage).setOnClickListener(StoreAccountManageFragment.this);
			convertView.findViewById(R.id.button_logout).setTag(position);
			convertView.findViewById(R.id.button_logout).setOnClickListener(StoreAccountManageFragment.this);
			convertView.findViewById(R.id.button_login).setTag(position);
			convertView.findViewById(R.id.button_login).setOnClickListener(StoreAccountManageFragment.this);
			return convertView;
		}

		public int getCount() {
			// Only position 0 is ever shown, which is the same store _storeIndex selects.
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	};



	/**
	 * Receives LoginManagerStore's answer to the Logout started after a device delete; it only
	 * logs and leaves the UI unchanged.
	 */
	@Override
	public void loginResult(int result, String userid) {
		
		// 2: logout succeeded
		if(result == 2){
			Log.v(TAG, "StoreAccountManagerFragment Logout Success");
		}else{
			Log.v(TAG, "StoreAccountManagerFragment Logout Fail");
		}
	}
	

}
