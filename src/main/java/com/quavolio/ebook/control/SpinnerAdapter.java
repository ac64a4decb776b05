/*
 * Backs a spinner with a fixed string array. The closed spinner shows the chosen item's plain
 * text, and each drop-down row is styled by whether it is the remembered selected position and
 * whether it is first, last or in the middle. setSelectedPosition only stores the index, which is
 * read the next time drop-down rows are built.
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

public class SpinnerAdapter  extends BaseAdapter {
	String[] items;

	LayoutInflater inflater;
	int selectedPosition;
		
	public SpinnerAdapter(Context c, String[] items) {
		this.items = items;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getCount() {
		// A null array counts as empty, so no rows are requested.
		return items!=null?items.length:0;
	}

	public Object getItem(int arg0) {
		return items[arg0];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text is set on every call.
		if(convertView==null) convertView = inflater.inflate(R.layout.spinner_spinner1_normal, parent,false);
		if(items!=null){
				
			String item = items[position];		
			TextView tv= (TextView)convertView.findViewById(R.id.spinnerText);
			tv.setText(item);
		}
		return convertView;
	}
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) convertView = inflater.inflate(R.layout.spinner_spinner1_dropdown, parent,false);
		LinearLayout cellBase  = (LinearLayout)convertView.findViewById(R.id.ll_spinnerCellBase);
		ImageView iv_check  = (ImageView)convertView.findViewById(R.id.iv_check);
		TextView tv = (TextView)convertView.findViewById(R.id.spinnerText);
		// A recycled row may still show the check icon, so it is hidden first and shown again only
		// for the selected row; colour, typeface and background are likewise set in both branches.
		iv_check.setVisibility(View.INVISIBLE);
		tv.setText(items[position]);
		Log.v("qq", "qq selectedItemPos:"+selectedPosition);
		int  drawable_id =0;
		// The selected row gets white bold text and a pressed background shaped by its place. With
		// three items and selection 1, row 1 gets middle_press, row 0 top_nor and row 2
		// bottom_nor.
		if(position == selectedPosition){
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			Log.v("qq", "qq selected Pos:"+position);
			iv_check.setVisibility(View.VISIBLE);
			// A one-item list with selection 0 takes top_press, because the first test wins.
			if(selectedPosition==0){
				drawable_id = R.drawable.comm_layer_top_press;
			}
			else if(selectedPosition==items.length-1){
				drawable_id =R.drawable.comm_layer_bottom_press;
			}
			else{
				drawable_id =R.drawable.comm_layer_middle_press;

			}
		}else{

			tv.setTextColor(Color.parseColor("#000000"));
			tv.setTypeface(Typeface.DEFAULT);

				if(position==0&&selectedPosition!=0){
					drawable_id=R.drawable.comm_layer_top_nor;
				}
				else if(position==items.length-1&&selectedPosition!=items.length-1){
					drawable_id=R.drawable.comm_layer_bottom_nor;
				}else{
					drawable_id=R.drawable.comm_layer_middle_nor;
				}

			}

		cellBase.setBackgroundResource(drawable_id);


		
		return convertView;
	}


}
