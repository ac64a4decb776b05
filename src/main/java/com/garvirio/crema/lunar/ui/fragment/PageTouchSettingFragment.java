/*
 * Settings screen for choosing how page-turn touch areas are laid out. The choice is kept as a
 * TOUCH_AREA ordinal under "key_touch_area" in the "pref" preferences. When the view is built, the
 * stored value is read and the matching radio button is checked. Each later selection writes the
 * new ordinal back. Both back controls return through the activity's back handling.
 */
package com.garvirio.crema.lunar.ui.fragment;

import app.util.prefs.PrefManager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.einkstore.R;

public class PageTouchSettingFragment extends CremaFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static final String PAGE_TOUCH_SETTING_FRAGMENT_TAG = "EvernoteFragment";

	View rootView;

    TextView tvPrev;
    Button buttonBack;

	RadioGroup mImageTouchAreaRadioGroup;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.page_touch_setting_fragment, null);

        tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
		tvPrev.setOnClickListener(this);
		tvPrev.setVisibility(View.VISIBLE);

        buttonBack = (Button) rootView.findViewById(R.id.button_back);
        buttonBack.setOnClickListener(this);
        buttonBack.setVisibility(View.VISIBLE);

		this.mImageTouchAreaRadioGroup = ((RadioGroup) rootView.findViewById(R.id.rg_image_btn_edit_area));
		// The listener is attached before the initial check() below, so that check also fires
		// onCheckedChanged and writes the same value back. For example, with no saved key, the
		// LTOR default checks rb_lr_prev_next, and the listener then stores LTOR's ordinal, so the
		// key exists from then on.
		mImageTouchAreaRadioGroup.setOnCheckedChangeListener(this);

		// If the stored ordinal matches none of the five branches, no button is checked and
		// nothing is written.
		int localTouchArea = PrefManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
		if (localTouchArea == TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) {
			mImageTouchAreaRadioGroup.check(R.id.rb_lr_prev_next);
		} else if(localTouchArea == TouchAreaHelper.TOUCH_AREA.RTOL.ordinal()){
			mImageTouchAreaRadioGroup.check(R.id.rb_lr_next_prev);
		} else if(localTouchArea == TouchAreaHelper.TOUCH_AREA.NEXT_ONLY.ordinal()){
			mImageTouchAreaRadioGroup.check(R.id.rb_lr_next_next);
		} else if(localTouchArea == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal()){
			mImageTouchAreaRadioGroup.check(R.id.rb_tb_prev_next);
		} else if(localTouchArea == TouchAreaHelper.TOUCH_AREA.BTOT.ordinal()){
			mImageTouchAreaRadioGroup.check(R.id.rb_tb_next_prev);
		}

		return rootView;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Values are saved as enum ordinals, so reordering TOUCH_AREA constants would change what
		// existing saved values mean. Other checked ids fall through and leave the preference
		// unchanged.
		switch (checkedId) {
			case R.id.rb_lr_prev_next:
				PrefManager.getInstance(getActivity(), "pref").putInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
				break;
			case R.id.rb_lr_next_prev:
				PrefManager.getInstance(getActivity(), "pref").putInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.RTOL.ordinal());
				break;
			case R.id.rb_lr_next_next:
				PrefManager.getInstance(getActivity(), "pref").putInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.NEXT_ONLY.ordinal());
				break;
			case R.id.rb_tb_prev_next:
				PrefManager.getInstance(getActivity(), "pref").putInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.TTOB.ordinal());
				break;
			case R.id.rb_tb_next_prev:
				PrefManager.getInstance(getActivity(), "pref").putInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.BTOT.ordinal());
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The text and the button both lead to the host activity's onBackPressed. Clicks from any
		// other view are ignored.
		switch (v.getId()) {
            case R.id.tv_prev:
                getActivity().onBackPressed();
                break;
            case R.id.button_back:
                getActivity().onBackPressed();
                break;
		}
	}

}
