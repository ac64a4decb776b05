package com.garvirio.crema.lunar.common.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;

public class ResourcesUtil {

	/**
	 * The colour state list that the resource (a selector of colours) describes.
	 */
	public static ColorStateList getColorStateList(Resources res, int id) {
		return res.getColorStateList(id, null);
	}
}
