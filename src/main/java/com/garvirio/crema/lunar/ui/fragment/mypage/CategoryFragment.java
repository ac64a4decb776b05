/*
 * Lists the categories of books on the device as rows of cells, each cell showing a category's
 * name, book count and up to six covers, and opens a shelf for a category when its cell is tapped.
 * refreshList reads the categories and the total book count from the database, adds a catch-all
 * entry for uncategorised books, and tells the inline adapter to redraw. The adapter packs several
 * categories into each list row and queries each category's books as it builds the row. While
 * resumed, the fragment takes page-turn keys and maps them to the scroll controller's buttons.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryFragment extends CremaFragment implements View.OnClickListener, FragmentRefreshInterface, BaseActivity.onKeyPressedListener
{
	private ListView lvCategoryList;
	private TextView tvListEmptyMsg;
	private ArrayList<PurchaseCategory> categoryList;
	View rootview;
	float cellHeight;
	ScrollViewScrollControl scrollController;
	CommonLogic cLogic;
	/**
	 * The same depth is passed to the category query and to each per-category book query.
	 */
	private int depth = 3;
	Context mContext;
	
	/**
	 * Each list row holds as many categories as category_list_item has children; getItem returns
	 * null, and clicks find their category through the index stored in each cell's tag.
	 */
	private BaseAdapter listAdapter = new BaseAdapter() {
		
		int columnCount;
		int totalCnt;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so each call rebuilds the cells and reruns
			// their book queries.
			View ret = getActivity().getLayoutInflater().inflate(
					R.layout.category_list_item, null);
			LinearLayout ll = (LinearLayout) ret;
			int cnt = ll.getChildCount();
			int index = 0;
			for (int i = 0; i < cnt; i++) {
				// Maps the row and column to a list position; e.g. with 3 columns, row 2 column 1
				// gives index 7. Cells past the end of the list are left as the layout defines
				// them.
				index = position * cnt + i;
				if (index < categoryList.size()) {
					PurchaseCategory item = categoryList.get(index);
					
					RelativeLayout rl = (RelativeLayout) ll.getChildAt(i);
					
					TextView tvCategoryCount = (TextView) rl.findViewById(R.id.tv_category_count);
					tvCategoryCount.setText(item.cnt);
					TextView tvCategoryName = (TextView) rl.findViewById(R.id.tv_category_name);
					tvCategoryName.setText(item.dispNm);
					
					// The tag holds the list index, which onClick uses to look the category up
					// again.
					rl.setTag(index);
					rl.setOnClickListener(CategoryFragment.this);
					rl.setVisibility(View.VISIBLE);
					
					//대출 제목 적용
					int BOOK_COUNT = 6;		
					int rentOverDateLayoutId[] = { R.id.rl_rentOverDate_0, R.id.rl_rentOverDate_1, R.id.rl_rentOverDate_2, R.id.rl_rentOverDate_3, R.id.rl_rentOverDate_4,
							R.id.rl_rentOverDate_5 };
					RelativeLayout rl_rentOverDate[] = new RelativeLayout[]{
						null, null, null, null, null, null	
					};
					if (cLogic == null) {
						cLogic = new CommonLogic(mContext);
					}
					// Only the first six books are drawn; book k uses overlay rl_rentOverDate_k
					// and image iv_category_img_k.
					ArrayList<BookInfo> bookList = getDBHelper().selectBookInfoByCategory(item.dispNo, depth, null, null, false);
					int count = bookList.size();
					for (int k = 0; k < ((count > BOOK_COUNT) ? BOOK_COUNT : count); k++) {
						BookInfo book = bookList.get(k);
						rl_rentOverDate[k] = (RelativeLayout) rl.findViewById(rentOverDateLayoutId[k]);
							AsyncImageView image = (AsyncImageView) rl
									.findViewById(getResources().getIdentifier("iv_category_img_" + k, "id", getActivity().getPackageName()));
							// Priority order: a lock icon if the book has a password, then the
							// age-restricted image, otherwise the cached or asynchronously loaded
							// thumbnail; only this last branch sets the rental overlay, which
							// shows when the rental is no longer available or has not yet started.
							if (!TextUtils.isEmpty(book.lockPW)) {
								image.setImageResource(R.drawable.icon_secret);
							} else if (cLogic.is19banProduct(book)) {
								image.setImageResource(R.drawable.kidslock_19ban_product);
							} else
							{
								Bitmap srcBmp = image.getHardCache(book.thumbnailUrl);
								if ( srcBmp == null ) {
									image.setIsAsyncFileLoad(true);
									image.loadImage(book.thumbnailUrl, false);
								} else
									image.setImageBitmap(srcBmp);
								if (Utils.isRentType(book)) // 대여본
								{
									if (Utils.isAvailableRent(book) && Utils.isAvailableRentByRentStartDate(book.rentStartDate)) {
										rl_rentOverDate[k].setVisibility(View.GONE);
									} else
									{
										rl_rentOverDate[k].setVisibility(View.VISIBLE);
									}
								} else
								{
									rl_rentOverDate[k].setVisibility(View.GONE);
								}
								
							}
					}									
				}
			}		

			Log.v("qq", "qq position:" + position + "/categoryList.size():" + categoryList.size() + " /index:" + index);
			// index here belongs to the row's last column, so it equals size-1 only when the final
			// row is exactly full; e.g. 6 categories in 3 columns end at index 5 in row 1.
			if(index == categoryList.size() -1 )
			{
				Log.v("qq", "qq position2222:" + position + "/categoryList.size():" + categoryList.size() + " /index:" + index);
				dismissLoadingDialog();
			}					 
			return ret;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			// The row count is ceil(categories / columns); e.g. 7 categories in 3 columns gives 3
			// rows.
			columnCount = ((LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.category_list_item, null)).getChildCount();
			totalCnt = (int) Math.ceil((double) categoryList.size() / (double)columnCount);
			return totalCnt;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		categoryList = new ArrayList<PurchaseCategory>();
		rootview = inflater.inflate(R.layout.fragment_category, container, false);
		mContext = this.getActivity();
		cLogic = new CommonLogic(mContext);
		lvCategoryList = (ListView) rootview.findViewById(R.id.lv_category_list);
		lvCategoryList.setAdapter(listAdapter);
		tvListEmptyMsg = (TextView)rootview.findViewById(R.id.tv_list_empty_msg);
		cellHeight = getResources().getDimension(R.dimen.category_booklist_box_height_for_scroll);
		scrollController= new ScrollViewScrollControl(rootview);
		scrollController.setIsListView(lvCategoryList, 0,true);
		return rootview;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) mContext).addKeyPressedListener(this);
		// Registering on resume and removing on pause means page keys reach this fragment only
		// while it is visible; this relies on the host activity being a BaseActivity.
		refreshList();
	}
	
	@Override
	public void onPause() {
		((BaseActivity) mContext).removeKeyPressedListener(this);
		super.onPause();
	}
	
	@Override
	public void refreshList() {
		// The loading dialog is shown first, and each path out of this method dismisses it.
		showLoadingDialog();
		if(tvListEmptyMsg != null){
			tvListEmptyMsg.setVisibility(View.GONE);
		}
		// When category requests are switched off, the empty message is shown and the database is
		// not read.
		if(Constants.IS_CATEGORY_LIST_REQUEST == false)
		{
			if(tvListEmptyMsg != null){
				tvListEmptyMsg.setVisibility(View.VISIBLE);
			}
			dismissLoadingDialog();
			return;
		}
		// Uncategorised books are the total minus the category counts; e.g. a total of 20 with
		// categories of 8 and 7 adds a "기타" entry with count 5 and number "0", and the list is
		// then re-sorted. Each cnt is parsed with Integer.parseInt, so a count that is not a
		// number throws.
		int total = getDBHelper().getBookTotalCount(null, null);
		categoryList = getDBHelper().selectCategoryList(depth, true, null, "BookInfo", true, null);
		int categorySum = 0;
		for (PurchaseCategory t : categoryList) {
			categorySum += Integer.parseInt(t.cnt);
		}
		total = total - categorySum;
		if (total > 0) {
			categoryList.add(new PurchaseCategory("0", Integer.toString(total), "기타"));
			Collections.sort(categoryList, new TotalFragment.cntCompare());
		}
		// An empty list at this point means there are no categories and no leftover books.
		if(categoryList.size() == 0){
			tvListEmptyMsg.setVisibility(View.VISIBLE);
		}
		listAdapter.notifyDataSetChanged();
		dismissLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		PurchaseCategory category = categoryList.get(index);
		Bundle bundle = new Bundle();
		bundle.putString("shelf_title", category.dispNm);
		// The shelf fragment receives the title, the CATEGORY shelf type as an ordinal and the
		// category number, and is shown as a modal in fragment_container.
		bundle.putInt("shelf_type", BookShelfListFragment.ShelfType.CATEGORY.ordinal());
		bundle.putString("category_no", category.dispNo);
		// Create new fragment and transaction
		SetBookShelfFragment newFragment = new SetBookShelfFragment();
		newFragment.setArguments(bundle);
		AddModalFragment(R.id.fragment_container, newFragment);
	}
	
	@Override
	public boolean onNextPage()
	{
		// Page keys press the scroll controller's buttons, and true marks the key as handled.
		scrollController.btnScrollDown.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage()
	{
		scrollController.btnScrollUp.performClick();
		return true;
	}

	@Override
	public boolean onBack()
	{
		// Returning false leaves back and menu presses unhandled by this fragment.
		return false;
	}

	@Override
	public boolean onMenu()
	{
		return false;
	}
}
