package com.garvirio.crema.lunar.sync.connection.response;

/**
 * Reply to a coupon registration; resultCode "100" is success.
 */
public class ResCuponRegistration extends ResBaseObject {
}
