/*
 * Login screen that checks the ID and password fields and then goes on to the order step the
 * caller chose. The "Login" string-array extra carries that step: its first element is the finish
 * action and the rest become parameters. Login shows a progress dialog and checks the fields on a
 * worker thread. It then either moves to the order flow and finishes, or sends MSG_LOGIN_FAILURE
 * with the message. All dialog and keypad work runs in mHandler on the main thread.
 */
package com.quavolio.ebook.einkstore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.LoginManagerStore;

import java.util.ArrayList;
import java.util.Arrays;

public class ActLogin extends Yes24Activity {

	LoginManagerStore loginManagerStore;
	CommonLogic cLogic;
	ProgressDialog pdLoading;

	/**
	 * The finish action from the first element of the "Login" extra; empty when there are no
	 * extras, so no order step follows.
	 */
	String sFinishAction;
	/**
	 * The remaining elements of the "Login" extra, or null when only the action was sent.
	 */
	String[] arFinishParam;

	EditText etUserID;
	EditText etPassword;
	CheckBox cbAutoLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_act_login);

		cLogic = new CommonLogic(ActLogin.this);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			this.sFinishAction = "";
		} else {
			// {"Payment", "123", "456"} gives action "Payment" and parameters {"123", "456"},
			// while {"PaymentOneclick"} gives parameters null.
			String lstParameterValue[] = extras.getStringArray("Login");

			// Copied into an ArrayList because the list from Arrays.asList is fixed-size and
			// remove(0) would throw on it.
			ArrayList<String> lstParameter = new ArrayList<String>(Arrays.asList(lstParameterValue));
			this.sFinishAction = lstParameter.get(0);

			lstParameter.remove(0);
			if (lstParameter.size() > 0){
				this.arFinishParam = lstParameter.toArray(new String[lstParameter.size()]);
			}else{
				arFinishParam = null;
			}
		}

		etUserID = (EditText)findViewById(R.id.et_userid);
		etPassword = (EditText)findViewById(R.id.et_password);
		cbAutoLogin = (CheckBox)findViewById(R.id.cb_auto_login);
		Button btnLogin = (Button)findViewById(R.id.btn_login);
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActLogin.this.Login();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActLogin.this.finish();
			}
		});

		// Requests the soft keypad for the ID field after DEF_TIMEOUT_KEYPAD, through the
		// MSG_SHOW_KEYPAD case below.
		mHandler.sendEmptyMessageDelayed(Constants.MSG_SHOW_KEYPAD, Constants.DEF_TIMEOUT_KEYPAD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		cLogic.CreateOptionMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		cLogic.PrepareOptionMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		cLogic.SelectOptionMenu(item);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		cLogic.CheckAppkeyValidity();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Dismisses any progress dialog still showing when the screen leaves the foreground.
		mHandler.sendEmptyMessage(Constants.MSG_HIDE_LOADING_POPUP);
		super.onPause();
	}

	/**
	 * Every change to the UI happens here on the main thread; the login worker thread only posts
	 * messages to this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_SHOW_KEYPAD:
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(etUserID, 0);
				break;
			case Constants.MSG_LOGIN_FAILURE:
				// 예외처리해야될 부분
				String aret = (String) msg.obj;

				new AlertDialog.Builder(ActLogin.this)
				.setMessage(aret)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
				break;
			case Constants.MSG_SHOW_LOADING_POPUP:
				// An indeterminate dialog, kept in pdLoading so that MSG_HIDE_LOADING_POPUP can
				// dismiss it.
				pdLoading = ProgressDialog.show(ActLogin.this, null, getString(R.string.msg_login_ing), true);
				break;
			case Constants.MSG_HIDE_LOADING_POPUP:
				if (pdLoading != null)
					pdLoading.dismiss();
				break;
			}
		}
	};

	private void Login() {
		mHandler.sendEmptyMessage(Constants.MSG_SHOW_LOADING_POPUP);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = "";
				// The ID is checked before the password, so with both empty only the empty-ID
				// message is shown.
				if (etUserID.getText().toString().equals(""))
					ret = getString(R.string.msg_login_empty_userid);
				else if (etPassword.getText().toString().equals(""))
					ret = getString(R.string.msg_login_empty_password);
				else
					ret = "";

				if (ret.equals("")) {
				// "Payment" continues to a direct order with the parameters from the extra, and
				// "PaymentOneclick" to a one-click order with none; any other action, including
				// empty, only closes the screen.
				if (sFinishAction.equals("Payment")) {
					cLogic.MoveOrder("DIRECT", arFinishParam);
				} else if ( sFinishAction.equals("PaymentOneclick")) {
					cLogic.MoveOrder("ONECLICK", null);
				}
					ActLogin.this.finish();
				} else {

				// Targeted at mHandler so that the alert is built on the main thread.
				Message msg = Message.obtain();
				msg.setTarget(mHandler);
				msg.what = Constants.MSG_LOGIN_FAILURE; // 틀린경우
				msg.obj = ret;
				msg.sendToTarget();
				}
				// Sent on both paths so that the dialog shown at the start of Login is always
				// dismissed.
				mHandler.sendEmptyMessage(Constants.MSG_HIDE_LOADING_POPUP);
			}
		}).start();
	}
}
