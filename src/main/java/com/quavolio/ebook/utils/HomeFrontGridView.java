/*
 * Builds the home screen's rows of book cells from a product list, putting products 0 to 3 in the
 * first sub-layout, 4 to 7 in the second and, in expert mode with a third layout given, 8 to 11 in
 * the third. The constructor copies the product list and fills the rows once; updateHomeGrid swaps
 * in new products and rebuilds the same rows. setList creates one horizontal row, inflating a cell
 * per index with weighted spacers between cells, binding cover image, title, author and rank, and
 * wiring a tap to open the product when the network is available. The counter settingCnt, shared
 * across setList calls, decides when products have run out and remaining cells are made invisible.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.fragment.HomeFragment;

import java.util.ArrayList;

public class HomeFrontGridView {

	Context mContext;
    ArrayList<DataProductType.Product> pList;

	/**
	 * Counts cells built since the last reset across all setList calls; a cell whose count exceeds
	 * the product count is left invisible. It is reset only in the constructor and when
	 * updateHomeGrid gets a non-null list.
	 */
	int settingCnt;

    LinearLayout gridLayout, gridLayout_sub1, gridLayout_sub2, gridLayout_sub3;

    CommonLogic cLogic;

	public HomeFrontGridView(Context context, DataProductType.ProductList list, LinearLayout layout, LinearLayout layout_sub1, LinearLayout layout_sub2, LinearLayout layout_sub3) {
		mContext = context;
        cLogic = new CommonLogic(mContext);

        gridLayout = layout;
        gridLayout_sub1 = layout_sub1;
        gridLayout_sub2 = layout_sub2;
        gridLayout_sub3 = layout_sub3;

        pList = new ArrayList<DataProductType.Product>();
		// list and list.listProduct must be non-null; the entries are copied into a new list, so
		// later additions or removals on the passed list do not affect the grid.
		pList.addAll(list.listProduct);

		settingCnt = 0;

        gridLayout_sub1.removeAllViews();
        gridLayout_sub2.removeAllViews();

        gridLayout_sub1.addView(setList(4,0));
        gridLayout_sub2.addView(setList(8,4));

        if (Utils.isExpert) {
            if (gridLayout_sub3 != null) {
                gridLayout_sub3.removeAllViews();
                gridLayout_sub3.addView(setList(12, 8));
            }
        }
	}

	/**
	 * index is the exclusive end and init the start position, so setList(8, 4) builds cells for
	 * products 4 to 7.
	 */
	protected LinearLayout setList(int index, int init) {
		LinearLayout cellLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams paramCell = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cellLayout.setOrientation(LinearLayout.HORIZONTAL);
		cellLayout.setLayoutParams(paramCell);
        cellLayout.removeAllViews();

        int pListSize = pList.size();

        // An empty product list builds no cells and returns an empty row; otherwise the row always
        // gets index minus init cells, even when products run short.
        for (int i = init; i < index && pListSize != 0; i++) {

			int layoutDrawable = R.layout.store_bookgridview_cell;
			if (Utils.isGrande)
				layoutDrawable = R.layout.store_bookgridview_cell_grande;
			// The cast requires mContext to be an Activity.
			View bookGridView = ((Activity) mContext).getLayoutInflater().inflate(layoutDrawable, null);

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            TextView grid_item_label1 = (TextView) bookGridView.findViewById(R.id.grid_item_label1);
            TextView grid_item_label2 = (TextView) bookGridView.findViewById(R.id.grid_item_label2);
            AsyncImageView grid_item_bookimage = (AsyncImageView) bookGridView.findViewById(R.id.grid_item_bookimage);

            final RelativeLayout img_empty_myyes = (RelativeLayout) bookGridView.findViewById(R.id.img_empty_myyes);
            TextView tv_bestCnt = (TextView) bookGridView.findViewById(R.id.tv_bestCnt);

            cellLayout.addView(bookGridView);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParam.weight = (float) 1.0;
            // A weighted empty View follows every cell except the row's last, spreading the cells
            // evenly; four cells get three spacers.
            if (i != index - 1) {
                View view = new View(mContext);
                view.setLayoutParams(lParam);
                cellLayout.addView(view);
            }

            settingCnt++;

            // With 6 products and a fresh counter, the second row's indices 6 and 7 reach counts 7
            // and 8 and are hidden, while INVISIBLE keeps their space in the row.
            if (settingCnt > pListSize) {
                ((LinearLayout) bookGridView.findViewById(R.id.layout_bookgrid_cell)).setVisibility(View.INVISIBLE);

            } else {

                // A null entry skips binding and leaves the cell's inflated defaults.
                final DataProductType.Product mProduct = pList.get(i);

                if (i < pList.size() && mProduct != null) {
                    if (mProduct.image != null) {
                        // Without a bitmap the placeholder layout stays visible in place of a
                        // cover.
                        img_empty_myyes.setVisibility(View.GONE);
                        Bitmap mProductImage = mProduct.image;

                        grid_item_bookimage.setBackgroundResource(R.color.transparent);
                        grid_item_bookimage.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), mProductImage));
                    } else {
                        img_empty_myyes.setVisibility(View.VISIBLE);
                    }

                    grid_item_label1.setText(mProduct.productName);
                    grid_item_label2.setText(ApiUtil.RemoveArrow(mProduct.authorName));

                    // The rank is one-based, so the product at index 0 shows 1, and it is shown
                    // only while HomeFragment.selectedStateFST equals FST_TITLE_BEST.
                    tv_bestCnt.setText(i + 1 + "");

                    if (HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_BEST) {
                        tv_bestCnt.setVisibility(View.VISIBLE);
                    } else
                        tv_bestCnt.setVisibility(View.GONE);
                }

                bookGridView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Log.v("qq", "qq  isNetworkAvailabe HomeFragment block.setOnClickListener");

                        // With no network the tap is ignored; otherwise mContext must be an
                        // ActMain to open the product by its productNo.
                        if (!cLogic.isNetworkAvailabe()) {
                            return;
                        }

                        ((ActMain) mContext).moveActivityToActivity(mProduct.productNo);
                    }
                });
            }

		}
		return cellLayout;
	}

    /**
     * When delegateProductList is null the product list is just cleared and setList builds
     * nothing, so every row ends up empty.
     */
    public void updateHomeGrid(RequestMainData mRequestMainData){
        
		if (pList == null)
			pList = new ArrayList<DataProductType.Product>();

        Log.v("Qq","qq HomeFrontGridView updateHomeGrid mRequestMainData.delegateProductList:"+mRequestMainData.delegateProductList);

        // Cleared before refilling so products from the previous load do not stay in the list.
        pList.clear();

		if(mRequestMainData.delegateProductList != null) {
			pList.addAll(mRequestMainData.delegateProductList.listProduct);
			settingCnt = 0;
		}

        // The rows are emptied before new ones are added, otherwise each update would stack
        // another row beneath the old one.
        gridLayout_sub1.removeAllViews();
        gridLayout_sub2.removeAllViews();

        gridLayout_sub1.addView(setList(4, 0));
        gridLayout_sub2.addView(setList(8, 4));

        if (Utils.isExpert) {
            if (gridLayout_sub3 != null) {
                gridLayout_sub3.removeAllViews();
                gridLayout_sub3.addView(setList(12, 8));
            }
        }
	}
}
