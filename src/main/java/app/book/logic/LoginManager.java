/*
 * Handles store sign-in for members and guests, keeping the session in SharedPreferences: AppKey,
 * MemNo, LoginStatus ("1" for a member, "0" for a guest), CartNo and the saved credentials that
 * autoLogin reuses. login and loginNoMember call ApiAuth synchronously and return an empty string
 * on success or user-facing error text otherwise. loginAsync runs login on an AsyncTask and maps
 * that string to listener codes, and logout switches to a guest AppKey and reports through the
 * same listener. getInstance must be used, because the constructor reads the static appContext
 * that getInstance sets.
 */
package app.book.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garvirio.crema.module.ui.base.BaseActivity;
import com.quavolio.ebook.api.ApiAuth;
import com.quavolio.ebook.data.DataAuthType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

public class LoginManager {

	SharedPreferences prefs;
	
	private static LoginManager instance;
	private StoreHelper keyHelper;
	
	/**
	 * Replaced on every getInstance call, while prefs and keyHelper keep the context from the
	 * first call; later calls only change the context used for error strings, toasts and logout's
	 * activity cast.
	 */
	static Context appContext;
	
	public LoginManager(Context aContext) {
		// 정적 appContext 는 getInstance 에서 설정됨
		if (keyHelper == null) keyHelper = new StoreHelper(appContext);
		if (prefs == null) prefs = appContext.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
	}
	
	public static LoginManager getInstance(Context aContext) {
		appContext = null;
		appContext = aContext;
		
		if (instance == null) {
			instance = new LoginManager(aContext);
		}
		return instance;
	}
	
	public String autoLogin() {
		// Saved credentials are used only when a successful member login has set LoginAuto to "Y";
		// otherwise a guest session is opened.
		if (prefs.getString("LoginAuto", "").equals("Y") == true) {
			// A non-null intro tag makes login pass a null app key to ApiAuth.Login instead of the
			// stored one.
			return login(prefs.getString("UserID", ""), prefs.getString("Password", ""), true, "INTRO");
		} else {
			return loginNoMember();
		}
	}
	
	public String login(String id, String passwd, Boolean autoLogin) {
		return login(id, passwd, autoLogin, null);
	}
	
	/**
	 * Returns "" on success; the server's loginMessage when the login code is not "0000"; or the
	 * no-network string when the server gives no answer or any step throws. All network calls run
	 * on the calling thread.
	 */
	public String login(String id, String passwd, Boolean autoLogin, String aIntro) {
		String errorText = null;
		SharedPreferences.Editor prefEditor;

		// 인증정보
		DataAuthType.AuthInfo authInfo = null;

		try {
			String appKey = null;
			
			if (aIntro == null) appKey = keyHelper.getAppKey();
			
			authInfo = ApiAuth.Login(appContext, id, passwd, appKey);
			if (authInfo != null) {
				if (authInfo.loginCode.equals("0000")) {
				
					// 현재 회원 정보
		
					prefEditor = prefs.edit();
					prefEditor.putString("AppKey", authInfo.appKey);
					prefEditor.putString("MemNo", Integer.toString(authInfo.memNo));
					prefEditor.putString("LoginStatus", "1");
					prefEditor.putString("UserID", id);
					prefEditor.putString("Password", passwd);
					prefEditor.putLong("LastLoginTime", System.currentTimeMillis());
					prefEditor.putString("CartNo", Integer.toString(authInfo.memNo)); // 회원번호를 카트번호로 사용
					prefEditor.putString("LoginAuto", "Y");
					// Committed before the member-info request, so if that request throws, the
					// member session stays saved while the method still returns the generic error
					// text.
					prefEditor.commit();
				
					Log.d("EbookStore", "Member Login Success");
					Log.d("EbookStore", "\tAppKey - ****");
					Log.d("EbookStore", "\tLoginCode - " + authInfo.loginCode);
					Log.d("EbookStore", "\tLoginMessage - " + authInfo.loginMessage);
					Log.d("EbookStore", "\tLoginYN - " + (authInfo.loginYN ? "true" : "false"));
					Log.d("EbookStore", "\tMemNo - " + authInfo.memNo);
					Log.d("EbookStore","  LoginStatus :"+prefs.getString("LoginStatus", ""));

					Log.d("EbookStore", "SaveReaderAccount done");

					// MemberInfo 조회
					DataAuthType.MemInfo memInfo = ApiAuth.GetMemberInfo(authInfo.appKey);
					if (memInfo != null) {
						if ((memInfo.PhoneInfo != null) && (memInfo.PhoneInfo.size() > 0)) {
							DataAuthType.MemberPhoneInfo phoneInfo;
							// When there are several phone entries, the last non-null number of
							// each kind wins.
							for (int i = 0; i < memInfo.PhoneInfo.size(); i++) {
								phoneInfo = memInfo.PhoneInfo.get(i);
								if (phoneInfo.PhoneNumber != null) {
									prefEditor.putString("MemPhoneNo", phoneInfo.PhoneNumber);
								}
								if (phoneInfo.TelNumber != null) {
									prefEditor.putString("MemTelNo", phoneInfo.TelNumber);
								}
							}
						}
						prefEditor.putString("MemNm", memInfo.memNm);
						prefEditor.commit();
						Log.d("EbookStore", "Member Info");
						Log.d("EbookStore", "MemNm - " + keyHelper.getPref("MemNm"));
						Log.d("EbookStore", "MemPhoneNo - " + keyHelper.getPref("MemPhoneNo"));
						Log.d("EbookStore", "MemTelNo - " + keyHelper.getPref("MemTelNo"));

		
					}
					errorText = "";
					
				} else {
					
					prefEditor = prefs.edit();
					// A rejected login clears LoginAuto, so autoLogin falls back to a guest
					// session next time.
					prefEditor.putString("LoginAuto", "");
					prefEditor.commit();
					
					Log.d("EbookStore", "Member Login Failure : Mesage - " + authInfo.loginMessage);
					errorText = authInfo.loginMessage;
				}
				return errorText;
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("EbookStore", "Member Login Failure");
		
		errorText = appContext.getString(R.string.msg_unuseble_wifi);
		
		return errorText;
	}
	
	
	
	
	LoginListener listener;
	public interface LoginListener {
		public void loginResult(int code, String msg);
	}
	
	public void setListener(LoginListener l) {
		listener = l;
	}
	
	/**
	 * setListener must be called first; the result arrives on the UI thread as code 0 for success,
	 * or 1 with the error text.
	 */
	public void loginAsync(final String id, final String passwd, final boolean auto) {
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return login(id, passwd, auto);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
								
				if (result.equals(""))
				{
					listener.loginResult(0, "");
				}
				else
				{
					listener.loginResult(1, result);
				}
			}			
		}.execute();
		

	}
	
