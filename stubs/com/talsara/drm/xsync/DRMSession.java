// Stand-in for the XSync 2.5 SDK's DRMSession wrapper (not in the tree): a session is a DRMFile
// opened with a password; its licence calls are DRMFile's. The native side (stubs/native) opens none.
package com.talsara.drm.xsync;

public class DRMSession extends DRMFile {
  protected DRMSession(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
