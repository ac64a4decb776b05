/*
 * Version values numbered by declaration order: E_XSYNCV20_0 0, E_XSYNCV25_0 1, E_XSYNCV_NONE 2.
 * swigValue() gives the int and swigToEnum maps it back, throwing IllegalArgumentException for any
 * value outside 0 to 2.
 */
package com.talsara.drm.xsync;

public enum enXSyncVersions {
  E_XSYNCV20_0,
  E_XSYNCV25_0,
  E_XSYNCV_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncVersions swigToEnum(int swigValue) {
    enXSyncVersions[] swigValues = enXSyncVersions.class.getEnumConstants();
    // Example: swigToEnum(1) returns E_XSYNCV25_0 from index 1, and a negative value skips the
    // shortcut, finds no match in the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncVersions swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncVersions.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enXSyncVersions() {
    // A constant added before E_XSYNCV_NONE would shift that constant's number, so new versions
    // placed there renumber it.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enXSyncVersions(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enXSyncVersions(enXSyncVersions swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
