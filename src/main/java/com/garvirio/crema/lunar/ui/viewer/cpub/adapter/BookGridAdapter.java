/*
 * Binds one grid cell per zip entry as a page thumbnail. Row position p shows the label p+1 and
 * loads its bitmap from the image controller by the zero-based position. A bookmark icon is shown
 * when the annotation map has the key p+1. Recycled cells keep their child views in a GridHolder
 * stored as the view's tag.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevia.common.BDBZipInnerFile;
import com.lanbevia.cpub.controller.BDBImageController;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.ebook.einkstore.R;

import java.util.HashMap;
import java.util.List;

public class BookGridAdapter extends ArrayAdapter<BDBZipInnerFile> {
	
	private BDBImageController mController = null;
	private HashMap<String, BookAnnotation> mHashBookmark = null;


	public BookGridAdapter(Context context, List<BDBZipInnerFile> list, BDBImageController controller, HashMap<String, BookAnnotation> hashBookAnnotation) {
		super(context, 0, list);
		mController = controller;
		mHashBookmark = hashBookAnnotation;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Labels and bookmark keys are one-based, while thumbnail loading stays zero-based. For
		// example, position 0 gives "1".
		int pageIndex = position + 1;
		GridHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cpub_thumb_item, null);
			holder = new GridHolder();
			convertView.setTag(holder);
			
			holder.thumbnailImage = ((ImageView)convertView.findViewById(R.id.book_cover));
			holder.titleText = ((TextView)convertView.findViewById(R.id.book_title));
			holder.titleText2 = ((TextView)convertView.findViewById(R.id.book_title2));
			holder.author = ((TextView)convertView.findViewById(R.id.book_author));
			holder.type = ((TextView)convertView.findViewById(R.id.book_type));
			holder.bookmark = ((ImageView)convertView.findViewById(R.id.book_bookmark_on));
			holder.typeContainer = (FrameLayout)convertView.findViewById(R.id.type_container);
		} else {
			holder = (GridHolder)convertView.getTag();
		}

		// These fields are hidden again on every bind, so a recycled cell never shows them.
		holder.titleText2.setVisibility(View.INVISIBLE);
		holder.author.setVisibility(View.INVISIBLE);
		holder.type.setVisibility(View.INVISIBLE);
		holder.typeContainer.setVisibility(View.INVISIBLE);
		
		// Keys are page-number strings. Position 4 looks up "5", and any non-null value turns the
		// icon on.
		if (mHashBookmark.get(Integer.toString(pageIndex)) == null) {
			holder.bookmark.setVisibility(View.INVISIBLE);
		} else {
			holder.bookmark.setVisibility(View.VISIBLE);
		}

		ViewGroup.LayoutParams params = holder.thumbnailImage.getLayoutParams();
		// The requested thumbnail width is the layout-param width of the image view, not its
		// measured size.
		Bitmap bitmap = mController.LoadThumbBitmap(position, params.width);
		holder.thumbnailImage.setImageBitmap(bitmap);

		holder.titleText.setText(Integer.toString(pageIndex));
		
		return convertView;
	}
	
	/**
	 * Cached per inflated cell so that findViewById runs only once.
	 */
	class GridHolder{
		ImageView thumbnailImage;
		TextView titleText;
		TextView titleText2;
		TextView author;
		TextView type;
		ImageView bookmark;
		FrameLayout typeContainer;
		String internalId;
	}
}
