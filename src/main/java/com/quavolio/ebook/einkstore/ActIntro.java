/*
 * Splash screen that signs in automatically and then opens ActMain. A LoginCheckThread calls
 * LoginAuto. An empty result means success: it stores the file size limit, sends a usage log and
 * posts MSG_LOGIN_SUCCESS after the intro delay. Any other result posts MSG_LOGIN_FAILURE. The
 * main-thread handler retries while CheckRetryCount allows; after that it shows the failure text
 * with a button that opens the Wi-Fi settings. When shouldSkipIntro is true, onResume opens
 * ActMain after 700 ms.
 */
package com.quavolio.ebook.einkstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.quavolio.ebook.api.ApiAuth;
import com.quavolio.ebook.api.ApiCommon;
import com.quavolio.ebook.api.ApiLog;
import com.quavolio.ebook.data.DataCommonType;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.LoginManagerStore;

public class ActIntro extends Yes24Activity {

	CommonLogic cLogic;
	CountDownTimer timer;
	int msgState; // 외부 예외처리용
	boolean isPass; // 외부 터치시 예외처리용
	/**
	 * Written by LoginCheckThread before it posts MSG_LOGIN_FAILURE, so the handler's alert shows
	 * the text from the failed attempt.
	 */
	String Loginmsg ; // 외부 로그인 실패시 예외처리용

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Records the code of the last message handled before dispatching on it.
			msgState = msg.what;
			switch (msg.what) {
			case Constants.MSG_LOGIN:
				LoginCheckThread checkThread = new LoginCheckThread();
				// A daemon thread does not by itself keep the process alive.
				checkThread.setDaemon(true);
				checkThread.start();
				break;
			case Constants.MSG_LOGIN_SUCCESS:
				isPass = true;

				// 스플레쉬 딜레이를 해제한다.
				if(timer != null){
					timer.cancel();
				}

				// CLEAR_TOP with SINGLE_TOP brings back an existing ActMain instead of stacking a
				// second one.
				startActivity(new Intent(ActIntro.this, ActMain.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				break;
			case Constants.MSG_LOGIN_FAILURE:
				// Each failure sends MSG_LOGIN again, which starts a new LoginCheckThread, until
				// CheckRetryCount returns false.
				if (cLogic.CheckRetryCount()) {
					Log.d("Yes24", "Login retry");
					mHandler.sendEmptyMessage(Constants.MSG_LOGIN);
				} else {
				new CremaAlertBuilder(ActIntro.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.title_alertdialog)
				.setMessage(Loginmsg)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				// OK opens the Wi-Fi settings and closes the splash.
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				ActIntro.this.finish();
				}
				}).show();
				}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_act_intro);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The null check keeps one CommonLogic across repeated resumes.
		if (cLogic == null)
			cLogic = new CommonLogic(this);

		isPass = false;

		if (cLogic.shouldSkipIntro()){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(ActIntro.this, ActMain.class));
				}
			}, 700);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With the handler nulled, a login thread that finishes after the screen stops does not
		// post to it, because the thread checks for null before every send.
		mHandler = null;
	}



	@Override
	public void onBackPressed() {
		//클릭불가능 하게
	}

	private class LoginCheckThread extends Thread {
		public LoginCheckThread() {
		}

		@Override
		public void run() {
			Loginmsg = LoginManagerStore.getInstance(ActIntro.this).LoginAuto();
			// An empty string from LoginAuto means success; any other text is the error the
			// failure alert shows.
			if (Loginmsg.equals("")) {

				String fileSize = ApiCommon.GetLimitedFileSize();
				// Stored only when a value came back, so otherwise the size stored earlier stays.
				if (fileSize != null) {
					cLogic.SetPreference("FileSize", fileSize);
				}
				// Log 저장
				DataCommonType.MsgReturn logMsgReturn; //저장 성공 여부 저장 객체
				logMsgReturn = ApiLog.Execute(cLogic.GetPid(), ApiAuth.getUdid(ActIntro.this), cLogic.GetPreference("MemNo"));
				if (logMsgReturn != null) {
					Log.d("Yes24", "Execute Log Message");
					Log.d("Yes24", "ErrorCode - " + logMsgReturn.errorCode);
				}
				// 로그인 성공
				if (mHandler != null)
					mHandler.sendEmptyMessageDelayed(Constants.MSG_LOGIN_SUCCESS, Constants.DEF_INTRO_DELAY_TIME);
			}else{
				// 재시도 여부 물음
				if (mHandler != null){
					mHandler.sendEmptyMessage(Constants.MSG_LOGIN_FAILURE);
				}
			}
		}

	}
}
