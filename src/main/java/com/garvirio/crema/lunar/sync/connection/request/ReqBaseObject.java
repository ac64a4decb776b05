package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.DeviceTypeUtil;
import com.garvirio.crema.module.util.DeviceUUID;

/**
 * Base of the sync protocol's requests: each one is posted as JSON to the service URL followed by
 * its method name, and carries the device it is sent from.
 */
public abstract class ReqBaseObject extends CremaJsonObject {
	public Device deviceInfo = new Device();

	public abstract String getMethodName();

	public static class Device {
		public String deviceId = DeviceUUID.getDeviceId();
		public String deviceType = DeviceTypeUtil.getDeviceType();
		public String deviceName = DeviceTypeUtil.getDeviceName();
	}
}
