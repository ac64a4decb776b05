/*
 * Shows purchase statistics for the signed-in account on a my-page screen. On each resume,
 * loadingData reads the purchase total and category counts from the local database. When the
 * conditions hold, setMyYESstatistcsUI ranks the categories, including a remainder bucket, and
 * fills four progress bars and labels with percentages; otherwise a guide header with fixed
 * default labels appears. The fields purchaseCount and percent1..percent4 are shared: loadingData
 * resets them, setMyYESstatistcsUI writes them, and loadingData then redraws the bars from them.
 * Tapping the purchase-list row checks network and login, then opens the purchase list from a
 * background thread.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.fragment.PurchaseListFragment;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TotalFragment extends CremaFragment {

	Context mContext;
	/**
	 * Column count set in onCreateView: 4 on tablets, 3 otherwise.
	 */
	private int _hor_count = 3;
	
	TextView tvMypageTotalCount;
	
	ProgressBar pbPercent1;
	ProgressBar pbPercent2;
	ProgressBar pbPercent3;
	ProgressBar pbPercent4;
	
	TextView tvPercent1;
	TextView tvPercent2;
	TextView tvPercent3;
	TextView tvPercent4;
	
	TextView tvCategory1;
	TextView tvCategory2;
	TextView tvCategory3;
	TextView tvCategory4;
	
	LinearLayout layout_myyes_header_guide1;
	LinearLayout layout_myyes_header_guide2;
	
	/**
	 * Total purchase count, reset to 0 on each load; setMyYESstatistcsUI may raise it to 1 so that
	 * its divisions never divide by zero.
	 */
	int purchaseCount = 0;
	/**
	 * Percentages (0–100) of the four highest-ranked categories; they stay 0 unless
	 * setMyYESstatistcsUI fills them.
	 */
	float percent1 = 0;
	float percent2 = 0;
	float percent3 = 0;
	float percent4 = 0;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		if(Utils.isTablet(mContext))
		{
			_hor_count = 4;
		}
		else
		{
			_hor_count = 3;
		}
		
		View view = (View)inflater.inflate(R.layout.total_fragment, container, false);
		
		tvMypageTotalCount	= (TextView)view.findViewById(R.id.tv_mypage_total_count);
		
		pbPercent1  = (ProgressBar)view.findViewById(R.id.pb_percent_1);
		tvPercent1  = (TextView)view.findViewById(R.id.tv_percent_1);
		tvCategory1 = (TextView)view.findViewById(R.id.tv_category_1);
		
		pbPercent2  = (ProgressBar)view.findViewById(R.id.pb_percent_2);
		tvPercent2  = (TextView)view.findViewById(R.id.tv_percent_2);
		tvCategory2 = (TextView)view.findViewById(R.id.tv_category_2);
		
		pbPercent3 = (ProgressBar)view.findViewById(R.id.pb_percent_3);
		tvPercent3 = (TextView)view.findViewById(R.id.tv_percent_3);
		tvCategory3 = (TextView)view.findViewById(R.id.tv_category_3);
		
		pbPercent4 = (ProgressBar)view.findViewById(R.id.pb_percent_4);
		tvPercent4 = (TextView)view.findViewById(R.id.tv_percent_4);
		tvCategory4 = (TextView)view.findViewById(R.id.tv_category_4);
		
		layout_myyes_header_guide1 = (LinearLayout)view.findViewById(R.id.layout_myyes_header_guide1);
		layout_myyes_header_guide2 = (LinearLayout)view.findViewById(R.id.layout_myyes_header_guide2);
		
		RelativeLayout layout_go_purchaselist = (RelativeLayout)view.findViewById(R.id.layout_go_purchaselist);
		// With no network, only a dialog is shown; with a non-empty user list, the purchase list
		// opens; otherwise an alert offers LoginActivity.
		layout_go_purchaselist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkStat(mContext)){
					showNetworkDialog(mContext);
					return;
				}
				
				final ArrayList<UserInfo> user_infos = CremaAccountManager.getInstance().getUserInfoList();
				if (user_infos != null && user_infos.size() != 0)
				{
					gotoPurchaseListFragment();
				}
				else
				{
					new CremaAlertBuilder(mContext)
					.setTitle(getText(R.string.alert))
					.setMessage(getText(R.string.need_login_for_purchase))
					.setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							startActivity(new Intent(mContext, LoginActivity.class));
						}
					})
					.show();
				}
			}
		});
		return view;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the counts reflect purchases recorded while the fragment was
		// in the background.
		loadingData();
	}

	
	
	private void loadingData() {
		
		((BaseActivity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoadingDialog();	
			}
		});
		
		final UserInfo userInfoYes24 = CremaAccountManager.getInstance().getYes24UserInfo();

		// Becomes 1 only when the database returns at least one category row for the user.
		int purchaseCate    = 0;
		purchaseCount = 0;
		percent1 = 0;
		percent2 = 0;
		percent3 = 0;
		percent4 = 0;
		
		
		JHPreferenceManager jhPreferManager  = JHPreferenceManager.getInstance(mContext, "pref");
		// Only the value 1 enables the statistics view in the first branch below.
		int isPurchaseChecked = jhPreferManager.getInt("myYesIsPurchaseChecked");
		
		refreshIs19BanValue();
		
		if(userInfoYes24!= null && getDBHelper() != null)
		{
			purchaseCount   = getDBHelper().getPurchaseCount(userInfoYes24.userNo , true);
			
			ArrayList<PurchaseCategory> info = getDBHelper().selectCategoryList(3, false, userInfoYes24.userNo, "PurchaseInfo", false, "0");
			if(info != null && info.size() > 0 ) 
				purchaseCate= 1;
			
		}

		// All three conditions must hold; otherwise the first guide header is shown with fixed
		// default category labels and zero percentages.
		if(userInfoYes24!= null && isPurchaseChecked == 1 && Constants.IS_CATEGORY_LIST_REQUEST == true)
		{
			setMyYESstatistcsUI();
		}
		else
		{
			layout_myyes_header_guide1.setVisibility(View.VISIBLE);
			layout_myyes_header_guide2.setVisibility(View.GONE);
			tvCategory1.setText("판타지\n무협/로맨스");
			tvCategory2.setText("건강/취미\n여행/잡지");
			tvCategory3.setText("인문/사회\n역사");
			tvCategory4.setText("만화");
		}

		// A second path to the statistics view, which ignores the preference flag. For example,
		// with the flag at 0, 5 purchases and 2 category rows, percent1 is still 0 here, so the
		// statistics are shown anyway.
		if(userInfoYes24!= null && percent1 == 0 && purchaseCount > 0 && purchaseCate == 1 ) 
		{
			setMyYESstatistcsUI();
		}
		
		// Redraws every bar from the fields, so both branches end with the bars matching
		// percent1..percent4.
		pbPercent1.setProgress((int)percent1);
		tvPercent1.setText(String.format("%.0f", percent1));
		pbPercent2.setProgress((int)percent2);
		tvPercent2.setText(String.format("%.0f", percent2));
		pbPercent3.setProgress((int)percent3);
		tvPercent3.setText(String.format("%.0f", percent3));
		pbPercent4.setProgress((int)percent4);
		tvPercent4.setText(String.format("%.0f", percent4));
		
		
		((BaseActivity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {					
				dismissLoadingDialog();
			}
		});
		
	}
	
	/**
	 * Only called when the account user is non-null, since its userNo is read below.
	 */
	private void setMyYESstatistcsUI()
	{
		layout_myyes_header_guide1.setVisibility(View.GONE);
		layout_myyes_header_guide2.setVisibility(View.VISIBLE);
		
		tvMypageTotalCount.setText(""+ purchaseCount);
		
		int sum = 0;
		UserInfo userInfoYes24 = CremaAccountManager.getInstance().getYes24UserInfo();
		final ArrayList<PurchaseCategory> arCate = getDBHelper().selectCategoryList(3, false, userInfoYes24.userNo, "PurchaseInfo", false, "0");
		
		for(PurchaseCategory cate : arCate) 
		{
			// Each cnt is a string parsed as an int, so a non-numeric count throws
			// NumberFormatException.
			sum += Integer.parseInt(cate.cnt);
		}
		
		// 분류되지 않은 나머지 구매 수는 기타로 집계
		PurchaseCategory cateEtc = new PurchaseCategory("0", Integer.toString(purchaseCount - sum), "기타");
		arCate.add(cateEtc);
		
		// Sorts by count in descending order, so the remainder entry competes for the four slots
		// like any real category.
		Collections.sort(arCate ,new cntCompare());
		
		if(arCate.size() != 0)
		{
			// Prevents division by zero; the total text was already set above, so the screen still
			// shows 0.
			if(purchaseCount == 0)
				purchaseCount = 1;
			
			if(arCate.size() > 0 )
			{
				if(arCate.get(0) != null)
				{
					// Example: a count of 2 out of 3 purchases gives 66.67; "%.0f" rounds the text
					// to "67", while the int cast sets the bar to 66.
					percent1 = (Float.parseFloat(arCate.get(0).cnt)/purchaseCount)*100;
					pbPercent1.setProgress((int)percent1);
					tvPercent1.setText(String.format("%.0f", percent1));
					tvCategory1.setText(arCate.get(0).dispNm );
				}
			}
					
			// When fewer entries exist, the remaining slots keep the zero percentages from
			// loadingData and their previous labels.
			if(arCate.size() > 1 )
			{
				if(arCate.get(1) != null)
				{
					percent2 = (Float.parseFloat(arCate.get(1).cnt)/purchaseCount)*100;
					pbPercent2.setProgress((int)percent2);
					tvPercent2.setText(String.format("%.0f", percent2));
					tvCategory2.setText(arCate.get(1).dispNm );
				}
			}
					
			if(arCate.size() > 2 )
			{
				if(arCate.get(2) != null)
				{
					percent3 = (Float.parseFloat(arCate.get(2).cnt)/purchaseCount)*100;
					pbPercent3.setProgress((int)percent3);
					tvPercent3.setText(String.format("%.0f", percent3));
					tvCategory3.setText(arCate.get(2).dispNm );
				}
			}
					
			if(arCate.size() > 3 )
			{
				if(arCate.get(3) != null)
				{
					percent4 = (Float.parseFloat(arCate.get(3).cnt)/purchaseCount)*100;
					pbPercent4.setProgress((int)percent4);
					tvPercent4.setText(String.format("%.0f", percent4));
					tvCategory4.setText(arCate.get(3).dispNm );
				}
			}
		}
	}
	
	private void gotoPurchaseListFragment()
	{
		// Runs the new-purchase check off the UI thread, then posts the fragment push back to the
		// UI thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();

				// With no user or no new purchase list, a plain list opens; otherwise the list
				// receives PURCHASE_NEW set to true.
				if(userInfo == null || cremaUtils.isNewPurchaseListExist(userInfo.userNo,getDBHelper()) == false)
				{
					((BaseActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							PurchaseListFragment page = new PurchaseListFragment();
							pushFragment(R.id.fragment_container, page);
						}
					});
				}
				else
				{
					((BaseActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							PurchaseListFragment page = new PurchaseListFragment();
							Bundle arg = new Bundle();
							arg.putBoolean("PURCHASE_NEW", true);
							page.setArguments(arg);
							pushFragment(R.id.fragment_container, page);
						}
					});
				}
			}
		});
		thread.start();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Orders categories by parsed cnt, largest first: a count of 5 compares as -1 against 2, so 5
	 * sorts ahead; equal counts return 0.
	 */
	public static class cntCompare implements Comparator<PurchaseCategory> {
		@Override
		public int compare(PurchaseCategory n, PurchaseCategory n1) {

			int value1 = Integer.parseInt(n1.cnt);
			int value2 = Integer.parseInt(n.cnt);

			if (value2 > value1) {
				return -1;
			} else if (value2 < value1) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Public hook that reruns the same load as onResume.
	 */
	public void refreshList()
	{
		loadingData();
	}
}
