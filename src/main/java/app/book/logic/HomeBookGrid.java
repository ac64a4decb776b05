/*
 * Fills the home screen's book rows with product cells, laying out a copy of the product list four
 * cells per row into row2 and row3, and also into row4 when the BookUtils flag checked for that
 * row is set. buildRow creates one horizontal row per call and relies on the shared shownCount
 * counter. That counter must be reset to zero before the first row so that cells past the end of
 * the list turn invisible. Tapping a filled cell checks the network through StoreHelper and then
 * asks ActMain to open that product. updateGrid replaces the list and rebuilds the same rows.
 */
package app.book.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.product.ui.HomeFragment;
import app.book.util.BookUtils;
import app.book.util.Logger;

import com.garvirio.crema.module.ui.AsyncImageView;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class HomeBookGrid {
    Context context;

    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    LinearLayout row4;

    /**
     * Number of cells built since the last reset, counted across all rows; compared with
     * products.size() to blank out cells beyond the list.
     */
    int shownCount;
    ArrayList<DataProductType.Product> products;
    StoreHelper gate;

    public HomeBookGrid(Context context, final DataProductType.ProductList requestMainData, LinearLayout row1,LinearLayout row2, LinearLayout row3,LinearLayout row4) {

        this.context = context;
        gate = new StoreHelper(this.context);
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;

        products = new ArrayList<DataProductType.Product>();
        // The caller's products are copied into a list owned here; updateGrid clears and refills
        // this copy.
        products.addAll(requestMainData.listProduct);

        shownCount = 0;
        row2.removeAllViews();
        row3.removeAllViews();
        // Rows must be built in this order because shownCount carries over from one row to the
        // next: row2 covers indices 0 to 3 and row3 covers 4 to 7.
        row2.addView(buildRow(4,0));
        row3.addView(buildRow(8,4));
        if(BookUtils.isCrema1010 && row4 != null){
            row4.removeAllViews();
            row4.addView(buildRow(12,8));
        }
    }

    /**
     * groupSize is the exclusive end index, not a count; for example, buildRow(8,4) builds indices
     * 4 to 7.
     */
    protected LinearLayout buildRow(int groupSize, int start) {

        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(lp);
        row.removeAllViews();

        int size =  products.size();

        for (int i = start; i < groupSize; i++) {

            // With no products the row stays empty and no placeholder cells are made.
            if (size == 0 ) return row;

            int layoutID = R.layout.store_bookgridview_cell;
            if(BookUtils.isCrema0710){
                layoutID = R.layout.store_bookgridview_cell_grande;
            }

            // context must be an Activity here, and an ActMain for cell clicks, because inflation,
            // display metrics and navigation all go through it.
            View cell = ((Activity) context).getLayoutInflater().inflate(layoutID, null);

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            TextView label1 = (TextView) cell.findViewById(R.id.grid_item_label1);
            TextView label2 = (TextView) cell.findViewById(R.id.grid_item_label2);
            ImageView bookImage = (AsyncImageView) cell.findViewById(R.id.grid_item_bookimage);
            RelativeLayout  emptyImage = (RelativeLayout) cell.findViewById(R.id.img_empty_myyes);
            TextView bestCnt = (TextView) cell.findViewById(R.id.tv_bestCnt);
            row.addView(cell);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            // A weight-1 spacer goes between cells but not after the last one, so spare width is
            // shared evenly between the four cells.
            if (i != groupSize - 1) {
                View border = new View(context);
                border.setLayoutParams(params);
                row.addView(border);
            }
            shownCount++;
            // Example with 6 products: in row3, cells i=4 and i=5 reach counts 5 and 6 and show
            // items 4 and 5. At i=6 and i=7 the counts reach 7 and 8, which exceed 6, so those
            // cells stay in place but invisible, keeping the column widths.
            if (shownCount > size) {
                LinearLayout gridcell = (LinearLayout) cell.findViewById(R.id.layout_bookgrid_cell);
                gridcell.setVisibility(View.INVISIBLE);
            } else {

                final DataProductType.Product product = products.get(i);

                if (i<products.size() && product != null) {

                    if (product.image != null) {
                        emptyImage.setVisibility(View.GONE);
                        // Covers use the product's already-loaded bitmap; without one, the empty
                        // placeholder layout is shown instead.
                        Bitmap imageData = product.image;
                        bookImage.setBackgroundResource(R.color.transparent);
                        bookImage.setBackgroundDrawable(new BitmapDrawable(context.getResources(), imageData));
                    }
                    else{
                    	emptyImage.setVisibility(View.VISIBLE);
                    }
                    label1.setText(product.productName);
                    label2.setText(ApiUtil.RemoveArrow(product.authorName));
                    // The rank is the 1-based index (i=4 shows "5") and is visible only when the
                    // second top tab is selected.
                    bestCnt.setText(i+1+"");


                    if(HomeFragment.selectedFirstTab == HomeFragment.TAB_SECOND){
                        bestCnt.setVisibility(View.VISIBLE);
                    }else{
                        bestCnt.setVisibility(View.GONE);
                    }
                }

                // product is captured per cell, so each click opens that cell's own product
                // number.
                cell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        Logger.verbose("qq","qq  isNetworkAvailabe HomeFragment block.setOnClickListener");
                        // Without a network connection the tap stops here and no activity is
                        // opened.
                        if(!gate.checkNetwork()) {
                            return ;
                        }
                        ((ActMain)context).moveActivityToActivity(product.productNo);
                    }
                });
            }
        }
        return row;
    }

	/**
	 * Clears the list before refilling it. When productList is null, the list stays empty and
	 * every row is left blank; shownCount is not reset in that case, but buildRow returns before
	 * reading it.
	 */
	public void updateGrid(HomeDataRequest mRequestMainData) {
		if (products == null) products = new ArrayList<DataProductType.Product>();
		Logger.verbose("Qq", "qq HomeFrontGridView updateHomeGrid mRequestMainData.delegateProductList:"+mRequestMainData.productList);
		products.clear();
		if (mRequestMainData.productList != null) {
			products.addAll(mRequestMainData.productList.listProduct);
			shownCount = 0;
		}
        row2.removeAllViews();
        row3.removeAllViews();
        row2.addView(buildRow(4,0));
        row3.addView(buildRow(8,4));

        if(BookUtils.isCrema1010 && row4 != null){
            row4.removeAllViews();
            row4.addView(buildRow(12,8));
        }
	}
}
