/*
 * Java handle for a native zip-form DRM file. It adds entry listing, entry sizes, entry data reads
 * and re-heading to the DRMFile operations. Each method passes nativePtr4 and this to the native
 * layer and returns the native int unchanged. GetLicense and InstallLicense replace the DRMFile
 * versions so they reach the zip entry points.
 */
package com.talsara.drm.xsync;

public class DRMZipFile extends DRMFile {
  private long nativePtr4;

  protected DRMZipFile(long nativePtr, boolean ownsMemory) {
    // Three views of one native object are kept: nativePtr4 here, the DRMZipFile_SWIGUpcast result
    // in DRMFile, and a further upcast in NonCopyable.
    super(xsyncmoduleJNI.DRMZipFile_SWIGUpcast(nativePtr), ownsMemory);
    this.nativePtr4 = nativePtr;
  }

  public int GetLicense(LicenseData license) {
    return xsyncmoduleJNI.DRMZipFile_GetLicense(this.nativePtr4, this, LicenseData.getCPtr(license), license);
  }

  public int InstallLicense(LicenseResult out_res, String licText) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_0(this.nativePtr4, this, LicenseResult.getCPtr(out_res), out_res, licText);
  }

  public int getUncompSizeOfEntry(String path) {
    return xsyncmoduleJNI.DRMZipFile_getUncompSizeOfEntry__SWIG_0(this.nativePtr4, this, path);
  }

  public int ReHeader(String filepath, String domain) {
    return xsyncmoduleJNI.DRMZipFile_ReHeader(this.nativePtr4, this, filepath, domain);
  }

  public int getEntryData(String path, byte[] data) {
    // data is a caller-supplied array handed straight to the native call; no size check happens on
    // the Java side.
    return xsyncmoduleJNI.DRMZipFile_getEntryData__SWIG_0(this.nativePtr4, this, path, data);
  }

  public int getEntryNameList(String[] pName) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameList(this.nativePtr4, this, pName);
  }

  @Override
  @SuppressWarnings("deprecation")
  public synchronized void delete() {
    if (this.nativePtr4 != 0) {
      // For an owned object delete_DRMZipFile runs here and the shared flag turns false.
      // DRMFile.delete() and NonCopyable.delete() then only zero their pointers, and a second call
      // finds all three at 0.
      if (ownsMemory) {
        ownsMemory = false;
        xsyncmoduleJNI.delete_DRMZipFile(nativePtr4);
      }
      this.nativePtr4 = 0;
    }
    super.delete();
  }

  public int getAllEntriesCounts() {
    return xsyncmoduleJNI.DRMZipFile_getAllEntriesCounts(this.nativePtr4, this);
  }


  @Override
  protected void finalize() {
    // Finalisation runs the same delete() chain, so an owned zip file is freed once even if
    // delete() is never called.
    delete();
  }
}
