/*
 * Drives e-paper screen refreshes: a partial update on most calls and a full refresh every few
 * pages. The page counter is static state shared by partialRefresh and refreshWithRegal.
 * loadRefreshInterval sets the interval from a system setting and should run first; until it does,
 * the interval is 0 and every call does a full refresh. Devices picked by BookUtils get
 * EpdController invalidations, and the others get an "android.inno.refresh" broadcast.
 */
package app.book.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.vallezo.android.sdk.api.device.epd.EpdController;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;

public class EpdRefresher {

	private static boolean enabled = true;
	private static int refreshCounter;
	private static int refreshInterval;

	public static int loadRefreshInterval(Context context){
		int refreshInverval = 5;
		try {
			refreshInverval = Settings.System.getInt(
					context.getContentResolver(), "epd_refresh_page");
			// The stored page count is reduced by one, so a setting of 6 yields interval 5. The
			// counter then climbs from 0 to 5 over five partial calls, and the sixth call
			// refreshes fully. A missing setting gives 5 without this subtraction, and a setting
			// of 0 gives -1, which disables full refreshes.
			refreshInverval -= 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			refreshInverval = 5;
		}

		if (refreshInverval == -1) {
			enabled = false;
		} else {
			enabled = true;
		}
		refreshInterval = refreshInverval;
		return refreshInterval;
	}

	public static void refreshView(View view){
		if(view != null){
			if(BookUtils.isCrema0640){
				EpdController.invalidate(view, UpdateMode.GC);
			}else{
				Context context = view.getContext();
				if(context != null){
					int delay = 500;
					Intent intent = new Intent("android.inno.refresh");
					intent.putExtra("delay", delay);
					context.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * 와이파이 설정 페이지로 이동한다.
	 * @param context
     */
	public static void openWifiSettings(Context context){
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// This flag lets the Wi-Fi settings screen start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void partialRefresh(View view){
		if (enabled) { //Settings 값 이 -1 인가.. 아닌가..
			if (refreshInterval <= refreshCounter) {
				if (view != null) {
					if (BookUtils.isSpecialModel()) {
						EpdController.invalidate(view, UpdateMode.GC);
					}else{
						Context context = view.getContext();
						if(context != null){
							Intent intent = new Intent("android.inno.refresh");
							context.sendBroadcast(intent);
						}
					}
				}
				refreshCounter = 0;
			} else {
				if (BookUtils.isSpecialModel()) {
					if(view != null){
						EpdController.invalidate(view, UpdateMode.GU);
					}
				}
				refreshCounter += 1;
			}
		} else { //-1 일때에
			if (BookUtils.isSpecialModel() && view != null) {
				EpdController.invalidate(view, UpdateMode.GU);
			}
			refreshCounter += 1;
		}
	}

	public static void refreshWithRegal(View view){
		if (enabled) {
			if (refreshInterval <= refreshCounter) {
				if (view != null){
					if (BookUtils.isSpecialModel()) {
						EpdController.invalidate(view, UpdateMode.GC);
					}else {
						Context context = view.getContext();
						if(context != null){
							Intent intent = new Intent("android.inno.refresh");
							context.sendBroadcast(intent);
						}
					}
				}
				refreshCounter = 0;
			} else {
				if (BookUtils.isSpecialModel()) {
					if(view != null){
						if(BookUtils.isCrema0650) {
							EpdController.invalidate(view, UpdateMode.REGAL);
							EpdController.setViewDefaultUpdateMode(view, UpdateMode.GU);
						}else{
							EpdController.invalidate(view, UpdateMode.GU);
						}
					}
				}
				refreshCounter += 1;
			}
		} else { //-1 일때에
			if (BookUtils.isSpecialModel() && view != null) {
				EpdController.invalidate(view, UpdateMode.GU);
			}
			refreshCounter += 1;
		}
	}
}
