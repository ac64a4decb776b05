/*
 * Fixed set of two encryption modes whose ordinals, assigned in declaration order, are passed to
 * the native read.
 */
package com.talsara.xsync20.android.api;

public final class EncryptionMode
{
	public final static EncryptionMode partialMode = new EncryptionMode("E_PARTIAL_ENCRYPTED");
	public final static EncryptionMode entireMode = new EncryptionMode("E_ENTIRE_ENCRYPTED");

	public final int getOrdinal() 
	{
		return this.ordinal; 
	}

	@Override
	public String toString() {
		return this.label; 
	}

	private final int ordinal;
	private final String label;
	private static int ordinalCounter;

	static {
		ordinalCounter = 0;
	}

	/**
	 * Static fields initialize in textual order, so partialMode gets ordinal 0 and entireMode gets
	 * 1.
	 */
	private EncryptionMode(String label)
	{
		this.label = label;
		ordinal = ordinalCounter++;
	}
}
