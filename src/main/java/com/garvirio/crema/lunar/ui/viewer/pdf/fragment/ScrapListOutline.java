/*
 * Shows the opened PDF's outline as a two-level expandable list: top-level entries are the groups
 * and their direct kids are the children. The rows are read live from the PDFView in the hosting
 * activity. onCreateView must run before onResume. onResume attaches the adapter only when the
 * document is open and has at least one top-level entry; otherwise it shows the empty-list text.
 * Each row covers a page range from its own destination page up to the next entry's page, and it
 * is highlighted when the viewer's current page falls in that range. Tapping a row's text jumps
 * the viewer there, while the page keys scroll the list instead.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;

import udk.android.reader.view.pdf.PDFView;

public class ScrapListOutline extends CremaFragment implements BaseActivity.onKeyPressedListener {

	private ExpandableListView listOutline;
	private TextView tvNoList;
	private PDFView pdfView;
	RelativeLayout layout_scrollController = null;
	ScrollViewScrollControl mScrollViewScrollControl;

    @Override
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scrap_list_outline, container, false);

		listOutline = (ExpandableListView) v.findViewById(R.id.list_outline);
		tvNoList = (TextView) v.findViewById(R.id.tv_no_list);
		// Looked up in the activity rather than in this fragment's view, so it can be null;
		// onResume checks that before using it.
		pdfView = (PDFView)getActivity().findViewById(R.id.pdf_viewer);

		layout_scrollController = (RelativeLayout) v.findViewById(R.id.layout_scrollController);
		// 스크롤 컨트롤러
		if(mScrollViewScrollControl == null )
		{
		    // Because of the null check, the controller is built only on the first onCreateView of
		    // this fragment instance and keeps using that first view.
		    mScrollViewScrollControl = new ScrollViewScrollControl(v);

			mScrollViewScrollControl.setIsListView(listOutline, listOutline.getHeight(), true);
		}

		// Removes the default group arrow, since getGroupView shows its own iv_undown indicator.
		listOutline.setGroupIndicator(null);
        return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	// The adapter's getGroupCount calls outlineGetKidObjects(null).size() with no null check,
    	// so the adapter is attached only once this call is known to return a non-empty list.
    	if(pdfView!=null && pdfView.isOpened() && pdfView.outlineGetKidObjects(null)!=null && pdfView.outlineGetKidObjects(null).size() > 0) {
			listOutline.setAdapter(outlineAdapter);
		} else {
			// 목차 없음
			listOutline.setVisibility(View.GONE);
			tvNoList.setVisibility(View.VISIBLE);
		}
    }

    
    /**
     * Keeps no copy of the outline: every count and item is fetched again from pdfView on each
     * call, so the list always reflects the document currently open there.
     */
    BaseExpandableListAdapter outlineAdapter = new BaseExpandableListAdapter() {

		private boolean isHaveNotChild = false;

		class ViewHolder {
			TextView tv_groupName;
			ImageView iv_undown;
			View currentToc;
			ViewGroup layout_base;
			TextView tocPage;
			LinearLayout  layout_expand_click;
			LinearLayout layout_text;
			TextView title;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children are the kids of the group's outline entry, indexed the same way
			// getChildrenCount counts them.
			return (PDFView.Outline)pdfView.outlineGetKidObjects((PDFView.Outline)getGroup(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if(convertView == null) {
				// currentToc and layout_base are null-checked below, so this cell layout may lack
				// them without crashing.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.toc_cell_expandable_2depth, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_groupName = (TextView)convertView.findViewById(R.id.text_title);
				viewHolder.tocPage = (TextView)convertView.findViewById(R.id.tv_pageno);

				viewHolder.layout_base = (ViewGroup)convertView.findViewById(R.id.layout_base);

				viewHolder.currentToc = convertView.findViewById(R.id.v_current_toc);

				viewHolder.layout_text = (LinearLayout)convertView.findViewById(R.id.layout_text);
				viewHolder.layout_expand_click = (LinearLayout)convertView.findViewById(R.id.layout_expand_click);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			// The next sibling and the next group are looked up only to find where this entry's
			// page range ends.
			final PDFView.Outline outline = (PDFView.Outline) getChild(groupPosition, childPosition);

			PDFView.Outline outlineNext = null;
			if(groupPosition+1 < getGroupCount())
				outlineNext = (PDFView.Outline) getGroup(groupPosition + 1);

			PDFView.Outline childNext = null;
			if(childPosition+1 < getChildrenCount(groupPosition) )
				childNext = (PDFView.Outline) getChild(groupPosition, childPosition + 1);

			viewHolder.tv_groupName.setText("\t\t" + outline.getTitle()); // 하위 목차 들여쓰기

			viewHolder.tv_groupName.setTextColor(getResources().getColor(R.color.color_000000));

			Log.v("qq", "qq ScrapListOutline\u3134 getChildView outline.getId():"+outline.getId());
			Log.v("qq", "qq ScrapListOutline getChildView pdfView:"+pdfView);
			Log.v("qq", "qq ScrapListOutline getChildView pdfView.outlineGetDestPage(outline.getId()):"+pdfView.outlineGetDestPage(outline.getId()));
			viewHolder.tocPage.setText(String.format("p%d", pdfView.outlineGetDestPage(outline.getId())));

			// 목차 디자인 현재 위치 / 선택된 목차 색 변경
			int beginPage = pdfView.outlineGetDestPage(outline.getId());
			// The end is the next sibling's page, else the next group's page, else the page count.
			// For example, a child at page 12 whose next sibling starts at page 20 covers pages 12
			// to 19.
			int endPage = 0;
			if(childNext!=null)
			{
				//다음 목차 있을경우
				endPage = pdfView.outlineGetDestPage(childNext.getId());
			}
			else{
				//다음 그룹 목차 있을경우
				if(outlineNext!=null)
				{
					endPage = pdfView.outlineGetDestPage(outlineNext.getId());					}
				else{
					//다음 목차가 없을 경우
					endPage = pdfView.getPageCount();
				}
			}


			viewHolder.tocPage.setText(String.format("p%d", beginPage));


			// The range is half-open, so the page where the next entry starts is highlighted on
			// that entry, not this one.
			if(beginPage <= pdfView.getPage() && pdfView.getPage() < endPage)
			{
				if(viewHolder.currentToc != null )
				{
					viewHolder.currentToc.setVisibility(View.VISIBLE);
					viewHolder.tv_groupName.setTypeface(null, Typeface.BOLD);}
			}
			else{
				if(viewHolder.currentToc != null )
				{
					viewHolder.currentToc.setVisibility(View.GONE);
					viewHolder.tv_groupName.setTypeface(null, Typeface.NORMAL);}
			}


			// The listener is set again on every bind because recycled views still hold the
			// previous row's listener. The final outline captured here keeps each listener tied to
			// its own row. On a tap, the viewer jumps to the entry's page and popBackStack is
			// called.
			viewHolder.layout_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					pdfView.page(pdfView.outlineGetDestPage(outline.getId()));
					popBackStack();

				}
			});


			if (viewHolder.layout_base != null)
			{
				// Child rows are always white, while groups with kids get a gray background in
				// getGroupView.
				viewHolder.layout_base.setBackgroundColor(Color.WHITE);
			}

			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An entry whose kids list is null counts as having zero children.
			if (pdfView.outlineGetKidObjects((PDFView.Outline)getGroup(groupPosition)) != null)
				return pdfView.outlineGetKidObjects((PDFView.Outline)getGroup(groupPosition)).size();

			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return (PDFView.Outline)pdfView.outlineGetKidObjects(null).get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return pdfView.outlineGetKidObjects(null).size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

			ViewHolder viewHolder;
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.toc_cell_expandable, null);
				viewHolder = new ViewHolder();
				viewHolder.tocPage = (TextView)convertView.findViewById(R.id.tv_pageno);
				viewHolder.layout_expand_click = (LinearLayout)convertView.findViewById(R.id.layout_expand_click);
				viewHolder.iv_undown = (ImageView)convertView.findViewById(R.id.iv_undown);
				viewHolder.layout_base = (FrameLayout)convertView.findViewById(R.id.layout_base);
				viewHolder.tv_groupName = (TextView)convertView.findViewById(R.id.text_title);
				viewHolder.iv_undown = (ImageView)convertView.findViewById(R.id.iv_undown);
				viewHolder.currentToc = convertView.findViewById(R.id.v_current_toc);
				viewHolder.layout_text = (LinearLayout)convertView.findViewById(R.id.layout_text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final PDFView.Outline outline = (PDFView.Outline) getGroup(groupPosition);

			PDFView.Outline outlineNext = null;
			if(groupPosition+1 < getGroupCount())
				outlineNext = (PDFView.Outline) getGroup(groupPosition + 1);

			viewHolder.tv_groupName.setText(outline.getTitle());
			viewHolder.tv_groupName.setTextColor(getResources().getColor(R.color.color_000000));

			int beginPage = pdfView.outlineGetDestPage(outline.getId());
			int endPage = 0;
			// A group's range ends at the next group's start page. So the group containing the
			// current page is highlighted together with its matching child.
			if(outlineNext==null)
			{
				//마지막 목차일경우
				endPage = pdfView.getPageCount();
			}
			else{
				//다음 목차 있을 경우
				endPage = pdfView.outlineGetDestPage(outlineNext.getId());
			}

			viewHolder.tocPage.setText(String.format("p%d", beginPage));

			// 목차 디자인 현재 위치 / 선택된 목차 색 변경
			if(beginPage <= pdfView.getPage() && pdfView.getPage() < endPage)
			{
				if(viewHolder.currentToc != null )
				{
					viewHolder.currentToc.setVisibility(View.VISIBLE);
					viewHolder.tv_groupName.setTypeface(null, Typeface.BOLD);
				}
			}
			else{
				if(viewHolder.currentToc != null )
				{
					viewHolder.currentToc.setVisibility(View.GONE);
					viewHolder.tv_groupName.setTypeface(null, Typeface.NORMAL);
				}
			}

			viewHolder.tv_groupName.setVisibility(View.VISIBLE);

			// This is re-bound on each call for the same recycling reason as in getChildView.
			viewHolder.layout_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					pdfView.page(pdfView.outlineGetDestPage(outline.getId()));
					popBackStack();

				}
			});

			if(isHaveNotChild == true) {
				viewHolder.iv_undown.setVisibility(View.GONE);
			}else {
				viewHolder.iv_undown.setVisibility(View.VISIBLE);

				// The isExpanded value used here is the one passed at bind time. The tap collapses
				// or expands the group based on that value.
				viewHolder.layout_expand_click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (isExpanded) {
							((ExpandableListView) parent).collapseGroup(groupPosition);
						} else {
							((ExpandableListView) parent).expandGroup(groupPosition, true);
						}

					}
				});
				// The icon's selected state mirrors the expansion, so its drawable can differ
				// between expanded and collapsed.
				viewHolder.iv_undown.setSelected(isExpanded);
			}

			// This decides the indicator afresh from the outline itself, overriding the visibility
			// set just above.
			boolean isExistChild = false;
			if(pdfView.outlineGetKidObjects((PDFView.Outline)pdfView.outlineGetKidObjects(null).get(groupPosition)) != null &&
					pdfView.outlineGetKidObjects((PDFView.Outline)pdfView.outlineGetKidObjects(null).get(groupPosition)).size() > 0)
				isExistChild = true;
			if(isExistChild == false) {

				// INVISIBLE rather than GONE keeps the icon's space in the layout.
				viewHolder.iv_undown.setVisibility(View.INVISIBLE);

				if (viewHolder.layout_base != null)
					viewHolder.layout_base.setBackgroundColor(Color.WHITE);
			}else {
				viewHolder.iv_undown.setVisibility(View.VISIBLE);

				if (viewHolder.layout_base != null)
					viewHolder.layout_base.setBackgroundColor(getResources().getColor(R.color.Shine_BackColor_Gray_E8E8E8));
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Because no child is selectable, navigation happens only through the layout_text
			// click listeners.
			return false;
		}
	};

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onNextPage() {
		// Page keys scroll the outline list instead of turning the PDF page. The method returns
		// true even when no controller exists.
		if(mScrollViewScrollControl!=null)mScrollViewScrollControl.runScrollDown();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		if(mScrollViewScrollControl!=null)mScrollViewScrollControl.runScrollUp();
		return true;
	}

	@Override
	public boolean onBack() {
		return false;
	}

}
