/*
 * Updates the static flag BookUtils.isAdbAllowed from USB_STATE broadcasts. The connection extras
 * are read as booleans, and getBoolean gives false for any that are missing. Only a data-transfer
 * connection sets the flag to true.
 */
package com.garvirio.crema.lunar.common.util;

import app.book.util.BookUtils;
import app.book.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class USBReceiver extends BroadcastReceiver {
    static final String TAG="USBReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.hardware.usb.action.USB_STATE")) {
            boolean connected = intent.getExtras().getBoolean("connected");

            boolean configured = intent.getExtras().getBoolean("configured");

            boolean charging = intent.getExtras().getBoolean("is_charging");
            boolean mtp = intent.getExtras().getBoolean("mtp");
            boolean ptp = intent.getExtras().getBoolean("ptp");

            // Data transfer needs a connection that is not charging and has MTP or PTP active.
            if (connected && !charging && (mtp || ptp)) {
                Logger.debug(TAG, "USB connected for data transfer");

                BookUtils.isAdbAllowed = true;

            } else {
                if (connected && charging){
                    Logger.debug(TAG, "USB connected for charging");

                }

                // Any other state clears the flag, including charging, disconnection and a plain
                // connection without MTP or PTP.
                BookUtils.isAdbAllowed = false;

            }
        }
    }
}
