/*
 * Java handle for a native license record that is passed to DRMFile.GetLicense. Its getters read
 * CID, device key, domain, dates, UID and type straight from native memory on each call. The
 * public constructor allocates the record and owns it, and delete() or finalisation frees it once.
 */
package com.talsara.drm.xsync;

public class LicenseData {
  private long nativePtr;
  protected boolean ownsMemory;

  public LicenseData() {
    this(xsyncmoduleJNI.new_LicenseData(), true);
  }

  protected LicenseData(long cPtr, boolean cMemoryOwn) {
    this.ownsMemory = cMemoryOwn;
    this.nativePtr = cPtr;
  }

  protected static long getCPtr(LicenseData obj) {
    // A null record maps to pointer 0, so a null argument reaches the native call as a null
    // pointer.
    return (obj == null) ? 0 : obj.nativePtr;
  }

  public synchronized void delete() {
    if (this.nativePtr != 0) {
      if (ownsMemory) {
        // The flag is cleared before freeing, so a repeat call, or finalize() after an explicit
        // delete(), does not free again. A borrowed record only has its pointer zeroed.
        ownsMemory = false;
        xsyncmoduleJNI.delete_LicenseData(nativePtr);
      }
      this.nativePtr = 0;
    }
  }

  public String getCID() {
    return xsyncmoduleJNI.LicenseData_CID_get(nativePtr, this);
  }

  public String getDeviceKey() {
    return xsyncmoduleJNI.LicenseData_DeviceKey_get(nativePtr, this);
  }

  public String getDomain() {
    return xsyncmoduleJNI.LicenseData_Domain_get(nativePtr, this);
  }

  public String getEndDate() {
    return xsyncmoduleJNI.LicenseData_EndDate_get(nativePtr, this);
  }

  public LicenseType getLicenseType() {
    // LicenseType.swigToEnum throws IllegalArgumentException for a native value that no constant
    // holds.
    return LicenseType.swigToEnum(xsyncmoduleJNI.LicenseData_LicenseType_get(nativePtr, this));
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getStartDate() {
    return xsyncmoduleJNI.LicenseData_StartDate_get(nativePtr, this);
  }

  public String getUID() {
    return xsyncmoduleJNI.LicenseData_UID_get(nativePtr, this);
  }

}
