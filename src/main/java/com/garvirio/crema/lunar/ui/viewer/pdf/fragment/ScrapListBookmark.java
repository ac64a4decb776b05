/*
 * Shows the open PDF's bookmarks as a page-sorted list with thumbnails, and lets the user jump to
 * a bookmarked page or delete bookmarks. onCreateView borrows the PDF view and the edit button
 * from the host activity, and onResume then fills the list through refreshList. While the edit
 * panel is visible, tapping a row toggles its position in checkList. The delete button removes the
 * checked bookmarks from both the PDF view and the database, then refreshes the list. Each
 * deletion also asks the CremaPDFMainFragment2 found by its class-name tag, if present, to show
 * its bookmarks again.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import udk.android.reader.pdf.Bookmark;
import udk.android.reader.view.pdf.PDFView;

public class ScrapListBookmark extends CremaFragment implements OnClickListener {
    public ListView listBookmark;

    private PDFView pdfView;
    private TextView tvNoList;
    /**
     * Sorted by page in refreshList; adapter positions and checkList entries are indexes into this
     * list.
     */
    private List<Bookmark> bookmarks;
    /**
     * Holds row positions, not page numbers, so entries are only meaningful while bookmarks keeps
     * its order. Both delete paths clear it before refreshing.
     */
    private ArrayList<Integer> checkList;
    private Button buttonSelectAll;
    private Button buttonDelete;
    private RelativeLayout layoutEditPanel;
    private Button buttonEdit;
    private BookInfo currentBookInfo;

    /**
     * Reads bookmarks directly, and refreshList attaches it only after loading a non-empty list.
     */
    BaseAdapter bookmarkAdapter = new BaseAdapter() {
        public int getCount() {
            return bookmarks.size();
        }

        public Object getItem(int pos) {
            return bookmarks.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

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
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Bookmark bookmark = (Bookmark) getItem(position);
            try {
                // Checkboxes follow the edit panel's visibility, so changeEditState re-renders the
                // rows after toggling the panel.
                if (layoutEditPanel.getVisibility() == View.VISIBLE) {
                    holder.viewCheck.setVisibility(View.VISIBLE);

                } else {
                    // 체크박스도 감춘다.
                    holder.viewCheck.setVisibility(View.GONE);
                }

                holder.viewCheck.setSelected(checkList.contains(position));

                holder.textPage.setText(String.format("%dp", bookmark.getPage()));
                // getDesc() is parsed as a date string in the default pattern and reformatted
                // twice, once for the date field and once for the time field.
                holder.textDate.setText(Utils.DateFormatChanger(bookmark.getDesc(),
                        Const.DATEFORMAT_DEFAULT.toPattern(),
                        Const.DATEFORMAT_DATE.toPattern()));
                holder.textTime.setText(Utils.DateFormatChanger(bookmark.getDesc(),
                        Const.DATEFORMAT_DEFAULT.toPattern(),
                        Const.DATEFORMAT_TIME.toPattern()));
            } catch (Exception e) {
                // If formatting fails, the error is logged and the row is still returned with
                // whatever text its views already held.
                Log.e("yes24", e.toString());
            }

            final ViewHolder viewHolder = holder;
            // The image is tagged with its bookmark so the posted callback can tell whether this
            // recycled row still shows the same bookmark.
            viewHolder.imageThumbnail.setTag(bookmark);
            // Every getView call starts its own thread, so the thumbnail is rendered off the UI
            // thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The 300 ms wait gives the row time to be laid out before its width is
                        // read, because getWidth returns 0 before layout.
                        Thread.sleep(300);
                        final Bitmap bitmap = pdfView.thumbnail(bookmark.getPage(), viewHolder.imageThumbnail.getWidth());
                        Log.i("yes24", "width = " + viewHolder.imageThumbnail.getWidth());
                        // The bitmap is posted back because views may only be changed on the UI
                        // thread.
                        viewHolder.imageThumbnail.post(new Runnable() {

                            @Override
                            public void run() {
                                // This is an identity check: if the row has since been recycled
                                // for another bookmark, the late bitmap is dropped.
                                if (viewHolder.imageThumbnail.getTag() == bookmark) {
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

            if (holder.ivDelete != null) {
                holder.ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same page number removes the bookmark from the view and from the
                        // database. The checks are cleared because row positions shift after the
                        // refresh.
                        pdfView.removeBookmarkAtPage(bookmark.getPage());
                        getDBHelper().deleteBookAnnotationBookmark(currentBookInfo.ebookId, Integer.toString(bookmark.getPage()));
                        checkList.clear();
                        refreshList();

                        CremaPDFMainFragment2 f = (CremaPDFMainFragment2) getFragmentManager().findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName());
                        if (f != null) {
                            f.showBookmark();
                        }
                    }
                });
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layoutEditPanel.getVisibility() == View.VISIBLE) {
                        if (checkList != null) {
                            if (checkList.contains(position)) {
                                // Boxing to Integer makes remove drop the matching value rather
                                // than the element at that index.
                                checkList.remove(new Integer(position));
                            } else {
                                checkList.add(position);
                            }
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Outside edit mode, a tap moves the viewer to the bookmarked page and
                        // closes this list.
                        pdfView.page(bookmark.getPage());
                        popBackStack();
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView imageThumbnail;
            TextView textPage;
            TextView textDate;
            TextView textTime;
            View ivDelete;
            View viewCheck;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no selected book, the fragment pops itself and builds no view. currentBookInfo then
        // stays null, which onResume checks before refreshing.
        if ((currentBookInfo = CremaBookManager.getInstance().getSelectedBook()) == null) {
            popBackStack();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_scrap_list_bookmark, container, false);
        listBookmark = (ListView) rootView.findViewById(R.id.list_bookmark);
        tvNoList = (TextView) rootView.findViewById(R.id.tv_no_list);
        layoutEditPanel = (RelativeLayout) rootView.findViewById(R.id.layout_edit_panel);
        buttonSelectAll = (Button) rootView.findViewById(R.id.button_select_all);
        buttonSelectAll.setOnClickListener(this);
        buttonDelete = (Button) rootView.findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(this);

        // These views are looked up in the activity's layout, not in rootView.
        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
        buttonEdit = (Button) getActivity().findViewById(R.id.button_edit);
        checkList = new ArrayList<Integer>();

        // The list opens in edit mode when the activity's edit button is already selected.
        if (getActivity().findViewById(R.id.button_edit).isSelected()) {
            layoutEditPanel.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentBookInfo != null) {
            refreshList();
        }
    }

    public void refreshList() {
        Log.v("qq", "qq bookmark count :" + pdfView.getBookmarkService().getBookmarkCount(getActivity()));
        // If the document isn't opened or has no bookmarks, the list and the edit button are
        // hidden and the empty message is shown.
        if (pdfView != null && pdfView.isOpened() && pdfView.getBookmarkService().getBookmarkCount(getActivity()) > 0) {
            bookmarks = pdfView.getBookmarkService().getBookmarks(getActivity());
            Collections.sort(bookmarks, new PageCompare());

            // The adapter is attached on the first successful load; later loads only re-render.
            if (listBookmark.getAdapter() == null) {
                listBookmark.setAdapter(bookmarkAdapter);
            } else {
                bookmarkAdapter.notifyDataSetChanged();
            }
        } else {
            listBookmark.setVisibility(View.GONE);
            tvNoList.setVisibility(View.VISIBLE);
            buttonEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button_delete:
                // Positions stay valid through the loop because bookmarks isn't reloaded until
                // refreshList runs after it.
                for (Integer pos : checkList) {
                    int page = bookmarks.get(pos).getPage();
                    pdfView.removeBookmarkAtPage(bookmarks.get(pos).getPage());
                    getDBHelper().deleteBookAnnotationBookmark(currentBookInfo.ebookId, Integer.toString(page));
                }
                checkList.clear();
                refreshList();
                CremaPDFMainFragment2 f = (CremaPDFMainFragment2) getFragmentManager().findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName());
                if (f != null) {
                    f.showBookmark();
                }
                break;

            case R.id.button_select_all:
                // Checks every position from 0 to size - 1.
                checkList.clear();
                for (int i = 0; i < bookmarks.size(); i++) {
                    checkList.add(i);
                }
                bookmarkAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Entering edit mode starts with nothing checked. Leaving it hides the checkboxes without
     * clearing checkList.
     */
    public void changeEditState(boolean edit) {
        if (edit) {
            layoutEditPanel.setVisibility(View.VISIBLE);
            checkList.clear();
            bookmarkAdapter.notifyDataSetChanged();
        } else {
            layoutEditPanel.setVisibility(View.GONE);
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders bookmarks by ascending page number. Equal pages compare as 0 and keep their loaded
     * order, since Collections.sort is stable.
     */
    class PageCompare implements Comparator<Bookmark> {
        @Override
        public int compare(Bookmark b1, Bookmark b2) {
            if (b1.getPage() < b2.getPage()) {
                return -1;
            } else if (b1.getPage() > b2.getPage()) {
                return 1;
            }
            return 0;
        }
    }
}
