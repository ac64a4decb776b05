/*
 * Performs app startup work when the activity is created. It asks for a delayed screen refresh
 * through a broadcast, registers the context for tracing, generates the device UUID, and then sets
 * up storage paths for the image cache, thumbnails, user fonts and the TTS database. A short toast
 * warns the user when there is no external storage.
 */
package com.quavolio.ebook.einkstore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.TraceInfoUtil;

public class Yes24Activity extends FragmentActivity {

    private static Typeface mTypeface;

    /**
     * This only sends the android.inno.refresh broadcast with the delay in milliseconds as the
     * "delay" extra. Any exception is logged and swallowed.
     */
    void ScreenRefresh(int delayMs) {
        try {
            int delay = delayMs;

            Intent intent = new Intent("android.inno.refresh");
            intent.putExtra("delay", delay);
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("Yes24", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenRefresh(1000);

        TraceInfoUtil.setContext(this);
        DeviceUUID.generateUUID(this);
        initPath();
    }

    public void initPath() {
        int isNoExtraStorage = Const.initPath(getApplicationContext());
        // A result of 1 triggers the no-SD-card toast, but the path setup below still runs either
        // way.
        if (isNoExtraStorage == 1)
        {
            Toast.makeText(this, getString(R.string.do_not_have_sdcard),
                    Toast.LENGTH_LONG).show();
        }
        // These setters come after Const.initPath, which has already received the application
        // context.
        AsyncImageView.setCachePath(Const.getCachePath());
        AsyncImageView.setCompletePath(Const.getThumbnailPath());
        Const.setUserFontsPath(this);
        Const.setTTSDatabasePath(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
