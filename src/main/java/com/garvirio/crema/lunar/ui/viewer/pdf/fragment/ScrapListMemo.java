/*
 * Lists the memo annotations of the PDF open in the host activity's viewer, meaning those the
 * annotation service reports as type "Text". Each row shows the memo's subject, contents, page and
 * creation date. refreshList scans every page into datas as page/id pairs, and the adapter builds
 * each row by asking the viewer about that pair. checkList keeps checked positions in datas and is
 * shared by row taps, the select-all and delete buttons and changeEditState. Every field is set in
 * onCreateView, which must run before the other methods use them.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Iterator;

import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.view.pdf.PDFView;

public class ScrapListMemo extends CremaFragment implements OnClickListener {

    /**
     * Used only as a presence check; if no book is selected, the fragment closes itself during
     * onCreateView.
     */
    private BookInfo currentBookInfo;
    private RelativeLayout layoutEditPanel;
    private Button buttonSelectAll;
    private Button buttonDelete;
    private PDFView pdfView;
    public ListView listBookmark;
    private TextView tvNoList;

    private Button buttonEdit;

    /**
     * Checked row positions, as indexes into datas; select-all and row taps never insert the same
     * position twice.
     */
    private ArrayList<Integer> checkList;
    /**
     * Memo page/id pairs in page order; null until onCreateView gets past the book check, which is
     * what onResume tests.
     */
    private ArrayList<annotationData> datas;

    private AnnotationService annotationService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentBookInfo = CremaBookManager.getInstance().getSelectedBook();

        // No selected book means no view is built, every field stays null, and the fragment pops
        // itself.
        if (currentBookInfo == null) {
            popBackStack();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_scrap_list_memo, container, false);

        listBookmark = (ListView) view.findViewById(R.id.list_bookmark);
        tvNoList = (TextView) view.findViewById(R.id.tv_no_list);

        layoutEditPanel = (RelativeLayout) view.findViewById(R.id.layout_edit_panel);
        buttonSelectAll = (Button) view.findViewById(R.id.button_select_all);
        buttonSelectAll.setOnClickListener(this);
        buttonDelete = (Button) view.findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(this);

        // The viewer and the edit button belong to the host activity's layout, so they are found
        // through getActivity() rather than this fragment's view.
        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);

        buttonEdit = (Button) getActivity().findViewById(R.id.button_edit);

        checkList = new ArrayList<Integer>();
        datas = new ArrayList<annotationData>();

        // Edit mode at creation mirrors the selected state of the activity's edit button; later
        // changes go through changeEditState.
        if (getActivity().findViewById(R.id.button_edit).isSelected()) {
            layoutEditPanel.setVisibility(View.VISIBLE);
        }

        // Left null when there is no viewer; refreshList only calls it after confirming the viewer
        // exists and is opened.
        if (pdfView != null) annotationService = pdfView.getAnnotationService();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips refreshing when onCreateView returned early and datas was never created.
        if (datas != null) refreshList();

    }

    /**
     * Rebuilds datas with every "Text" annotation on pages 1 through getPageCount() and rebinds
     * the list. When the viewer is absent or closed, or there are no memos, the list and the
     * activity's edit button are hidden and the empty-list text appears.
     */
    public void refreshList() {

        datas.clear();

        if (pdfView != null && pdfView.isOpened()) {
            for (int i = 1; i <= pdfView.getPageCount(); i++) {
                if (pdfView.getAnnotationIds(i) != null) {
                    for (String id: pdfView.getAnnotationIds(i)) {

                        String annotaionType = annotationService.getAnnotationType(i, id);
                        // Logs the type of every annotation scanned, memo or not, at verbose
                        // level.
                        Log.v("qq", "qq annotaionType:"+annotaionType);
                        if ("Text".equals(annotaionType)) {
                            datas.add(new annotationData(i, id));
                        }
                    }
                }
            }
        }

        if (datas != null && datas.size() > 0) {
            // Attaches the adapter on the first non-empty refresh, and only notifies it on later
            // ones.
            if (listBookmark.getAdapter() == null) listBookmark.setAdapter(memoAdapter);
            else memoAdapter.notifyDataSetChanged();

        } else {
            listBookmark.setVisibility(View.GONE);
            tvNoList.setVisibility(View.VISIBLE);
            buttonEdit.setVisibility(View.GONE);
        }
    }

    /**
     * A memo's 1-based page plus the id the viewer assigned it on that page; the viewer needs both
     * to look the annotation up.
     */
    class annotationData {

        int page;
        String id;

        public annotationData(int page, String id) {
            this.page = page;
            this.id = id;
        }
    }

    /**
     * Backed straight by datas, so a row position equals its index in datas, and that position
     * doubles as the item id.
     */
    BaseAdapter memoAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate( R.layout.epub_memo_cell, null);

                // Hides the cell's title view once at inflation; recycled cells keep it hidden.
                convertView.findViewById(R.id.tv_toc_title).setVisibility(View.GONE);

                holder = new ViewHolder();
                holder.highlightIcon = convertView.findViewById(R.id.highlight_icon);
                holder.textPage = (TextView) convertView.findViewById(R.id.text_page);
                holder.viewCheck = convertView.findViewById(R.id.view_check);
                holder.memoTitle = (TextView) convertView.findViewById(R.id.memo_title);
                holder.memoDesc = (TextView) convertView.findViewById(R.id.memo_desc);
                holder.textDate = (TextView) convertView.findViewById(R.id.text_date);
                holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.ivDelete = convertView.findViewById(R.id.iv_delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final annotationData data = (annotationData) getItem(position);

            // Exceptions from any viewer or formatting call are logged and the row is still shown,
            // with fields after the failure keeping their earlier text.
            try {

                if (layoutEditPanel.getVisibility() == View.VISIBLE) {
                    holder.viewCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.viewCheck.setVisibility(View.GONE);
                }
                // Rebound on every call because a recycled cell may carry another position's check
                // state.
                holder.viewCheck.setSelected(checkList.contains(position));

                String annotaionType = annotationService.getAnnotationType(data.page, data.id);

                if ("Highlight".equals(annotaionType)) {
                    holder.highlightIcon.setBackgroundResource(R.drawable.img_pdf_viewer_highlight_highlight);
                } else if ("Underline".equals(annotaionType)) {
                    holder.highlightIcon.setBackgroundResource(R.drawable.img_pdf_viewer_highlight_underline);
                } else if ("StrikeOut".equals(annotaionType)) {
                    holder.highlightIcon.setBackgroundResource(R.drawable.img_pdf_viewer_highlight_strikeout);
                }

                // A memo on page 7 shows "7p".
                holder.textPage.setText(data.page + "p");
                // The memo's subject becomes the title line and its contents the description line.
                String subject = pdfView.getAnnotationSubject(data.page, data.id);
                String content = pdfView.getAnnotationContents(data.page, data.id);

                holder.memoTitle.setText(subject);
                holder.memoDesc.setText(content);
                // Date and time text both come from the memo's creation date, through two shared
                // formats.
                holder.textDate.setText(Const.DATEFORMAT_DATE.format(pdfView.getAnnotationCreationDate(data.page, data.id)));
                holder.textTime.setText(Const.DATEFORMAT_TIME.format(pdfView.getAnnotationCreationDate(data.page, data.id)));

            } catch (Exception e) {
                Log.e("yes24", e.toString());
            }

            if (holder.ivDelete != null) {
                holder.ivDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes this one memo; later positions shift, so checkList is emptied
                        // before the list is rebuilt.
                        pdfView.deleteAnnotation(data.page, data.id);
                        checkList.clear();
                        refreshList();
                    }
                });
            }

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if( layoutEditPanel.getVisibility() == View.VISIBLE ){
                        if (checkList != null) {
                            if (checkList.contains(position)) {
                                // Passing an Integer removes the value; remove(int) would treat
                                // the position as an index. For example, with checkList [2, 4] and
                                // position 4, it would throw.
                                checkList.remove(new Integer(position));
                            } else {
                                checkList.add(position);
                            }

                            memoAdapter.notifyDataSetChanged();

                        }

                    }else{

                        // When not editing, a tap jumps the viewer to the memo's page and closes
                        // the list.
                        pdfView.page(data.page);
                        popBackStack();
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {

            View highlightIcon;

            TextView memoTitle;

            TextView memoDesc;

            TextView textPage;
            TextView textDate;
            TextView textTime;
            View viewCheck;
            View ivDelete;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_select_all:

            // Checks every row from 0 to size-1 that is not already checked; with 4 memos
            // checkList becomes [0, 1, 2, 3] however often this is pressed.
            for (int i = 0; i < datas.size(); i++) {
                if (!checkList.contains(i)) {
                    checkList.add(i);
                }
            }
            memoAdapter.notifyDataSetChanged();

            break;

        case R.id.button_delete:

            // Positions stay valid throughout because datas is only rebuilt after the loop.
            // Checked [1, 3] deletes the second and fourth memos, then clears checkList and
            // refreshes once.
            Iterator i = checkList.iterator();
            while (i.hasNext()) {
                Integer integer = (Integer) i.next();
                pdfView.deleteAnnotation(datas.get(integer).page, datas.get(integer).id);
            }
            checkList.clear();
            refreshList();

            break;

        default:
            break;
        }
    }

    /**
     * Toggles the edit panel, and the refresh makes each row show or hide its check box to match.
     * Turning editing on starts with an empty checkList; turning it off leaves checkList as it was
     * until the next time editing starts.
     */
    public void changeEditState(boolean isEditState) {

        if (isEditState == true) {

            layoutEditPanel.setVisibility(RelativeLayout.VISIBLE);
            checkList.clear();
            refreshList();
        } else {

            layoutEditPanel.setVisibility(RelativeLayout.GONE);
            refreshList();
        }
    }

}
