/*
 * Lists the categories that hold at least one local book, each with its book count, and opens the
 * shelf of the chosen category. onResume rebuilds _usedCategory by counting the books of each
 * Const.CATEGORY_LIST entry, then attaches the adapter. The adapter's buttons carry their position
 * as a tag and report back to onClick. On a tablet a choice closes the popup and starts
 * CategoryBookShelfActivity; on other devices it pushes a CategoryBookshelfFragment with the
 * activity flag "N".
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.sidemenu.CategoryBookShelfActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.CategoryInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class CategoryFragment extends CremaFragment implements View.OnClickListener  {

	ListView _listCategory = null;

	/**
	 * Entries of Const.CATEGORY_LIST with a non-zero count, in list order. Adapter positions index
	 * into this list.
	 */
	ArrayList<CategoryInfo> _usedCategory;
    DBHelper _dbHelper; 
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = (View) inflater.inflate(R.layout.category_fragment, null);

		convertView.findViewById(R.id.button_close).setOnClickListener(this);
		
		_listCategory = (ListView) convertView.findViewById(R.id.list_category);
		
		return convertView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        _dbHelper = getDBHelper();
        // Rebuilt on every resume, so categories that gained or lost all their books since the
        // last visit are added or dropped.
        _usedCategory = new ArrayList<CategoryInfo>();
		for (int i = 0; i < Const.CATEGORY_LIST.length; i++) {
			CategoryInfo category = Const.CATEGORY_LIST[i];
			int count = _dbHelper.getCategoryBookInfoCount(category.categoryNo,"");
			if( count != 0 ) {
				_usedCategory.add(category);
			}
		}
		
		_listCategory.setAdapter(_adapterCategory);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.button_category:{ // 분류 선택
			// The tag is the adapter position set in getView, which indexes _usedCategory.
			Integer position = (Integer) v.getTag();
			CategoryInfo category = _usedCategory.get(position);
			
			if(Utils.isTablet(getActivity()))
			{
				popupClose();
				Intent intent = new Intent(getActivity(),CategoryBookShelfActivity.class);
				intent.putExtra("categoryNo", category.categoryNo);
				startActivity(intent);
			}
			else // 폰에서 사용
			{
				Bundle bundle = new Bundle();
				bundle.putString("categoryNo", category.categoryNo);
				bundle.putString("activity", "N");
				CategoryBookshelfFragment newFragment = new CategoryBookshelfFragment();
				newFragment.setArguments(bundle);
		
				pushFragment(R.id.category_fragment_container, newFragment);;
			}
			
			break;
		}  
		case R.id.button_close:
			// On a tablet this closes the popup; on a phone it finishes the hosting activity.
			if(Utils.isTablet(getActivity())) popupClose();
			else getActivity().finish();
			break;
		}
	}
	
	BaseAdapter _adapterCategory = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View cellView;

			if (convertView == null) {
				cellView = (View) getActivity().getLayoutInflater().inflate(R.layout.category_cell, null);
			} else {
				cellView = convertView;
			}

			CategoryInfo category =_usedCategory.get(position);
        	// The count is queried again for every bound row, so it reflects the database at bind
        	// time.
        	int count = _dbHelper.getCategoryBookInfoCount(category.categoryNo,"");
        	
			((TextView)cellView.findViewById(R.id.text_category_name)).setText(category.categoryName);
			((TextView)cellView.findViewById(R.id.text_category_book_count)).setText(" (" + count + ")");
			
			((Button)cellView.findViewById(R.id.button_category)).setTag(position);
			((Button)cellView.findViewById(R.id.button_category)).setOnClickListener(CategoryFragment.this);

			return cellView;
		}

		@Override
		public int getCount() {
			return _usedCategory.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};
}
