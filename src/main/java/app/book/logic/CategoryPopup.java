/*
 * Shows the shared category list in CategoryGridPresenter.categoryItems as a dimmed, untitled grid
 * dialog and reports a tapped cell to an OnCategorySelectListener, passing back the caller id
 * given with it. Call setCategoryListener before the user can tap, because each click path reads
 * listener only at click time. onCreate sets up the window and either aborts on an empty list or
 * calls initGrid, which reads the kids-lock preference, builds the adapter and wires the buttons.
 * editMode decides the title, which buttons show, and whether selected cells are styled and
 * blocked.
 */
package app.book.logic;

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

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.R;

import app.product.ui.CategoryEditFragment;
import app.util.prefs.PrefManager;

import java.util.ArrayList;

public class CategoryPopup extends Dialog {
	/**
	 * In edit mode, cells get no state styling and selected cells can still be picked.
	 */
	boolean editMode;
	/**
	 * Set in initGrid before the adapter is built, because getView reads colors through it.
	 */
	Context popupContext;
	/**
	 * The constructor's context, which PopupClickListener casts to ActMain to open the edit
	 * fragment.
	 */
	Context context;
	PopupClickListener clickListener;
	/**
	 * Read once per initGrid call, so a preference change made while the dialog is open has no
	 * effect until the grid is built again.
	 */
	boolean kidsLockEnabled;
	
	/**
	 * Echoed back to the listener so one listener can tell which caller opened the popup.
	 */
	int callerId;
	public CategoryPopup(Context context,boolean editMode) {
		super(context);
		
		this.context = context;
		this.editMode = editMode;
	}
	
	/**
	 * Draws each CategoryItem from the list it was given; it holds that list by reference, so
	 * changes to the shared list show on the next redraw.
	 */
	public class CategoryAdapter extends BaseAdapter{
		private Context    context;
		private final ArrayList<CategoryItem> items;
		/**
		 * Shared field reused by every getView call, so it only holds the holder of the view being
		 * bound.
		 */
		ViewHolder holder;

		public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
			this.context = context;
			this.items = items;
		}

		class ViewHolder {
			TextView  label;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = convertView;

			// A new cell is inflated and its holder stored as the view tag; a recycled cell gets
			// its holder back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.store_gridview_category_cell, null);
				holder.label = (TextView) v.findViewById(R.id.grid_item_textview);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.label.setText(items.get(position).label);
			// Tags the label with its position so a later reader of the view can recover which row
			// it shows.
			holder.label.setTag(Integer.valueOf(position));
			
			// configure by state
			if(!editMode){
				// A selected cell shows gray text on white, and if it is also highlighted that is
				// overridden with white text on the selection drawable; an unselected cell gets
				// the clickable selector.
				if(items.get(position).selected){
					holder.label.setTextColor(Color.parseColor("#949494"));
					// Clears any drawable left on a recycled view before the flat white color is
					// set.
					holder.label.setBackgroundResource(0);
					holder.label.setBackgroundColor(Color.parseColor("#FFFFFF"));
					if(items.get(position).highlighted){
						holder.label.setTextColor(Color.parseColor("#FFFFFF"));
						holder.label.setBackgroundResource(R.drawable.more_pop_menu_select);						
					}
				}else{
					holder.label.setTextColor(popupContext.getResources().getColorStateList(R.color.textcolor_button_balack_white));
					holder.label.setBackgroundResource(R.drawable.yes24_control_button_category_grid_selector);
				}
			}
			
