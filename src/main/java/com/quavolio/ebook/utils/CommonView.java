/*
 * Builds reusable Android views for store screens: one-dp horizontal divider lines, a row for one
 * product, and a row for one mobile event. A product row is inflated from a layout resource and
 * filled with the product's name, author, price summary and cover. It is adjusted for expert mode
 * (Utils.isExpert) and for the kids-lock age restriction, and gets a buy handler and a row
 * handler. Both handlers cast the constructor's Context, so instances need an activity context,
 * and a BaseFragmentActivity for the row click. Callers set bestNo before building a row that
 * shows a rank.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.fragment.ProductFragment;
import com.quavolio.ebook.fragment.ProductFragment_Expert;

public class CommonView
{
	Context							mContext;
	CommonLogic						cLogic;	
	LayoutInflater					cInflater;
	SharedPreferences				cSetting;
	
	/**
	 * Rank written into the number label when pViewNo is true; it is read when the row is built,
	 * so set it before each call.
	 */
	public int bestNo;

	public CommonView(Context pContext)
	{
		mContext = pContext;
		cSetting = mContext.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);		
		cInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cLogic = new CommonLogic(pContext);		
	}
	
	//회색 가로선 만들기
	public View GetLine()
	{
		LinearLayout vLine = new LinearLayout(mContext);
		// Width fills the parent; height is one dp converted to pixels through CommonLogic.
		vLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, cLogic.dpToPixel(1)));		
		vLine.setBackgroundColor(0xffcccccc);

		return vLine;
	}

	//가로선 만들기
	public View GetLine2()
	{
		LinearLayout vLine = new LinearLayout(mContext);
		vLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, cLogic.dpToPixel(1)));		
		vLine.setBackgroundColor(0xb3b3b3);

		return vLine;
	}

	
	//기본 상품 리스트 레이아웃으로 상품 하나를 표시
	public View GetProductList(final DataProductType.Product pProduct)
	{
		return GetProductList(pProduct, R.layout.store_view_list_product, false);
	}

	//기본 상품 리스트 레이아웃으로 상품 하나를 표시 (순위 번호 표시 여부 지정)
	public View GetProductList(final DataProductType.Product pProduct, boolean pViewNo)
	{
		return GetProductList(pProduct, R.layout.store_view_list_product, pViewNo);
	}	
	
	//지정한 레이아웃으로 상품 하나를 표시
	public View GetProductList(final DataProductType.Product pProduct, int pResourceId, boolean pViewNo)
	{
		// Inflated with a null parent, so the root's layout attributes are not applied and the
		// caller must attach the view.
		View vCount = cInflater.inflate(pResourceId, null, false);
		
		
		LinearLayout listCell						= (LinearLayout) 	vCount.findViewById(R.id.layout_listCell);
		// Outside expert mode the cell height comes from LayoutSizeManager in dp; in expert mode
		// the layout's own height is kept.
		if (!Utils.isExpert)//상품리스트 높이 정의
		{
			listCell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, cLogic.dpToPixel(LayoutSizeManager.ProductList.getProductListHeight())));
		}
		TextView product_name_tv 					= 	(TextView) 		vCount.findViewById(R.id.tv_product_name);
		TextView author_name_tv 					= 	(TextView) 		vCount.findViewById(R.id.tv_author_name);
		TextView sale_price_tv 						= 	(TextView) 		vCount.findViewById(R.id.tv_sale_price);
		Button buy_it_now_btn 						= 	(Button) 		vCount.findViewById(R.id.btn_buy_product);
		LinearLayout block_click 					= 	(LinearLayout) 	vCount.findViewById(R.id.ll_block_click);
		ImageView list_iv	 						= 	(ImageView) 	vCount.findViewById(R.id.iv_product);
		LinearLayout list_iv_rl						= 	(LinearLayout)  vCount.findViewById(R.id.iv_product_19ban);
		View tv_sale_price_expert 					= 	(View)  		vCount.findViewById(R.id.tv_sale_price_expert);
		View tv_discount_rate_expert 				= 	(View)  		vCount.findViewById(R.id.tv_discount_rate_expert);
		View tv_point_rate_expert 					= 	(View)  		vCount.findViewById(R.id.tv_point_rate_expert);
		View iv_saleIcon 							= 	(View)  		vCount.findViewById(R.id.iv_saleIcon);
		View iv_saleIcon_divider 					= 	(View)  		vCount.findViewById(R.id.iv_saleIcon_divider);
		View iv_pointIcon			 				= 	(View)  		vCount.findViewById(R.id.iv_pointIcon);
		View iv_pointIcon_divider 					= 	(View)  		vCount.findViewById(R.id.iv_pointIcon_divider);

		// The search layout is skipped here, so no rank label is looked up and its image margins
		// stay as inflated.
		if (pResourceId != R.layout.store_view_list_product_search)
		{
			TextView no 										= 	(TextView) 		vCount.findViewById(R.id.tv_bestNo);
			int nImageMarginleft = 0;
			// With the rank shown the cover has no left margin; without it the cover gets a 25 dp
			// left margin in place of the hidden label.
			if (pViewNo)
				{
					no.setVisibility(View.VISIBLE);
					no.setText("" + bestNo);
					nImageMarginleft = 0;
				}
				else
				{
					no.setVisibility(View.GONE);
					nImageMarginleft = cLogic.dpToPixel(25);
				}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(nImageMarginleft, 0, 0, 0);
			list_iv.setLayoutParams(params);
		}
		
		// The price is cast to int, so fractions are dropped. For price 12000, discount 10 and
		// points 5 the text is "12,000원 (10%↓ + 5%P)". With only the discount it is "12,000원
		// (10%↓)", and with only points it is "12,000원 (5%P)". A zero price gets no rates and
		// stays "0원".
		String strSale = String.format("%,d원",(int) pProduct.salePrice);
		
		if((int) pProduct.salePrice!=0)
		{
			String strDiscountRate = null;
			String strPointRate = null;
			if (pProduct.dicountRate > 0)strDiscountRate = String.format("%,d%%↓",pProduct.dicountRate);
			if (pProduct.pointRate > 0)strPointRate = String.format("%,d%%P",pProduct.pointRate);
			if (strDiscountRate != null || strPointRate != null)
			{
				strSale = strSale + " (";
				if (strDiscountRate != null)
				{
					strSale = strSale + strDiscountRate;
					if (strPointRate != null) {
						strSale = strSale + " + " + strPointRate;

					}
				} else {
					strSale = strSale + strPointRate;
				}
				strSale = strSale + ")";
			}
		}
		
		
		// In expert mode the combined price label is hidden. Price, discount and points go into
		// separate labels, and icons with dividers are shown only for positive rates.
		if(Utils.isExpert)
		{
			sale_price_tv.setVisibility(View.GONE);			
			// The expert price has no rate suffix; the rates are formatted without arrow or P and
			// placed in their own labels.
			String strSpecialPrice = String.format("%,d원", (int)pProduct.salePrice);
			String strDiscountRate_ = null;
			String strPointRate_ = null;
			if((int)pProduct.salePrice!=0)
			{
				if (pProduct.dicountRate > 0)
				{
					iv_saleIcon.setVisibility(View.VISIBLE);
					iv_saleIcon_divider.setVisibility(View.VISIBLE);
					strDiscountRate_ = String.format("%,d%%", pProduct.dicountRate);
				}
				else
				{
					iv_saleIcon.setVisibility(View.GONE);
					iv_saleIcon_divider.setVisibility(View.GONE);
				}

				if (pProduct.pointRate > 0)
				{
					strPointRate_ = String.format("%,d%%", pProduct.pointRate);
					iv_pointIcon.setVisibility(View.VISIBLE);
					iv_pointIcon_divider.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_pointIcon.setVisibility(View.GONE);
					iv_pointIcon_divider.setVisibility(View.GONE);
				}
			}
			else
			{
				// For a zero price every icon and divider is hidden and all three expert labels
				// end up empty.
				iv_saleIcon.setVisibility(View.GONE);
				iv_pointIcon.setVisibility(View.GONE);
				iv_saleIcon_divider.setVisibility(View.GONE);
				iv_pointIcon_divider.setVisibility(View.GONE);
				strDiscountRate_ = null;
				strSpecialPrice = null;
				strPointRate_ = null;
			}
			
			// Nulls become empty strings so setText overwrites any placeholder text from the
			// layout.
			if (strSpecialPrice == null) strSpecialPrice = "";
			if (strDiscountRate_ == null) strDiscountRate_ = "";
			if (strPointRate_ == null) strPointRate_ = "";
			
			// The expert labels are null-checked because a layout passed as pResourceId may not
			// contain them.
			if (tv_sale_price_expert != null)((TextView) tv_sale_price_expert).setText(strSpecialPrice);
			if (tv_discount_rate_expert != null)((TextView) tv_discount_rate_expert).setText(strDiscountRate_);
			if (tv_point_rate_expert != null)((TextView) tv_point_rate_expert).setText(strPointRate_);
		}	
		

		product_name_tv.setText(pProduct.productName);
		// A null author hides the author label instead of showing empty text.
		if(pProduct.authorName == null)
			author_name_tv.setVisibility(View.GONE);
		else
			author_name_tv.setText(ApiUtil.RemoveArrow(pProduct.authorName));
		
		sale_price_tv.setText(strSale);
		
		boolean is19Ban = false;
		
		// A row is restricted only when the "kidsLock" preference is true and limitAgeYN is
		// exactly "Y"; any other value, including null, shows the row normally.
		boolean hasLock = JHPreferenceManager.getInstance(mContext, "pref").getBoolean("kidsLock");
		if (hasLock && pProduct.limitAgeYN != null && pProduct.limitAgeYN.equals("Y"))
		{
			is19Ban = true;
		}
		
		// Final copy so both anonymous click listeners can capture the restriction flag.
		final boolean is19Ban_ = is19Ban;
		
		boolean isGrande = Utils.isGrande;
		if (is19Ban)
		{
			// Restricted rows swap the cover for the age-ban placeholder view.
			list_iv_rl.setVisibility(View.VISIBLE);
			list_iv.setVisibility(View.GONE);
		}
		else
		{
			list_iv_rl.setVisibility(View.GONE);
			list_iv.setVisibility(View.VISIBLE);
			// Clears any background from the layout. When the product has no bitmap, the image
			// view keeps whatever the layout gave it.
			list_iv.setBackgroundResource(0);
			
			if ( pProduct.image != null )
			{
				isGrande = Utils.isGrande;
				// The cover is rescaled with filtering to 63 by 82 dp, and FIT_XY stretches it to
				// the view bounds.
				list_iv.setImageBitmap( Bitmap.createScaledBitmap(pProduct.image, cLogic.dpToPixel(63), cLogic.dpToPixel(82), true) );
				list_iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}		
		
		buy_it_now_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Restricted products show the unlock alert instead of starting an order.
				if (is19Ban_)
				{
					cLogic.showKidsLockUnLockAlert();
					return;
				}
				
				// Requires the constructor's Context to be an Activity; any other context fails
				// this cast at click time.
				cLogic.setTargetActivity((Activity) mContext);
				// Order arguments are "DIRECT", the product number as a string, the product name
				// and two "1" values.
				cLogic.MoveOrder("DIRECT", new String[]{"DIRECT", Integer.toString(pProduct.productNo), pProduct.productName, "1", "1"});
			}
		});
		
		vCount.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				
				// The row click is blocked for restricted products in the same way as the buy
				// button.
				if (is19Ban_)
				{
					cLogic.showKidsLockUnLockAlert();
					return;
				}
				
				// The row click requires a BaseFragmentActivity context; CurrentActivityName
				// decides which path is taken.
				BaseFragmentActivity curActivity = (BaseFragmentActivity)mContext;

				// When already inside ActProduct, it clears the back stack, sets a ProductInfo
				// holding only the product number, and replaces the current container with a new
				// expert or normal product fragment. No second activity is started.
				if (curActivity.CurrentActivityName.equals("ActProduct"))
				{
					((BaseFragmentActivity)mContext).clearBackStack();
					DataProductType.ProductInfo pi = new DataProductType.ProductInfo();
					pi.productNo = pProduct.productNo;
					((ActProduct)mContext).setProductInfo(pi);

					
					if(Utils.isExpert)
					{
						ProductFragment_Expert productFramgnet = new ProductFragment_Expert();
						((BaseFragmentActivity)mContext).replaceFragment(((BaseFragmentActivity)mContext).getCurrentFragmentContainerID(), productFramgnet);
					}				
					else
					{	
						ProductFragment productFramgnet = new ProductFragment();
						((BaseFragmentActivity)mContext).replaceFragment(((BaseFragmentActivity)mContext).getCurrentFragmentContainerID(), productFramgnet);
					}
				}
				else
				{
					// Otherwise it opens ActProduct with the product number as a string extra.
					// CLEAR_TOP with SINGLE_TOP reuses an ActProduct already in the task by
					// finishing the activities above it, and a result is requested under the
					// detail-notify key.
					Intent ACT = new Intent(mContext, ActProduct.class);
					ACT.putExtra("ProductNo", Integer.toString(pProduct.productNo));
					ACT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					((BaseFragmentActivity)mContext).startActivityForResult(ACT, Constants.ACTIVITY_KEY_PRODUCT_DETAIL_NOTIFY_WHEN_FINISH);
				}
			}
		});	
		
		return vCount;
	}

	public View GetMobileEvent(final DataEventType.MobileEvent pEvent)
	{
		// Inflated without a parent, like the product row.
		View vCount			= cInflater.inflate(R.layout.store_view_list_category_element, null);
		LinearLayout element 						= 	(LinearLayout) 	vCount.findViewById(R.id.ll_element);
		TextView element_name 						= 	(TextView) 		vCount.findViewById(R.id.tv_element_name);

		int nTemp = LayoutSizeManager.MobileEvent.getMobileEventListHeight();
		
		Log.v("qq", "qq cellHeight:"+nTemp);
		
		element_name.setText(pEvent.eventName);
		// The height from LayoutSizeManager is passed through cLogic.pxToDp and truncated to int
		// before becoming the element height.
		element.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) cLogic.pxToDp(nTemp)));
		
		return vCount;
	}
	
	
	/**
	 * Returns the pixel height left after subtracting the title, sub-menu and bottom-menu heights
	 * from the screen height. For a screen of 800 with bars of 60, 40 and 50 it returns 650. It
	 * returns 0 while SCREENSIZE_HEIGHT is still 0.
	 */
	private int getContentsSize()
	{
		if (Constants.SCREENSIZE_HEIGHT == 0)return 0;
		
		int nTitleHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.ShineTitleHeight);
		int nSubMenuHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.ShineSubMenuHeight);
		int nCommonBottomMenu = mContext.getResources().getDimensionPixelOffset(R.dimen.ShineCommonBottomMenu);
		
		
		int cellHeight = Constants.SCREENSIZE_HEIGHT -(nTitleHeight+nSubMenuHeight+nCommonBottomMenu);
		
		Log.v("qq", "qq titleHeight :"+nTitleHeight+" / " + nSubMenuHeight + " / "+nCommonBottomMenu + " / "+Constants.SCREENSIZE_HEIGHT);
		Log.v("qq", "qq titleHeight contentsSize:"+cellHeight);
		
		return cellHeight;
	}
}
