/*
 * Holds one shared instance that shows network error codes to the user as long toasts. The
 * instance keeps the Context from the first getInstance call and uses it for every later toast.
 */
package com.garvirio.crema.lunar.common;

import android.content.Context;
import android.widget.Toast;

public class CremaErrorControler {
	
	private static CremaErrorControler mCremaErrorControler; 
	private Context mContext;
	
	/**
	 * Lazy and not synchronized. Contexts passed after the first call are ignored.
	 */
	public static CremaErrorControler getInstance(Context mContext) {
		if(null == mCremaErrorControler) {
			mCremaErrorControler = new CremaErrorControler(mContext);
		}
		
		return mCremaErrorControler;
	}
	
	public CremaErrorControler(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Only codes 1, 3 and 4 show a toast. Every other code, including 2, does nothing.
	 */
	public void Exception(int BackErrorType) {
		
		switch (BackErrorType) {
		case 1:
			Toast.makeText(mContext, "CONNECTION_FAIL" , Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(mContext, "CONNECTION_SOCKET_TIMEOUT" , Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(mContext, "CONNECTION_MALFORM_FAIL" , Toast.LENGTH_LONG).show();
			break;

		// Unlisted codes are dropped without any feedback.
		default:
			break;
		}
	}
	
	public boolean isError() {
		return false;
	}
	
	public void showNotConnectinternet() {
		
	}

}
