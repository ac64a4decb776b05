package com.garvirio.crema.lunar.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

/**
 * Settings screen for linking a Twitter account. The link state is the one TwitterActivity, the
 * sign-in screen, keeps; the one button links or unlinks according to it.
 */
public class TwitterFragment extends CremaFragment implements View.OnClickListener {

	private Button _buttonTwitter;

	View _authText;

	View _unauthText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.twitter_fragment, null);
		((Button) rootView.findViewById(R.id.button_back_setting)).setOnClickListener(this);

		_buttonTwitter = (Button) rootView.findViewById(R.id.button_twitter_auth);
		_buttonTwitter.setOnClickListener(this);

		_authText = rootView.findViewById(R.id.authetication_text);
		_unauthText = rootView.findViewById(R.id.unauthetication_text);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also on the way back from the sign-in screen.
		updateUI();
	}

	/** "N" from TwitterActivity.isTwitterUnAuth: a sign-in is held. */
	private boolean isLinked() {
		return "N".equals(TwitterActivity.isTwitterUnAuth(getActivity()));
	}

	public void updateUI() {
		if (!this.isAdded()) return;

		if (isLinked()) {
			_authText.setVisibility(View.GONE);
			_unauthText.setVisibility(View.VISIBLE);
			_buttonTwitter.setText(getActivity().getText(R.string.unregist));
		} else {
			_authText.setVisibility(View.VISIBLE);
			_unauthText.setVisibility(View.GONE);
			_buttonTwitter.setText(getActivity().getText(R.string.twitter_authentication));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_twitter_auth:
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
				return;
			}

			if (isLinked()) {
				TwitterActivity.delTwitterAutoAuth(getActivity());
				updateUI();
			} else {
				startActivity(new Intent(getActivity(), TwitterActivity.class));
			}
			break;
		case R.id.button_back_setting:
			// On tablets the settings screen is recreated in the popup container instead of
			// popping the back stack.
			if (Utils.isTablet(getActivity())) {
				replaceFragment(R.id.popup_fragment_container, new SettingFragment());
			} else
				popBackStack();

			break;
		}
	}
}
