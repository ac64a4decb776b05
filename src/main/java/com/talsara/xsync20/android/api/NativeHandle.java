/*
 * Wraps a native handle as a long, reading 0 for a null wrapper.
 */
package com.talsara.xsync20.android.api;

public class NativeHandle 
{
	private long handle;
	
	public NativeHandle()
	{
		this(0, false);
	}
	
	/**
	 * The boolean argument is ignored.
	 */
	public NativeHandle(long handle, boolean dummy)
	{
		this.handle = handle;	
	}

	public static long handleOf(NativeHandle obj) 
	{
		return obj == null ? 0 : obj.handle;
	}
};
