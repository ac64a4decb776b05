/*
 * Answers whether the device has any connected network by asking the connectivity service about
 * Wi-Fi, mobile and WiMAX in turn.
 */
package com.garvirio.crema.module.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * 네트워크 연결상태 알기
     * @param context.
     * @return true:연결됨 / false:연결안됨.
     */
    public static boolean isNetworkStat(Context context) {
        boolean ret = false;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo gives null for a type the device lacks, so each entry is null-checked
        // below before isConnected is called.
        NetworkInfo networkOperator = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimax = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        // The order only decides which branch runs first: any one connected type yields true, and
        // if all three are absent or disconnected the result stays false.
        if ((wifi != null) && (wifi.isConnected())) {
            // Wifi 연결상태
            ret = true;
        }
        else
        if ((networkOperator != null) && (networkOperator.isConnected())) {
            // 네트워크 상태
            ret = true;
        }
        else
        if ((wimax != null) && (wimax.isConnected())) {
            // Wimax 상태
            ret = true;
        }
        return ret;
    }
}
