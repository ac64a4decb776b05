/*
 * Domain option values numbered by declaration order: APPEND 0, SET 1, RESET 2. swigValue() yields
 * the int and swigToEnum maps it back, throwing IllegalArgumentException for any other number.
 */
package com.talsara.drm.xsync;

public enum enDomainOpt {
  E_DOMAIN_APPEND,
  E_DOMAIN_SET,
  E_DOMAIN_RESET;

  public final int swigValue() {
    return swigValue;
  }

  public static enDomainOpt swigToEnum(int swigValue) {
    enDomainOpt[] swigValues = enDomainOpt.class.getEnumConstants();
    // For example, swigToEnum(1) returns E_DOMAIN_SET from the index shortcut, while swigToEnum(3)
    // fails the range check, finds nothing in the scan and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDomainOpt swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDomainOpt.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDomainOpt() {
    // The counter starts at 0 in SwigNext and advances once per constant.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enDomainOpt(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDomainOpt(enDomainOpt swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
