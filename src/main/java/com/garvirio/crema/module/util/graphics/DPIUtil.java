package com.garvirio.crema.module.util.graphics;

import app.util.graphics.DpiUtil;

/**
 * dp to pixel conversion for the current display (app.util.graphics.DpiUtil under the names the
 * app calls).
 */
public class DPIUtil extends DpiUtil {
	protected static DPIUtil instance = new DPIUtil();

	public static DPIUtil getInstance() {
		return instance;
	}

	public float dp2px(float dp) {
		return dpToPx(dp);
	}
}
