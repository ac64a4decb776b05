package com.garvirio.crema.module.common;

import android.content.Context;

/**
 * The removable SD card (ExternalStorageHelper under the names the app calls).
 */
public class StorageUtil extends ExternalStorageHelper {
	public static String getMicroSDCardDirectory(Context context) {
		return getExternalSdCardPath(context);
	}

	public boolean isRemovebleSDCardMounted(Context context) {
		return hasExternalSdCard(context);
	}
}
