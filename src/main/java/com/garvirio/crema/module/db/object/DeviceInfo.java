package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A device registered to the user's account (table DeviceInfo).
 */
public class DeviceInfo extends TableObject implements Cloneable {
	public String userNo = "";
	public String storeId = "";
	public String deviceId = "";
	public String deviceType = "";
	public String deviceName = "";
	public String regDate = "";

	@Override
	public DeviceInfo clone() {
		try {
			return (DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
