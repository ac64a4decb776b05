/*
 * Adapts a String array for a Spinner, with a plain layout for the closed spinner and a dropdown
 * layout with a check icon and a background chosen by row position. setSelectedItem stores which
 * row to highlight; getDropDownView reads it on each call, so it should be set before the dropdown
 * is shown. getCount returns 0 when the array is null.
 */
package com.quavolio.ebook.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class SpinnerEntireListAdapter extends BaseAdapter {
	Context context;
	String[] data;
	LayoutInflater inflater;
	/**
	 * Highlighted row index; defaults to 0, so the first row shows as selected until
	 * setSelectedItem is called.
	 */
	int selectedItemPos;

	
	public SpinnerEntireListAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setSelectedItem(int selectedItem){
		selectedItemPos = selectedItem;
	}

	@Override
	public int getCount() {
		if (data != null){
			return data.length;
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// No null or range check; relies on position being below getCount.
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View row, ViewGroup parent) {
		// Reuses a recycled row when given one and inflates only when none is available.
		if (row == null) {
			row = inflater.inflate(R.layout.spinner_spinner1_dropdown,
					parent, false);
		}
		
		LinearLayout llCellLayout = (LinearLayout) row.findViewById(R.id.ll_spinnerCellBase);
		ImageView ivCheck = (ImageView) row.findViewById(R.id.iv_check);
		TextView spinnerText = (TextView) row.findViewById(R.id.spinnerText);

		// Reset on every call because recycled rows may still show the check from a previously
		// selected position.
		ivCheck.setVisibility(View.INVISIBLE);
		spinnerText.setText(data[position]);
		
		Log.v("qq", "qq selectedItemPos:"+selectedItemPos);

		// background depends on whether the cell is selected and on its position (top, middle, bottom)
		if (position == selectedItemPos) {
			spinnerText.setTextColor(Color.parseColor("#ffffff"));
			spinnerText.setTypeface(Typeface.DEFAULT_BOLD);
			Log.v("qq", "qq selected Pos:"+position);
			ivCheck.setVisibility(View.VISIBLE);
			
			// The selected row's pressed background matches its place; with a single item, index 0
			// takes the top branch.
			if(selectedItemPos == 0){
				llCellLayout.setBackgroundResource(R.drawable.comm_layer_top_press);
			}else if(selectedItemPos == data.length-1){
				llCellLayout.setBackgroundResource(R.drawable.comm_layer_bottom_press);
			}else{
				llCellLayout.setBackgroundResource(R.drawable.comm_layer_middle_press);
			}
		} else {
			spinnerText.setTextColor(Color.parseColor("#000000"));
			spinnerText.setTypeface(Typeface.DEFAULT);
			
			// For 5 items with row 2 selected: row 0 gets top_nor, row 4 bottom_nor, rows 1 and 3
			// middle_nor.
			if(position == 0 && selectedItemPos!=0){
				llCellLayout.setBackgroundResource(R.drawable.comm_layer_top_nor);
			}else if(position == data.length-1 && selectedItemPos!=data.length-1){
				llCellLayout.setBackgroundResource(R.drawable.comm_layer_bottom_nor);
			}else{
				llCellLayout.setBackgroundResource(R.drawable.comm_layer_middle_nor);
			}
		}
		
		return row;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = inflater.inflate(R.layout.spinner_spinner1_normal,
					parent, false);
		}

		// getView still works with null data by leaving the row's text unchanged.
		if (this.data != null) {
			String text = this.data[position];

			// 위젯을 선언
			TextView spinnerText = (TextView) row
					.findViewById(R.id.spinnerText);

			spinnerText.setText(text);
			
		}

		return row;
	}

}