	/**
	 * Fetches a guest key synchronously on the calling thread. The listener gets code 2 when a
	 * non-empty key was stored, or 3 otherwise, in which case the stored session is left
	 * unchanged. When flag is false, a toast reports the outcome. appContext must be a
	 * BaseFragmentActivity or BaseActivity, because it is cast to post that toast.
	 */
	public void logout(final boolean flag) {
		
		DataAuthType.AuthInfo authInfo = ApiAuth.LoginNoMem();
		final int messageResId;
		
		// A missing or empty guest key counts as a failed logout.
		if (authInfo != null && authInfo.appKey.equals("") == false) {
			if (listener != null) listener.loginResult(2, "");			
			
			if (prefs != null) {
				SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putString("AppKey", authInfo.appKey);
				prefEditor.putString("LoginStatus", "0");
				prefEditor.putString("CartNo", "");
				prefEditor.putString("LoginAuto", "");					
				prefEditor.commit();
			}
			
	        messageResId = R.string.msg_logout_success2;     
		} else {
	        messageResId = R.string.msg_logout_error;
	        if (listener != null) listener.loginResult(3, "");
		}
		
		if (appContext != null) {
			Activity activity;
			
			if (appContext instanceof BaseFragmentActivity) activity = (BaseFragmentActivity)appContext;
			else activity = (BaseActivity)appContext;
	        
	        activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {                                               

					if (!flag)
					{
						if (appContext != null) {
							Toast.makeText(appContext.getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	
	public String loginNoMember() {
		String errorText = null;
		SharedPreferences.Editor prefEditor;
		try {
			// 인증정보
			DataAuthType.AuthInfo authInfo = ApiAuth.LoginNoMem();
			if (authInfo != null) {
				prefEditor = prefs.edit();
				prefEditor.putString("AppKey", authInfo.appKey);
				// Guest sessions store MemNo -1 and LoginStatus "0" but leave any saved UserID,
				// Password and LoginAuto as they were.
				prefEditor.putString("MemNo", Integer.toString(-1));
				prefEditor.putString("LoginStatus", "0");
				prefEditor.putLong("LastLoginTime", System.currentTimeMillis());
				prefEditor.commit();
				Log.d("EbookStore", "NoMember Login Success");
				Log.d("EbookStore", "\tAppKey - ****");
				Log.d("EbookStore", "\tLoginYN - " + (authInfo.loginYN ? "true" : "false"));
				errorText = "";
			} else {
				Log.d("EbookStore", "NoMember Login Failure");
				errorText = appContext.getString(R.string.msg_unuseble_wifi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("EbookStore", "NoMember Login Failure");
			errorText = appContext.getString(R.string.msg_unuseble_wifi);
		}

		return errorText;
	}
}
