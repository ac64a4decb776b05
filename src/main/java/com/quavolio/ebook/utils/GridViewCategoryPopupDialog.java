/*
 * Shows a modal category picker over a dimmed window, filling a grid from the shared
 * BuildCategoryListInfo.allCategoryInfoArray list. The caller constructs the dialog, registers a
 * callback through setDialogResult, then shows it; onCreate checks the shared list and either
 * dismisses at once or calls initGridView, which wires the adapter and listeners. A grid tap hands
 * the tapped position as a string, together with the stored parentView id, to the callback and
 * closes the dialog. The isClassifyButtonVisible flag picks between two modes: one with a settings
 * button that can open ClassifySettingFragment, and one where categories flagged categorySelected
 * are answered with a toast instead of being returned.
 */
package com.quavolio.ebook.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.fragment.ClassifySettingFragment;

import java.util.ArrayList;

/**
 * 화면
 */
public class GridViewCategoryPopupDialog extends Dialog {

    /**
     * View id supplied through setDialogResult and passed back unchanged with every result given
     * to the callback.
     */
    int parentView;
    OnGridCategoryDialogResult mDialogResult;

    /**
     * context is set in the constructor and used by onCreate; mContext is only set once
     * initGridView runs, so the click handlers and getView that read mContext depend on
     * initGridView having been called first.
     */
    Context mContext, context;
    CommonLogic cLogic;
    DataProductType.CategoryList cData;

    DialogContentsClicklListener clickListener ;

    /**
     * is19Ban mirrors the kidsLock preference as read in initGridView; a change to the preference
     * while the dialog is open is not seen by the grid.
     */
    boolean isClassifyButtonVisible, is19Ban;

	public GridViewCategoryPopupDialog(Context _context, boolean isClassifyButtonVisible) {
		super(_context);
        this.context = _context;
        this.isClassifyButtonVisible = isClassifyButtonVisible;
	}

    /** Called when the dialog is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. DIALOG의 배경을 투명화
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 2. DIALOG의 뒤 배경 어둡게

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND is what makes dimAmount take effect; 0.8 darkens the content behind the
        // dialog strongly.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

        // 3. 타이틀바 삭제
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.store_gridview_category);

        cLogic = new CommonLogic(context);
        // An absent or empty shared list shows an error toast and dismisses the dialog at once;
        // the early return keeps initGridView from running, so no adapter or listeners are
        // attached.
        if(BuildCategoryListInfo.allCategoryInfoArray == null || BuildCategoryListInfo.allCategoryInfoArray.size() == 0 ) {
            Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        initGridView(context);
	}

    public void initGridView(Context _context) {
        mContext = _context;

        // Both the adapter and the item-click handler consult this flag, so it is read before
        // either is created.
        is19Ban = JHPreferenceManager.getInstance(mContext, "pref").getBoolean("kidsLock");

        GridView gridView = (GridView) findViewById(R.id.gridView_category_popup);

        Button btnClassifySetting = (Button)findViewById(R.id.btnClassifySetting);
        TextView tv_gridviewTitle = (TextView)findViewById(R.id.tv_gridviewTitle);
        LinearLayout layout_topBtncancel = (LinearLayout)findViewById(R.id.layout_topBtncancel);
        Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
        Button btn_cancel2 = (Button)findViewById(R.id.btn_cancel2);

        // The adapter keeps the same list object as BuildCategoryListInfo.allCategoryInfoArray, so
        // positions in getView and in the click handler index the same entries.
        gridView.setAdapter(new GridAdapter(_context, BuildCategoryListInfo.allCategoryInfoArray));

        clickListener = new DialogContentsClicklListener();
        // Settings mode shows the top cancel row and the settings button and hides the bottom
        // cancel button; the other mode inverts all three and uses the second title string.
        if(isClassifyButtonVisible) {
            layout_topBtncancel.setVisibility(LinearLayout.VISIBLE);
            tv_gridviewTitle.setText(mContext.getString(R.string.title_classify));
            btnClassifySetting.setVisibility(Button.VISIBLE);
            btn_cancel2.setVisibility(Button.GONE);

        } else {
            layout_topBtncancel.setVisibility(LinearLayout.GONE);
            tv_gridviewTitle.setText(mContext.getString(R.string.title_classify2));
            btnClassifySetting.setVisibility(Button.GONE);
            btn_cancel2.setVisibility(Button.VISIBLE);
        }


        btnClassifySetting.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        btn_cancel2.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Tapping an entry whose name is empty is ignored and the dialog stays open.
                if(BuildCategoryListInfo.allCategoryInfoArray.get(position).categoryName.equals(""))
                    return;

                //아동용 기기설정 중 카테고리 클릭시
                if(BuildCategoryListInfo.allCategoryInfoArray.get(position).categoryDispNo.equals("017001039") && is19Ban) {
                    // With kidsLock on, the category with display number 017001039 only shows an
                    // alert asking to release the lock; its button handler does nothing, and the
                    // return keeps the selection from reaching the callback.
                    new CremaAlertBuilder(mContext).setTitle(mContext.getText(R.string.alert))
                            .setMessage(mContext.getString(R.string.msg_kidslock_demand_release))
                            .setPositiveButton(mContext.getText(R.string.accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).show();
                    return;
                }

                // In the mode without the settings button, an entry already flagged
                // categorySelected cannot be picked; a toast names it and the dialog stays open.
                if(!isClassifyButtonVisible) {
                    if(isUsersCustomCategory(position)) {
                        String message;
                        // The toast text is the cell's label followed by one of two suffix
                        // strings, chosen by the entry's categoryEditSelected flag.
                        if(isEditUsersCustomCategory(position)) {
                            message = ((TextView) v.findViewById(R.id.grid_item_textview)).getText()+mContext.getString(R.string.alert_message_category_popup_adjusted);
                        } else {
                            message = ((TextView) v.findViewById(R.id.grid_item_textview)).getText()+mContext.getString(R.string.alert_message_category_popup_edited);
                        }

                        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT );
                        // Looks up the default toast view's android.R.id.message to shrink the
                        // text to 13 and centre it, which relies on Toast.makeText supplying a
                        // view that contains that id.
                        TextView tv = (TextView )toast.getView().findViewById(android.R.id.message);
                        tv.setTextSize(13);
                        if( v != null) tv.setGravity(Gravity.CENTER);
                        toast.show();
                        return;
                    }
                }

                // The result is the position as a decimal string, e.g. the fourth cell gives "3",
                // usable as an index into allCategoryInfoArray; with no callback registered the
                // tap only closes the dialog.
                if(mDialogResult != null)
                    mDialogResult.finishDialogSelect(Integer.toString(position), parentView);

                dismiss();
            }
        });
    }

    /**
     * Both flag helpers read the shared list directly, so they reflect whatever was last stored in
     * those entries.
     */
    private boolean isUsersCustomCategory(int position){
        return BuildCategoryListInfo.allCategoryInfoArray.get(position).categorySelected;
    }

