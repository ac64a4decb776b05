/*
 * Opens the bookshelf of one category: the category number from the starting Intent is copied into
 * a new argument Bundle, along with an "activity" flag of "Y", and both are handed to a
 * CategoryBookshelfFragment shown in the category_activity layout.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvirio.crema.lunar.ui.fragment.CategoryBookshelfFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.einkstore.R;

public class CategoryBookShelfActivity extends CremaActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		Intent intent	= getIntent();
		// This is null when the Intent carries no such extra, and it is passed on unchanged.
		String categoryNo	= intent.getStringExtra("categoryNo");
		Bundle extras	= new Bundle();
		extras.putString("categoryNo", categoryNo);
		extras.putString("activity", "Y");
		CategoryBookshelfFragment contentFragment = new CategoryBookshelfFragment();
		contentFragment.setArguments(extras);
		
		replaceFragment(R.id.category_fragment_container, contentFragment);
	}
	
	public void backToMenu(){
		finish();
	}

	@Override
	public void onClick(View v) {

	}
}
