package udk.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Provides utility functions to deal with network.
 * 
 */
public class AndroidNetworkUtil {

	/**
	 * Returns <code>true</code> if device can use network,<br/>
	 * <code>false</code> otherwise.<br/>
	 * (Don't forget to ask for <code>ACCESS_NETWORK_STATE</code> permission.)<br/>
	 */
	public static boolean isOnline(Context con) {
		try {
			// Any missing service or network type ends in a NullPointerException, which the catch
			// below turns into false.
			ConnectivityManager conman = (ConnectivityManager)con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = wifi.getState();
			// CONNECTING counts as online, so true does not mean traffic can already flow.
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				return true;
			}
			// Cellular is checked only when Wi-Fi is neither connected nor connecting. No other
			// network types are considered.
			NetworkInfo cellular = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State cellularState = cellular.getState();
			if (cellularState == NetworkInfo.State.CONNECTED || cellularState == NetworkInfo.State.CONNECTING) {
				return true;
			}
			return false;
		} catch (NullPointerException e) {
			/*
			 * network info not available.
			 */
			return false;
		}
	}

}
