/*
 * Registers a coupon number for a user on the server and reports the outcome in dialogs. The user
 * id, store id and user number arrive as fragment arguments and are read in onCreateView. The
 * register button checks the network and a non-empty entry. setRegistration then shows a loading
 * dialog and sends a RequestCremaCouponRegist to Const.AUTH_URL. mIConnListener receives the
 * reply: result code "100" offers to open a fresh purchase list, listed error codes show a
 * matching message, and other codes or a failed connection end in a failure toast.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.RequestCremaCouponRegist;
import com.garvirio.crema.lunar.sync.connection.response.ResCuponRegistration;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.cremaUtils;
import com.radaee.viewlib.R;

public class CuponRegiestFragment extends CremaFragment implements View.OnClickListener
{
	private final String IDENTY_SETCUPON = "IDENTY_SETCUPON";
	
	/**
	 * Both failure and success dismiss the loading dialog opened by setRegistration;
	 * connectionSuccess also calls connectionFailed directly to turn unusable replies into the
	 * failure toast.
	 */
	JHHttpConnection.IConnListener mIConnListener = new JHHttpConnection.IConnListener()
    {	
		public void connectionFailed(int responseCode, String strResponse, String reason)
		{
			dismissLoadingDialog();
			Toast.makeText(getActivity(), "쿠폰등록에 실패했습니다.",
					Toast.LENGTH_LONG).show();
		}
		
		public void connectionProgress(int currentValue, int maxValue)
		{
		}
		
		public void connectionSuccess(JHHttpConnection.IDataSet dataset, String IdentificationCode)
		{
			dismissLoadingDialog();
			
			CremaDataSet cdataset = (CremaDataSet) dataset;
			ResCuponRegistration responseBody = (ResCuponRegistration) cdataset.getData();
			
			// A missing body or result code shows the no-message popup and then also runs
			// connectionFailed, so the user gets both the popup and the toast.
			if(responseBody == null || responseBody.resultCode == null)
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_none);
				mIConnListener.connectionFailed(0, "", IdentificationCode);
				return;
			}
			
			Log.i("park", responseBody.toJson());
			Log.i("park", "qq coupone:" + responseBody.toJson() + ":end");
			Log.i("park", "qq coupone length:" + responseBody.toJson().length() + ":end");
			Log.i("park", "qq coupone toString:" + responseBody.toJson().toString() + ":end");
			Log.i("park", "qq coupone toString length():" + responseBody.toJson().toString().length() + ":end");
			Log.i("park", "qq coupone toString replace:" + responseBody.toJson().toString().replace(" ", "") + ":end");
			Log.i("park", "qq coupone toString replace length:" + responseBody.toJson().toString().replace(" ", "").length() + ":end");			
			
			if(responseBody.resultCode != null)
			{
				Log.i("park", responseBody.resultMessage);
				Log.i("park", responseBody.resultCode);
			}

			// resultCode is non-null here because of the early return above.
			if(responseBody.resultCode.equals("100")) //성공
			{
				new CremaAlertBuilder(getActivity())
				.setTitle(getText(com.quavolio.ebook.einkstore.R.string.alert))
				.setMessage(getText(com.quavolio.ebook.einkstore.R.string.cupon_register_success))
				.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() 
				{
			        // The yes button sits in the negative slot and leads on to the purchase list;
			        // popBackStack with a null name and the inclusive flag removes every
			        // back-stack entry first.
			        @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {	        	
			        	// 1: pop inclusive
			        	getActivity().getSupportFragmentManager().popBackStack(null, 1);
			        	// Stored purchase info is deleted before a PurchaseListFragment with
			        	// PURCHASE_NEW set to true is pushed.
			        	getDBHelper().deletePurchaseInfo();
			        	
			        	PurchaseListFragment f = new PurchaseListFragment();

			    		Bundle args = new Bundle();
			    		args.putBoolean("PURCHASE_NEW", true);
			    		f.setArguments(args);

			        	pushFragmentisTablet(f);
			      }
			    })
				.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {
			        	// The no button, in the positive slot, only clears the entered number so
			        	// another coupon can be typed.
			        	et_coupon_num.setText(null);
			        	
			      }
			    }).show();
			}
			else if(responseBody.resultCode.equals("901"))
			{
				// Each listed error code maps to its own return_message string, shown through
				// showFailPopUP.
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_901);
			}
			else if(responseBody.resultCode.equals("201"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_201);
			}
			else if(responseBody.resultCode.equals("202"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_202);
			}
			else if(responseBody.resultCode.equals("203"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_203);
			}
			else if(responseBody.resultCode.equals("204"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_204);
			}
			else if(responseBody.resultCode.equals("205"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_205);
			}
			else if(responseBody.resultCode.equals("206"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_206);
			}
			else if(responseBody.resultCode.equals("800"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_800);
			}
			else if(responseBody.resultCode.equals("801"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_801);
			}
			else if(responseBody.resultCode.equals("802"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_802);
			}
			else if(responseBody.resultCode.equals("803"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_803);
			}
			else if(responseBody.resultCode.equals("804"))
			{
				showFailPopUP(com.quavolio.ebook.einkstore.R.string.return_message_804);
			}
			else
			{
				// Codes not listed above get the same failure toast as a failed connection.
				mIConnListener.connectionFailed(0, "", IdentificationCode);
			}
			
		}
    };
    
    /**
     * Keys for the fragment arguments that the three-argument constructor writes and onCreateView
     * reads back.
     */
    private final String KEY_UserId = "UserId";
    private final String KEY_StoreId = "StoreId";
    private final String KEY_UserNo = "KEY_UserNo";
    private String mUserId = "";
    private String mStoreId = "";
    private String mUserNo = "";
    
    private View contentView;
    
    
    private EditText et_coupon_num;
    
    public CuponRegiestFragment()
    {
    }
    
    /**
     * The values go into the arguments Bundle rather than fields, so they come back when the
     * framework re-creates the fragment through the no-argument constructor.
     */
    public CuponRegiestFragment(String userId, String storeId, String userNo)
    {
    	Bundle args = new Bundle();
    	args.putString(KEY_UserId, userId);
    	args.putString(KEY_StoreId, storeId); 
    	args.putString(KEY_UserNo, userNo);  
    	
    	this.setArguments(args);
    }
    
    /**
     * Shows an alert with the given string resource id as its message and an accept button that
     * has no listener.
     */
    public void showFailPopUP(int message)
    {
    	
    	new CremaAlertBuilder(getActivity())
		.setTitle(getText(com.quavolio.ebook.einkstore.R.string.alert))
		.setMessage(getText(message))
		.setPositiveButton(getText(com.quavolio.ebook.einkstore.R.string.accept), null).show();
						        	
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
    {
		contentView = inflater.inflate(com.quavolio.ebook.einkstore.R.layout.cupon_fragment, null);
		contentView.findViewById(com.quavolio.ebook.einkstore.R.id.button_to_setting).setOnClickListener(this);
		contentView.findViewById(com.quavolio.ebook.einkstore.R.id.registration).setOnClickListener(this);
		
		et_coupon_num = (EditText) contentView.findViewById(com.quavolio.ebook.einkstore.R.id.et_coupon_num);
		
		// getArguments() is used without a null check, so the fragment must have arguments set, as
		// the three-argument constructor does.
		mUserId = getArguments().getString(KEY_UserId);
		mStoreId = getArguments().getString(KEY_StoreId);
		mUserNo = getArguments().getString(KEY_UserNo);
					
		return contentView;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.quavolio.ebook.einkstore.R.id.button_to_setting :
				popBackStack();
			break;
			case com.quavolio.ebook.einkstore.R.id.registration :
				// The network is checked before the entry, so with no connection the network
				// dialog appears even for an empty field.
				if(NetworkUtil.isNetworkStat(getActivity()))
				{
					String couponNum = et_coupon_num.getText().toString();
					
					// TextUtils.isEmpty rejects only null or zero length, so a number made of
					// spaces is still sent.
					if(!TextUtils.isEmpty(couponNum))
					{
						setRegistration(couponNum);
					}
					else
					{
						showNetNotUseError(com.quavolio.ebook.einkstore.R.string.Cupon_number_null);
					}
				}
				else
				{
					showNetworkDialog(getActivity());
				}
			break;
		}
	}
	
	@Override
	public void popBackStack() 
	{
		// Hides the soft keyboard bound to the coupon field before leaving this screen.
		hideKeyboard(et_coupon_num, true);
		super.popBackStack();
	}
	
	/**
	 * Builds the request from the typed number, the device serial and the argument values, and
	 * tags it IDENTY_SETCUPON; the reply is parsed into ResCuponRegistration and delivered to
	 * mIConnListener.
	 */
	private void setRegistration(String cuponNo) {
		hideKeyboard(et_coupon_num, true);

		showLoadingDialog(com.quavolio.ebook.einkstore.R.drawable.loading_circle_ani);

		RequestCremaCouponRegist request = new RequestCremaCouponRegist();
		request.deviceSerialNo = cremaUtils.getDeviceSerial();
		request.couponNo = cuponNo;
		
		request.storeId = mStoreId;
		request.userNo = mUserNo;
        request.userId = mUserId;

		CremaRequest.send(getActivity(), mIConnListener, Const.AUTH_URL,
				request, IDENTY_SETCUPON,
				new CremaDataSet(ResCuponRegistration.class));
	}
	
}
