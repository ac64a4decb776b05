/*
 * Schedules e-paper refreshes with a static call counter shared by both page-refresh methods:
 * every Nth call does a GC refresh and the rest do GU. Where Utils.isOnyx() is true, this goes
 * through EpdController; elsewhere only the GC case sends a refresh broadcast. getRefreshCount
 * should run first to load N. Until then refreshPages is 0, so every call takes the GC branch.
 */
package com.garvirio.crema.module.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.View;

import com.vallezo.android.sdk.api.device.epd.EpdController;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;

public class EpdUtil
{
    // 스크린을 리프레쉬 하기 위한 페이지수
    private static int refreshPages = 0;
    // 텀 카운트
    private static int refreshPagesTemp = 0;
    // 최대 사용자 리프레쉬 횟수
    private static final int MaxUserRefrash = 0;
    // 리프레쉬 사용 플래그
    private static boolean bRefresh = true;

    public static int getRefreshCount(Context context) 
    {
 		try 
 		{
			// One is subtracted because the counter starts at 0. A setting of 5 gives 4, so calls
			// with the counter at 0 through 3 take the GU branch and the fifth takes GC.
			refreshPages = Settings.System.getInt(context.getContentResolver(), "epd_refresh_page") - 1;
		} 
 		catch (SettingNotFoundException e) 
 		{
			e.printStackTrace();
			
			// Without the setting, refreshPages is 5, so GC comes on every sixth call.
			refreshPages = 5;  // 디폴트 5 페이지로 설정
		}

 		// A stored 0 becomes -1 and disables the GC branch, so every call takes the GU branch.
 		if(refreshPages == -1)
		{
			bRefresh = false;
		}
		else
		{
			bRefresh = true;
		}

 		return refreshPages;
    }

    public static void setBrightConrol(Context context)
    {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
     	// NEW_TASK is required because context may not be an Activity, and startActivity needs it
     	// then.
     	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	context.startActivity(intent);
    }

    public static void screenRefresh(View v) {
        if (bRefresh && refreshPages <= refreshPagesTemp) {
            //GC Refresh
            //Onyx
            if (v != null) {
                if (Utils.isOnyx()) {
                    EpdController.invalidate(v, UpdateMode.GC);
                } else {
                    //INO
                    Context context = v.getContext();
                    if (context != null)
                        context.sendBroadcast(new Intent("android.inno.refresh"));
                }
            }
            refreshPagesTemp = 0;
        } else {
            //GU Refresh (Onyx Only)
            if (Utils.isOnyx() && v != null)
                EpdController.invalidate(v, UpdateMode.GU);
            // The counter advances on every device, even where nothing is sent, so the GC interval
            // stays the same.
            refreshPagesTemp++;
        }
    }

    public static void screenRefreshByPageChanged(View v) {
        if (bRefresh && refreshPages <= refreshPagesTemp) {
            //GC Refresh
            //Onyx
            if (v != null) {
                if (Utils.isOnyx()) {
                    EpdController.invalidate(v, UpdateMode.GC);
                } else {
                    //INO
                    Context context = v.getContext();
                    if (context != null)
                        context.sendBroadcast(new Intent("android.inno.refresh"));
                }
            }
            refreshPagesTemp = 0;
        } else {
            //GU Refresh (Onyx Only)
            if (Utils.isOnyx() && v != null) {
                if(Utils.isCartaPlus)
                {
                    //Onyx Regal mode를 이용
                    EpdController.invalidate(v, UpdateMode.REGAL);
                    // After the REGAL redraw, GU becomes the view's default mode for later
                    // updates.
                    EpdController.setViewDefaultUpdateMode(v, UpdateMode.GU);
                }else{
                    EpdController.invalidate(v, UpdateMode.GU);
                }
            }
            refreshPagesTemp++;
        }
    }

    //INO
    public static void ScreenRefreshNow(View v) {
        // Refreshes at once, ignoring bRefresh and leaving the counter unchanged. When
        // Utils.isSound is set it uses a GC invalidate; otherwise it sends the refresh broadcast
        // with a "delay" extra of 500.
        if (v != null) {
            if (Utils.isSound) {
                EpdController.invalidate(v, UpdateMode.GC);
            } else {
                Context context = v.getContext();
                if (context != null) {
                    Intent i = new Intent("android.inno.refresh");
                    i.putExtra("delay", 500);
                    context.sendBroadcast(i);
                }
            }
        }
    }
}