    private boolean isEditUsersCustomCategory(int position){
        return BuildCategoryListInfo.allCategoryInfoArray.get(position).categoryEditSelected;
    }

	/**
	 * Should be called before the user taps; with a null callback, selections close the dialog
	 * without reporting anything.
	 */
	public void setDialogResult(int _parentView, OnGridCategoryDialogResult _fresultDalog) {
        parentView = _parentView;
		mDialogResult = _fresultDalog;
	}

    /**
     * For grid taps, result is the selected position as a string and _parentView is the id given
     * to setDialogResult.
     */
    public interface OnGridCategoryDialogResult{
        void finishDialogSelect(String result, int _parentView);
    }

    // gridview 설정
    public class GridAdapter extends BaseAdapter {
        private Context context;
        private final ArrayList<CustomCategoryInfo> categoryList;

        /**
         * Overwritten on every getView call; it only refers to the holder of the cell currently
         * being bound.
         */
        ViewHolder viewHolder;

        public GridAdapter(Context _context, ArrayList<CustomCategoryInfo> _categoryList) {
            context = _context;
            categoryList = _categoryList;
        }

        /**
         * Inflates a cell only when no recycled view is offered, otherwise takes the holder from
         * the view's tag, then rebinds the label and styling for this position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(convertView == null ){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.store_gridview_category_cell, null);
                viewHolder.tvGridItem = (TextView) convertView.findViewById(R.id.grid_item_textview);
                // Set only at inflation, so the tag keeps the position the cell was first created
                // for even after the view is recycled.
                viewHolder.tvGridItem.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvGridItem.setText(categoryList.get(position).categoryName);


            //사용자 정의 카테고리 팝업
            if (!isClassifyButtonVisible) {
                // In the mode without the settings button, a categorySelected entry gets grey text
                // on white with no background drawable, and when categoryEditSelected is also set,
                // white text over the selection drawable; other entries get the normal selector
                // and colour state list.
                if (categoryList.get(position).categorySelected) {
                    viewHolder.tvGridItem.setTextColor(Color.parseColor("#949494"));
                    viewHolder.tvGridItem.setBackgroundResource(0);
                    viewHolder.tvGridItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    if(categoryList.get(position).categoryEditSelected) {
                        viewHolder.tvGridItem.setTextColor(Color.parseColor("#FFFFFF"));
                        viewHolder.tvGridItem.setBackgroundResource(R.drawable.more_pop_menu_select);
                    }
                }
                else {
                    viewHolder.tvGridItem.setTextColor(mContext.getResources().getColorStateList(R.color.textcolor_button_balack_white));
                    viewHolder.tvGridItem.setBackgroundResource(R.drawable.yes24_control_button_category_grid_selector);
                }
            }

            //키즈락 설정 시 19금 카테고리 비활성화
            if(categoryList.get(position).categoryDispNo.equals("017001039")) {
                // Enabled state is set only for the category with display number 017001039,
                // following is19Ban.
                if(is19Ban) {
                    viewHolder.tvGridItem.setEnabled(false);
                } else {
                    viewHolder.tvGridItem.setEnabled(true);
                }
            }

            return convertView;
        }

        class ViewHolder{
            TextView tvGridItem;
        }

        /**
         * Count follows the shared list's current size; getItem and getItemId return null and 0
         * for every position, so code needing an entry reads the list by position.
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
		 * The settings button adds ClassifySettingFragment to ActMain's main container only when a
		 * callback is registered, and the cast requires the dialog's context to be an ActMain; the
		 * cancel buttons just close.
		 */
		public void onClick(View v) {

            if(v.getId() == R.id.btnClassifySetting) {
                if(mDialogResult != null)
                    ((ActMain)context).addFragment(R.id.fragment_container_main, new ClassifySettingFragment());

            } else if( v.getId() == R.id.btn_cancel || v.getId() == R.id.btn_cancel2) {
                dismiss();

            } else {
                // Any other view is expected to contain grid_item_textview; its label is toasted
                // and passed as the result text instead of a position.
                Toast.makeText(mContext.getApplicationContext(), ((TextView) v.findViewById(R.id.grid_item_textview)).getText(), Toast.LENGTH_SHORT).show();

                if(mDialogResult != null)
                    mDialogResult.finishDialogSelect(((TextView) v.findViewById(R.id.grid_item_textview)).getText().toString(), parentView);
            }
            // Runs after every branch, so the settings button also closes the dialog once the
            // fragment is added.
            dismiss();
		}
	}
}
