/*
 * Builds row views for store lists: a thin divider, a category row and product rows.
 * bindProductCell inflates a chosen layout, sizes the row, fills in the title, author and price
 * text, shows either the cover or an age-ban placeholder, and wires the buy button and the row
 * click. Both click handlers check the kids-lock result computed at bind time; otherwise they go
 * to StoreHelper's payment, or open the product inside ActProduct or as a new ActProduct. Callers
 * set bestRank before binding a ranked row, because the shown number is read from that field. Row
 * clicks cast the context to BaseFragmentActivity, so the factory must be built with one.
 */
package app.book.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.util.BookUtils;
import app.product.ui.AbstractNetworkFragment;
import app.product.ui.ProductDetailFragment;
import app.product.ui.ProductFragment;
import app.util.prefs.PrefManager;

public class ListCellFactory {

    Context         context;
    StoreHelper     displayHelper;
    LayoutInflater  inflater;
	/**
	 * Read during each ranked bind, so it must be updated before every ranked row is created.
	 */
	public int bestRank;

    public ListCellFactory(Context context) {
        this.context = context;
        this.context.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayHelper = new StoreHelper(context);
    }

    public View createDivider() {
        LinearLayout ll_divider = new LinearLayout(context);
        // A full-width, 1dp-high light gray strip.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayHelper.dpToPx(1));
        ll_divider.setLayoutParams(param);
        ll_divider.setBackgroundColor(Color.LTGRAY);

        return ll_divider;
    }

