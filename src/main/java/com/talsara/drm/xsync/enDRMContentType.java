/*
 * Content type values numbered by declaration order: NORMAL 0, EPUB 1, ZIP 2. swigValue() supplies
 * the int and swigToEnum reverses it, throwing IllegalArgumentException for a value outside 0 to
 * 2.
 */
package com.talsara.drm.xsync;

public enum enDRMContentType {
  E_DRM_CONTENT_TYPE_NORMAL,
  E_DRM_CONTENT_TYPE_EPUB,
  E_DRM_CONTENT_TYPE_ZIP;

  public final int swigValue() {
    return swigValue;
  }

  public static enDRMContentType swigToEnum(int swigValue) {
    enDRMContentType[] swigValues = enDRMContentType.class.getEnumConstants();
    // Each value equals its ordinal, so swigToEnum(2) returns E_DRM_CONTENT_TYPE_ZIP straight from
    // index 2.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDRMContentType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDRMContentType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDRMContentType() {
    // Reordering these constants renumbers them, and the native side would then receive different
    // ints.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enDRMContentType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDRMContentType(enDRMContentType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
