/*
 * Exposes the native entry points of the xsync_server library to Java, loading that library once
 * when the class is first initialized. Each call that acts on a native object takes that object's
 * raw address as a long, together with the Java object holding that address. Calls named new_
 * return a fresh address, and the matching delete_ calls release one. Files and sessions are
 * opened through a server address and handed back to the server's Close calls. License structures
 * are created empty, filled by GetLicense or InstallLicense, then read one field at a time.
 */
package com.talsara.drm.xsync;

public class xsyncmoduleJNI {
  /**
   * A load failure is only printed to standard error, so the class still initializes. The failure
   * then shows up as an UnsatisfiedLinkError on the first native call rather than when the class
   * loads.
   */
  static
  {
    try
    {
      System.loadLibrary("xsync_server");
    }
    catch (UnsatisfiedLinkError e)
    {
      System.err.println("XSync25 library failed to load. (libxsync_server.so) " + e);
    }
  }

  /**
   * Calls follow the SWIG argument convention: jarg1 is the native address of the target and
   * jarg1_ is the Java object that holds it, and both are passed together.
   */
  public final static native boolean DRMServer_SetTimeServer(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native boolean DRMServer_UpdateTime__SWIG_0(long jarg1, DRMServer jarg1_);
  public final static native void DRMServer_SetDeviceKey(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native void DRMServer_SetUserID(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native void DRMServer_SetTimeOut(long jarg1, DRMServer jarg1_, int jarg2, int jarg3);
  public final static native long DRMServer_OpenZipFile(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native boolean DRMServer_IsDBOpened(long jarg1, DRMServer jarg1_);
  public final static native long DRMServer_OpenFile(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native void DRMServer_CloseFile(long jarg1, DRMServer jarg1_, long jarg2, DRMFile jarg2_);
  /**
   * The __SWIG_0 and __SWIG_1 suffixes separate overloads of one native method. One opens a
   * session from a path, and the other from an already opened zip file, whose address and wrapper
   * take the place of the path.
   */
  public final static native long DRMServer_OpenSession__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  public final static native long DRMServer_OpenSession__SWIG_1(long jarg1, DRMServer jarg1_, long jarg2, DRMZipFile jarg2_, String jarg3);
  public final static native void DRMServer_CloseSession(long jarg1, DRMServer jarg1_, long jarg2, DRMSession jarg2_);
  public final static native boolean DRMServer_Start(long jarg1, DRMServer jarg1_, int jarg2, int jarg3);
  public final static native int DRMServer_GetLastErrorCode(long jarg1, DRMServer jarg1_);
  public final static native String DRMServer_GetLastErrorString(long jarg1, DRMServer jarg1_);
  public final static native int DRMServer_GetState(long jarg1, DRMServer jarg1_);
  /**
   * GetLicense and InstallLicense write into a LicenseData or LicenseResult that the caller
   * created with new_LicenseData or new_LicenseResult, and they return an int status.
   */
  public final static native int DRMFile_GetLicense(long jarg1, DRMFile jarg1_, long jarg2, LicenseData jarg2_);
  public final static native int DRMFile_InstallLicense__SWIG_0(long jarg1, DRMFile jarg1_, long jarg2, LicenseResult jarg2_, String jarg3);
  public final static native String LicenseResult_Description_get(long jarg1, LicenseResult jarg1_);
  public final static native int DRMZipFile_ReHeader(long jarg1, DRMZipFile jarg1_, String jarg2, String jarg3);
  public final static native int DRMZipFile_InstallLicense__SWIG_0(long jarg1, DRMZipFile jarg1_, long jarg2, LicenseResult jarg2_, String jarg3);
  public final static native int DRMZipFile_GetLicense(long jarg1, DRMZipFile jarg1_, long jarg2, LicenseData jarg2_);
  public final static native int DRMZipFile_getAllEntriesCounts(long jarg1, DRMZipFile jarg1_);
  /**
   * The String array must be allocated by the caller, because native code can fill a Java array's
   * slots but cannot resize it.
   */
  public final static native int DRMZipFile_getEntryNameList(long jarg1, DRMZipFile jarg1_, String[] jarg2);
  public final static native int DRMZipFile_getUncompSizeOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
  /**
   * As with the name list, the byte array that receives an entry's data must already exist before
   * the call.
   */
  public final static native int DRMZipFile_getEntryData__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2, byte[] jarg3);
  public final static native boolean DRMFile_NeedReHeader(long jarg1, DRMFile jarg1_);
  /**
   * Returns the address of a new native server built from the two strings. That address, like each
   * address from new_LicenseResult and new_LicenseData, must later reach its own delete_ call
   * exactly once.
   */
  public final static native long new_DRMServer__SWIG_0(String jarg1, String jarg2);
  public final static native void delete_DRMServer(long jarg1);
  public final static native void delete_DRMZipFile(long jarg1);
  public final static native void delete_DRMFile(long jarg1);
  public final static native long new_LicenseResult();
  public final static native String LicenseResult_Result_get(long jarg1, LicenseResult jarg1_);
  public final static native int LicenseResult_errCode_get(long jarg1, LicenseResult jarg1_);
  public final static native void delete_LicenseResult(long jarg1);
  public final static native long new_LicenseData();
  public final static native String LicenseData_CID_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_UID_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_DeviceKey_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Domain_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_StartDate_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_EndDate_get(long jarg1, LicenseData jarg1_);
  public final static native int LicenseData_LicenseType_get(long jarg1, LicenseData jarg1_);
  public final static native void delete_LicenseData(long jarg1);
  public final static native void delete_NonCopyable(long jarg1);
  /**
   * These getters read their constant values from the loaded native library on each call instead
   * of fixing them in Java.
   */
  public final static native int LICENSE_TERM_get();
  public final static native int LICENSE_TERM_NOT_YET_STARTED_get();
  public final static native int LICENSE_EXPIRED_get();
  public final static native int LICENSE_INVALID_get();
  public final static native int LICENSE_INVALID_UID_get();
  public final static native int LICENSE_INVALID_DOMAIN_get();
  public final static native int LICENSE_INVALID_DEVICE_KEY_get();
  public final static native int LICENSE_INVALID_VERSION_get();
  public final static native int LICENSE_ROLLBACK_get();
  public final static native int LICENSE_UNLIMITED_get();
  public final static native int LICENSE_NO_get();
  public final static native int LICENSE_INVALID_TERM_get();
  public final static native int LICENSE_IS_NOT_DRM_FILE_get();
  public final static native int LICENSE_ACQ_METHOD_NOT_CALLED_get();
  public final static native int E_DRM_MIN_get();
  public final static native int E_DRM_ENUM_COUNT_get();
  /**
   * Upcast calls turn a derived object's address into the address of its base class. Under C++
   * multiple inheritance the two need not be the same number, so a derived address is converted
   * before it is used as a base address.
   */
  public final static native long DRMServer_SWIGUpcast(long jarg1);
  public final static native long DRMZipFile_SWIGUpcast(long jarg1);
  public final static native long DRMFile_SWIGUpcast(long jarg1);
}
