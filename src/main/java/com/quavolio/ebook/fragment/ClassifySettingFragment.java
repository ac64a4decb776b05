/*
 * Shows the user's custom category order as a list of rows. Each row can be moved up or down, or
 * swapped for another category picked from a grid popup. init takes a working copy of the shared
 * custom order, every change mutates that copy and rebuilds all rows through MakeClassifyEditView,
 * and each rebuild ends in saveCustomCategoryResult. That save writes the order's display numbers
 * to preferences, replaces the shared order list and flags the activity that edits were committed.
 * The Edit/Save button only toggles whether the row controls are visible.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.BuildCategoryListInfo;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.CommonView;
import com.quavolio.ebook.utils.CustomCategoryInfo;
import com.quavolio.ebook.utils.GridViewCategoryPopupDialog;

import java.util.ArrayList;

import org.json.JSONArray;

public class ClassifySettingFragment extends BaseFragment 
{
	public ClassifySettingFragment() {}
	
	View rootView;
	
	/**
	 * Sentinel for editSelectedPos meaning no row has been picked for replacement yet.
	 */
	final int NONE_SELECTED = 999999999;
	
	DataProductType.ProductList cData;
	
	SharedPreferences cSetting;
	
	Button btnSave;
	
	LinearLayout llListProduct;
	
	/**
	 * Both lengths are captured once in init. The loops rely on the working copy keeping that
	 * length, which holds because it is only changed with set, never add or remove.
	 */
	int lengthAllCategories;
	int lengthCustomCategories;
	
	GridViewCategoryPopupDialog categoryPopup;
	
	/**
	 * addAll copies references, so these are the same CustomCategoryInfo objects as in the shared
	 * arrays, and flag changes on them are visible there too.
	 */
	private ArrayList<CustomCategoryInfo> tempClassifySettingListArray;
	
	boolean isEditMode;
	int editSelectedPos = NONE_SELECTED;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		super.onCreateView(inflater, container, savedInstanceState);
	
		rootView = inflater.inflate(R.layout.store_fragment_main_classify_edit, null);
		
		init();
		subTitleInit();
		
		return rootView;
	}
	
	private void init() 
	{
		// Clears the activity's commit flag, though the MakeClassifyEditView call at the end of
		// init saves and sets it back to true.
		isEditMode = false;
		editSelectedPos = NONE_SELECTED;
		
		((ActMain)mBaseContext).isEditCompleteNotify = isEditMode;
		
		btnSave = (Button)rootView.findViewById(R.id.btnSave);
		
		tempClassifySettingListArray = new ArrayList<CustomCategoryInfo>();
		tempClassifySettingListArray.addAll(BuildCategoryListInfo.customCategoryOrderArray);
		
		lengthAllCategories = BuildCategoryListInfo.allCategoryInfoArray.size();
		lengthCustomCategories = BuildCategoryListInfo.customCategoryOrderArray.size();
		
		llListProduct = (LinearLayout)rootView.findViewById(R.id.llListProduct);
		llListProduct.removeAllViews();
		
		MakeClassifyEditView();
	}
	
	private void subTitleInit() 
	{
		final Button btnSubBack = (Button)rootView.findViewById(R.id.btnBack);
		btnSubBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				popBackStack(mBaseContext);
			}
		});
		
		LinearLayout layoutBackSubMenu = (LinearLayout)rootView.findViewById(R.id.layoutBackSubMenu);
		// Tapping anywhere in the back area is forwarded to the back button so both share one
		// handler.
		layoutBackSubMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				btnSubBack.performClick();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Flipping the mode only changes row control visibility. The rebuild that follows
				// also re-saves the unchanged order.
				isEditMode = !isEditMode;
				
				if(isEditMode == true)
				{
					btnSave.setText(getResources().getString(R.string.title_classify3));
				}
				else
				{
					btnSave.setText(getResources().getString(R.string.menu_context_edit));
				}
				
				MakeClassifyEditView();
			}
		});
	}
	
	public void MakeClassifyEditView()
	{
		llListProduct.removeAllViews();
		
		CommonView cc = new CommonView(mBaseContext);
		
		LayoutInflater inflater = null; 
		for(int i = 0 ; i < lengthCustomCategories ; i++)
		{
			// The inflater is fetched lazily, so an empty order never asks for the service.
			if(inflater == null)
			{
				inflater = (LayoutInflater)mBaseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		
			View view = inflater.inflate(R.layout.store_listview_classify_edit_list_cell, null);

			TextView mTvCategory = (TextView)view.findViewById(R.id.tvCategoryName);

			Button  mBtnddUp = (Button)view.findViewById(R.id.btnUp);
			Button  mBtnDown = (Button)view.findViewById(R.id.btnDown);
			Button  mBtnEdit = (Button)view.findViewById(R.id.btnEdit);
			
			if(isEditMode == true)
			{
				mBtnddUp.setVisibility(View.VISIBLE);
				mBtnDown.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.VISIBLE);
			}
			else
			{
				mBtnddUp.setVisibility(View.INVISIBLE);
				mBtnDown.setVisibility(View.INVISIBLE);
				mBtnEdit.setVisibility(View.INVISIBLE);
			}

			mTvCategory.setText(tempClassifySettingListArray.get(i).categoryName);
			
			// Each row's listeners capture the index the row had when it was built. This stays
			// correct because every change rebuilds all rows.
			final int position = i;
			
			mBtnddUp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The top row cannot move up. For position 2, [A,B,C] becomes [A,C,B].
					if(position != 0)
					{
						CustomCategoryInfo mDataSource = tempClassifySettingListArray.get(position);
						CustomCategoryInfo mDataSourceUp = tempClassifySettingListArray.get(position-1);
						
						tempClassifySettingListArray.set(position, mDataSourceUp);
						tempClassifySettingListArray.set(position-1, mDataSource);
						
						MakeClassifyEditView();
					}
				}
			});
			
			mBtnDown.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The bottom row cannot move down, and the swap mirrors the up case with
					// position+1.
					if(position != lengthCustomCategories-1)
					{
						CustomCategoryInfo mDataSource = tempClassifySettingListArray.get(position);
						CustomCategoryInfo mDataSourceDown = tempClassifySettingListArray.get(position+1);
						
						tempClassifySettingListArray.set(position, mDataSourceDown);
						tempClassifySettingListArray.set(position+1, mDataSource);
						
						MakeClassifyEditView();
					}
				}
			});
			
			mBtnEdit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Remembered so the popup callback knows which row to replace.
					editSelectedPos = position;
				
					// Before the popup opens, every row loses its edit mark and is flagged
					// selected, then only the tapped row gets the edit mark.
					for(int j = 0 ; j < lengthCustomCategories ; j++)
					{
						tempClassifySettingListArray.get(j).categoryEditSelected = false;
						tempClassifySettingListArray.get(j).categorySelected = true;
					}
					
					tempClassifySettingListArray.get(position).categoryEditSelected = true;
					
					CustomCategoryInfo selectedInfo = tempClassifySettingListArray.get(position);

					// mark only the category being edited in the full category list
					for(int i = 0 ; i < lengthAllCategories ; i++)
					{
						// The matching entry, found by display number, is replaced with the row's
						// own object. Every other entry in the full list has its edit mark
						// cleared.
						if(BuildCategoryListInfo.allCategoryInfoArray.get(i).categoryDispNo.equals(selectedInfo.categoryDispNo) == true)
						{
							BuildCategoryListInfo.allCategoryInfoArray.set(i, selectedInfo);
						}
						else
						{
							BuildCategoryListInfo.allCategoryInfoArray.get(i).categoryEditSelected = false;
						}
					}
					
					// The popup is built on the first edit and reused afterwards.
					categoryPopupSet();
					categoryPopup.show();
				}
			});
			
			// A separator goes before each row and one more after the last, so n rows get n+1
			// separators.
			llListProduct.addView(cc.GetLine());
			llListProduct.addView(view);
			
			if(lengthCustomCategories-1 == i)
			{
				llListProduct.addView(cc.GetLine());
			}
		}
		
		// Every rebuild persists the order, including the one on opening the screen and each mode
		// toggle.
		saveCustomCategoryResult();
	}
	
	private void categoryPopupSet() 
	{
		if(categoryPopup == null)
		{
			boolean isLongCategory = false;
			categoryPopup = new GridViewCategoryPopupDialog(mBaseContext, isLongCategory);
			categoryPopup.setDialogResult(1, new GridViewCategoryPopupDialog.OnGridCategoryDialogResult()
			{
				@Override
				public void finishDialogSelect(String resultName, int mPos) 
				{
					//보여줄 카테고리가 선택 됬을경우 해당 테블릿 순서에 넣기 (재배치 새로고침)
					
					int position = Integer.parseInt(resultName);
					// Both flags are cleared on every entry, so after this loop only the chosen
					// category is marked selected and being edited.
					for(int j = 0 ; j <lengthAllCategories ; j++)
					{
						BuildCategoryListInfo.allCategoryInfoArray.get(j).categoryEditSelected = false;
						BuildCategoryListInfo.allCategoryInfoArray.get(j).categorySelected = false;
					}
					
					CustomCategoryInfo selectedInfo = BuildCategoryListInfo.allCategoryInfoArray.get(position);
				
					selectedInfo.categorySelected = true;
					selectedInfo.categoryEditSelected = true;
					
					BuildCategoryListInfo.allCategoryInfoArray.set(position, selectedInfo);
					// The chosen category takes the place of the row whose edit button was tapped.
					tempClassifySettingListArray.set(editSelectedPos, selectedInfo);

					// Each row's object is written back into the full list at the entry with the
					// same display number, so both lists share instances for the current order.
					for(int j = 0 ; j <lengthCustomCategories ; j++)
					{
						CustomCategoryInfo mDataSource = tempClassifySettingListArray.get(j);

						for(int i = 0 ; i < lengthAllCategories ; i++)
						{
							if(mDataSource.categoryDispNo.equals(BuildCategoryListInfo.allCategoryInfoArray.get(i).categoryDispNo) == true)
							{
								BuildCategoryListInfo.allCategoryInfoArray.set(i, mDataSource);
							}
						}
					}
						
					MakeClassifyEditView();
			
				}
			});
		}
	}
	
	private void saveCustomCategoryResult()
	{
		CommonLogic commonLogic = new CommonLogic(mBaseContext);
		
		JSONArray customCategoryDispNoJsonArray = new JSONArray();
		JSONArray mJSonArray = new JSONArray();
		
		for(int i = 0 ; i < lengthCustomCategories ; i++)
		{
			// Only display numbers are stored, in row order, under the "MyCategory" key.
			mJSonArray.put(tempClassifySettingListArray.get(i).categoryDispNo);
		}			

		commonLogic.SetPreferenceJSONArray("MyCategory", mJSonArray);
		
		// Clearing and refilling changes the shared list in place, so other code holding that list
		// sees the new order.
		BuildCategoryListInfo.customCategoryOrderArray.clear();
		BuildCategoryListInfo.customCategoryOrderArray.addAll(tempClassifySettingListArray);
		
		((ActMain)mBaseContext).isEditCompleteNotify = true;
	}
	
	@Override
    public void onResume() 
	{
        super.onResume();
    }

	@Override
    public void onPause() 
	{
		super.onPause();
    }

	/**
	 * Network callbacks do nothing here, since this screen stores its changes locally through
	 * preferences.
	 */
	@Override
	public void apiNewtworkInterfaceError(String res, String errcode) 
	{
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String result,
			String code, ArrayList<String> parameter) 
	{
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String result, String code) 
	{
	}
}
