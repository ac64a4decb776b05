/*
 * Inline, non-modal version of the category grid: instead of a dialog, it inflates its layout into
 * a host LinearLayout given to the constructor and shows or hides by toggling that host's
 * visibility. The constructor runs initView at once, so the shared
 * BuildCategoryListInfo.allCategoryInfoArray must already be filled; otherwise an error toast
 * appears and the host is hidden with no grid. A grid tap reports the position string and stored
 * parentView to the callback from setDialogResult and hides the host. Cells are built fresh for
 * every position with a fixed 64 dp height.
 */
package com.quavolio.ebook.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class GridViewCategoryPopupView_Expert extends LinearLayout {

    int parentView;
    OnGridCategoryDialogResult mDialogResult;

    Context mContext;
    View rootView;
    DataProductType.CategoryList cData;

    DialogContentsClicklListener clickListener ;
    /**
     * The host that receives the inflated content; show, hide, isVisible and dismiss all act on
     * it, not on this view itself.
     */
    LinearLayout foundationLayout;

    /**
     * Stays null when the shared list was empty at construction, because initGridView then never
     * runs, so getAdapter can return null.
     */
    GridAdapter adapter;

    boolean is19Ban;

	public GridViewCategoryPopupView_Expert(Context context, LinearLayout layout) {
		super(context);
        this.mContext = context;
        this.foundationLayout = layout;
        initView();
	}

    /**
     * Logs adapter and shared-list sizes, treating null as 0, then makes the host visible; the
     * adapter is not recreated, so the grid stays bound to the list object captured at
     * construction.
     */
    public void show() {
        Log.v("qq", "qq GridView show() adapter.getCount():"+(adapter != null ? adapter.getCount() : 0));
        Log.v("qq", "qq GridView show() BuildCategoryListInfo.allCategoryInfoArray size():"+(BuildCategoryListInfo.allCategoryInfoArray != null ? BuildCategoryListInfo.allCategoryInfoArray.size() : 0));

        foundationLayout.setVisibility(VISIBLE);
    }

    public void hide() {
        foundationLayout.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return foundationLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Only hides the host, leaving the inflated views in place for the next show.
     */
    public void dismiss() {
        hide();
    }

    public GridAdapter getAdapter() {
        return adapter;
    }

    public void setView(View view) {
        rootView = view;
    }

	private void initView() {
        LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true the layout is added to the host and the host itself is returned,
        // so later lookups on view search the host's whole subtree.
        View view = infalInflater.inflate(R.layout.store_gridview_category_expert, foundationLayout, true);
        Log.v("qq", "qq GridView initView BuildCategoryListInfo.allCategoryInfoArray:"+BuildCategoryListInfo.allCategoryInfoArray);
        if(BuildCategoryListInfo.allCategoryInfoArray!=null)
            Log.v("qq", "qq GridView initView BuildCategoryListInfo.allCategoryInfoArray size():"+BuildCategoryListInfo.allCategoryInfoArray.size());
        // An absent or empty list shows an error toast and hides the host; the return keeps
        // initGridView from running, so no adapter exists.
        if(BuildCategoryListInfo.allCategoryInfoArray == null || BuildCategoryListInfo.allCategoryInfoArray.size() == 0 ) {
            Toast.makeText(mContext.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
            hide();
            return;
        }

        initGridView(mContext, view);
	}

    public void initGridView(Context _context, View view) {
        Log.v("qq", "qq GridView initGridView");
        mContext = _context;

        // Read before the adapter and click handler are built, both of which consult it.
        is19Ban = JHPreferenceManager.getInstance(mContext, "pref").getBoolean("kidsLock");

        GridView gridView = (GridView) view.findViewById(R.id.gridView_category_popup);

        // The adapter keeps the same list object as the shared field, so click positions and cell
        // positions index the same entries.
        adapter = new GridAdapter(_context, BuildCategoryListInfo.allCategoryInfoArray);

        gridView.setAdapter(adapter);

        clickListener = new DialogContentsClicklListener();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Tapping an entry with an empty name is ignored and the host stays visible.
                if(BuildCategoryListInfo.allCategoryInfoArray.get(position).categoryName.equals(""))
                    return;

                //아동용 기기설정 중 카테고리 클릭시
                if(BuildCategoryListInfo.allCategoryInfoArray.get(position).categoryDispNo.equals("017001039") && is19Ban) {
                    // With kidsLock on, the category with display number 017001039 only raises an
                    // alert whose title and button both use the alert string; the return keeps the
                    // selection from reaching the callback.
                    new CremaAlertBuilder(mContext).setTitle(mContext.getText(R.string.alert))
                            .setMessage(mContext.getString(R.string.msg_kidslock_demand_release))
                            .setPositiveButton(mContext.getText(R.string.alert), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).show();
                    return;
                }

                // Sends the position as a decimal string, e.g. the first cell gives "0"; without a
                // callback the tap only hides the host.
                if(mDialogResult != null)
                    mDialogResult.finishDialogSelect(Integer.toString(position), parentView);

                hide();
            }
        });
    }

    /**
     * Both flag helpers read the shared list directly by position.
     */
    private boolean isUsersCustomCategory(int position){
        return BuildCategoryListInfo.allCategoryInfoArray.get(position).categorySelected;
    }

    private boolean isEditUsersCustomCategory(int position){
        return BuildCategoryListInfo.allCategoryInfoArray.get(position).categoryEditSelected;
    }

	/**
	 * Should be called before the user taps; a null callback makes taps only hide the host.
	 */
	public void setDialogResult(int _parentView, OnGridCategoryDialogResult _fresultDalog) {
        parentView = _parentView;
		mDialogResult = _fresultDalog;
	}

    public interface OnGridCategoryDialogResult{
        void finishDialogSelect(String result, int _parentView);
    }

    // gridview 설정
    public class GridAdapter extends BaseAdapter {
        private Context context;
        private final ArrayList<CustomCategoryInfo> categoryList;

        ViewHolder viewHolder;

        public GridAdapter(Context _context, ArrayList<CustomCategoryInfo> _categoryList) {
            context = _context;
            categoryList = _categoryList;
        }

        /**
         * Ignores convertView and inflates a new cell on every call, so no state from an earlier
         * position carries over.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();

            View view = inflater.inflate(R.layout.store_gridview_category_cell, null);
            LinearLayout layout_gridcell = (LinearLayout)view.findViewById(R.id.layout_gridcell);
            // The same 64 dp height, converted to pixels by DPIUtil, is applied to the cell
            // container here and to the label below.
            LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)DPIUtil.getInstance().dp2px(64));
            layout_gridcell.setLayoutParams(pa);

            viewHolder.tvGridItem = (TextView) view.findViewById(R.id.grid_item_textview);
            viewHolder.tvGridItem.setText(categoryList.get(position).categoryName);
            viewHolder.tvGridItem.setTag(position);
            view.setTag(viewHolder);

            // The label gets AbsListView.LayoutParams because it is handed to the GridView
            // directly as the cell view.
            viewHolder.tvGridItem.setLayoutParams(new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int)DPIUtil.getInstance().dp2px(64)));

            // Enabled state is set only for the category with display number 017001039, following
            // is19Ban.
            if(categoryList.get(position).categoryDispNo.equals("017001039")) {
                if(is19Ban) {
                    viewHolder.tvGridItem.setEnabled(false);
                } else {
                    viewHolder.tvGridItem.setEnabled(true);
                }
            }

            ((ViewGroup) viewHolder.tvGridItem.getParent()).removeView(viewHolder.tvGridItem);
            // The label was detached from its inflated parent just before, since a view that still
            // has a parent cannot be added to the GridView; only the TextView becomes the cell and
            // its container is dropped.
            return viewHolder.tvGridItem;
        }

        class ViewHolder{
            TextView tvGridItem;
        }

        /**
         * Count follows the shared list's current size; getItem and getItemId return null and 0
         * for every position.
         */
        public int getCount() {
            return categoryList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
    }

	/**
	 * 화면 버튼
	 *
	 */
	private class DialogContentsClicklListener implements View.OnClickListener {
		/**
		 * Cancel ids just hide the host; any other view must contain grid_item_textview, whose
		 * label is toasted and passed as the result text. The host is hidden on every path.
		 */
		public void onClick(View v) {

            if( v.getId() == R.id.btn_cancel || v.getId() == R.id.btn_cancel2) {
                hide();

            } else {
                Toast.makeText(mContext.getApplicationContext(), ((TextView) v.findViewById(R.id.grid_item_textview)).getText(), Toast.LENGTH_SHORT).show();

                if(mDialogResult != null)
                    mDialogResult.finishDialogSelect(((TextView) v.findViewById(R.id.grid_item_textview)).getText().toString(), parentView);
            }
            hide();
		}
	}
}
