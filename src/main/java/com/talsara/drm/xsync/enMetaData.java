/*
 * Metadata keys numbered by declaration order: DOMAIN 0, CID 1, LAURL 2, CREATION_TIME 3.
 * swigValue() yields each key's int and swigToEnum maps an int back, throwing
 * IllegalArgumentException for values outside 0 to 3.
 */
package com.talsara.drm.xsync;

public enum enMetaData {
  E_DRM_META_DOMAIN,
  E_DRM_META_CID,
  E_DRM_META_LAURL,
  E_DRM_META_CREATION_TIME;

  public final int swigValue() {
    return swigValue;
  }

  public static enMetaData swigToEnum(int swigValue) {
    enMetaData[] swigValues = enMetaData.class.getEnumConstants();
    // Example: swigToEnum(3) returns E_DRM_META_CREATION_TIME from index 3, and swigToEnum(-1)
    // fails the range check, scans and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enMetaData swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enMetaData.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enMetaData() {
    // A new key added at the end takes 4 and leaves existing numbers unchanged.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enMetaData(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enMetaData(enMetaData swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
