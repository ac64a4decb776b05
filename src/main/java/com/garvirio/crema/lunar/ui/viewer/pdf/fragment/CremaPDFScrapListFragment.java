/*
 * Shows two tabs for the selected PDF book: an expandable table of contents built from the PDF
 * outline, and a list of saved bookmarks with page thumbnails, dates and an edit mode for deleting
 * them. selectTab switches between the tabs and fills _annotations, _isChecked and the outline
 * groups that the two adapters read. Tapping an entry sends its page to mPDFReader, pops the
 * fragment and refreshes the E-ink screen. Thumbnails load in AsyncTasks and are cached in
 * _bitmapMap until onPause recycles them. The hardware page keys scroll whichever list is showing.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.radaee.pdf.Document;
import com.radaee.pdf.OutlineItem;
import com.radaee.pdf.PDFReader;
import com.radaee.util.PDFUtils;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CremaPDFScrapListFragment extends CremaFragment implements OnClickListener,
        BaseActivity.onKeyPressedListener {
    /**
     * Scrolls the table-of-contents list for the page keys. It is created once, on the first build
     * of the contents groups.
     */
    ScrollViewScrollControl mScrollViewScrollControl;

    /**
     * Built once, on the first build of the contents groups, and kept for later visits to tab 0.
     */
    ExpandableListAdapter _tocAdapter;
    // override ================================================
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The selected book provides the title and the ids used to query bookmarks.
        _bookInfo = CremaBookManager.getInstance().getSelectedBook();
        rootView = inflater.inflate(R.layout.pdf_scraplist_fragment, null);

        rootView.findViewById(R.id.button_close).setOnClickListener(this);
        _buttonEdit = (Button) rootView.findViewById(R.id.button_edit);
        _buttonEdit.setOnClickListener(this);
        _layoutEditPanel = rootView.findViewById(R.id.layout_edit_panel);
        rootView.findViewById(R.id.button_select_all).setOnClickListener(this);
        rootView.findViewById(R.id.button_delete).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.text_title)).setText(_bookInfo.title);
        _noList = ((TextView) rootView.findViewById(R.id.no_list));

        // 태블릿에서는 닫기 버튼 비노출
        if (Utils.isTablet(getActivity())) {
            rootView.findViewById(R.id.button_close).setVisibility(View.INVISIBLE);
        }
        // The bookmark list. The contents tab uses _expandableListView instead, and only one of
        // the two is visible at a time.
        _listView = (ListView) rootView.findViewById(R.id.list);

        // 페이지 최초 오픈 목차로!
        _tabs = new ArrayList<View>();
        _tabs.add(rootView.findViewById(R.id.layout_tab_toc));
        _tabs.add(rootView.findViewById(R.id.layout_tab_bookmark));
        layout_scrollController = (RelativeLayout) rootView.findViewById(R.id.layout_scrollController);
        _expandableListView = (ExpandableListView) rootView.findViewById(R.id.listExpandable);

        rootView.findViewById(R.id.rl_arrow_up_area).setOnClickListener(this);
        rootView.findViewById(R.id.rl_arrow_down_area).setOnClickListener(this);
        for (View tab : _tabs) {
            tab.setOnClickListener(this);
        }

        // Opens on the contents tab. If _outlines is still null here, the contents tab shows the
        // empty message.
        selectTab(0);
        // Takes mDocument as it is at this moment. The thumbnail tasks use both this helper and
        // mDocument itself.
        mThumNail = new utilPdfThumNail(_bookInfo, mDocument);
        return rootView;
    }

    private utilPdfThumNail mThumNail;

    @Override
    public void onPause() {

        super.onPause();
        // Detaches the bitmaps from the visible rows before recycling them, so no ImageView is
        // left drawing a recycled bitmap.
        for (int i = 0; i < _listView.getChildCount(); i++) {
            ImageView iv = (ImageView) _listView.getChildAt(i).findViewById(R.id.image_thumbnail);
            if (iv != null) {
                iv.setImageDrawable(null);
            }
        }
        for (String key : _bitmapMap.keySet()) {
            Bitmap bmp = _bitmapMap.get(key);
            bmp.recycle();
        }
        // With the cache emptied, the next getView calls start new thumbnail tasks.
        _bitmapMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the bookmark rows, which reloads the thumbnails that onPause released.
        _bookmarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_close:
                if (Utils.isTablet(getActivity())) {
                    popupClose();
                } else {
                    popBackStack();
                }
                break;
            case R.id.button_delete:
                // Starts as true, so an empty array counts as all checked. The length check below
                // then sends that case to deleteSelect without a prompt.
                boolean isAllCheck = true;
                for (int i = _isChecked.length - 1; i >= 0; i--) {
                    if (!_isChecked[i]) {
                        isAllCheck = false;
                    }
                }
                // Asks for confirmation only when two or more bookmarks exist and all are checked.
                // A single checked bookmark is deleted directly.
                if (isAllCheck && _isChecked.length > 1) {
                    builder = new CremaAlertBuilder(getActivity());
                    builder.setTitle(getText(R.string.alert))
                            .setMessage(getText(R.string.cpub_popup_delete_all_bookmark)).setCancelable(false)
                            .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Clears the builder so that a later delete-all creates a
                                    // fresh dialog.
                                    builder = null;
                                    v.setEnabled(true);
                                }
                            }).setPositiveButton(getText(R.string.cpub_popup_delete_all_bookmark_all_delete),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteSelect(v);
                                    builder = null;
                                }
                            }).show();
                } else {
                    deleteSelect(v);
                }
                break;
            case R.id.layout_tab_toc:
                selectTab(0);
                break;
            case R.id.layout_tab_bookmark:
                selectTab(1);
                break;
            case R.id.button_select_all:
                // Checks every row of the current list. The array always matches _annotations in
                // size because it is re-created on each reload and each time the edit panel opens.
                for (int i = 0; i < _isChecked.length; i++) {
                    _isChecked[i] = true;
                }
                _bookmarkAdapter.notifyDataSetChanged();
                break;
            case R.id.button_edit:
                if (_isEdit) {
                    hideEditPanel();
                } else {
                    showEditPanel();
                }
                break;
            case R.id.rl_arrow_up_area:
                // Moves back by one visible page. With rows 10 to 16 visible, 10 - (16 - 10) = 4
                // becomes the top row. With rows 3 to 9 visible, the result of -3 is clamped to 0.
                int ListFirstPosition = _listView.getFirstVisiblePosition();
                int ListLastPosition = _listView.getLastVisiblePosition();
                int resultPosition = ListFirstPosition - (ListLastPosition - ListFirstPosition);
                if (resultPosition < 0) {
                    _listView.setSelection(0);
                } else {
                    _listView.setSelection(resultPosition);
                }

                break;
            case R.id.rl_arrow_down_area:
                // Puts the last visible row at the top, so that row is shown again on the next
                // page.
                _listView.setSelection(_listView.getLastVisiblePosition());

                break;
        }
    }

    /**
     * E 잉크 화면을 즉시 갱신한다.
     */
    private void ActionEnd() {
        EpdUtil.ScreenRefreshNow(getView());
    }

    /**
     * Deletes the checked rows from the database by their index in _annotations. The list is then
     * reloaded from the database, which also resets _isChecked to all unchecked.
     */
    private void deleteSelect(final View v) {
        for (int i = _isChecked.length - 1; i >= 0; i--) {
            if (_isChecked[i]) {
                final BookAnnotation anno = _annotations.get(i);
                getDBHelper().deleteBookAnnotation(anno.ebookId, anno.annotationId);
            }
        }
        reloadBookAnnotations();
        _bookmarkAdapter.notifyDataSetChanged();
        v.setEnabled(true);
        // Leaves edit mode once nothing remains to edit.
        if (_annotations == null || _annotations.size() == 0) {
            hideEditPanel();
        }
    }

    // ==============================================================================================
    // properties
    // ==============================================================================================


    private CremaAlertBuilder builder;
    ArrayList<View> _tabs = null;
    Button _buttonEdit = null;
    ListView _listView = null;
    ExpandableListView _expandableListView = null;
    RelativeLayout layout_scrollController = null;
    TextView _noList;

    SeekBar _pageSlider = null;
    List<OutlineItem> _outlines = null;
    PDFReader mPDFReader = null;
    Document mDocument = null;
    BookInfo _bookInfo = null;
    View _layoutEditPanel = null;
    int lastSelect;
    /**
     * Holds one checked flag per row of _annotations, at the same index. It must be re-created
     * whenever _annotations changes size, or getView and deleteSelect index past its end.
     */
    boolean[] _isChecked = null;
    boolean _isEdit = false;

    /**
     * Maps a page number, stored as a decimal string, to its thumbnail. Entries are added in
     * onPostExecute and recycled in onPause.
     */
    HashMap<String, Bitmap> _bitmapMap = new HashMap<String, Bitmap>();
    ArrayList<BookAnnotation> _annotations = new ArrayList<BookAnnotation>();

    /**
     * Orders annotations by chapterNo parsed as an int, with a null or blank value counted as page
     * 0. It uses the same rule as the inline comparator in reloadBookAnnotations.
     */
    Comparator<BookAnnotation> _bookmarkCompare = new Comparator<BookAnnotation>() {

        @Override
        public int compare(BookAnnotation object1, BookAnnotation object2) {
            int leftValue = 0;
            int rightValue = 0;

            if (object1.chapterNo != null && object1.chapterNo.trim().length() != 0) {
                leftValue = Integer.parseInt(object1.chapterNo);
            }

            if (object2.chapterNo != null && object2.chapterNo.trim().length() != 0) {
                rightValue = Integer.parseInt(object2.chapterNo);
            }

            if (leftValue > rightValue) {
                return 1;
            } else if (leftValue < rightValue) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Draws rows from _annotations. getItem and getItemId return placeholders, and rows find their
     * annotation by the position stored in the view tag.
     */
    BaseAdapter _bookmarkAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return _annotations.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.pdf_bookmark_cell, null);
            }
            final BookAnnotation anno = _annotations.get(position);

            View viewCheck = convertView.findViewById(R.id.view_check);
            // The check mark appears only in edit mode, and then it reflects _isChecked.
            viewCheck.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
            if (_isEdit) {
                viewCheck.setSelected(_isChecked[position]);
            }
            /**
             * 현재 비트맵페이지 값이 null이거나 사이즈가 0일때 작동이 안됩니다.
             */
            if (anno.chapterNo == null || anno.chapterNo.trim().length() == 0) {
                // Writes "0" into the annotation itself, so later parses of chapterNo, including
                // the page jump on tap, see a number.
                anno.chapterNo = "0";
            }
            ((TextView) convertView.findViewById(R.id.text_page)).setText(Integer.parseInt(anno.chapterNo) + "p");
            Date myDate = null;
            try {
                // regDt is parsed in the "yyyy-MM-dd HH:mm:ss" form and then shown through the
                // app's own date and time formats.
                myDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(anno.regDt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dateStr = Const.DATEFORMAT_DATE.format(myDate);
            String timeStr = Const.DATEFORMAT_TIME.format(myDate);

            ((TextView) convertView.findViewById(R.id.text_date)).setText(dateStr);
            ((TextView) convertView.findViewById(R.id.text_time)).setText(timeStr);

            ImageView image = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            // A reused row may still have a task loading another page's thumbnail. It is cancelled
            // so that its result cannot land on this row.
            AsyncTask<String, String, Bitmap> task = (AsyncTask<String, String, Bitmap>) image.getTag();

            if (task != null) {
                task.cancel(true);
            }

            // The cache key is chapterNo as it stands. onPostExecute stores results under the page
            // number turned back into a string, so "12" finds an entry stored for page 12.
            Bitmap bitmap = _bitmapMap.get(anno.chapterNo);
            if (bitmap == null) {

                // Clears any bitmap left from the row's previous use while the new thumbnail
                // loads.
                image.setImageDrawable(null);

                int wid = image.getLayoutParams().width;
                int hei = image.getLayoutParams().height;

                // Only the first two sizes and the page number are used by the task. For a 120x160
                // image, a thumbnail rendered by PDFUtils would be 60x80.
                task = getDrawPageTask(wid / 2, hei / 2, 0, 0, wid, hei, Integer.parseInt(anno.chapterNo), image);
                image.setTag(task);
                task.execute();
            } else {
                image.setImageBitmap(bitmap);
            }

            // Saves the row's position for the click handler, because a reused view is rebound to
            // another position.
            convertView.setTag(position);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (_isEdit) {
                        // In edit mode a tap only toggles the row's check.
                        _isChecked[pos] = !_isChecked[pos];
                        _bookmarkAdapter.notifyDataSetChanged();
                    } else {
                        BookAnnotation selected = _annotations.get(pos);
                        // Passes chapterNo minus one, so bookmark "5" goes to index 4. Contents
                        // entries pass their page value unchanged.
                        mPDFReader.PDFGotoPage(Integer.parseInt(selected.chapterNo) - 1);
                        popBackStack();
                        ActionEnd();
                    }
                }
            });
            return convertView;
        }
    };

    void showEditPanel() {
        _buttonEdit.setText(getText(R.string.complete));
        _isEdit = true;
        // Each time edit mode opens, every check starts cleared.
        _isChecked = new boolean[_annotations.size()];
        _layoutEditPanel.setVisibility(View.VISIBLE);
        _bookmarkAdapter.notifyDataSetChanged();
    }

    void hideEditPanel() {
        _isEdit = false;
        _buttonEdit.setText(getText(R.string.edit));
        _layoutEditPanel.setVisibility(View.GONE);
        _bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Tab 0 shows the contents and tab 1 the bookmarks. lastSelect records the choice for the
     * page-key handlers.
     */
    void selectTab(int tab) {
        lastSelect = tab;
        // The edit button only applies to bookmarks. For tab 1 it is set visible before
        // reloadBookAnnotations, which hides it again if the list is empty.
        _buttonEdit.setVisibility(tab == 0 ? View.INVISIBLE : View.VISIBLE);
        for (int i = 0, icount = _tabs.size(); i < icount; i++) {
            View view = _tabs.get(i);
            view.setSelected(i == tab);
        }
        // Also empties the bookmark data when the contents tab is chosen.
        _annotations.clear();
        switch (tab) {
            case 0:
                // 기존 탭네비 0이면 목차, 1이면 북마크
                hideEditPanel();
                convertSourceDataForGroupListView();
                rootView.findViewById(R.id.rl_arrow_area).setVisibility(View.GONE);
                layout_scrollController.setVisibility(View.GONE);
                _expandableListView.setVisibility(View.VISIBLE);
                _listView.setVisibility(View.GONE);

                // The scroll controller only appears when the outline has entries.
                if (_outlines != null && _outlines.size() > 0) {
                    _noList.setVisibility(View.GONE);
                    layout_scrollController.setVisibility(View.VISIBLE);
                    _expandableListView.setVisibility(View.VISIBLE);
                } else {
                    _noList.setVisibility(View.VISIBLE);
                    _noList.setText(R.string.no_Toc_list);
                    _listView.setVisibility(View.GONE);
                    hideEditPanel();
                }
                break;
            case 1:
                reloadBookAnnotations();
                rootView.findViewById(R.id.rl_arrow_area).setVisibility(View.VISIBLE);
                _listView.setVisibility(View.VISIBLE);
                layout_scrollController.setVisibility(View.GONE);
                _expandableListView.setVisibility(View.GONE);
                _listView.setAdapter(_bookmarkAdapter);
                _bookmarkAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /** 그룹 단위로 정렬을 하기위하여 데이터 타이틀 레벨별로 나눈다. */
    private void convertSourceDataForGroupListView() {

        if (_outlines == null) {
            return;
        }
        if (IndexInfoList != null && IndexInfoList.size() > 0) {
            return;
        }
        IndexInfo indexInfo;
        ArrayList<IndexInfo> group1 = new ArrayList<IndexInfo>();
        ArrayList<ArrayList<IndexInfo>> group2 = new ArrayList<ArrayList<IndexInfo>>();
        ArrayList<IndexInfo> childinfoList = new ArrayList<IndexInfo>();
        boolean isFirstChild = false;
        int grupPosition = -1;

        // Copies every outline entry first, with titlePosition 0, and assigns positions in the
        // loop below.
        for (OutlineItem ouline : _outlines) {
            indexInfo = new IndexInfo(ouline.title, ouline.level, ouline.page, 0);
            IndexInfoList.add(indexInfo);
        }

        for (int i = 0; i < IndexInfoList.size(); i++) {
            indexInfo = IndexInfoList.get(i);
            // A level-0 entry starts a new group. Entries of any other level become children of
            // the most recent level-0 entry, and deeper levels are flattened into it.
            if (indexInfo.level == 0) {
                if (isFirstChild) {
                    // Child lists are stored only for groups that have children, so group2 indexes
                    // do not match group indexes. For levels 0,1,1,0,0,1, group2 holds the lists
                    // for groups 0 and 2 at indexes 0 and 1.
                    group2.add(childinfoList);
                    childinfoList = new ArrayList<IndexInfo>();
                    isFirstChild = false;
                }
                grupPosition++;
                indexInfo.titlePosition = grupPosition;
                group1 .add(indexInfo);
            } else {
                // A child that comes before any level-0 entry gets titlePosition -1, which matches
                // no group.
                indexInfo.titlePosition = grupPosition;
                childinfoList.add(indexInfo);
                isFirstChild = true;
            }
            IndexInfoList.set(i, indexInfo);
            // Stores the last child list, since no following level-0 entry will flush it.
            if (i == IndexInfoList.size() - 1 && indexInfo.level != 0) {
                group2.add(childinfoList);
            }
        }


        if (_tocAdapter == null) {
            _tocAdapter = new BaseExpandableAdapter(getActivity(), group1, group2);
            _expandableListView.setAdapter(_tocAdapter);
        }
        _expandableListView.setGroupIndicator(null);

        // 스크롤뷰 컨트롤 초기화 ========================================
        if (mScrollViewScrollControl == null) {
            mScrollViewScrollControl = new ScrollViewScrollControl(rootView);
            mScrollViewScrollControl.setIsListView(_expandableListView, _expandableListView.getHeight(), true);
        }
        // ==========================================================

    }

    void reloadBookAnnotations() {
        ArrayList<BookAnnotation> list = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId,
                _bookInfo.storeId, "1", false, SettingFragment.isOldBookmark(getActivity()));
        _annotations.clear();
        // 페이지 번호 순으로 정렬
        Collections.sort(list, new Comparator<BookAnnotation>() {

            @Override
            public int compare(BookAnnotation object1, BookAnnotation object2) {
                int leftValue = 0;
                int rightValue = 0;

                if (object1.chapterNo != null && object1.chapterNo.trim().length() >= 1) {
                    leftValue = Integer.parseInt(object1.chapterNo);
                }

                if (object2.chapterNo != null && object2.chapterNo.trim().length() >= 1) {
                    rightValue = Integer.parseInt(object2.chapterNo);
                }

                if (leftValue > rightValue) {
                    return 1;
                } else if (leftValue < rightValue) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        _annotations.addAll(list);
        // Re-creates the check flags so they match the new list size, all unchecked.
        _isChecked = new boolean[_annotations.size()];
        if (_annotations.size() <= 0) {
            _noList.setVisibility(View.VISIBLE);
            _noList.setText(R.string.no_bookmark_list);
            _buttonEdit.setVisibility(View.INVISIBLE);
            _listView.setVisibility(View.GONE);
            hideEditPanel();
        } else {
            _noList.setVisibility(View.GONE);
            _listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One contents entry. Level 0 marks a group. titlePosition is the index of the group the entry
     * belongs to.
     */
    public static class IndexInfo {
        String title;
        int level;
        int page;
        int titlePosition;

        public IndexInfo(String title, int level, int page, int titlePosition) {
            this.title = title;
            this.level = level;
            this.page = page;
            this.titlePosition = titlePosition;
        }
    }

    /** expandable list view 디테일 설정 화면 */
    class BaseExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<IndexInfo> groupList = null;
        private ArrayList<ArrayList<IndexInfo>> childList = null;
        private LayoutInflater inflater = null;
        /**
         * True only when no child lists exist at all. In that case groups get no expand handler.
         */
        private boolean isHaveNotChild = false;

        public BaseExpandableAdapter(Context c, ArrayList<IndexInfo> groupList,
                                     ArrayList<ArrayList<IndexInfo>> childList) {
            super();
            inflater = LayoutInflater.from(c);
            this.groupList = groupList;
            this.childList = childList;
            if (this.childList == null || this.childList.size() == 0) {
                isHaveNotChild = true;
            }
        }

        @Override
        public IndexInfo getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
            ViewHolder holder;

            holder = new ViewHolder();
            // Inflates a new row on every call, so rows are not reused.
            convertView = inflater.inflate(R.layout.toc_cell_expandable, parent, false);
            holder.layout_base = (FrameLayout) convertView.findViewById(R.id.layout_base);
            holder.tv_groupName = (TextView) convertView.findViewById(R.id.text_title);
            holder.iv_undown = (ImageView) convertView.findViewById(R.id.iv_undown);
            holder.currentToc = (TextView) convertView.findViewById(R.id.v_current_toc);
            holder.layout_expand_click = (LinearLayout) convertView.findViewById(R.id.layout_expand_click);
            holder.layout_text = (LinearLayout) convertView.findViewById(R.id.layout_text);
            holder.tv_pageno = (TextView) convertView.findViewById(R.id.tv_pageno);
            holder.tv_groupName.setVisibility(View.VISIBLE);
            holder.iv_undown.setVisibility(View.VISIBLE);

            if (isHaveNotChild) {
                holder.iv_undown.setVisibility(View.GONE);
            } else {
                holder.layout_expand_click.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Uses the expansion state from when the row was drawn. Expanding or
                        // collapsing redraws the group, so the next tap sees the new state.
                        if (isExpanded) {
                            ((ExpandableListView) parent).collapseGroup(groupPosition);
                        } else {
                            ((ExpandableListView) parent).expandGroup(groupPosition, true);
                        }
                    }
                });
                // 그룹뷰를 선택했을때의 아이콘 표시
                if (isExpanded) {
                    holder.iv_undown.setBackgroundResource(R.drawable.btn_accordion_close);
                } else {
                    holder.iv_undown.setBackgroundResource(R.drawable.btn_accordion_open);
                }
            }

            // 그룹자식이 없으면 아이콘 표시없음.
            int titlePosition=getGroup(groupPosition).titlePosition;
            boolean isHaveChild=false;
            for(int i=0;i< IndexInfoList.size();i++){
                if(IndexInfoList.get(i).level!=0){
                    if(titlePosition== IndexInfoList.get(i).titlePosition){
                        isHaveChild=true;
                    }
                }
            }
            if (isHaveChild) {
                holder.iv_undown.setVisibility(View.VISIBLE);
                holder.layout_base.setBackgroundColor(getResources().getColor(R.color.Shine_BackColor_Gray_E8E8E8));
            } else {
                holder.iv_undown.setVisibility(View.INVISIBLE);
                holder.layout_base.setBackgroundColor(Color.WHITE); // 흰색 ffffff
            }
            holder.tv_groupName.setText(getGroup(groupPosition).title);
            final IndexInfo info = groupList.get(groupPosition);
            int page = info.page;
            // Page 0 is shown as "p1", but the tap below still goes to info.page unchanged.
            if (page == 0) {
                page = 1;
            }
            holder.tv_pageno.setText("p" + page);
            holder.layout_text.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    mPDFReader.PDFGotoPage(info.page);
                    popBackStack();
                    ActionEnd();
                }
            });
            return convertView;
        }

        @Override
        public IndexInfo getChild(int groupPosition, int childPosition) {
            Log.v("qq", "qq  getChild   groupPosition:" + groupPosition + " / childPosition:" + childPosition);
            // Uses 0 as the fallback list index. getChildrenCount reports 0 for groups that have
            // no list.
            groupPosition = getSelectedIndex(groupPosition, 0);
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Log.v("qq", "qq  getChildrenCount   groupPosition:" + groupPosition);
            // SELECT_ERROR_FLAG_NUM means the group has no child list, so
            // the count is 0.
            groupPosition = getSelectedIndex(groupPosition, SELECT_ERROR_FLAG_NUM);

            if (groupPosition == SELECT_ERROR_FLAG_NUM) {
                return 0;
            } else {
                return childList.get(groupPosition).size();
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Log.v("qq", "qq getChildView  groupPosition:" + groupPosition + " /childPosition:" + childPosition + " /isLastChild:" + isLastChild);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.toc_cell_expandable_2depth, null);
            holder.layout_base = (FrameLayout) convertView.findViewById(R.id.layout_base);
            holder.tv_groupName = (TextView) convertView.findViewById(R.id.text_title);
            holder.currentToc = (TextView) convertView.findViewById(R.id.v_current_toc);
            holder.iv_undown = (ImageView) convertView.findViewById(R.id.iv_undown);
            holder.layout_text = (LinearLayout) convertView.findViewById(R.id.layout_text);
            holder.tv_pageno = (TextView) convertView.findViewById(R.id.tv_pageno);
            holder.layout_expand_click = (LinearLayout) convertView.findViewById(R.id.layout_expand_click);
            Log.v("qq", "qq getChildView groupPosition: " + groupPosition + "  / childPosition:" + childPosition);
            holder.tv_groupName.setText(getChild(groupPosition, childPosition).title);


            // Maps the group to its child list again, this time with the sentinel as the fallback.
            // The click handler below checks for the sentinel.
            final int position = getSelectedIndex(groupPosition, SELECT_ERROR_FLAG_NUM);
            final IndexInfo info = childList.get(position).get(childPosition);
            holder.iv_undown.setVisibility(View.INVISIBLE);
            int curPage = info.page;
            if (curPage == 0) {
                curPage = 1;
            }
            holder.tv_pageno.setText("p" + curPage);
            holder.layout_text.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == SELECT_ERROR_FLAG_NUM) {
                        return;
                    }

                    mPDFReader.PDFGotoPage(info.page);
                    popBackStack();
                    ActionEnd();
                }
            });
            return convertView;
        }

        /**
         * 현재 그룹에 해당하는 서브목차 목록의 위치를 획득함, 없으면 resultPosition을 돌려줌
         */
        private int getSelectedIndex(int groupPosition, int resultPosition) {

            IndexInfo info = groupList.get(groupPosition);
            int selectedIndex = info.titlePosition;

            for (int i = 0; i < childList.size(); i++) {
                ArrayList<IndexInfo> infolist = childList.get(i);

                for (int j = 0; j < infolist.size(); j++) {
                    if (selectedIndex == infolist.get(j).titlePosition) {
                        resultPosition = i;
                    }
                }
            }
            return resultPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, as getGroupId and getChildId return them.
            return true;
        }


        /**
         * Holds the row's views for one call only. It is not stored as a tag, because each row is
         * inflated fresh.
         */
        class ViewHolder {
            public FrameLayout layout_base;
            public TextView tv_groupName;
            public TextView currentToc;
            public ImageView iv_undown;
            public LinearLayout layout_expand_click;
            public LinearLayout layout_text;
            public TextView tv_pageno;
        }

    }

    /**
     * Every outline entry in outline order, with titlePosition filled in. Its non-emptiness marks
     * the contents groups as already built.
     */
    ArrayList<IndexInfo> IndexInfoList = new ArrayList<CremaPDFScrapListFragment.IndexInfo>();

    /**
     * The "no child list" result. It can only be confused with a real list index when there are
     * 9999 or more child lists.
     */
    static private final int SELECT_ERROR_FLAG_NUM = 9999;


    private static float ratio = 0.5f;

    /**
     * The next-page key scrolls the contents list when it is showing. Otherwise it acts as the
     * bookmark down arrow. Returning true marks the key as handled.
     */
    @Override
    public boolean onNextPage() {
        if (lastSelect == 0 && layout_scrollController.getVisibility() == View.VISIBLE) {

            if (mScrollViewScrollControl != null) {
                mScrollViewScrollControl.runScrollDown();
            }

        } else {
            rootView.findViewById(R.id.rl_arrow_down_area).performClick();
        }


        return true;
    }

    @Override
    public boolean onPreviousPage() {
        // The contents branch requires the scroll controller to be visible, which happens only
        // when the outline has entries.
        if (lastSelect == 0 && layout_scrollController.getVisibility() == View.VISIBLE) {

            if (mScrollViewScrollControl != null) {
                mScrollViewScrollControl.runScrollUp();
            }

        } else {
            rootView.findViewById(R.id.rl_arrow_up_area).performClick();
        }


        return true;
    }

    @Override
    public boolean onBack() {

        // Returns false, so the back key is not handled here.
        return false;
    }

    @Override
    public boolean onMenu() {

        return false;
    }

    // thumbnail

    protected AsyncTask<String, String, Bitmap> getDrawPageTask(final int sizeX, final int sizeY, final int x,
                                                                final int y, final int sx, final int sy, final int pageNumber, final ImageView imageView) {
        // Each task renders one page for one ImageView. getView cancels a row's earlier task
        // before starting a new one.
        return new AsyncTask<String, String, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {

                // Skips the work if the row was rebound before the task started.
                if (isCancelled()) {
                    return null;
                }

                Bitmap pageThumbnail = null;


                // Tries the cached thumbnail first, then creates and reads it, and finally renders
                // it at sizeX by sizeY from mDocument through PDFUtils.
                pageThumbnail = mThumNail.getThumNail(pageNumber);
                if (pageThumbnail == null) {
                    mThumNail.makeThumNail(pageNumber);
                    pageThumbnail = mThumNail.getThumNail(pageNumber);
                    if (pageThumbnail == null) {
                        pageThumbnail = PDFUtils.getPdfThumbnail(sizeX, sizeY, pageNumber, mDocument);
                    }
                }

                return pageThumbnail;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A cancelled task belongs to a row that now shows another page, so its bitmap is
                // neither set nor cached.
                if (isCancelled()) {
                    return;
                }
                if (result != null) {
                    // Caches under the page number as a decimal string, the same form getView
                    // looks up by chapterNo.
                    _bitmapMap.put(pageNumber + "", result);
                    imageView.setImageBitmap(result);
                }

                super.onPostExecute(result);
            }
        };
    }
}
