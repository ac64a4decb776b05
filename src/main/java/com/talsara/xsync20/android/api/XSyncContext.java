/*
 * Holds a mutable native handle, where 0 means no open handle; callers check it before every
 * native call.
 */
package com.talsara.xsync20.android.api;

// C의 void*




public class XSyncContext 
{
	private long handle;
	
	public XSyncContext()
	{
		this(0, false);
	}
	
	public XSyncContext(long handle, boolean dummy)
	{
		this.handle = handle;
	}

	public static long handleOf(XSyncContext obj) 
	{
		return obj == null ? 0 : obj.handle;
	}

	public long getHandle() 
	{
		return handle;
	}

	public void setHandle(long handle) 
	{
		this.handle = handle;	
	}
};