    public View createCategoryCell(DataEventType.MobileEvent category) {
        View currentView = inflater.inflate(R.layout.store_view_list_category_element, null);
        LinearLayout ll_element = (LinearLayout) currentView.findViewById(R.id.ll_element);
        TextView tv_category = (TextView) currentView.findViewById(R.id.tv_element_name);
        tv_category.setText(category.eventName);

        // The row height comes from GridCellWidth.getCellWidth and is passed through
        // displayHelper.pxToDp before being used as the layout height.
        int cellHeight = GridCellWidth.getCellWidth();
        Log.v("qq","qq cellHeight:"+cellHeight);

        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)displayHelper.pxToDp(cellHeight));
        ll_element.setLayoutParams(linLayoutParam);

        return currentView;
    }

    public View createProductCell(DataProductType.Product product) {
        // An unranked row in the default product layout.
        return bindProductCell(product, R.layout.store_view_list_product, false);
    }

    public View bindProductCell(final DataProductType.Product product,final int resource,boolean isRank) {
        View currentView = inflater.inflate(resource,null,false);

        LinearLayout layout_listCell = (LinearLayout) currentView.findViewById(R.id.layout_listCell);
        // When BookUtils.isCrema1010 is false, the row height is GridCellHeight.getCellHeight in
        // dp, converted to pixels. FrameLayout params are used, which matches a FrameLayout
        // parent.
        if(!BookUtils.isCrema1010){
            int cellHeight = GridCellHeight.getCellHeight();
            FrameLayout.LayoutParams linLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, displayHelper.dpToPx(cellHeight));
            layout_listCell.setLayoutParams(linLayoutParam);
        }

        TextView tv_productName = (TextView) currentView.findViewById(R.id.tv_product_name);
        TextView tv_authorName = (TextView) currentView.findViewById(R.id.tv_author_name);
        TextView tv_sale_price= (TextView) currentView.findViewById(R.id.tv_sale_price);
        Button btn_buy_product = (Button) currentView.findViewById(R.id.btn_buy_product);
        LinearLayout ll_block_click = (LinearLayout) currentView.findViewById(R.id.ll_block_click);

        ImageView imgView_product = (ImageView) currentView.findViewById(R.id.iv_product);
        LinearLayout iv_product_19ban = (LinearLayout) currentView.findViewById(R.id.iv_product_19ban);

        // Looked up as plain Views and null-checked before use, so layouts without these views
        // still bind.
        View tv_sale_price_expert = currentView.findViewById(R.id.tv_sale_price_expert);
        View tv_discount_rate_expert = currentView.findViewById(R.id.tv_discount_rate_expert);
        View tv_point_rate_expert = currentView.findViewById(R.id.tv_point_rate_expert);

        View iv_saleIcon = currentView.findViewById(R.id.iv_saleIcon);
        View iv_saleIcon_divider = currentView.findViewById(R.id.iv_saleIcon_divider);
        View iv_pointIcon = currentView.findViewById(R.id.iv_pointIcon);
        View iv_pointIcon_divider = currentView.findViewById(R.id.iv_pointIcon_divider);

        // The search layout has no rank view. Other layouts either show bestRank or hide the rank
        // and shift the cover right by 25dp.
        if(resource != R.layout.store_view_list_product_search){
            TextView tv_bestNo = (TextView) currentView.findViewById(R.id.tv_bestNo);

            int paddingLeft = 0;
            if(isRank){
                tv_bestNo.setVisibility(View.VISIBLE);
                tv_bestNo.setText(bestRank+"");
            }else{
                tv_bestNo.setVisibility(View.GONE);
                paddingLeft = displayHelper.dpToPx(25);
            }
            LinearLayout.LayoutParams layoutParams_product = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_product.setMargins(paddingLeft,0,0,0);
            imgView_product.setLayoutParams(layoutParams_product);
        }

        // The price is truncated to int and grouped with commas. For example, price 12000 with
        // discount 10 and point 5 gives "12,000원 (10%↓ + 5%P)". With only point 5 it gives
        // "12,000원 (5%P)". A price of 0 stays "0원" with no bracket.
        String salePriceInfo = String.format("%,d원", (int) product.salePrice);
        if((int) product.salePrice != 0){
            String dicountRateInfo = null;
            int dicountRate = product.dicountRate;
            if(dicountRate>0){
                dicountRateInfo = String.format("%,d%%↓", dicountRate);
            }
            String pointRateInfo = null;
            int pointRate = product.pointRate;
            if(pointRate>0){
                pointRateInfo = String.format("%,d%%P", pointRate);
            }
            if(dicountRateInfo != null || pointRateInfo != null){
                String info = salePriceInfo + " (";
                if(dicountRateInfo != null) {
                    info += dicountRateInfo;
                    if(pointRateInfo != null){
                        info += " + " + pointRateInfo;
                    }
                }else{
                    info += pointRateInfo;
                }
                salePriceInfo = info + ")";
            }
        }

        // This path hides the combined price view and rebuilds the values from scratch. Price,
        // discount and point each go to their own view. A rate's icon and divider show only when
        // that rate is positive.
        if(BookUtils.isCrema1010){
            tv_sale_price.setVisibility(View.GONE);

            String dicountRateInfo = null;
            String pointRateInfo = null;

            salePriceInfo = String.format("%,d원", (int) product.salePrice);
            // For example, price 12000 with discount 10 and point 0 gives "12,000원", "10%" and "",
            // and hides the point icon. A zero price blanks all three values and hides all four
            // icons.
            if((int) product.salePrice != 0){
                int dicountRate = product.dicountRate;
                if(dicountRate>0){
                    iv_saleIcon.setVisibility(View.VISIBLE);
                    iv_saleIcon_divider.setVisibility(View.VISIBLE);
                    dicountRateInfo = String.format("%,d%%", dicountRate);
                }else{
                    iv_saleIcon.setVisibility(View.GONE);
                    iv_saleIcon_divider.setVisibility(View.GONE);
                }
                int pointRate = product.pointRate;
                if(pointRate>0){
                    pointRateInfo = String.format("%,d%%", pointRate);
                    iv_pointIcon.setVisibility(View.VISIBLE);
                    iv_pointIcon_divider.setVisibility(View.VISIBLE);
                }else{
                    iv_pointIcon.setVisibility(View.GONE);
                    iv_pointIcon_divider.setVisibility(View.GONE);
                }
            }else{
                iv_saleIcon.setVisibility(View.GONE);
                iv_pointIcon.setVisibility(View.GONE);

                iv_saleIcon_divider.setVisibility(View.GONE);
                iv_pointIcon_divider.setVisibility(View.GONE);
                salePriceInfo = null;
            }

            // Nulls become empty strings so the views show blank text rather than text left from
            // the layout.
            if(salePriceInfo == null) {
                salePriceInfo = "";
            }
            if(dicountRateInfo==null) {
                dicountRateInfo = "";
            }
            if(pointRateInfo==null) {
                pointRateInfo = "";
            }

            if(tv_sale_price_expert != null) {
                ((TextView)tv_sale_price_expert).setText(salePriceInfo);
            }
            if(tv_discount_rate_expert != null) {
                ((TextView)tv_discount_rate_expert).setText(dicountRateInfo);
            }
            if(tv_point_rate_expert != null) {
                ((TextView)tv_point_rate_expert).setText(pointRateInfo);
            }
        }

        tv_productName.setText(product.productName);
        // A null author hides the author view. Otherwise the name goes through ApiUtil.RemoveArrow
        // before display.
        if (product.authorName == null) {
            tv_authorName.setVisibility(View.GONE);
        } else {
            tv_authorName.setText(ApiUtil.RemoveArrow(product.authorName));
        }
        tv_sale_price.setText(salePriceInfo);

        // Ends up true only when the kidsLock preference is on and limitAgeYN is exactly "Y". A
        // null limitAgeYN counts as unlocked, and the initial true is always overwritten.
        boolean isKidsLock = true;
        if(PrefManager.getInstance(context,"pref").getBoolean("kidsLock") && product.limitAgeYN != null && product.limitAgeYN.equals("Y")){
            isKidsLock = true;
        }else{
            isKidsLock = false;
        }

        // Locked rows show the placeholder layout in place of the cover.
        if(isKidsLock){
            iv_product_19ban.setVisibility(View.VISIBLE);
            imgView_product.setVisibility(View.GONE);
        }else{
            iv_product_19ban.setVisibility(View.GONE);
            imgView_product.setVisibility(View.VISIBLE);
            // Clears any background before the cover is set. A null image leaves the view without
            // a bitmap set here.
            imgView_product.setBackgroundResource(0);
            if (product.image != null){
                // The cover is scaled to 63x82dp with filtering and stretched to fill the view.
                imgView_product.setImageBitmap(Bitmap.createScaledBitmap(product.image, displayHelper.dpToPx(63), displayHelper.dpToPx(82), true));
                imgView_product.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        // A final copy so both anonymous click handlers can read the lock result fixed at bind
        // time.
        final boolean finalIsKidsLock = isKidsLock;
        btn_buy_product.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buy button checks the kids lock the same way the row click does.
                if(finalIsKidsLock){
                    displayHelper.showKidsLockAlert();
                    return;
                }
                // Starts direct payment through StoreHelper with the product number as text
                // between the fixed entries.
                displayHelper.startPayment("DIRECT",new String[]{"DIRECT",Integer.toString(product.productNo),"1", "1"});
            }
        });

        currentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A locked row only shows the kids-lock alert and opens nothing.
                if(finalIsKidsLock){
                    displayHelper.showKidsLockAlert();
                }else{
                    String currentActivityName = ((BaseFragmentActivity) context).CurrentActivityName;

                    // Inside ActProduct, the back stack is cleared and the product is set on the
                    // activity. The current container is then replaced with ProductDetailFragment
                    // or ProductFragment, chosen by BookUtils.isCrema1010.
                    if (currentActivityName.equals("ActProduct")) {
                        ((BaseFragmentActivity) context).clearBackStack();

                        DataProductType.ProductInfo productInfo = new DataProductType.ProductInfo();
                        productInfo.productNo = product.productNo;
                        ((ActProduct) context).setProductInfo(productInfo);

                        AbstractNetworkFragment newFragment = null;
                        if (BookUtils.isCrema1010) {
                            newFragment = new ProductDetailFragment();
                        } else {
                            newFragment = new ProductFragment();
                        }

                        ((BaseFragmentActivity)context).replaceFragment(BaseFragmentActivity.getCurrentFragmentContainerID(), newFragment);
                    } else {
                        // From any other screen, ActProduct is started with the product number as
                        // a string extra. CLEAR_TOP with SINGLE_TOP reuses an existing instance on
                        // the stack, and the result comes back under request code 200.
                        Intent intent = new Intent(context, ActProduct.class);
                        intent.putExtra("ProductNo", Integer.toString(product.productNo));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ((BaseFragmentActivity) context).startActivityForResult(intent, 200);
                    }
                }
            }
        });

        return currentView;
    }

    public View createRankedProductCell(DataProductType.Product product,boolean isRank) {
        // Same default layout as createProductCell, but the caller decides whether the bestRank
        // number is shown.
        return bindProductCell(product, R.layout.store_view_list_product, isRank);
    }
}
