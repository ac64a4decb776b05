/*
 * License request phase values numbered by declaration order: BEGIN 0, END 1, NONE 2. swigValue()
 * supplies the int and swigToEnum reverses it, throwing IllegalArgumentException for anything
 * outside 0 to 2.
 */
package com.talsara.drm.xsync;

public enum enXSyncGetLicense {
  E_GETLICENSE_BEGIN,
  E_GETLICENSE_END,
  E_GETLICENSE_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncGetLicense swigToEnum(int swigValue) {
    enXSyncGetLicense[] swigValues = enXSyncGetLicense.class.getEnumConstants();
    // Example: swigToEnum(2) returns E_GETLICENSE_NONE at once from index 2, and swigToEnum(7)
    // fails the range check and the scan, then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncGetLicense swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncGetLicense.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enXSyncGetLicense() {
    // Inserting a constant before E_GETLICENSE_NONE would move its number from 2 to 3.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enXSyncGetLicense(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enXSyncGetLicense(enXSyncGetLicense swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
