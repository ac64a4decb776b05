/*
 * Settings page for the CPUB viewer with a single two-page toggle. The toggle is stored as the
 * boolean "KEY_CPUB_SETTING_DOUBLE_PAGE" in the "pref" preferences. The icon's selected state
 * mirrors the stored value when the view is built and after each tap. After a change, the main
 * viewer fragment, if it is the previous fragment, is told to recompute its window size.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

public class CremaCPUBSettingFragment extends CremaFragment implements View.OnClickListener{

    private Button btnPrev;
    private ImageView ivCpubSettringTwoPage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crema_cpubsetting, container, false);
		
		this.btnPrev = (Button)view.findViewById(R.id.btn_prev);
		this.btnPrev.setOnClickListener(this);
		this.ivCpubSettringTwoPage = (ImageView)view.findViewById(R.id.iv_cpub_setting_double_page);
		this.ivCpubSettringTwoPage.setOnClickListener(this);
		// The initial selected state comes from the stored preference, not from any earlier view
		// state.
		if(JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_CPUB_SETTING_DOUBLE_PAGE")){
			this.ivCpubSettringTwoPage.setSelected(true);
		}else{
			this.ivCpubSettringTwoPage.setSelected(false);
        }
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prev:
			popBackStack();
			break;

		case R.id.iv_cpub_setting_double_page:
            // Toggles the view first, then saves its new state, so the stored value always equals
            // what is shown.
            ivCpubSettringTwoPage.setSelected(!ivCpubSettringTwoPage.isSelected());
            JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_CPUB_SETTING_DOUBLE_PAGE", ivCpubSettringTwoPage.isSelected());
            FragmentActivity act = getActivity();
            // The viewer is refreshed only when the host is a CremaActivity whose previous
            // fragment is the main CPUB fragment.
            if(act!=null&&act instanceof CremaActivity ){
                Fragment ft = ((CremaActivity) act).getPrevFragment();
                if(ft!=null&&ft instanceof CremaCPUBMainFragment){
                    ((CremaCPUBMainFragment)ft).RenewWinSize();
                }
            }
            break;
		}
	}
}
