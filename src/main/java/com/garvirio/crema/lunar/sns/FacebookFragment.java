/*
 * Shows whether a Facebook account is linked, and its name, using the SDK's LoginButton for login
 * and logout. onCreate initializes the SDK before any token is read. onActivityCreated sets up a
 * token tracker and the callback manager that receives login results forwarded from
 * onActivityResult. Whenever the fragment resumes or the token changes, fetchUserInfo starts an
 * asynchronous profile request and updateUI redraws from the current token and the last user
 * object. The screen is therefore drawn at once and again when the response arrives.
 */
package com.garvirio.crema.lunar.sns;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import org.json.JSONObject;

public class FacebookFragment extends CremaFragment implements View.OnClickListener {
	private static final String ID = "id";
	private static final String NAME = "name";
	/**
	 * Joins to "id,name", sent as the fields parameter so the profile request returns only these
	 * two values.
	 */
	private static final String REQUEST_FIELDS = TextUtils.join(",", new String[] { ID, NAME });

	private static final String FIELDS = "fields";
	private AccessTokenTracker accessTokenTracker;
	private CallbackManager callbackManager;
	private JSONObject user;

	private LoginButton _buttonFacebook;

	View _facebook_ID_Layer;
	TextView _facebook_id;
	String _facebookName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Any token change, such as logging in or out through the button, refetches the profile
		// and redraws; the tracker is stopped in onDestroy.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				fetchUserInfo();
				updateUI();
			}
		};

		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The LoginButton is bound to this fragment through setFragment, so its login result lands
		// here and must be passed on to the callback manager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		accessTokenTracker.stopTracking();
	}


	View _authText;

	View _unauthText;

	View rootView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.facebook_fragment, null);
		((Button) rootView.findViewById(R.id.button_back_setting)).setOnClickListener(this);

		_facebook_ID_Layer = rootView.findViewById(R.id.layer_facebook_auth_complete);
		_facebook_ID_Layer.setVisibility(View.GONE);
		_facebook_id = (TextView) rootView.findViewById(R.id.facebook_id);

		rootView.findViewById(R.id.layout_facebook_regist).setVisibility(View.GONE);
		_buttonFacebook = (LoginButton) rootView.findViewById(R.id.button_facebook_auth);
		_buttonFacebook.setFragment(this);


		_authText = rootView.findViewById(R.id.authetication_text);
		_authText.setVisibility(View.VISIBLE);
		_unauthText = rootView.findViewById(R.id.unauthetication_text);
		_unauthText.setVisibility(View.GONE);

		return rootView;
	}

	static final String KEY_PREFERENCE = "pref";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		// The retained instance keeps the tracker and callback manager across configuration
		// changes instead of recreating them.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		fetchUserInfo();
		updateUI();
	}

	/**
	 * With no token, the user object is cleared at once. Otherwise it is replaced only when the
	 * asynchronous response arrives, and that callback redraws the screen.
	 */
	private void fetchUserInfo() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null) {
			GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject userObj, GraphResponse imgResponse) {
					user = userObj;
					updateUI();
				}
			});

			Bundle parameters = new Bundle();
			parameters.putString(FIELDS, REQUEST_FIELDS);
			request.setParameters(parameters);
			GraphRequest.executeBatchAsync(request);
		} else {
			user = null;
		}
	}

	public void updateUI() {
		// activity가 없는데 updateUI를 호출하는 경우가 발생
		if (!this.isAdded()) return;

		// There are three cases. No token shows the register prompt. A token with no user object,
		// because the request is pending or gave none, shows the same prompt. A token with a user
		// shows the name and relabels the button as unregister.
		boolean enableButtons = AccessToken.getCurrentAccessToken() != null;

		if (enableButtons) {
			if (user != null) {

				_authText.setVisibility(View.GONE);
				_unauthText.setVisibility(View.VISIBLE);

				_facebook_ID_Layer.setVisibility(View.VISIBLE);
				_facebook_id.setText(user.optString("name"));
				_facebook_id.setVisibility(View.VISIBLE);
				_buttonFacebook.setText(getActivity().getText(R.string.unregist));

			} else {

				_authText.setVisibility(View.VISIBLE);
				_unauthText.setVisibility(View.GONE);

				_facebook_id.setText("ID");
				_facebook_ID_Layer.setVisibility(View.GONE);
				_buttonFacebook.setText(getActivity().getText(R.string.facebook_authentication));
			}
		} else {
			_authText.setVisibility(View.VISIBLE);
			_unauthText.setVisibility(View.GONE);
			_facebook_id.setText("ID");
			_facebook_ID_Layer.setVisibility(View.GONE);
			_buttonFacebook.setText(getActivity().getText(R.string.facebook_authentication));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back_setting:
			// On a tablet, a new SettingFragment is put back into the popup container; otherwise
			// the back stack is popped.
			if (Utils.isTablet(getActivity())) {
				replaceFragment(R.id.popup_fragment_container, new SettingFragment());
			} else
				popBackStack();

			break;

		}
	}
}
