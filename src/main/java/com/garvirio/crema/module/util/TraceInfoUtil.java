package com.garvirio.crema.module.util;

import app.book.util.DeviceInfo2;

/**
 * The device and app information (app.book.util.DeviceInfo2 under the name the app calls).
 */
public class TraceInfoUtil extends DeviceInfo2 {
}
