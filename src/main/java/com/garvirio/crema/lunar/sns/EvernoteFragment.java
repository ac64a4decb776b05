/*
 * Lets the user link or unlink an Evernote account from settings and shows the linked user name.
 * onCreateView builds the session and registers it as the library singleton. If already logged in,
 * it starts a background name lookup; otherwise it sets the buttons for the logged-out state.
 * Login uses the session's authenticate flow, whose result arrives in onLoginFinished and triggers
 * the same lookup, while logout updates the buttons directly. Each network action first checks
 * connectivity and shows the network dialog instead of going on.
 */
package com.garvirio.crema.lunar.sns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.einkstore.R;

public class EvernoteFragment extends CremaFragment implements View.OnClickListener, EvernoteLoginFragment.ResultCallback {
	public static final String EVERNOTE_FRAGMENT_TAG = "EvernoteFragment";

	// Change to YINXIANG for the Yinxiang service (yinxiang.com)
	public static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;
	View _evernote_ID_Layer;
	TextView _evernote_id;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// asSingleton makes this session the one that EvernoteSession.getInstance returns in
		// evernoteLogout. The session must exist before the isLoggedIn check below and before any
		// button click.
		mEvernoteSession = new EvernoteSession.Builder(getActivity()).setEvernoteService(EVERNOTE_SERVICE).setSupportAppLinkedNotebooks(true).setForceAuthenticationInThirdPartyApp(true).build("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET").asSingleton();

		View rootView = inflater.inflate(R.layout.evernote_fragment, null);
		((Button) rootView.findViewById(R.id.button_to_setting)).setOnClickListener(this);

		authBtn = (Button) rootView.findViewById(R.id.button_evernote_auth);
		authBtn.setOnClickListener(this);
		unAuthBtn = (Button) rootView.findViewById(R.id.button_evernote_unauth);
		unAuthBtn.setOnClickListener(this);

		mEvernoteLoginContainer = rootView.findViewById(R.id.layer_evernote_auth_complete);
		mEvernoteLoginContainer.setVisibility(View.GONE);
		mEvernoteUserNameView = (TextView) rootView.findViewById(R.id.evernote_id);

		if (mEvernoteSession.isLoggedIn()) {
			getUserInfo();
		} else {
			setAuthButton();
		}

		return rootView;
	}

	private class ProcessEvernoteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the session is logged out or the user-store call throws, and that
			// null is then set as the name text.
			String user = null;
			try {
				if (mEvernoteSession.isLoggedIn()) {
					user = mEvernoteSession.getEvernoteClientFactory().getUserStoreClient().getUser().getUsername();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so button and container visibility are set here together with
			// the name.
			setAuthButton();
			mEvernoteUserNameView.setText(result);
		}
	}

	Button unAuthBtn;
	Button authBtn;

	public void setAuthButton() {

		if (mEvernoteSession.isLoggedIn()) {
			unAuthBtn.setVisibility(View.VISIBLE);
			authBtn.setVisibility(View.GONE);
			mEvernoteLoginContainer.setVisibility(View.VISIBLE);
		} else {
			unAuthBtn.setVisibility(View.GONE);
			authBtn.setVisibility(View.VISIBLE);
			mEvernoteLoginContainer.setVisibility(View.GONE);
		}
	}

	View mEvernoteLoginContainer;
	TextView mEvernoteUserNameView;
	String mUserName;

	public void getUserInfo() {
		// Checked before the task starts, so no lookup runs offline; the dialog is shown instead
		// and the name stays unset.
		if (!NetworkUtil.isNetworkStat(getActivity())) {
			showNetworkDialog(getActivity());
			return;
		}

		ProcessEvernoteTask mEvernoteLoginUserTask = new ProcessEvernoteTask();
		mEvernoteLoginUserTask.execute(null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_evernote_auth:
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
				return;
			}

			evernoteLogin();
			break;
		case R.id.button_evernote_unauth:
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
				return;
			}

			evernoteLogout();
			break;
		case R.id.button_to_setting:
			popBackStack();
			break;
		default:
			break;
		}
	}

	EvernoteSession mEvernoteSession;

	/**
	 * Does nothing if already logged in. A failure to start authentication shows the retry
	 * message, while the login result itself arrives later in onLoginFinished.
	 */
	private void evernoteLogin() {
		if (!mEvernoteSession.isLoggedIn()) {
			try {
				mEvernoteSession.authenticate(getActivity());
			} catch (Exception e) {
				Toast.makeText(getActivity(), getString(com.radaee.viewlib.R.string.retry_authentication), Toast.LENGTH_LONG).show();

			}
		}
	}

	private void evernoteLogout() {
		if (mEvernoteSession.isLoggedIn()) {
			// The buttons switch back to the logged-out layout only when logOut reports success.
			if (EvernoteSession.getInstance().logOut()) {

				setAuthButton();
			}
		}
	}

	@Override
	public void onLoginFinished(boolean success) {
		if (!success) {
			Toast.makeText(getActivity(), getString(com.radaee.viewlib.R.string.retry_authentication), Toast.LENGTH_LONG).show();
		} else
			getUserInfo();
	}

}
