/*
 * Java handle for a native server that opens DRM files, zip files and sessions, and reports errors
 * and run state. The public constructor allocates the native server and owns it. Configuration
 * setters, Start and the Open/Close pairs each pass nativePtr3 and this to the native layer. Files
 * and sessions returned here are wrapped with ownsMemory false, so their delete() never destroys
 * the native objects; CloseFile and CloseSession pass their pointers back to the server.
 */
package com.talsara.drm.xsync;

public class DRMServer extends NonCopyable {
  private long nativePtr3;

  protected DRMServer(long nativePtr, boolean ownsMemory) {
    super(xsyncmoduleJNI.DRMServer_SWIGUpcast(nativePtr), ownsMemory);
    this.nativePtr3 = nativePtr;
  }

  public DRMServer(String socket_path, String cache_path) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_0(socket_path, cache_path), true);
  }

  public DRMZipFile OpenZipFile(String path) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenZipFile(this.nativePtr3, this, path);
    // A zero native pointer becomes null. Otherwise the wrapper does not own the object, so its
    // delete() only zeroes its pointers.
    return (cPtr == 0) ? null : new DRMZipFile(cPtr, false);
  }

  @Override
  @SuppressWarnings("deprecation")
  public synchronized void delete() {
    if (this.nativePtr3 != 0) {
      if (ownsMemory) {
        // The flag turns false before delete_DRMServer, so the NonCopyable.delete() call that
        // follows only zeroes its pointer.
        ownsMemory = false;
        xsyncmoduleJNI.delete_DRMServer(nativePtr3);
      }
      this.nativePtr3 = 0;
    }
    super.delete();
  }

  public void SetTimeOut(int sec, int wait_usec) {
    xsyncmoduleJNI.DRMServer_SetTimeOut(this.nativePtr3, this, sec, wait_usec);
  }

  public void SetDeviceKey(String deviceKey) {
    xsyncmoduleJNI.DRMServer_SetDeviceKey(this.nativePtr3, this, deviceKey);
  }

  public boolean UpdateTime() {
    return xsyncmoduleJNI.DRMServer_UpdateTime__SWIG_0(this.nativePtr3, this);
  }

  public boolean SetTimeServer(String Server_url) {
    return xsyncmoduleJNI.DRMServer_SetTimeServer(this.nativePtr3, this, Server_url);
  }

  public void SetUserID(String userID) {
    xsyncmoduleJNI.DRMServer_SetUserID(this.nativePtr3, this, userID);
  }

  public boolean IsDBOpened() {
    return xsyncmoduleJNI.DRMServer_IsDBOpened(this.nativePtr3, this);
  }

  public DRMFile OpenFile(String path) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile(this.nativePtr3, this, path);
    // A zero pointer becomes null. A non-owning DRMFile is returned, so the caller's delete()
    // leaves the native file alone.
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public void CloseFile(DRMFile file) {
    xsyncmoduleJNI.DRMServer_CloseFile(this.nativePtr3, this, DRMFile.getCPtr(file), file);
  }

  public DRMSession OpenSession(String path, String password) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_0(this.nativePtr3, this, path, password);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public DRMSession OpenSession(DRMZipFile file, String password) {
    // DRMZipFile extends DRMFile, so DRMFile.getCPtr returns the zip file's DRMFile-view pointer
    // (nativePtr2), not its nativePtr4. A null file passes 0.
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_1(this.nativePtr3, this, DRMFile.getCPtr(file), file, password);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public void CloseSession(DRMSession session) {
    // The session's pointer is read through DRMFile.getCPtr, the same accessor that file arguments
    // use. A null session passes 0.
    xsyncmoduleJNI.DRMServer_CloseSession(this.nativePtr3, this, DRMFile.getCPtr(session), session);
  }

  public boolean Start(int port, int maxPort) {
    return xsyncmoduleJNI.DRMServer_Start(this.nativePtr3, this, port, maxPort);
  }

  public int GetLastErrorCode() {
    return xsyncmoduleJNI.DRMServer_GetLastErrorCode(this.nativePtr3, this);
  }

  public String GetLastErrorString() {
    return xsyncmoduleJNI.DRMServer_GetLastErrorString(this.nativePtr3, this);
  }

  public State GetState() {
    // State.swigToEnum throws IllegalArgumentException if the native value matches neither Running
    // nor Stopped.
    return State.swigToEnum(xsyncmoduleJNI.DRMServer_GetState(this.nativePtr3, this));
  }

  @Override
  protected void finalize()  {
    // Garbage collection calls delete(), so an owned server is destroyed even without an explicit
    // call. After an earlier delete() this finds nativePtr3 at 0 and does nothing.
    delete();
  }
}
