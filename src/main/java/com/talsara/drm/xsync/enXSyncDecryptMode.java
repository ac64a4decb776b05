/*
 * Decrypt mode values numbered by declaration order: E_PARTIAL_DECRPTED 0, E_ENTIRE_DECRYPTED 1,
 * E_DECRYPTED_NONE 2. swigValue() returns the int and swigToEnum maps it back, throwing
 * IllegalArgumentException for any other number.
 */
package com.talsara.drm.xsync;

public enum enXSyncDecryptMode {
  E_PARTIAL_DECRPTED,
  E_ENTIRE_DECRYPTED,
  E_DECRYPTED_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncDecryptMode swigToEnum(int swigValue) {
    enXSyncDecryptMode[] swigValues = enXSyncDecryptMode.class.getEnumConstants();
    // Values match their ordinals, so swigToEnum(0) returns E_PARTIAL_DECRPTED by direct index,
    // and an out-of-range value reaches the scan only to throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncDecryptMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncDecryptMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enXSyncDecryptMode() {
    // Each constant takes the counter and advances it, which is why order defines the numbers.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enXSyncDecryptMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enXSyncDecryptMode(enXSyncDecryptMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
