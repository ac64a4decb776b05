/*
 * Java handle for a native result record, passed as the out parameter of InstallLicense. Its
 * getters read errCode, Result and Description from native memory. The public constructor
 * allocates the record and owns it. delete(), also reached from finalize(), runs at most one
 * native free.
 */
package com.talsara.drm.xsync;

public class LicenseResult {
  private long nativePtr;
  protected boolean ownsMemory;

  public LicenseResult() {
    this(xsyncmoduleJNI.new_LicenseResult(), true);
  }

  protected LicenseResult(long cPtr, boolean cMemoryOwn) {
    this.ownsMemory = cMemoryOwn;
    this.nativePtr = cPtr;
  }

  protected static long getCPtr(LicenseResult obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  public synchronized void delete() {
    if (this.nativePtr != 0) {
      if (ownsMemory) {
        // Clearing ownsMemory first turns a later delete() or finalize() into a pointer reset
        // only.
        ownsMemory = false;
        xsyncmoduleJNI.delete_LicenseResult(nativePtr);
      }
      this.nativePtr = 0;
    }
  }

  public int getErrCode() {
    // Returned as a raw int. ErrorCode.swigToEnum can map it when it holds one of that enum's
    // values.
    return xsyncmoduleJNI.LicenseResult_errCode_get(nativePtr, this);
  }

  public String getResult() {
    return xsyncmoduleJNI.LicenseResult_Result_get(nativePtr, this);
  }

  public String getDescription() {
    return xsyncmoduleJNI.LicenseResult_Description_get(nativePtr, this);
  }


  @Override
  protected void finalize() {
    delete();
  }

}
