/*
 * Shows a static customer information screen with a title; both the previous and the next button
 * leave it through the activity's back handling.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

public class CustomerInfoFragment extends CremaFragment implements
		View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.customer_info_fragment, null);
		TextView v_prev = (TextView) v.findViewById(R.id.tv_prev);
		v_prev.setOnClickListener(this);
		v_prev.setText(R.string.s_btn_txt_prev);
		TextView v_next = (TextView) v.findViewById(R.id.tv_next);
		v_next.setOnClickListener(this);

		TextView title = (TextView) v.findViewById(R.id.tv_title_name);
		title.setText(R.string.text_button_customer_info);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons share one action, so next does not move forward but acts like back.
		case R.id.tv_prev:
		case R.id.tv_next:
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}

}
