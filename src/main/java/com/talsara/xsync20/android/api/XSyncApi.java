/*
 * Static wrappers that turn an XSyncContext into its raw handle for each native call.
 */
package com.talsara.xsync20.android.api;

public class XSyncApi 
{
	public static int close(XSyncContext ctx)
	{
		try
		{
			return XSync20APIJNI.XSYNC_Close(XSyncContext.handleOf(ctx));
		}
		finally
		{
			// Runs even when the native close throws, so the context never keeps a closed handle.
			ctx.setHandle(0);
		}
	}
	
	public static int read(XSyncContext ctx, byte[] buf, EncryptionMode mode)
	{
		return XSync20APIJNI.XSYNC_fread(XSyncContext.handleOf(ctx), buf, mode.getOrdinal());
	}
	
	public static int length(XSyncContext ctx)
	{
		return XSync20APIJNI.XSYNC_GetLength(XSyncContext.handleOf(ctx));
	}
}