			// kids lock
			if(items.get(position).categoryCode.equals("017001039")){
				// Only the cell with this code is enabled or disabled; the else branch re-enables
				// it when the lock is off.
				if(kidsLockEnabled){
					holder.label.setEnabled(false);
				}else{
					holder.label.setEnabled(true);
				}
			}
			return v;
		}

	}
	
	/**
	 * Treats a selected item as locked, which in non-edit mode turns a tap into a toast instead of
	 * a pick.
	 */
	private boolean isLocked(int position){
		ArrayList<CategoryItem> items = CategoryGridPresenter.categoryItems;
		return items.get(position).selected;
	}
	
	private boolean isHighlighted(int position){
		return CategoryGridPresenter.categoryItems.get(position).highlighted;
	}
	
	/**
	 * Stores both values together; with a null listener, taps still close the popup but report
	 * nothing.
	 */
	public void setCategoryListener(int callerId,OnCategorySelectListener listener) {
		this.callerId = callerId;
		this.listener = listener;
	}
	
	public interface OnCategorySelectListener {
		void onCategorySelected(String categoryCode,int callerId);
	}

	OnCategorySelectListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A transparent window background lets the layout's own shape show, and FLAG_DIM_BEHIND
		// with 0.8 darkens most of the screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_gridview_category);
		
		StoreHelper helper = new StoreHelper(context);

		ArrayList<CategoryItem> categoryItems = CategoryGridPresenter.categoryItems;
		// A null or empty list shows an error toast and closes the popup, so initGrid never runs.
		if(categoryItems == null || categoryItems.size() == 0){
			Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
			dismiss();
		}else{
			initGrid(context);
		}
	}
	
	public void initGrid(Context context){
		this.popupContext = context;
		
		// Reads the kidsLock flag from the "pref" store; the adapter and click handler both read
		// the stored copy.
		kidsLockEnabled = PrefManager.getInstance(context,"pref").getBoolean("kidsLock");
		
		GridView grid = (GridView)findViewById(R.id.gridView_category_popup);
		Button classfySet = (Button) findViewById(R.id.btnClassifySetting);
		TextView tv_gridviewTitle = (TextView) findViewById(R.id.tv_gridviewTitle);
		LinearLayout layout_topBtncancel = (LinearLayout) findViewById(R.id.layout_topBtncancel);
		Button    btn_cancel = (Button)findViewById(R.id.btn_cancel);
		Button    btn_cancel2 = (Button)findViewById(R.id.btn_cancel2);
		grid.setAdapter(new CategoryAdapter(context, CategoryGridPresenter.categoryItems));
		
		clickListener = new PopupClickListener();

		// Edit mode shows the top cancel row and the settings button and hides the bottom cancel
		// button; normal mode does the reverse, and each mode gets its own title.
		if(editMode){
			layout_topBtncancel.setVisibility(View.VISIBLE);
			tv_gridviewTitle.setText(popupContext.getString(R.string.title_classify));
			classfySet.setVisibility(View.VISIBLE);
			btn_cancel2.setVisibility(View.GONE);
		}else{
			layout_topBtncancel.setVisibility(View.GONE);
			tv_gridviewTitle.setText(popupContext.getString(R.string.title_classify2));
			classfySet.setVisibility(View.GONE);
			btn_cancel2.setVisibility(View.VISIBLE);
		}
		
		classfySet.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		btn_cancel2.setOnClickListener(clickListener);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
				// Cells with an empty label are ignored, so the popup stays open.
				if(CategoryGridPresenter.categoryItems.get(position).label.equals("")){
					return;
				}
				
				// With kids lock on, this category opens an alert and returns; the accept handler
				// is empty, so the popup stays open.
				if(CategoryGridPresenter.categoryItems.get(position).categoryCode.equals("017001039")){
					if(kidsLockEnabled){
						new ReversedButtonDialogBuilder(popupContext)
							.setTitle(popupContext.getText(R.string.alert))
							.setMessage(popupContext.getString(R.string.msg_kidslock_demand_release))
							.setPositiveButton(popupContext.getText(R.string.accept), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						return;
					}
				}
				
				// In normal mode, a selected cell shows its label followed by one of two messages,
				// chosen by whether it is highlighted, and the popup stays open.
				if(!editMode){
					if(isLocked(position)){
						 String msg;
						 
						if(isHighlighted(position)){
							msg = ((TextView)view.findViewById(R.id.grid_item_textview)).getText()+popupContext.getString(R.string.alert_message_category_popup_adjusted);
						}else{
							msg = ((TextView)view.findViewById(R.id.grid_item_textview)).getText()+popupContext.getString(R.string.alert_message_category_popup_edited);
						}
						
						Toast alert = Toast.makeText(popupContext,msg,Toast.LENGTH_SHORT);
						TextView messageView = (TextView) alert.getView().findViewById(android.R.id.message);
						// setTextSize without a unit uses scaled pixels, so this is 13sp.
						messageView.setTextSize(13);
						
						if(view!=null){
							messageView.setGravity(Gravity.CENTER);
						}
						alert.show();
						return;	
					}
				}
				
				if(listener!=null){
					// Reports the cell's position as a decimal string, so the third cell sends
					// "2", together with the stored callerId; the popup closes either way.
					listener.onCategorySelected(Integer.toString(position),callerId);
				}
				dismiss();
			}
		});
	}
	
	/**
	 * Handles the settings and cancel buttons, and any other view that contains a
	 * grid_item_textview label; every branch ends by closing the popup.
	 */
	private class PopupClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnClassifySetting){
				// The edit fragment is added to the main container only when a listener is set.
				if(listener!=null){
					((ActMain)context).addFragment(R.id.fragment_container_main, new CategoryEditFragment());
				}
			}else if( v.getId() == R.id.btn_cancel || v.getId() == R.id.btn_cancel2){
				dismiss();
			}else{
				// Any other clicked view shows a toast with its label text and reports that text,
				// not a position, to the listener.
				Toast alert = Toast.makeText(popupContext.getApplicationContext(),((TextView)v.findViewById(R.id.grid_item_textview)).getText(),Toast.LENGTH_SHORT);
				alert.show();
				
				if(listener!=null)
					listener.onCategorySelected(((TextView)v.findViewById(R.id.grid_item_textview)).getText().toString(),callerId);				
			}
			
			// Runs after every branch, including after the edit fragment has been added.
			dismiss();
		}
	}
}
