/*
 * Content mode values numbered by declaration order: READ 0, WRITE 1, BOTH 2. swigValue() gives
 * the int for native calls, and swigToEnum maps it back, throwing IllegalArgumentException for
 * anything outside 0 to 2.
 */
package com.talsara.drm.xsync;

public enum enDRMContentMode {
  E_DRM_CONTENT_MODE_READ,
  E_DRM_CONTENT_MODE_WRITE,
  E_DRM_CONTENT_MODE_BOTH;

  public final int swigValue() {
    return swigValue;
  }

  public static enDRMContentMode swigToEnum(int swigValue) {
    enDRMContentMode[] swigValues = enDRMContentMode.class.getEnumConstants();
    // Values here equal their ordinals, so every valid lookup ends at the index shortcut and the
    // scan only runs before a throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDRMContentMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDRMContentMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDRMContentMode() {
    // The counter sits in SwigNext because an enum constructor cannot read the enum's own static
    // fields.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enDRMContentMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDRMContentMode(enDRMContentMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
