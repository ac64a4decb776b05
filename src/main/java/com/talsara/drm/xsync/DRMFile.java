/*
 * Java handle for a native DRM file: each method passes nativePtr2 and this to the native layer
 * and returns its int code or flag unchanged. Instances are built only from an existing native
 * pointer, for example by DRMServer.OpenFile. delete() destroys an owned native object at most
 * once and then chains to NonCopyable.
 */
package com.talsara.drm.xsync;

public class DRMFile extends NonCopyable {
  private long nativePtr2;

  protected DRMFile(long nativePtr, boolean ownsMemory) {
    super(xsyncmoduleJNI.DRMFile_SWIGUpcast(nativePtr), ownsMemory);
    // nativePtr2 keeps the DRMFile view of the object, while the superclass receives the
    // DRMFile_SWIGUpcast result.
    this.nativePtr2 = nativePtr;
  }

  protected static long getCPtr(DRMFile obj) {
    // A null file maps to pointer 0, so a null argument reaches the native call as a null pointer.
    return (obj == null) ? 0 : obj.nativePtr2;
  }

  public int GetLicense(LicenseData license) {
    return xsyncmoduleJNI.DRMFile_GetLicense(this.nativePtr2, this, LicenseData.getCPtr(license), license);
  }

  public int InstallLicense(LicenseResult out_res, String licText) {
    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_0(this.nativePtr2, this, LicenseResult.getCPtr(out_res), out_res, licText);
  }

  @Override
  @SuppressWarnings("deprecation")
  public synchronized void delete() {
    if (this.nativePtr2 != 0) {
      if (ownsMemory) {
        // ownsMemory is cleared before the native destructor runs, so NonCopyable.delete(), which
        // reads the same flag, does not destroy the object a second time.
        ownsMemory = false;
        xsyncmoduleJNI.delete_DRMFile(nativePtr2);
      }
      this.nativePtr2 = 0;
    }
    super.delete();
  }

  public boolean NeedReHeader() {
    return xsyncmoduleJNI.DRMFile_NeedReHeader(this.nativePtr2, this);
  }

}
