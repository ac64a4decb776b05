/*
 * Handles store sign-in and sign-out against ApiAuth and keeps session state in the "Yes24ebook"
 * shared preferences. A member login stores the app key, member number, credentials and an
 * auto-login flag. A guest login stores only a guest key. LoginAuto picks between the two from the
 * stored flag. Login runs LoginMember on a background task and reports to the registered listener,
 * so the listener must be set first. The String-returning methods report success as an empty
 * string and failure as a message. Logout fetches a fresh guest key and then reports through both
 * the listener and a toast.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.quavolio.ebook.api.ApiAuth;
import com.quavolio.ebook.data.DataAuthType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

public class LoginManagerStore
{
	private static LoginManagerStore _instance;

	public static final int LOGIN_STORE_SUCCESS = 0;
	public static final int LOGIN_STORE_FAIL = 1;
	public static final int LOGOUT_STORE_SUCCESS = 2;
	public static final int LOGOUT_STORE_FAIL = 3;
	public static final int PASSWORD_EMPTY = 99;
    /**
     * Static and overwritten by every getInstance call, so all methods use whichever context was
     * passed most recently.
     */
    static Context mContext;
    CommonLogic cLogic;
	SharedPreferences cSetting;

	LoginManagerStoreResultInterface listener;
	EditText etUserID, etPassword;
	CheckBox cbAutoLogin;
	String sFinishAction;
	String[] arFinishParam;
	ProgressDialog pdLoading;

    /**
     * Only the first call constructs the instance. Later calls just swap the shared context.
     */
    public static LoginManagerStore getInstance(Context context)
	{
		mContext = null;
		mContext = context;
		if (_instance == null)
		{
			_instance = new LoginManagerStore(mContext);
		}
		return _instance;
	}

	/**
	 * The constructor reads the static mContext that getInstance assigns just before calling it,
	 * not the context parameter.
	 */
	public LoginManagerStore(Context context)
	{
		if(cLogic == null)
			cLogic = new CommonLogic(mContext);
		if(cSetting == null)
			cSetting = mContext.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
	}

	public interface LoginManagerStoreResultInterface
    {
		/**
		 * nResult is one of the LOGIN_STORE_* or LOGOUT_STORE_* constants. sMessage carries the
		 * failure text from LoginMember.
		 */
		public void loginResult(int nResult, String sMessage);
	}
	public void LoginManagerStoreSetListener(LoginManagerStoreResultInterface l)
	{
		listener = l;
	}

	
	/**
	 * 로그인 정보 등록
	 * 결과 (리스너) : 
	 *		LOGIN_STORE_SUCCESS  등록성공
	 *		LOGIN_STORE_FAIL 등록실패 
	 */
	public void Login(final String UserID, final String UserPassword, final boolean isAutoLogin)
	{
		// onPostExecute runs on the UI thread and calls listener without a null check, so
		// LoginManagerStoreSetListener must be called before Login.
		new AsyncTask<Void, Void, String>(){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result.equals(""))
                        listener.loginResult(LOGIN_STORE_SUCCESS, "");
                else
                    listener.loginResult(LOGIN_STORE_FAIL, result);
            }
            @Override
            protected String doInBackground(Void... params) {
                return LoginMember(UserID, UserPassword, isAutoLogin);
            }
        }.execute();
	}

	/**
	 * Passing a null sFrom makes LoginMember fetch the app key from CommonLogic.
	 */
	public String LoginMember(String UserID, String UserPassword, Boolean isAutoLogin){
		return LoginMember(UserID, UserPassword, isAutoLogin, null);
	}
	public String LoginMember(String UserID, String UserPassword, Boolean isAutoLogin, String sFrom){
        try
        {
            String appKey = null;
            // When sFrom is non-null, as with "INTRO" from LoginAuto, appKey stays null when it is
            // passed to ApiAuth.Login.
            if(sFrom == null)
                appKey = cLogic.GetAppKey();
            DataAuthType.AuthInfo authInfo = ApiAuth.Login(mContext, UserID, UserPassword, appKey);
            if (authInfo != null)
            {
                // Only the code "0000" counts as success. Any other code returns the server's
                // loginMessage as the failure text.
                if(authInfo.loginCode.equals("0000"))
                {
                    // LoginAuto is written as "Y" and the user ID and password are stored, which
                    // lets LoginAuto replay this login later. CartNo reuses the member number.
                    SharedPreferences.Editor edit = cSetting.edit();
                    edit.putString("AppKey" , authInfo.appKey);
                    edit.putString("MemNo" , Integer.toString(authInfo.memNo));
                    edit.putString("LoginStatus", "1");
                    edit.putString("UserID", UserID);
                    edit.putString("Password", UserPassword);
                    edit.putLong("LastLoginTime",System.currentTimeMillis());
                    edit.putString("CartNo",Integer.toString(authInfo.memNo));
                    edit.putString("LoginAuto", "Y");
                    // commit writes synchronously. The same editor is reused for the member-info
                    // values committed below.
                    edit.commit();

                    Log.d("Yes24", "Member Login Success");
                    Log.d("Yes24", "	AppKey - ****");
                    Log.d("Yes24", "	LoginCode - "+authInfo.loginCode);
                    Log.d("Yes24", "	LoginMessage - "+authInfo.loginMessage);
                    Log.d("Yes24", "	LoginYN - "+ (authInfo.loginYN ? "true":"false"));
                    Log.d("Yes24", "	MemNo - "+authInfo.memNo);
                    Log.d("Yes24","  LoginStatus :" + cSetting.getString("LoginStatus", ""));
                    Log.d("Yes24", "SaveReaderAccount done");

                    // A null member-info result still ends in success. If this call throws, the
                    // catch returns the network message even though the login values were already
                    // committed.
                    DataAuthType.MemInfo memInfo = ApiAuth.GetMemberInfo(authInfo.appKey);
                    if (memInfo != null)
                    {
                        if(memInfo.PhoneInfo != null && memInfo.PhoneInfo.size() > 0)
                        {
                            // Later entries overwrite earlier ones, so the last non-null phone and
                            // tel numbers are the ones kept.
                            for(int i = 0;i <memInfo.PhoneInfo.size();i++)
                            {
                                DataAuthType.MemberPhoneInfo phoneInfo = memInfo.PhoneInfo.get(i);
                                if(phoneInfo.PhoneNumber != null)
                                    edit.putString("MemPhoneNo", phoneInfo.PhoneNumber);
                                if(phoneInfo.TelNumber != null)
                                    edit.putString("MemTelNo", phoneInfo.TelNumber);
                            }

                        }
                        edit.putString("MemNm" , memInfo.memNm);
                        edit.commit();
                        Log.d("Yes24", "Member Info");
                        Log.d("Yes24","MemNm - " +  cLogic.GetPreference("MemNm") );
                        Log.d("Yes24","MemPhoneNo - " +  cLogic.GetPreference("MemPhoneNo") );
                        Log.d("Yes24","MemTelNo - " +  cLogic.GetPreference("MemTelNo") );
                    }
                    return "";
                }
                else
                {
                    // Clearing LoginAuto makes the next LoginAuto call fall back to a guest login.
                    SharedPreferences.Editor edit = cSetting.edit();
                    edit.putString("LoginAuto", "");
                    edit.commit();

                    Log.d("Yes24", "Member Login Failure : Mesage - "+ authInfo.loginMessage);
                    return  authInfo.loginMessage;

                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached when ApiAuth.Login returns null or any step throws. The caller then gets the
        // generic network string instead of an empty string.
        Log.d("Yes24", "Member Login Failure");
        return mContext.getString(R.string.msg_unuseble_wifi);
	}

	/**
	 * Guest session: MemNo is stored as "-1" and LoginStatus as "0". UserID, Password and
	 * LoginAuto are left as they were.
	 */
	public String LoginNoMember()
	{
		try{
			DataAuthType.AuthInfo  authInfo = ApiAuth.LoginNoMem();
			if (authInfo != null)
			{
				SharedPreferences.Editor edit = cSetting.edit();
				edit.putString("AppKey",authInfo.appKey);
				edit.putString("MemNo" , Integer.toString(-1));
				edit.putString("LoginStatus", "0");	
				edit.putLong("LastLoginTime",System.currentTimeMillis());
				edit.commit();
				
				Log.d("Yes24", "NoMember Login Success");
				Log.d("Yes24", "	AppKey - ****");
				Log.d("Yes24", "	LoginYN - "+ (authInfo.loginYN ? "true":"false"));
				return "";
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.d("Yes24", "NoMember Login Failure");
        return mContext.getString(R.string.msg_unuseble_wifi);
    }

	public String LoginAuto()
	{
		String result = "";
		// Only the exact value "Y" triggers a member re-login with the stored credentials. An
		// empty or missing flag means a guest login.
		if(cSetting.getString("LoginAuto", "").equals("Y"))
		{
			result = LoginMember(cSetting.getString("UserID", ""), cSetting.getString("Password", ""), true, "INTRO");
		}
		else{
			result = LoginNoMember();

		}
		return result;
	}
	/**
	 * Runs ApiAuth.LoginNoMem on the calling thread. Success requires a non-empty appKey.
	 */
	public void Logout(final boolean isIgnoreLogoutMessage)
	{
        int nID = 0;
		int sResult = -1;
		DataAuthType.AuthInfo  authInfo = ApiAuth.LoginNoMem();
		if (authInfo != null && !authInfo.appKey.equals( "") )
		{
            nID = R.string.msg_logout_success2;
            sResult = LOGOUT_STORE_SUCCESS;
			// The listener is called before the preferences are updated, so a listener that reads
			// them at this point still sees the member session.
			if(listener != null)
            {
                listener.loginResult (sResult, "");
			}
			if(cSetting != null)
			{
				SharedPreferences.Editor edit = cSetting.edit();
				edit.putString("AppKey" , authInfo.appKey);
				edit.putString("LoginStatus", "0");
				edit.putString("CartNo","");
				edit.putString("LoginAuto", "");
				edit.commit();
			}
		}
		else
		{
            nID = R.string.msg_logout_error;
            if(listener != null)
            {
                listener.loginResult (LOGOUT_STORE_FAIL, "");
            }
		}
		// The context must be a BaseFragmentActivity or BaseActivity, because any other type fails
		// the cast. The toast is posted through runOnUiThread so Logout can be called from a
		// background thread, and it is skipped when isIgnoreLogoutMessage is true.
		if(mContext != null)
		{
            Activity a;
            if(mContext instanceof  BaseFragmentActivity)
			    a = (BaseFragmentActivity)mContext;
            else
                a = (BaseActivity)mContext;
            final int toastMsg = nID;
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isIgnoreLogoutMessage){
						if(mContext != null)
						Toast.makeText(mContext.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

    /**
     * Returns its argument unchanged.
     */
    public boolean logoutResult(boolean isSuccess)
    {
        if(isSuccess == false){
            return false;
        }
        return true;
    }
}
