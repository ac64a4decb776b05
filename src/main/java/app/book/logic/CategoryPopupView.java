/*
 * Shows a category grid popup inside a caller-supplied container and reports the chosen category
 * through CategoryListener. The constructor inflates the layout into the container. When
 * CategoryGridPresenter.categoryItems holds data, it builds a CategoryAdapter over that shared
 * static list; otherwise it shows an error toast and hides the container. The container's
 * visibility is the popup's whole state: show2 makes it visible, and hide and every accepted
 * selection make it GONE. Callers pass a listener and a type to setListener, and the type is
 * echoed back unchanged on each selection.
 */
package app.book.logic;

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

import app.util.graphics.DpiUtil;
import app.util.prefs.PrefManager;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class CategoryPopupView extends LinearLayout {

	/**
	 * Caller-chosen value passed back unchanged as the second argument of onSelected, so one
	 * listener can tell which popup fired.
	 */
	int selectType;
	/**
	 * Read once from preferences in initGridView; the click handler and the adapter both use this
	 * snapshot, so a later change to the preference is not seen by this view.
	 */
	boolean kidsLocked;
	LinearLayout container;
	View rootView;
	CategoryAdapter adapter;
	CategoryListener listener;
	Context context;
	public interface CategoryListener {
		public void onSelected(String name, int type);
	}
	/**
	 * The layout is inflated into container rather than into this view; context is stored before
	 * initView because the error toast and the grid setup both use it.
	 */
	public CategoryPopupView(Context context, LinearLayout container) {
		super(context);
		this.context = context;		
		this.container = container;		
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = null;
		// Attaching to container (third argument true) makes the container host the popup, which
		// is why hide and isPopupShown act on container rather than on this view.
		v = inflater.inflate(R.layout.store_gridview_category_expert, container, true);
		Log.v("qq","qq GridView initView CategoryGridPresenter.categoryItems:"+CategoryGridPresenter.categoryItems);
		if (CategoryGridPresenter.categoryItems != null) {
			Log.v("qq","qq GridView initView CategoryGridPresenter.categoryItems size():"+CategoryGridPresenter.categoryItems.size());
		}

		// 카테고리 데이터가 하나도 없는 경우 에러.. 팝업 보이지 않게 함.
		if (CategoryGridPresenter.categoryItems == null || CategoryGridPresenter.categoryItems.size() == 0 )
		{
			Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
			hide();
		}
		else
		{
			initGridView(context, v);			
		}
	}
	
	public void hide()
	{
		container.setVisibility(View.GONE);		
	}
	
	/**
	 * Can be called before or after construction, because the click handler reads both fields only
	 * when a tap happens.
	 */
	public void setListener(int type, CategoryListener listener)
	{
		this.selectType = type;
		this.listener = listener;
	}	
	
	public void initGridView(Context context, View v) {
		
		Log.v("qq","qq GridView initGridView");
		
		// 키즈락 여부 얻어옴. 관장분야 키즈락 활성화 처리 위함.
		this.context = context;
		PrefManager prefMgr = PrefManager.getInstance(context, "pref");	
		kidsLocked = prefMgr.getBoolean("kidsLock");		

		GridView gridview;
		
			gridview = (GridView) v.findViewById(R.id.gridView_category_popup);
			// The adapter and the click handler index the same static list, so grid positions
			// match list indices one to one.
			adapter = new CategoryAdapter( context, CategoryGridPresenter.categoryItems);
			gridview.setAdapter(adapter);
			// 생성만 하고 어디에도 등록하지 않음
			new ItemClickListener();

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					
					// Blank-label cells are inert: no dialog, no callback, and the popup stays
					// open.
					if (CategoryGridPresenter.categoryItems.get(position).label.equals(""))
					{
						return;
					}
					
					// 만 3세 미만 관심분야는 키즈락 상태에 따라 다르게 처리 함.
					if (CategoryGridPresenter.categoryItems.get(position).categoryCode.equals("017001039"))
					{
						// 키즈락이 설정된 경우에는 분야 선택 못하도록 함.
						if (kidsLocked == true)
						{
							
							// The dialog's only button just dismisses it; the popup stays open and
							// no selection is reported.
							new ReversedButtonDialogBuilder(CategoryPopupView.this.context)
							.setTitle(CategoryPopupView.this.context.getText(R.string.alert))
							.setMessage(
									CategoryPopupView.this.context.getString(R.string.msg_kidslock_demand_release))
							.setPositiveButton(CategoryPopupView.this.context.getText(R.string.alert),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
							
							return;
						}
					}
					
					if (listener != null) 
					{
						// The category is reported by its grid position as a string, not by its
						// label; for example, tapping the third cell sends "2".
						listener.onSelected(Integer.toString(position), selectType);
					}
					// hide runs even without a listener, so any accepted tap closes the popup.
					hide();
	
				}
			});	
	}
	
	/**
	 * Only VISIBLE counts as shown; both GONE and INVISIBLE return false.
	 */
	public boolean isPopupShown()
	{
		if (container.getVisibility() == View.VISIBLE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only makes the container visible and shows whatever grid the constructor built, so it
	 * requires that the constructor found category data; otherwise adapter is null when the first
	 * log line reads it.
	 */
	public void show2() {
		Log.v("qq","qq GridView show() adapter.getCount():"+adapter.getCount());
		Log.v("qq","qq GridView show() CategoryGridPresenter.categoryItems size():"+CategoryGridPresenter.categoryItems.size());
		container.setVisibility(View.VISIBLE);
	}
	
	public CategoryAdapter getAdapter() {
		return adapter;
	}

	public void setView(View view) {
		rootView = view;
	}
	
	/**
	 * Adapter over a category list; each cell shows the item's label at a fixed height of 64 dp.
	 */
	public class CategoryAdapter extends BaseAdapter {
		private Context context;
		private final ArrayList<CategoryItem>items;

		public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder 
		{
			TextView label;
		}
		
		ViewHolder holder;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // convertView is ignored, so a fresh cell is inflated on every call and the holder
		    // field is overwritten each time.
		    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        holder = new ViewHolder();
	        	        
	        View rootView = inflater.inflate(R.layout.store_gridview_category_cell, null);
	        	
	        LinearLayout layoutItem = (LinearLayout)rootView.findViewById(R.id.layout_gridcell);
	        // The 64 dp height is applied twice, here to the inner cell layout and below to the
	        // cell root as AbsListView params, so the GridView row matches the cell.
	        layoutItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DpiUtil.getInstance().dpToPx( 64 )));
	        	
	        TextView label = (TextView) rootView.findViewById(R.id.grid_item_textview);
	        	
			label.setText(items.get(position).label);
	        label.setTag(position);
	        rootView.setTag(holder);
	        holder.label = label;

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DpiUtil.getInstance().dpToPx( 64 ));
			rootView.setLayoutParams(params);	        		        	
				
			// 관심분야 항목중 3세 미만 항목은 키즈락 상태에 따라 다르게 나타내야 함.
			if (items.get(position).categoryCode.equals("017001039"))
			{
				// Disabling the label does not stop the grid's item click; the tap on this
				// category is blocked in the click handler instead.
				if (kidsLocked == true)
				{
					holder.label.setEnabled( false );
				}
				else
				{
					holder.label.setEnabled( true );
				}
			}		
	            
	        return rootView;
	    }		
	}

	/**
	 * 메인 버튼 클릭 리스너
	 */
	private class ItemClickListener implements OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_cancel || id == R.id.btn_cancel2) {
				hide();
			} 
			else 
			{
				Toast.makeText(CategoryPopupView.this.context.getApplicationContext(), 
						       ((TextView) v.findViewById(R.id.grid_item_textview)).getText(),
						       Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onSelected(((TextView) v.findViewById(R.id.grid_item_textview)).getText().toString(), selectType);
				}
			}
			
			hide();
		
		}
	}
}
