/*
 * Adapter for a single-choice list of labels that shows a check mark only on the row at the given
 * index; the default of -1 marks no row. When a FontInfo list is also given, each row's label is
 * drawn in that entry's font, loaded from app assets or from a file path. Row count and labels
 * come from the CharSequence array, and font entries are looked up by the same position, so that
 * list must be at least as long.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.module.db.object.FontInfo;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class CustomCheckListAdapter extends BaseAdapter{

	private Context mContext;
	private int mIndex = -1;
	private CharSequence[] mCharList;
	ArrayList<FontInfo> mFontInfos;
	// View lookup cache
	private static class ViewHolder {
		Typeface mTypeFace;
		TextView mTextViewName;
		ImageView mCheck;
	}

	public CustomCheckListAdapter(Context contex, int index, CharSequence[] charList) {
		super();
		this.mContext = contex;
		this.mIndex = index;
		this.mCharList = charList;
	}
	public CustomCheckListAdapter(Context contex, int index, CharSequence[] charList, ArrayList<FontInfo> fontinfos) {
		super();
		this.mContext = contex;
		this.mIndex = index;
		this.mCharList = charList;
		this.mFontInfos = fontinfos;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		FontInfo info = null;
		if (mFontInfos != null) {
			info = mFontInfos.get(position);
		}
		
		ViewHolder viewHolder;

		// A typeface is loaded for each row's own font and kept in its holder, also when a row
		// view is recycled.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_check_list_item, null);
			viewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.myTextView);
			viewHolder.mCheck = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Cleared first so that a recycled row whose font fails to load shows the default typeface
		// rather than the previous row's font.
		viewHolder.mTypeFace = null;
		{
			
			// Without a FontInfo list, info is null and the first access throws, so the catch
			// leaves the default typeface; any load error ends the same way.
			try
			{
				if(info.fontPosType.equals("in_app"))
				{
					// Keeps the path from "fonts" onward as the asset name, e.g.
					// "/data/x/fonts/a.ttf" gives "fonts/a.ttf"; a path without "fonts" makes
					// substring throw, which the catch absorbs.
					int stand = info.path.indexOf("fonts");
					String fontPath = info.path.substring(stand);
					if(stand >= 0){
						viewHolder.mTypeFace = Typeface.createFromAsset(mContext.getAssets(), fontPath);
					}
				}
				else if(info.fontPosType.equals("user"))
				{
					viewHolder.mTypeFace = Typeface.createFromFile( info.path);
				}
			}
			catch (Exception e) {
				
			}
			
		}
		// Populate the data into the template view using the data object
		viewHolder.mTextViewName.setText(getItem( position).toString());
		// Passing null here gives the TextView its default typeface.
		viewHolder.mTextViewName.setTypeface(viewHolder.mTypeFace);
		viewHolder.mCheck.setVisibility(mIndex== position ?  View.VISIBLE :View.GONE);
		
		// Return the completed view to render on screen
		return convertView;
	}

	@Override
	public int getCount() {
		return mCharList.length;
	}

	@Override
	public Object getItem(int position) {
		return mCharList[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
