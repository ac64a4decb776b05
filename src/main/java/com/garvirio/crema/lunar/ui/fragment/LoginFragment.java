/*
 * Shows a sign-in screen that either takes an ID and password or, when an account is already
 * stored, shows that account with a logout action. Login sends a device-auth request through
 * CremaRequest, and connectionSuccess routes each reply by its tag string. On success it saves the
 * account through CremaAccountManager, starts an external authenticator activity, then calls
 * LoginManagerStore.Login, whose outcome returns through loginResult. Logout asks for confirmation
 * and sends a device-delete request; on success it clears the stored user and store login on a
 * background thread before switching back to the input layout.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceAuth;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceDelete;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Aes256Cipher;
import com.garvirio.crema.module.util.DeviceTypeUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.LoginManagerStore;

import java.util.ArrayList;

public class LoginFragment extends CremaFragment  implements View.OnClickListener, JHHttpConnection.IConnListener, LoginManagerStore.LoginManagerStoreResultInterface {

	Context mContext;
	/**
	 * Read from the "IsLoginFromStore" argument. In checkIsUserLogined, when this is true and the
	 * store login status is not "1", the input layout is forced even if a user is stored.
	 */
	boolean isLoginFromStore;
	LinearLayout ll_loginLayout;
	LinearLayout ll_loginedLayout;
	TextView tv_loginedId;

	EditText _editId = null;
	EditText _editPw = null;
	/**
	 * Holds this same fragment and is handed to LoginManagerStore, so the store's login results
	 * arrive in loginResult.
	 */
	LoginManagerStore.LoginManagerStoreResultInterface loginManagerCartaListener; 
	LoginManagerStore loginManagerStore;
	/**
	 * Set only from a -103 auth reply, then passed to MainActivity as the "userNo" extra for the
	 * device manager.
	 */
	String _userNo  = null;
	/**
	 * Index into Const.STORE_CODES. onCreateView sets it to 0 before any request, so every request
	 * and lookup here uses the first store code.
	 */
	int _storeIndex = -1;
	CheckBox mSaveUserInfoCheckBox;

	EditText edtPwForLogout;
	
	CommonLogic cLogic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.login_fragment, null);
		mContext = getActivity();
		cLogic = new CommonLogic(mContext);
		
		// getArguments() must return a bundle, so the fragment has to be created with arguments
		// set.
		isLoginFromStore = getArguments().getBoolean("IsLoginFromStore");
		// 로그인 입력 화면과 로그인된 상태 화면, checkIsUserLogined()에서 전환
		ll_loginLayout = (LinearLayout) v.findViewById(R.id.ll_loginLayout);
		ll_loginedLayout = (LinearLayout) v.findViewById(R.id.ll_loginedLayout);
		tv_loginedId = (TextView) v.findViewById(R.id.tv_loginedId);
		
		v.findViewById(R.id.tv_logout).setOnClickListener(this);
		v.findViewById(R.id.layout_regist).setOnClickListener(this);
		v.findViewById(R.id.layout_cancel).setOnClickListener(this);
		v.findViewById(R.id.layout_main).setOnClickListener(this);
		v.findViewById(R.id.tv_login_auth_number).setOnClickListener(this);

		loginManagerCartaListener = this;

		// Registers this fragment as the shared manager's listener; later Login and Logout results
		// are delivered to this instance.
		loginManagerStore = LoginManagerStore.getInstance(getActivity());
		loginManagerStore.LoginManagerStoreSetListener(loginManagerCartaListener);
		_storeIndex = 0;
		ImageView logoView = (ImageView) v.findViewById(R.id.view_logo);

		_editId = (EditText) v.findViewById(R.id.edit_id);
		_editPw = (EditText) v.findViewById(R.id.edit_pw);
		mSaveUserInfoCheckBox = (CheckBox) v.findViewById(R.id.cb_save_user_info);
		
		// Ticked by default, so credentials are saved after a successful login unless the user
		// unticks it.
		mSaveUserInfoCheckBox.setChecked(true);
		
		// Only the first saved user for the store code is used. Fields are prefilled only when
		// isSaveInfo is "1". If decoding the password throws, both fields stay empty.
		ArrayList<UserInfo> usrArr = getDBHelper().selectUserInfoList(Const.STORE_CODES[_storeIndex]);
		if(usrArr.isEmpty() == false) {
			UserInfo uInfo = usrArr.get(0);
			if(uInfo.isSaveInfo!= null && uInfo.isSaveInfo.equals("1")) {
				try {
					String pwd = new Aes256Cipher().aesDecode(uInfo.userPwd);
					_editId.setText(uInfo.userId);
					_editPw.setText(pwd);
					mSaveUserInfoCheckBox.setChecked(true);
				} catch (Exception e) {
				}
			}
		}

		// The Done key on the password field only hides the keyboard and consumes the event. It
		// does not start login; the user must still tap layout_regist.
		_editPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE ) {
					LoginFragment.this.hideKeyboard(_editPw , true);
					return true;
				} else { 
					return false; 
				}
			}
		});

		
		// Runs after the prefill so it can clear the password field or swap to the logged-in
		// layout.
		checkIsUserLogined();
		
		return v;
	}
	
	
	


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_regist:
			{
				AllHodeKeyBoard();
				login();
			}
			break;
		case R.id.layout_cancel: 
			{
				this.goBack();
				AllHodeKeyBoard();
			}
			break;
		case R.id.layout_main:
			{
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_editId.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(_editPw.getWindowToken(), 0); 
			}
			break;
		case R.id.tv_logout:
			// Logout and the auth-number screen both need the network. When offline, a dialog is
			// shown and the handler returns before any request is made.
			if (!NetworkUtil.isNetworkStat(mContext)) {
				showNetworkDialog(mContext);
				return;
			}
			
			logout();
			break;
			
			
			
		case R.id.tv_login_auth_number:
			// 인증번호
			if (!NetworkUtil.isNetworkStat(mContext)) {
				showNetworkDialog(mContext);
				return;
			}
			
			// Opens LoginAuthNumberFragment as a modal inside fragment_container.
			AddModalFragment(R.id.fragment_container, new LoginAuthNumberFragment());

			
			break;
		}
	}
	
	/**
	 * The preference defaults to true, which gives a plain back press. When it is false, the
	 * activity instead returns RESULT_OK with loginResult=true and finishes.
	 */
	public void goBack(){
		if(Yes24PrefrenceManager.getInstance(mContext).getBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", true)){
			getActivity().onBackPressed();
		}else{
			Intent i = new Intent();
			i.putExtra("loginResult", true);
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		}
	}
	
	
 	/**
 	 * Checks the ID before the password, so at most one toast appears. Lengths are not trimmed, so
 	 * a field holding only spaces passes.
 	 */
 	private boolean checkField() {
		String id = _editId.getText().toString();
		String pw = _editPw.getText().toString();
		
		if (id.length() == 0) {
			Toast.makeText(getActivity(), (CharSequence) getText(R.string.req_input_id), Toast.LENGTH_LONG).show();
			return false;
		} else if (pw.length() == 0) {
			Toast.makeText(getActivity(), R.string.req_input_pw, Toast.LENGTH_LONG).show(); 
			return false;
		}

		
		return true;
	}
	
	/**
	 * The loading dialog stays up until connectionSuccess or connectionFailed dismisses it. The
	 * reply is matched by the tag "IDENTIFIER_DEVICE_AUTH".
	 */
	void login() {

		if (checkField() == false) return;

		String id = _editId.getText().toString();
		String pw = _editPw.getText().toString();

		//-- Device Auth
		ReqUserDeviceAuth req = new ReqUserDeviceAuth();

		req.setData(Const.STORE_CODES[_storeIndex], id, pw);

		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "IDENTIFIER_DEVICE_AUTH", new CremaDataSet(ResAuthService.class));
		showLoadingDialog(R.drawable.loading_circle_ani); 
	}


	/**
	 * Only the positive button sends the delete request; Cancel closes the dialog with no other
	 * effect.
	 */
	void logout() {
		String message = getText(R.string.noti_using_device).toString();
		
		CremaAlertBuilder ab = new CremaAlertBuilder(getActivity());
		ab.setMessage(message)
				.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						requestDeviceDelete();
					}
				})
				.setNegativeButton(getText(R.string.cancel), null)
				.show();
		
	}
	
	/**
	 * Uses the account held by CremaAccountManager rather than the text fields. The reply is
	 * handled under the tag "device_delete".
	 */
	void requestDeviceDelete() {
		showLoadingDialog(R.drawable.loading_circle_ani); 
		ReqUserDeviceDelete req = new ReqUserDeviceDelete();
		UserInfo uInfo = CremaAccountManager.getInstance().getYes24UserInfo();
		req.setData( Const.STORE_CODES[_storeIndex], uInfo.userId, uInfo.userNo, null, null, "2");
		CremaRequest.send(getActivity(), this, Const.AUTH_URL, req, "device_delete", new CremaDataSet(ResAuthService.class));
	}
	
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet ds ,String tag) {
		// Dismisses the loading dialog for every tag. Tags other than the two handled below do
		// nothing further.
		super.connectionSuccess(ds, tag);
		dismissLoadingDialog(); 

		if (tag.equals("IDENTIFIER_DEVICE_AUTH")) {

			ResAuthService res = (ResAuthService) ((CremaDataSet) ds).getData();
			Log.d("LoginFragment", res.toJson());

			// Stays true on the -103 branch, so the store manager receives Logout(true). Every
			// other failure sets it to false before Logout is called.
			boolean loginStatus = true;

			if (!res.isSuccess()) {

				// Any failed auth resets this purchase-checked flag to 0, the same reset done
				// after a successful device delete.
				JHPreferenceManager.getInstance(mContext, "pref").setInt("myYesIsPurchaseChecked", 0);
				// For -103 the returned device list is stored for this user and store. Accepting
				// the alert launches MainActivity with GoToDeviceManager and the typed ID and user
				// number, using request code 9999.
				if((res.resultCode.equals("-103"))) {
					_userNo = res.userNo;
					CremaAccountManager.getInstance().replaceDeviceInfoList(res.userNo, Const.STORE_CODES[_storeIndex], res.deviceList);
					String message = getText(R.string.login_failed_device_count).toString();
					CremaAlertBuilder ab = new CremaAlertBuilder(getActivity());
					ab.setTitle(getText(R.string.alert))
						.setMessage(message)
						.setPositiveButton(getText(R.string.alert), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
			
								Intent i = new Intent(mContext, MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setAction(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_LAUNCHER);
			
								i.putExtra("GoToDeviceManager", true);
								i.putExtra("storeIndex", _storeIndex);
								i.putExtra("userId", _editId.getText().toString());
								i.putExtra("userNo", _userNo);
								((Activity) mContext).startActivityForResult(i, 9999);
							}
						})
						.show();

				} else {
					String errorMessage = res.resultMessage;
					// Each server message is replaced by a local string. Codes -200, -100, -101
					// and -102 get their own strings, and any other code falls back to the
					// incorrect-ID string.
					if(res.resultCode.equals("-200")) {
						errorMessage = getString(R.string.error_User_Authentication_Insert_Update_Error);
					}
					else if(res.resultCode.equals("-100")) {
						errorMessage = getString(R.string.error_User_Authentication_Fail);
					}
					else if(res.resultCode.equals("-101")) {
						errorMessage = getString(R.string.error_User_Authentication_Incorrect_ID);
					}
					else if(res.resultCode.equals("-102")) {
						errorMessage = getString(R.string.error_User_Authentication_Incorrect_password);
					}
					else {
						errorMessage = getString(R.string.error_User_Authentication_Incorrect_ID);
					}
					CremaAlertBuilder ab = new CremaAlertBuilder(getActivity());
					ab.setTitle(getText(R.string.alert))
						.setMessage(errorMessage)
						.setPositiveButton(getText(R.string.accept), null)
						.show();

					loginStatus = false;
				}

				if (loginManagerStore != null)  {
					loginManagerStore.Logout(loginStatus);
				}

			} else {
				JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
				JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");
				// The encrypted password is saved with flag "1"; this is the flag onCreateView
				// checks before prefilling. Unticked, the user is saved with an empty password and
				// "0". If encryption throws, setUser is skipped entirely.
				if (mSaveUserInfoCheckBox.isChecked() == true) {
					try {
						String str = _editPw.getText().toString();
						str = new Aes256Cipher().aesEncode(str);
						CremaAccountManager.getInstance().setUser(res.storeId, res.userId, res.userNo, str, "1");
					} catch (Exception e) {
					}
				} else {
					CremaAccountManager.getInstance().setUser(res.storeId, res.userId, res.userNo, "", "0");
				}
				requestBookClubUserInfo();
				
				
				//스마트인증 연결
				try{
					// Passes the account and device identifiers to an external authenticator
					// activity with request code 0. Any exception, such as the activity not being
					// present, is caught and login continues.
					Bundle bundle = new Bundle();
					bundle.putString("userId", res.userId);
					bundle.putString("deviceId", DeviceUUID.getDeviceId());
					bundle.putString("userNo", res.userNo);
					bundle.putString("storeId",  res.storeId);
					bundle.putString("deviceType",  DeviceTypeUtil.getDeviceType());
					Intent intent = new Intent();
					intent.setClassName("com.garvirio.auth", "com.garvirio.auth.AuthenticatorActivity");
					intent.setAction("com.garvirio.auth.add_account");
					intent.putExtras(bundle);
					getActivity().startActivityForResult(intent, 0); 
				} catch (Exception e){
				
				}
				
				// The store login runs last, using the current field text. Its outcome arrives in
				// loginResult.
				String id = _editId.getText().toString();
				String pw = _editPw.getText().toString();
				loginManagerStore.Login(id, pw,true);
				
				
			}
		} 



		else if (tag.equals("device_delete")) {
			ResAuthService res = (ResAuthService) ((CremaDataSet) ds).getData();

			// Code -104 is handled like success here. The local user, store login and cached image
			// files are all cleared.
			if (res.isSuccess() || res.resultCode.equals("-104")) {
				JHPreferenceManager.getInstance(mContext, "pref").setInt("myYesIsPurchaseChecked", 0);
				Constants.IS_CATEGORY_LIST_REQUEST = false;
				
				deleteAllBookshelfBooks(res.storeId);

				// Logout and file deletion run off the UI thread, and the layout swap is posted
				// back. The cast means mContext must be a LoginActivity on this path.
				new Thread () {			
					public void run () {
						loginManagerStore.Logout(false);
						AsyncImageView.deleteAllFiles();
						((LoginActivity)mContext).runOnUiThread(new Runnable () {
							public void run () {
								Toast.makeText(mContext, mContext.getString(R.string.msg_logout_success2), Toast.LENGTH_SHORT).show();
								ll_loginLayout.setVisibility(View.VISIBLE);
								ll_loginedLayout.setVisibility(View.GONE);
							}
						});
					}
				}.start();
				
				
				//대체인증 
				try{
				// Asks the external authenticator to drop its account with request code 1. A
				// failure to start it is caught and ignored.
				Intent intent = new Intent();
				intent.setClassName("com.garvirio.auth", "com.garvirio.auth.AuthenticatorActivity");
				intent.setAction("com.garvirio.auth.remove_account");
				getActivity().startActivityForResult(intent, 1);
				} catch (Exception e) {
				
				}
			} else {

								
				if (res.resultCode.equals("-104")) {
					resultCodeRemovedThisDevice(res.storeId);
				}
				else {
					// Other failure codes are turned into text by
					// StoreAccountManageFragment.getErrorMessage, with the server message passed
					// along.
					String errorMessage = StoreAccountManageFragment.getErrorMessage(getResources(), res.resultCode, res.resultMessage);
					CremaAlertBuilder ab = new CremaAlertBuilder(getActivity());
					ab.setTitle(getText(R.string.alert))
					.setMessage(errorMessage) 
					.setNegativeButton(getText(com.radaee.viewlib.R.string.close), null)
					.show();
				}
			}
		} 


	}
	/**
	 * Clears local data for the store first, then tells the user this device's authentication data
	 * no longer exists.
	 */
	public void resultCodeRemovedThisDevice(final String storeId) {
		deleteAllBookshelfBooks(storeId);

		CremaAlertBuilder ab = new CremaAlertBuilder(getActivity());
		ab.setTitle(getText(R.string.alert))
				.setMessage(getString(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data))
				.setNegativeButton(getText(com.radaee.viewlib.R.string.close), null)
				.show();
	}
	/**
	 * Deletes the stored user for storeId. On tablets, an open BookShelfFragment is also moved
	 * back to page 0.
	 */
	public void deleteAllBookshelfBooks(final String storeId) {
		CremaAccountManager.getInstance().deleteUser(getActivity(), storeId);

		if (Utils.isTablet(getActivity())) {
			final BookShelfFragment openedFragment = (BookShelfFragment) findFragmentByTag("BookShelfFragment");
			if (openedFragment != null) 
				openedFragment.movePage(0);
		}
	}

	/**
	 * Example: with isLoginFromStore true, a status of "0" and a stored user, the input layout
	 * stays, the password is cleared and a retry toast appears. With isLoginFromStore false and a
	 * stored user, the logged-in layout shows that user's ID.
	 */
	private void checkIsUserLogined() {
		ll_loginLayout.setVisibility(View.VISIBLE);
		ll_loginedLayout.setVisibility(View.GONE);
		if(isLoginFromStore && !cLogic.GetLoginStatus().equals("1")) {
			Log.v("LOGIN", "Is isLoginFromStore  YES");
			UserInfo uInfo = CremaAccountManager.getInstance().getYes24UserInfo();
			if(uInfo != null) {
				Log.v("LOGIN", "Is Logined, but password was changed  > uInfo:"+ uInfo);
				_editPw.setText("");
				
				Toast toast = Toast.makeText(mContext,getString(R.string.login_retry_plz), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				
			}
			else {
				Log.v("LOGIN", "Is not Logined > uInfo:"+ uInfo);
			}
		}
		else {
			Log.v("LOGIN", "Is isLoginFromStore  NO");
			UserInfo uInfo = CremaAccountManager.getInstance().getYes24UserInfo();
			if(uInfo != null) {
				ll_loginLayout.setVisibility(View.GONE);
				ll_loginedLayout.setVisibility(View.VISIBLE);
				tv_loginedId.setText(uInfo.userId);
			}
			else {
				ll_loginLayout.setVisibility(View.VISIBLE);
				ll_loginedLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void connectionFailed(int what, String reason, String tag) {
		dismissLoadingDialog();
		CremaAlertBuilder ab = new CremaAlertBuilder(getActivity());
		ab.setTitle(getText(R.string.alert))
		.setMessage(getText(com.radaee.viewlib.R.string.need_check_network))
		.setPositiveButton(getText(R.string.accept), null)
		.show();
	}

	@Override
	public void connectionProgress(int pos, int progress) {
	}
	

	/**
	 * Null checks cover calls made before onCreateView has found the fields.
	 */
	public void AllHodeKeyBoard() {
		if (_editId != null)
			hideKeyboard(_editId , true);
		if (_editPw != null) 
			hideKeyboard(_editPw , true);
	}

	@Override
	public void loginResult(int iState,final String strResult) {
		cLogic.progressTextWaitDismiss(mContext);
		
		// A state of 0 means success. With the setup-wizard flag false, the flag is set back to
		// true and the activity returns RESULT_OK. Otherwise a dialog offers the purchase list or
		// goBack, and goBack now sees true and simply goes back.
		if(iState == 0) {
			if(!Yes24PrefrenceManager.getInstance(mContext).getBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", true)){
				Yes24PrefrenceManager.getInstance(mContext).setBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", true);
				
				Toast.makeText(getActivity(), "인증에 성공하였습니다.", Toast.LENGTH_SHORT).show();
				
				Intent i = new Intent();
				i.putExtra("loginResult", true);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}else{
				new AlertDialog.Builder(getActivity())
				.setTitle(getText(R.string.alert))
				.setMessage(getText(R.string.LoginSucessGotoPurcherList))
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes the login activity, then starts MainActivity with
						// KEY_ON_CLICK_ID set to "btn_purchaselist".
						getActivity().finish();
						
						Intent intent = new Intent(getActivity(), MainActivity .class);
						intent.putExtra("KEY_ON_CLICK_ID","btn_purchaselist");
						startActivity(intent);
						
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goBack();
					}
				})
				.show();
			}
		}else {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					// Only spaces are stripped before the empty check, so "  " shows nothing while
					// a tab-only string is still shown as a toast.
					if (strResult == null || strResult.replace(" ", "").equals("")) return;
					Toast.makeText(mContext, strResult, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}

}
