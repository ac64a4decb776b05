/*
 * Shared helpers for the store screens, built on one SharedPreferences file holding login status,
 * app key, search history and JSON lists. They also cover a network check that raises at most one
 * disconnect alert at a time, option-menu handling keyed on a login status of "1", and routing of
 * order requests either to the login screen or to an order fragment. Progress dialogs, a kids-lock
 * check and a simple timer are here too. Several methods cast the Context they were built with to
 * Activity or BaseFragmentActivity, so callers must pass a matching activity.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.api.ApiAuth;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.einkstore.ActIntro;
import com.quavolio.ebook.einkstore.ActLogin;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.fragment.OneClickFragment;
import com.quavolio.ebook.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

public class CommonLogic {
	
	Context cContext;
	SharedPreferences cSetting;
	/**
	 * Static, so the flag is shared by every instance and only one disconnect alert is up at a
	 * time, whichever screen raised it; either dialog button clears it.
	 */
	public static boolean isShownNetworkAvailablePupup = false;
	/**
	 * Static, so whatever screen was set last is also seen by other instances; MoveOrder may clear
	 * it when it points at a login screen.
	 */
	public static Activity cTargetActivity;
	/*프로그래스 다이얼로그*/
	ProgressDialog mProgressDialog;
	/**
	 * Per instance and starting at zero; within this class only CheckRetryCount changes it, so
	 * once it reaches the maximum this instance refuses every later retry.
	 */
	int cRetryCount;
	
	
	public CommonLogic(Context pContext) {
		cContext = pContext;
		// Mode 0 is MODE_PRIVATE; every getter and setter below reads and writes this one file.
		cSetting = cContext.getSharedPreferences("Yes24ebook", 0);
		
	}
	
	public void setTargetActivity(Activity pTarget){
		cTargetActivity = pTarget;
	}
	
	/**
	 * "1" means logged in for the menu and order logic below; an unset value reads as an empty
	 * string and counts as logged out.
	 */
	public String GetLoginStatus(){
		return cSetting.getString("LoginStatus", "");
	}
	
	public String GetAppKey(){
		return cSetting.getString("AppKey", "");
	}

	public String GetPid()
	{
		return ApiUtil.getPID();
	}
	
	/**
	 * commit writes synchronously, so the value is stored before this returns.
	 */
	public void SetPreference(String pKey, String pValue){
		SharedPreferences.Editor cEditSetting;
		cEditSetting = cSetting.edit();
		cEditSetting.putString(pKey, pValue);
		cEditSetting.commit();
	}
	
	/**
	 * Stored as the array's string form so GetPreferenceJSONArray can parse it back.
	 */
	public void SetPreferenceJSONArray(String pKey, JSONArray pValue){
		SharedPreferences.Editor cEditSetting;
		cEditSetting = cSetting.edit();
		cEditSetting.putString(pKey, pValue.toString());
		System.out.println(pValue.toString());
		cEditSetting.commit();
	}
	
	public String GetPreference(String pKey){
		return cSetting.getString(pKey, "");
	}
	
	/**
	 * A missing key parses as "[]" and gives an empty array; if the stored text does not parse,
	 * the constructor throws and null is returned; if only the logging loop throws, the parsed
	 * array is still returned.
	 */
	public JSONArray GetPreferenceJSONArray(String pKey){
		JSONArray cResult = null;
		try {
			cResult = new JSONArray(cSetting.getString(pKey, "[]"));
			for (int i=0;i<cResult.length();i++) {
				Log.d("your JSON Array", ""+cResult.getInt(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cResult;
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected;
	 * otherwise it may show the alert and returns false immediately without waiting for the user.
	 */
	public boolean isNetworkAvailabe(){
		
		ConnectivityManager cm = 
		        (ConnectivityManager)cContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null &&
		 	activeNetwork.isAvailable() &&
		    activeNetwork.isConnected()) {
		    return true;
		}else{
			
			if(!isShownNetworkAvailablePupup)
			{
				isShownNetworkAvailablePupup = true;
				new CremaAlertBuilder(cContext)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.title_alertdialog)
					.setMessage(R.string.msg_disconnect_wifi)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShownNetworkAvailablePupup = false;
							// Opens Wi-Fi settings and then finishes the current screen, which
							// requires cContext to be an Activity.
							cContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
							((Activity)cContext).finish();
						}
					})
					.setNegativeButton(R.string.button_cancel,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShownNetworkAvailablePupup = false;
							// On cancel, only the intro and main screens close; any other screen
							// stays open offline.
							if((Activity)cContext instanceof ActIntro)
								((Activity)cContext).finish();
							if((Activity)cContext instanceof ActMain)
								((Activity)cContext).finish();
						}
					})
					.show();
			}
		}
		return false;
	}
	
	/**
	 * ActIntro moves on to ActMain, whose StoreIntroManager logs in, only while the network is up,
	 * as the login check goes on only then; otherwise the disconnect alert shows and the intro stays.
	 */
	public boolean shouldSkipIntro(){
		return isNetworkAvailabe();
	}

	public void CleanSearchHistory(){
		SharedPreferences.Editor cEditSetting;
		cEditSetting = cSetting.edit();
		cEditSetting.putString("SearchHistory", "");
		cEditSetting.commit();
	}
	
	/**
	 * Matching is exact and case-sensitive; a keyword already present is ignored, so its position
	 * does not move. A new keyword goes to the front. Example: with [a,b,c,d,e], adding f gives
	 * [f,a,b,c,d,e], and SetSearchHistory keeps only f,a,b,c,d.
	 */
	public void AddSearchHistory(String pKeyword){
		ArrayList<String> cHistories = GetSearchHisory();
		boolean cIsValid = true;

		for(String Key : cHistories)
		{
			if(pKeyword.equals(Key))
				cIsValid = false;
		}
		
		if(cIsValid){
			cHistories.add(0,pKeyword);
			SetSearchHistory(cHistories);
		}
	}
	
	/**
	 * Removes the first match only, and rewrites the history even when nothing was removed.
	 */
	public void DelSearchHistory(String pKeyword){
		ArrayList<String> cHistories = GetSearchHisory();
		if(cHistories.contains(pKeyword))
		{
			cHistories.remove(pKeyword);
		}
		SetSearchHistory(cHistories);
	}
	
	/**
	 * Each kept entry is prefixed with "|", so [x,y] is stored as "|x|y"; entries after the fifth
	 * are dropped.
	 */
	public void SetSearchHistory(ArrayList<String> pKyeWords){
		String cHistroy = "";
		int cCount = 0;
		
		for(String Key : pKyeWords)
		{
			if(cCount < 5)
				cHistroy = cHistroy + "|" + Key;
			cCount++;
		}
		
		SharedPreferences.Editor cEditSetting;
		cEditSetting = cSetting.edit();
		cEditSetting.putString("SearchHistory", cHistroy);
		cEditSetting.commit();
	}
	
	public ArrayList<String> GetSearchHisory(){
		
		ArrayList<String> cResultList = new ArrayList<String>();
		
		String cHistory = cSetting.getString("SearchHistory", "");
		
		if(cHistory.equals("")){
			
		}else{
			// The leading "|" yields an empty first token, which the check below skips.
			String cHistoryArray[] = cHistory.split("\\|");
			
			for(String Key : cHistoryArray)
			{
				if(!Key.equals(""))
					cResultList.add(Key);
			}
		}
		
		return cResultList;
	}
	
	/**
	 * Re-logs in on a background thread when more than 3600000 ms (one hour) have passed since
	 * LastLoginTime; a missing time reads as 0, so a re-login always runs. A non-empty message
	 * from LoginAuto is shown on the UI thread, which requires cContext to be a
	 * BaseFragmentActivity.
	 */
	public void CheckAppkeyValidity(){		
		final long cLastLoginTime = cSetting.getLong("LastLoginTime", 0);
		
			if(System.currentTimeMillis() - cLastLoginTime > 3600000L)
				   {
						new Thread(new Runnable() {
						
						@Override
						public void run() {
							final String Loginmsg = LoginManagerStore.getInstance(cContext).LoginAuto();
							if(!Loginmsg.equals(""))
							{
								((BaseFragmentActivity)cContext).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										new CremaAlertBuilder(cContext)
										.setMessage(Loginmsg)
										.setPositiveButton(R.string.button_ok, null)
										.show();
									}
								});
							}
						}
					}).start();
				   }
		
	}
	
	public void CreateOptionMenu(Menu menu){
		MenuInflater cInflater = new MenuInflater(cContext);
		cInflater.inflate(R.menu.store_menu_option, menu);
		
	}
	
	
	/**
	 * Exactly one of the login and logout items is visible, chosen by whether the status equals
	 * "1".
	 */
	public void PrepareOptionMenu(Menu menu){
		MenuItem cLogin = menu.findItem(R.id.menu_login);
		MenuItem cLogout = menu.findItem(R.id.menu_logout);
		
		String cStatus = GetLoginStatus();
		
		if(cStatus.equals("1"))
		{
			cLogin.setVisible(false);
			cLogout.setVisible(true);
		}
		else
		{
			cLogin.setVisible(true);
			cLogout.setVisible(false);
		}	
		
	}
	
	
	
	/**
	 * Home and search reuse the host activity's own buttons by clicking them; login opens
	 * LoginActivity marked as coming from the store; logout acts only while the status is "1".
	 */
	public void SelectOptionMenu(MenuItem item){
		
		int id = item.getItemId();
		
		if(id == R.id.menu_home)
		{
			((BaseFragmentActivity)cContext).btnHome.performClick();
		}
		else if(id == R.id.menu_search)
		{
			((BaseFragmentActivity)cContext).btnGoSearch.performClick();
		}
		else if(id == R.id.menu_login)
		{
			
			Intent i = new Intent(cContext, LoginActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("IsLoginFromStore", true);
			cContext.startActivity(i);
		}
		else if(id == R.id.menu_logout)
		{
			String cStatus = GetLoginStatus();
			if(cStatus.equals("1"))
				gotoLogoutView();
		}
	}
	
	/**
	 * Launches MainActivity in a new task as a launcher entry, with the GoLibrary extra asking it
	 * to show its login view.
	 */
	public void gotoLogoutView(){
		Intent i = new Intent(cContext, MainActivity.class)
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.putExtra("GoLibrary", "GoLoginView");
		cContext.startActivity(i);
	}
	
	
	/**
	 * Shows a password prompt to recover a dormant account. Input that is empty after removing
	 * spaces only shows a toast; otherwise the app key is read on the UI thread and the recovery
	 * call runs on a background thread with the current user's id. Nothing is sent when no user
	 * info exists.
	 */
	public void showAuthSleepRecoverAlert()
	{
		CremaAlertBuilder builder = new CremaAlertBuilder(cContext);
		builder.setTitle(cContext.getString(R.string.alert_sleep_recover_alert_title)); 

		LayoutInflater inflater = ((Activity)cContext).getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.popup_input_sleep_account_recover_layout, null);


		final EditText et_password = (EditText) dialogView.findViewById(R.id.et_passwd);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	
		et_password.setSelection(et_password.getText().length());
		builder.setView(dialogView)
		.setPositiveButton(cContext.getText(R.string.accept),
		   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					   if(et_password.getText().toString() != null && 
							   !et_password.getText().toString().replace(" ", "").equals(""))
					   {
						   try {
							final String tempAppKey = GetAppKey();
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
									if(userInfo != null)
									{
										ApiAuth.AuthSleepRecover(cContext, userInfo.userId, et_password.getText().toString() , tempAppKey);
									}
								}
							}).start();
										
				 			
						} catch (Exception e) {
							
						}
					   }else{
						   Toast.makeText(cContext, cContext.getString(R.string.req_input_pw), Toast.LENGTH_SHORT).show();
					   }
				}
		   })
		.setNegativeButton(cContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
				}
		   
		})
		.show();
	}


		/**
		 * Only "DIRECT" and "ONECLICK" are handled; any other type does nothing. While logged out,
		 * both types just open LoginActivity. While logged in, the host is cTargetActivity unless
		 * it is a login screen, in which case the field is cleared and cContext is used. The
		 * fragment is then added to the current container after 100 ms on the main thread.
		 */
		public void MoveOrder(String pType, final String[] pOrderList){
			ArrayList<String> cList;
			Context cont;
			if(pType.equals("DIRECT"))
			{
				if(!GetLoginStatus().equals("1"))
				{
					cList = new ArrayList<String>(Arrays.asList(pOrderList));
					cList.add(0, "Payment");
					Intent i = new Intent(cContext, LoginActivity.class);
					i.putExtra("IsLoginFromStore", true);
					cContext.startActivity(i);

				}
				else
				{
					if(cTargetActivity != null)
					{
						if(cTargetActivity instanceof LoginActivity)
						{
							cTargetActivity = null;
							cont = cContext;
						}
						else
							cont = cTargetActivity;
					}
					else
						cont = cContext;

					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							// The order ids reach OrderFragment under the "Order" key.
							bundle.putStringArray("Order", pOrderList);

							OrderFragment GoOrderFragment = new OrderFragment();
							GoOrderFragment.setArguments(bundle);
							((BaseFragmentActivity)cont).addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(),GoOrderFragment);
						}
					}, 100);



				}
			}
			else if(pType.equals("ONECLICK"))
			{
				if(!GetLoginStatus().equals("1"))
				{
					cList = new ArrayList<String>();
					cList.add(0, "PaymentOneclick");
					Intent i = new Intent(cContext, LoginActivity.class);
					i.putExtra("IsLoginFromStore", true);
					cContext.startActivity(i);

				}
				else
				{
					if(cTargetActivity != null)
					{
						// The one-click path checks for ActLogin, while the direct path checks for
						// LoginActivity.
						if(cTargetActivity instanceof ActLogin)
						{
							cTargetActivity = null;
							cont = cContext;
						}
						else
							cont = cTargetActivity;
					}
					else
						cont = cContext;

					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							OneClickFragment GoOneLickFragment = new OneClickFragment();
							((BaseFragmentActivity)cont).addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(),GoOneLickFragment);
						}
					}, 100);


				}
			}
		}

	/**
	 * Returns true and counts the attempt while below Constants.COUNT_RETRY_MAX; at the limit it
	 * returns false without counting.
	 */
	public boolean CheckRetryCount(){
		if(cRetryCount < Constants.COUNT_RETRY_MAX)
		{	
			cRetryCount++;
			return true;
		}
			
		return false;
	}
	
	public int dpToPixel(int dp){
		Resources r = cContext.getResources();
		// Result is truncated toward zero: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4
		// (from 4.5).
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public float pxToDp(float px) {
        Resources r = cContext.getResources();
        // Divides by the screen dpi over the 160 baseline, in float: 30 px at 240 dpi gives 30 /
        // 1.5 = 20.
        return px / ((float)r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/*로딩바 show*/
	public void progressTextWaitShow(final String message, final Context context) {
		// The context must be a CremaActivity or a BaseFragmentActivity, otherwise the cast fails.
		final Activity cActivity = context instanceof CremaActivity ? (CremaActivity)context : (BaseFragmentActivity)context;
		cActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Any dialog still showing is closed first, so only one progress dialog is held in
				// the field.
				if(mProgressDialog != null && mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();

				mProgressDialog = ProgressDialog.show(cActivity, "", message, true);
				mProgressDialog.setCancelable(false);

				// Created on the UI thread, so the handler uses the main looper; the dialog is
				// closed after 7000 ms even if no dismiss call arrives.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							if (mProgressDialog != null && mProgressDialog.isShowing())
								mProgressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 7000);
				
				
				
			}
		});		
	}

	/*로딩바 dismiss*/
	public void progressTextWaitDismiss(Context context) {
		// Same cast rule as progressTextWaitShow; the dismiss runs on the UI thread, where the
		// dialog was created.
		final Activity cActivity = context instanceof CremaActivity ? (CremaActivity)context : (BaseFragmentActivity)context;
		cActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
		});
	}
	
	/**
	 * KidsLock이고 19세이상 도서면 true리턴
	 */
	public boolean is19banProduct(PurchaseInfo info)
	{
		boolean ret = false;
		// Both conditions must hold: the kidsLock flag in the "pref" store, and a category number
		// containing the fixed category code.
		if(JHPreferenceManager.getInstance(cContext, "pref").getBoolean("kidsLock") && info.categoryNo.contains("017001039"))
			ret = true;
		return ret;
	}
	
	/**
	 * 키즈락이 설정되어 있다는 알림창 표시
	 */
	public void showKidsLockUnLockAlert()
	{
		CremaAlertBuilder builder = new CremaAlertBuilder(cContext);
		builder.setTitle(cContext.getText(R.string.alert));
		builder.setMessage(cContext.getString(R.string.text_kidslock_setted2)); 
		builder.setPositiveButton(cContext.getText(R.string.accept),
				new DialogInterface.OnClickListener() {
					// The accept button has no action beyond closing the alert.
					public void onClick(DialogInterface dialog, int id) { }
				   });
		builder.show();
	}

	/**
	 * 내부용 시간체크
	 */
	Date startTime = null;
	Date endTime = null;
	/**
	 * Pass true to record a start time; pass false to print the milliseconds since the last start.
	 * A start call must come first, since startTime begins as null.
	 */
	public void timeCheckStartTrueEndFalse(boolean _genStart)
	{
		if(_genStart)
			startTime = new Date();
		else
		{
			endTime = new Date();
			long diff = endTime.getTime() - startTime.getTime();
			System.out.println("debug TIME : " + diff + "(ms)");
		}

	}
	
}
