/*
 * Adapts an array of choices for a sort-selection list: each row shows one choice's text, and a
 * check image is visible only on the choice whose text equals the value passed at construction.
 * Rows are recycled, and a ViewHolder kept in each row's tag saves repeated view lookups.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class adapter_SelectSort extends BaseAdapter {
	
	private Context mContext ;
	private CharSequence[] purchase_st;
	private String selectedValue;
	
	public adapter_SelectSort(Context invitedcodscontext, String selected, CharSequence[] items) {
		super();
		mContext = invitedcodscontext;
		selectedValue=selected;
		purchase_st = items;
	}

	@Override
	public int getCount() {
		// items must not be null, since its length is read directly.
		return purchase_st.length;
	}
	
	@Override
	public Object getItem(int position){
		
		return purchase_st[position];
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers should use position to identify a choice.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder = null;
		View v = convertView;
		
		if(v==null){
			viewHolder = new ViewHolder();
			
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_sortname, null);
			
			viewHolder.mTextViewName=(TextView)v.findViewById(R.id.myTextView);
			viewHolder.mCheck = (ImageView)v.findViewById(R.id.imageView);
			
			
			v.setTag(viewHolder);
		}   else {
			// A recycled row was inflated by this adapter, so its tag is always a ViewHolder.
			viewHolder = (ViewHolder)convertView.getTag();
			
		}
		
		
		String sortName = getItem(position).toString();
		viewHolder.mTextViewName.setText(sortName);
		// The match is by text, so if two choices equal the selected value, both show the check.
		// INVISIBLE rather than GONE keeps the check's space, so text lines up across rows.
		if(sortName.equals(selectedValue)) {
			viewHolder.mTextViewName.setSelected(true);
			viewHolder.mCheck.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mTextViewName.setSelected(false);
			viewHolder.mCheck.setVisibility(View.INVISIBLE);
		}
		
		return v;
		
	}
	//Convertview에 저장될 화면 객체
		class ViewHolder {
			TextView mTextViewName;
			ImageView mCheck;
		}
}
