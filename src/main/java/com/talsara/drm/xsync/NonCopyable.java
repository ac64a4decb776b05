/*
 * Root Java handle holding the base-class view of a native object. Subclasses pass it their upcast
 * pointer and share its ownsMemory flag.
 */
package com.talsara.drm.xsync;

public class NonCopyable {
  private long nativePtr;
  protected boolean ownsMemory;

  protected NonCopyable(long cPtr, boolean cMemoryOwn) {
    this.ownsMemory = cMemoryOwn;
    this.nativePtr = cPtr;
  }

  @SuppressWarnings("deprecation")
  public synchronized void delete() {
    if (this.nativePtr != 0) {
      // Subclass delete() methods clear ownsMemory first, so this destructor runs only for an
      // owned object that no subclass has already freed.
      if (ownsMemory) {
        ownsMemory = false;
        xsyncmoduleJNI.delete_NonCopyable(nativePtr);
      }
      this.nativePtr = 0;
    }
  }

}
