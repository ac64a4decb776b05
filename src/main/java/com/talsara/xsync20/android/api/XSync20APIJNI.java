/*
 * Native entry points, each taking the native handle as its first argument.
 */
package com.talsara.xsync20.android.api;

public class XSync20APIJNI {
  public final static native int XSYNC_Close(long jarg1);
  public final static native int XSYNC_GetLength(long jarg1);
  public final static native int XSYNC_fread(long jarg1, byte[] jarg2, int jarg3);
}
