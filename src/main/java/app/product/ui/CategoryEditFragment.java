/*
 * Lets the user reorder and replace the top store categories, working on a copy of
 * CategoryGridPresenter.topCategories. Each row has up, down and edit buttons, which appear only
 * in edit mode. Up and down swap neighbouring rows, and edit opens a CategoryPopup whose choice
 * replaces that row. Every redraw also saves: it writes the category codes under MyCategory,
 * replaces the shared topCategories with the working list and sets the activity's
 * isEditCompleteNotify flag.
 */
package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

import org.json.JSONArray;

import app.book.logic.CategoryGridPresenter;
import app.book.logic.CategoryItem;
import app.book.logic.CategoryPopup;
import app.book.logic.ListCellFactory;
import app.book.logic.StoreHelper;

public class CategoryEditFragment extends AbstractNetworkFragment {

	View rootView;
	
	
	/**
	 * Created on the first edit press and reused afterward, so its listener is attached only once.
	 */
	CategoryPopup categoryDialog;
	LinearLayout listContainer;
	private ArrayList<CategoryItem> categoryList;
	boolean editMode;
	Button editButton;
	
	/**
	 * Index of the row whose edit button was pressed last. onCategorySelected writes the chosen
	 * category into categoryList at this index.
	 */
	int selectedIndex = 999999999;
	/**
	 * originalCount is the size of the full category list and categoryCount is the number of top
	 * categories, both fixed in init. Loops over the working list use categoryCount, not the
	 * list's size.
	 */
	int originalCount;
	int categoryCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_main_classify_edit, null);
		// init comes first because it assigns editButton, which bindButtons needs.
		init();
		// 상단메뉴 구성 및 이벤트 설정
		bindButtons();
		return rootView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	/**
	 * 상단메뉴 구성 및 이벤트 설정
	 */
	private void bindButtons() {
		final Button backButton = (Button) rootView.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStackFor(activity);
			}
		});
		final LinearLayout layoutBackSubMenu = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
		layoutBackSubMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backButton.performClick();
			}
		});
		
		
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The assignment flips editMode and the branch tests the new value. Entering edit
				// mode relabels the button with title_classify3, and leaving it restores
				// menu_context_edit. The redraw then shows or hides the row buttons.
				if((editMode = !editMode))
				{
					editButton.setText(getResources().getString(R.string.title_classify3));
				}
				else
				{
					
					editButton.setText(getResources().getString(R.string.menu_context_edit));
				}
				renderCategories();
			}
		});
	}
	
	private void init() {
		editMode = false;
		// The notify flag is cleared below, then set again by the save that the first render
		// performs.
		selectedIndex = 999999999;
		((ActMain)activity).isEditCompleteNotify = false;
		
		editButton = (Button) rootView.findViewById(R.id.btnSave);
		// A separate list holding the same item objects. Reordering does not touch topCategories
		// until saveCategories copies this list back, but flag changes on items show in both
		// lists.
		categoryList = new ArrayList<CategoryItem>();
		categoryList.addAll(CategoryGridPresenter.topCategories);

		originalCount = CategoryGridPresenter.categoryItems.size();
		categoryCount = CategoryGridPresenter.topCategories.size();
		listContainer = (LinearLayout)rootView.findViewById(R.id.llListProduct);
		listContainer.removeAllViews();
		renderCategories();
	}
	@Override
	public void apiNewtworkInterfaceCompelete(String apiMethodName, String jsonData) {

	}
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiMethodName, String data, ArrayList<String> a) {
	}

	@Override
	public void apiNewtworkInterfaceError(String apiMethodName, String data) {
	}
	

	/**
	 * Rebuilds every row from categoryList and saves at the end. A divider goes above each row and
	 * one more below the last, so three categories give four dividers and seven child views.
	 */
	public void renderCategories() {
		listContainer.removeAllViews();
		ListCellFactory factory = new ListCellFactory(activity);
		LayoutInflater inflater = null;
		for(int i = 0; i < categoryCount; ++i) {
			// The inflater is fetched only on the first pass; with no categories, both the loop
			// and the lookup are skipped.
			if(inflater == null) {
				inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			View cell = inflater.inflate(R.layout.store_listview_classify_edit_list_cell, null);
			TextView categoryName = (TextView)cell.findViewById(R.id.tvCategoryName);
			Button btnUp = (Button)cell.findViewById(R.id.btnUp);
			Button btnDown = (Button)cell.findViewById(R.id.btnDown);
			Button btnEdit = (Button)cell.findViewById(R.id.btnEdit);
			
			if(editMode)
			{
				btnUp.setVisibility(View.VISIBLE);
				btnDown.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
			}
			else
			{
				btnUp.setVisibility(View.INVISIBLE);
				btnDown.setVisibility(View.INVISIBLE);
				btnEdit.setVisibility(View.INVISIBLE);
			}
			categoryName.setText(categoryList.get(i).label);
			// Each row's listeners capture its index at render time. Every change re-renders, so
			// the captured index always matches the current list.
			final int position = i;
			btnUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 cannot move up. For example, [A, B, C] with up pressed on row 2
					// becomes [A, C, B], and the rows are then redrawn and saved.
					if(position != 0) {
						CategoryItem currentItem = categoryList.get(position);
						CategoryItem upperItem = categoryList.get(position - 1);
						categoryList.set(position, upperItem);
						categoryList.set(position - 1, currentItem);
						renderCategories(); // view redraw
					}
				}
			});
			btnDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last row cannot move down.
					if(position != categoryCount - 1) {
						CategoryItem currentItem = categoryList.get(position);
						CategoryItem downItem = categoryList.get(position + 1);
						categoryList.set(position, downItem);
						categoryList.set(position + 1, currentItem);
						renderCategories(); // view redraw
					}
				}
			});
			btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks every working row selected and highlights only this one. In the full
					// list, it puts this item at the entry with the same code and unhighlights the
					// rest before opening the popup.
					int ccount = categoryCount;
					selectedIndex = position;
					CategoryItem selectItem;
					
					// clear popup flags.
					for(int j = 0; j < ccount; ++j) {
						categoryList.get(j).highlighted = false;
						categoryList.get(j).selected = true;
					}
					categoryList.get(position).highlighted = true;
					selectItem = categoryList.get(position);
					// apply display flag from whole.
					for(int j = 0; j < originalCount; ++j) {
						if(CategoryGridPresenter.categoryItems.get(j).categoryCode.equals(selectItem.categoryCode)) {
							CategoryGridPresenter.categoryItems.set(j, selectItem);
						}
						else {
							CategoryGridPresenter.categoryItems.get(j).highlighted = false;
						}
					}

					showCategoryDialog();
					categoryDialog.show();
				}
			});
			listContainer.addView(factory.createDivider());
			listContainer.addView(cell);
			if(categoryCount - 1 == i) {
				listContainer.addView(factory.createDivider());
			}
		}
		
		saveCategories();
	}
	private void showCategoryDialog() {
		if(categoryDialog == null) {
			categoryDialog = new CategoryPopup(activity, false);
			categoryDialog.setCategoryListener(1, new CategoryPopup.OnCategorySelectListener() {
				@Override
				public void onCategorySelected(String selectedCategoryIndex, int subCategoryIndex) {
					// The popup reports a category index as a string, which is parsed to a
					// position in the full categoryItems list.
					int indexNum = Integer.parseInt(selectedCategoryIndex);
					// clear selected flag.
					int len = originalCount;
					
					// All flags in the full list are cleared so the chosen item is the only one
					// selected and highlighted.
					for(int i = 0; i < len; ++i) {
						CategoryGridPresenter.categoryItems.get(i).highlighted = false;
						CategoryGridPresenter.categoryItems.get(i).selected = false;
					}
					
					CategoryItem selectedItem = CategoryGridPresenter.categoryItems.get(indexNum);
					selectedItem.selected = true;
					selectedItem.highlighted = true;
					
					CategoryGridPresenter.categoryItems.set(indexNum, selectedItem);
					
					// The chosen category replaces the row being edited.
					categoryList.set(selectedIndex, selectedItem);

					// Each working item is written back over the full-list entry with the same
					// code, so both lists hold the same objects before the redraw and save.
					for(int i = 0; i < categoryCount; ++i) {
						CategoryItem one = categoryList.get(i);
						for(int j = 0; j < originalCount; ++j) {
							if(one.categoryCode.equals(CategoryGridPresenter.categoryItems.get(j).categoryCode)) {
								CategoryGridPresenter.categoryItems.set(j, one);
							}
						}
					}
					
					renderCategories();
				}
			});
		}
	}
	
	/**
	 * Persists only the codes, in display order. The shared topCategories list is then cleared and
	 * refilled from the working list so its readers see the new order.
	 */
	private void saveCategories() {
		StoreHelper h = new StoreHelper(activity);
		JSONArray final_result = new JSONArray();
		JSONArray v = new JSONArray();
		for(int i = 0; i < categoryCount; ++i) {
			v.put(categoryList.get(i).categoryCode);
		}
		h.saveJsonArray("MyCategory", v);
		CategoryGridPresenter.topCategories.clear();
		CategoryGridPresenter.topCategories.addAll(categoryList);
		
		((ActMain)activity).isEditCompleteNotify = true;
	}
}
