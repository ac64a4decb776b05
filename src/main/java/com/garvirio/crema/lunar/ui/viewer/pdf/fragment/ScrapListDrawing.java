/*
 * Lists every page of the open PDF that has an ink annotation, showing a date and a thumbnail for
 * each, and lets the user jump to a page or delete all drawings on chosen pages. refreshList
 * rescans the document into an insertion-ordered map from page number to date. The adapter maps
 * row positions to pages through the key set's array, so rows appear in ascending page order.
 * checkList holds checked row positions, which edit-mode delete resolves to pages the same way
 * before rescanning.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import udk.android.reader.view.pdf.PDFView;

public class ScrapListDrawing extends CremaFragment implements OnClickListener {
	public ListView listDrawing;

	private PDFView pdfView;
	private TextView tvNoList;
	/**
	 * Maps each page number to the creation date of the first ink annotation found on it; its key
	 * order is the row order.
	 */
	private Map<Long, Date> pages;
	private ArrayList<Integer> checkList;

	private Button buttonSelectAll;
	private Button buttonDelete;
	private RelativeLayout layoutEditPanel;
	private Button buttonEdit;
	private BookInfo currentBookInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if((currentBookInfo = CremaBookManager.getInstance().getSelectedBook()) == null)
		{
			popBackStack();
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_scrap_list_drawing, container, false);
		listDrawing = (ListView) rootView.findViewById(R.id.list_drawing);
		layoutEditPanel = (RelativeLayout) rootView.findViewById(R.id.layout_edit_panel);
		buttonSelectAll = (Button) rootView.findViewById(R.id.button_select_all);
		buttonSelectAll.setOnClickListener(this);
		buttonDelete = (Button) rootView.findViewById(R.id.button_delete);
		buttonDelete.setOnClickListener(this);
		tvNoList = (TextView) rootView.findViewById(R.id.tv_no_list);

		pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
		buttonEdit = (Button) getActivity().findViewById(R.id.button_edit);

		if (buttonEdit .isSelected()) {
			layoutEditPanel.setVisibility(View.VISIBLE);
		}

		pages = new LinkedHashMap<Long, Date>();
		checkList = new ArrayList<Integer>();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// pages exists only when onCreateView passed the selected-book check, so a fragment
		// without a view is never refreshed.
		if (pages != null) {
			refreshList();
		}
	}

	private void refreshList()
	{
		// The map is cleared first so that pages whose drawings were deleted drop out of the
		// rescan.
		pages.clear();

		if (pdfView != null && pdfView.isOpened()) {
			// Scans pages 1 through getPageCount().
			for (int i = 1; i <= pdfView.getPageCount(); i++) {
				if (pdfView.getAnnotationIds(i) != null) {
					for (String annotationId : pdfView.getAnnotationIds(i)) {
						if ("Ink".equals(pdfView.getAnnotationService().getAnnotationType(i, annotationId))) {
							pages.put(new Long(i), pdfView.getAnnotationCreationDate(i, annotationId));
							// The break keeps one entry per page, dated by the first ink
							// annotation in id order.
							break;
						}
					}
				}
			}
		}

		// An empty map hides the list and the edit button and shows the empty message instead.
		if (pages != null && pages.size() > 0) {
			
			if (listDrawing.getAdapter() == null) {
				listDrawing.setAdapter(drawingListAdapter);
			} else {
				drawingListAdapter.notifyDataSetChanged();
			}
		} else {
			listDrawing.setVisibility(View.GONE);
			tvNoList.setVisibility(View.VISIBLE);
			buttonEdit.setVisibility(View.GONE);
		}
	}

	BaseAdapter drawingListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Row positions index the key set's array. With drawings on pages 3 and 7, position 1
			// gives page 7 from getItemId and its date from getItem.
			return pages.keySet().toArray().length;
		}

		@Override
		public Object getItem(int position) {
			return pages.get(pages.keySet().toArray()[position]);
		}

		@Override
		public long getItemId(int position) {
			return (Long) pages.keySet().toArray()[position];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.pdf_bookmark_cell, null);
				
				holder = new ViewHolder();
				holder.viewCheck = convertView.findViewById(R.id.view_check);
				holder.imageThumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
				holder.textPage = (TextView) convertView.findViewById(R.id.text_page);
				holder.textDate = (TextView) convertView.findViewById(R.id.text_date);
				holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
				holder.ivDelete = convertView.findViewById(R.id.iv_delete);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final Date date = (Date) getItem(position);
			// The long map key narrows back to an int page number.
			final int page = (int) getItemId(position);

			if (layoutEditPanel.getVisibility() == View.VISIBLE) {
				holder.viewCheck.setVisibility(View.VISIBLE);

			} else {
				// 체크박스도 감춘다.
				holder.viewCheck.setVisibility(View.GONE);
			}

			holder.viewCheck.setSelected(checkList.contains(position));
			holder.textPage.setText(String.format("%dp", page));
			holder.textDate.setText(Const.DATEFORMAT_DATE.format(date));
			holder.textTime.setText(Const.DATEFORMAT_TIME.format(date));
			// Tagged with the page number. The callback compares with equals, so a row recycled
			// for another page ignores the late bitmap.
			holder.imageThumbnail.setTag(Integer.valueOf(page));

			final ViewHolder viewHolder = holder;
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// The 300 ms delay lets the row be laid out before its width is read,
						// since the width is 0 until layout.
						Thread.sleep(300);
						final Bitmap bitmap = pdfView.thumbnail(page, viewHolder.imageThumbnail.getWidth(), true, true);
						
						viewHolder.imageThumbnail.post(new Runnable() {
							
							@Override
							public void run() {
								if (Integer.valueOf(page).equals(viewHolder.imageThumbnail.getTag())) {
									viewHolder.imageThumbnail.setImageBitmap(bitmap);
								}
							}
						});
						
					} catch (Exception e) {
						Log.e("yes24test", e.toString());
					}
				}
			};
			thread.start();

			if(holder.ivDelete != null){
				holder.ivDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteAllDrawingInPage(page);
						// After the rescan this row is gone and later rows move up, so later
						// checked positions shift down by one. For example, checks {1, 3} with row
						// 1 deleted become {2}.
						checkList.remove(Integer.valueOf(position));
						for (int i = 0; i < checkList.size(); i++) {
							if (checkList.get(i) > position) {
								checkList.set(i, checkList.get(i) - 1);
							}
						}
						refreshList();
					}
				});
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (layoutEditPanel.getVisibility() == View.VISIBLE) {
						if (checkList != null) {
							if (checkList.contains(position)) {
								// Removes the matching value, not the element at that index.
								checkList.remove(Integer.valueOf(position));
							} else {
								checkList.add(position);
							}
							drawingListAdapter.notifyDataSetChanged();
						}
					} else {
						pdfView.page(page);
						popBackStack();
					}
				}
			});

			return convertView;
		}
		
		class ViewHolder{
			ImageView imageThumbnail;
			TextView textPage;
			TextView textDate;
			TextView textTime;
			View ivDelete;
			View viewCheck;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_delete:
				// Every position resolves against the same map, because refreshList runs only
				// after the loop.
				for (int pos : checkList) {
					deleteAllDrawingInPage(((Long) pages.keySet().toArray()[pos]).intValue());
				}
				checkList.clear();
				refreshList();
				break;

			case R.id.button_select_all:
				checkList.clear();
				for (int i = 0; i < pages.keySet().toArray().length; i++) {
					checkList.add(i);
				}
				drawingListAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Both branches rescan the document through refreshList instead of only re-rendering. Leaving
	 * edit mode keeps checkList as it is.
	 */
	public void changeEditState(boolean edit) {
		if (edit) {
			layoutEditPanel.setVisibility(View.VISIBLE);
			checkList.clear();
			refreshList();
		} else {
			layoutEditPanel.setVisibility(View.GONE);
			refreshList();
		}
	}

	/**
	 * Deletes only annotations of type "Ink" on the page; annotations of other types stay.
	 */
	private void deleteAllDrawingInPage(int page)
	{
		for (String annotationId : pdfView.getAnnotationIds(page)) {
			if ("Ink".equals(pdfView.getAnnotationService().getAnnotationType(page, annotationId))) {
				pdfView.deleteAnnotation(page, annotationId);
			}
		}
	}
}
