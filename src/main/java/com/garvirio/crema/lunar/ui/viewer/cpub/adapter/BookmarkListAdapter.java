/*
 * Lists a book's bookmarks with a page thumbnail, a page label and the registration date and time.
 * It also keeps per-row check flags for edit mode. The owning fragment replaces the rows through
 * setData, flips all flags through setCheckAll, and reads them back through getCheckItems. A
 * delete icon, where the layout has one, removes a single bookmark at once.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevia.cpub.controller.BDBImageController;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBBookmarkFragment;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBMainFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.ebook.einkstore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookmarkListAdapter extends ArrayAdapter<BookAnnotation> {
	private BDBImageController mController;
	private CremaCPUBBookmarkFragment.BookmarkEventListener mListener;

	private Context mContext;
	private boolean isEditMode;
	/**
	 * One flag per row, indexed by position. The array is reallocated as all false whenever the
	 * rows change, so the checks always match the current rows.
	 */
	private boolean[] mCheckedItems;
	/**
	 * True only right after select-all checks every row. Any single toggle clears it, and the
	 * fragment uses it to decide whether to ask for confirmation.
	 */
	private boolean isCheckAll = false;

	public BookmarkListAdapter(Context context, BDBImageController controller,
			ArrayList<BookAnnotation> objects, CremaCPUBBookmarkFragment.BookmarkEventListener listener) {
		super(context, 0, objects);
		mContext = context;
		mController = controller;
		mListener = listener;
		mCheckedItems = new boolean[objects.size()];
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setData(ArrayList<BookAnnotation> objects) {
		// The array is sized before the rows are replaced, so every earlier check is dropped.
		mCheckedItems = new boolean[objects.size()];
		clear();
		addAll(objects);
	}

	/**
	 * Alternates between all checked and all unchecked. With three rows, the first call sets all
	 * three true and the flag true, and the next call clears them again. With no rows the flag
	 * stays false.
	 */
	public void setCheckAll() {
		for (int i = 0; i < mCheckedItems.length; i++) {
			mCheckedItems[i] = !isCheckAll;
		}
		isCheckAll = !isCheckAll;
		if(mCheckedItems.length == 0){
			isCheckAll = false;
		}
	}

	public boolean[] getCheckItems() {
		return mCheckedItems;
	}

	/**
	 * Updates the flag and the row's selected state directly, without notifyDataSetChanged. A null
	 * view leaves the flag unchanged.
	 */
	public void toggleCheckItem(View view, int position) {
		if (view != null) {
			isCheckAll = false;
			ViewHolder holder = (ViewHolder) view.getTag();

			mCheckedItems[position] = !mCheckedItems[position];
			holder.check.setSelected(mCheckedItems[position]);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookAnnotation annotation = getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.cpub_bookmark_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.thumbnailImage = ((ImageView) convertView
					.findViewById(R.id.cover));
			holder.check = convertView.findViewById(R.id.check);
			holder.pageNo = ((TextView) convertView.findViewById(R.id.page_no));
			holder.date = ((TextView) convertView.findViewById(R.id.date));
			holder.time = ((TextView) convertView
					.findViewById(com.vallezo.android.sdk.R.id.time));
			holder.ivDelete = convertView.findViewById(R.id.iv_delete);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if (isEditMode) {
			holder.check.setVisibility(View.VISIBLE);
			// The check state is read by position, so a recycled row shows the right state.
			holder.check.setSelected(mCheckedItems[position]);
		} else {
			holder.check.setVisibility(View.GONE);
		}
		
		int pageIndex = CremaCPUBMainFragment.getPageIndex(annotation);
		
		// A negative index skips the thumbnail load, leaving whatever bitmap the recycled view
		// had. The label still reads pageIndex+1, so index 9 gives "10p".
		if (pageIndex >= 0) {
			ViewGroup.LayoutParams params = holder.thumbnailImage.getLayoutParams();
			Bitmap bitmap = mController.LoadThumbBitmap(pageIndex, params.width);
			holder.thumbnailImage.setImageBitmap(bitmap);
		}

		holder.pageNo.setText(String.valueOf(pageIndex + 1) + "p");

		// regDt must match "yyyy-MM-dd HH:mm:ss". A parse failure only logs, and the date and time
		// views keep their previous text.
		if (!TextUtils.isEmpty(annotation.regDt)) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date date = dateFormat.parse(annotation.regDt);
				String dateTxt = Const.DATEFORMAT_DATE.format(date);
				String timeTxt = Const.DATEFORMAT_TIME.format(date);

				holder.date.setText(dateTxt);
				holder.time.setText(timeTxt);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The delete icon exists only in some layouts. Its click deletes the bookmark from the
		// database and from the list immediately, clears the checks (they are indexed by row, as
		// setData does) and tells the viewer.
		if(holder.ivDelete!=null){
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DBHelper.getInstance(mContext).deleteBookAnnotation(annotation.ebookId, annotation.annotationId);
					remove(annotation);
					mCheckedItems = new boolean[getCount()];
					isCheckAll = false;
					notifyDataSetChanged();
					if (mListener != null) {
						mListener.onChangedBookmark();
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * check and ivDelete are plain Views, so any view type works for them. ivDelete may be null.
	 */
	class ViewHolder {
		ImageView thumbnailImage;
		View check;
		TextView pageNo;
		TextView date;
		TextView time;
		View ivDelete;
	}

	public boolean isCheckAll() {
		return isCheckAll;
	}
}
