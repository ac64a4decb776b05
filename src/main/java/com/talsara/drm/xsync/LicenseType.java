/*
 * License status values, each read from the native library through its own getter when the enum
 * class initialises, so the Java constants follow whatever numbers the native side defines.
 * LicenseData.getLicenseType decodes them through swigToEnum. swigToEnum tries the ordinal as an
 * array index, then scans, and throws IllegalArgumentException for a value no constant holds.
 */
package com.talsara.drm.xsync;

public enum LicenseType {
  /**
   * Every constant passes an explicit value, so the int constructor runs for each one and the
   * no-argument constructor is never used here.
   */
  LICENSE_ACQ_METHOD_NOT_CALLED(xsyncmoduleJNI.LICENSE_ACQ_METHOD_NOT_CALLED_get()),
  LICENSE_NO(xsyncmoduleJNI.LICENSE_NO_get()),
  LICENSE_EXPIRED(xsyncmoduleJNI.LICENSE_EXPIRED_get()),
  LICENSE_UNLIMITED(xsyncmoduleJNI.LICENSE_UNLIMITED_get()),
  LICENSE_TERM(xsyncmoduleJNI.LICENSE_TERM_get()),
  LICENSE_INVALID_VERSION(xsyncmoduleJNI.LICENSE_INVALID_VERSION_get()),
  LICENSE_INVALID_DOMAIN(xsyncmoduleJNI.LICENSE_INVALID_DOMAIN_get()),
  LICENSE_INVALID_UID(xsyncmoduleJNI.LICENSE_INVALID_UID_get()),
  LICENSE_INVALID_DEVICE_KEY(xsyncmoduleJNI.LICENSE_INVALID_DEVICE_KEY_get()),
  LICENSE_INVALID_TERM(xsyncmoduleJNI.LICENSE_INVALID_TERM_get()),
  LICENSE_ROLLBACK(xsyncmoduleJNI.LICENSE_ROLLBACK_get()),
  LICENSE_IS_NOT_DRM_FILE(xsyncmoduleJNI.LICENSE_IS_NOT_DRM_FILE_get()),
  LICENSE_INVALID(xsyncmoduleJNI.LICENSE_INVALID_get()),
  LICENSE_TERM_NOT_YET_STARTED(xsyncmoduleJNI.LICENSE_TERM_NOT_YET_STARTED_get());

  public final int swigValue() {
    return swigValue;
  }

  public static LicenseType swigToEnum(int swigValue) {
    LicenseType[] swigValues = LicenseType.class.getEnumConstants();
    // Example: if LICENSE_NO_get() returned 1, swigToEnum(1) finds it at index 1 at once. If the
    // native values started at 100, every lookup would go through the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LicenseType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LicenseType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LicenseType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LicenseType(int swigValue) {
    this.swigValue = swigValue;
    // With all values explicit, the counter only ever ends one past the last constant's value and
    // feeds no constant.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LicenseType(LicenseType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
