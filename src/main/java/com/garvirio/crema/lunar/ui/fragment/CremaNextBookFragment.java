/*
 * Inflates the next-book layout as this fragment's view and sends clicks on its two buttons to
 * onClick, which calls the inherited popupClose for the close button.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

public class CremaNextBookFragment extends CremaFragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			// The switch has only a default branch, so every click reaches this id check.
			if (v.getId() == R.id.closebtn) {
				popupClose();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent the layout is inflated detached, and the fragment framework attaches
		// the returned view.
		View rootView = inflater.inflate(R.layout.pdf_next_book, null);
		rootView.findViewById(R.id.nextbookbtn).setOnClickListener(this);
		rootView.findViewById(R.id.closebtn).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
