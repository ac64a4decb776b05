package com.talsara.drm.xsync;

/**
 * Constructed publicly with ownership, so delete or finalize frees the native server.
 */
public class DRMServer extends NonCopyable {
  private long nativePtr3;

  protected DRMServer(long nativePtr, boolean ownsMemory) {
    super(xsyncmoduleJNI.DRMServer_SWIGUpcast(nativePtr), ownsMemory);
    this.nativePtr3 = nativePtr;
  }

  public DRMServer(String socket_path, String cache_path) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_0(socket_path, cache_path), true);
  }

  /**
   * The wrapper does not own the returned file, so deleting it never frees native memory. A zero
   * pointer gives null.
   */
  public DRMZipFile openZipFile(String path) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenZipFile(this.nativePtr3, this, path);
    return (cPtr == 0) ? null : new DRMZipFile(cPtr, false);
  }

  @Override
  @SuppressWarnings("deprecation")
  public synchronized void delete() {
    if (this.nativePtr3 != 0) {
      if (ownsMemory) {
        ownsMemory = false;
        xsyncmoduleJNI.delete_DRMServer(nativePtr3);
      }
      this.nativePtr3 = 0;
    }
    super.delete();
  }

  public void setTimeOut(int sec, int wait_usec) {
    xsyncmoduleJNI.DRMServer_SetTimeOut(this.nativePtr3, this, sec, wait_usec);
  }

  public void setDeviceKey(String deviceKey) {
    xsyncmoduleJNI.DRMServer_SetDeviceKey(this.nativePtr3, this, deviceKey);
  }

  public boolean updateTime() {
    return xsyncmoduleJNI.DRMServer_UpdateTime__SWIG_0(this.nativePtr3, this);
  }

  public boolean setTimeServer(String Server_url) {
    return xsyncmoduleJNI.DRMServer_SetTimeServer(this.nativePtr3, this, Server_url);
  }

  public void setUserID(String userID) {
    xsyncmoduleJNI.DRMServer_SetUserID(this.nativePtr3, this, userID);
  }

  /**
   * Leaving cleanup to the garbage collector delays the native free until finalization runs, if it
   * ever does.
   */
  @Override
  protected void finalize()  {
    delete();
  }
}
