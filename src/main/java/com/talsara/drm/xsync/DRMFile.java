package com.talsara.drm.xsync;

/**
 * Keeps its own native pointer alongside the upcast one that the superclass holds. The two are
 * released separately.
 */
public class DRMFile extends NonCopyable {
  private long nativePtr2;

  protected DRMFile(long nativePtr, boolean ownsMemory) {
    super(xsyncmoduleJNI.DRMFile_SWIGUpcast(nativePtr), ownsMemory);
    this.nativePtr2 = nativePtr;
  }

  /**
   * Frees this level first and clears the pointer, so a second call does nothing. The superclass
   * is still always called.
   */
  @Override
  @SuppressWarnings("deprecation")
  public synchronized void delete() {
    if (this.nativePtr2 != 0) {
      if (ownsMemory) {
        ownsMemory = false;
        xsyncmoduleJNI.delete_DRMFile(nativePtr2);
      }
      this.nativePtr2 = 0;
    }
    super.delete();
  }

  public boolean needReHeader() {
    return xsyncmoduleJNI.DRMFile_NeedReHeader(this.nativePtr2, this);
  }

}
