/*
 * Adapter that draws one grid cell per entry of the thumbnail file list. Each cell gets a
 * thumbnail loaded from the controller at the image view's layout width, a one-based page number,
 * and a bookmark marker. The marker shows when the shared map has a key for that page number as a
 * string. Cells are recycled, with their looked-up child views cached in a holder stored as the
 * view's tag.
 */
package com.lanbevia.cpub.view;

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

	public BookGridAdapter(Context anContext, List<BDBZipInnerFile> anObjectList, BDBImageController anController, HashMap<String, BookAnnotation> anBookmark) {
		super(anContext, 0, anObjectList);
		mController = anController;
		mHashBookmark = anBookmark;
	}

	@Override
	public View getView(int anPosition, View anConvertView, ViewGroup anParentView) {
		GridHolder holder;
		View view = anConvertView;
		// Example: position 0 is labelled "1" and looks up bookmark key "1".
		int pageNumber = anPosition+1;

		// Only a new cell is inflated and has its child views looked up; a recycled cell reuses
		// the holder from its tag.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.cpub_thumb_item, null);
			holder = new GridHolder();
			view.setTag(holder);

			holder.thumbnailImage = (ImageView) view.findViewById(R.id.book_cover);
			holder.titleText = (TextView) view.findViewById(R.id.book_title);
			holder.titleText2 = (TextView) view.findViewById(R.id.book_title2);
			holder.author = (TextView) view.findViewById(R.id.book_author);

			holder.type = (TextView) view.findViewById(R.id.book_type);
			holder.bookmark = (ImageView) view.findViewById(R.id.book_bookmark_on);
			holder.typeContainer = (FrameLayout) view.findViewById(R.id.type_container);
		} else {
			holder = (GridHolder) view.getTag();
		}

		// Page cells show only the image, number and bookmark, so the book-style fields are hidden
		// on every bind.
		holder.titleText2.setVisibility(View.INVISIBLE);
		holder.author.setVisibility(View.INVISIBLE);

		holder.type.setVisibility(View.INVISIBLE);
		holder.typeContainer.setVisibility(View.INVISIBLE);

		// Visibility is set both ways on every bind, because a recycled cell may still show the
		// marker of another page.
		if(mHashBookmark.get(Integer.toString(pageNumber)) == null)		holder.bookmark.setVisibility(View.INVISIBLE);
		else														holder.bookmark.setVisibility(View.VISIBLE);

		Bitmap pageBigmap;
		// If the layout does not give a fixed width, this is a negative constant such as
		// MATCH_PARENT, and it is passed on unchanged.
		ViewGroup.LayoutParams params = holder.thumbnailImage.getLayoutParams();
		pageBigmap = mController.LoadThumbBitmap(anPosition, params.width);

		holder.thumbnailImage.setImageBitmap(pageBigmap);

		holder.titleText.setText(Integer.toString(pageNumber));

		return view;
	}

	class GridHolder {
		ImageView				thumbnailImage;
		TextView				titleText;
		TextView				titleText2;
		TextView				author;

		TextView				type;
		ImageView				bookmark;

		String 					internalId;

		FrameLayout			typeContainer;
	}
}
