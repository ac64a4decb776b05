/*
 * Shows the category screen by loading the category_activity layout and placing a new
 * CategoryFragment into its container.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.os.Bundle;
import android.view.View;

import com.garvirio.crema.lunar.ui.fragment.CategoryFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.einkstore.R;

public class CategoryActivity extends CremaActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		// Runs after setContentView so that the container view already exists.
		replaceFragment(R.id.category_fragment_container, new CategoryFragment());
	}

	@Override
	public void onClick(View v) {
	}
}
