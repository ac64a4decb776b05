/*
 * Immutable RGB triple with each channel held in 0..255. It converts to and from a packed 0xRRGGBB
 * int, and equality and hashing both follow that packed value.
 */
package com.lanbevia.common;

public final class BDBColor
{
	public final short Red;
	public final short Green;
	public final short Blue;

	public BDBColor(int red, int green, int blue)
	{
		this.Red = (short)(red & 0x000000ff);
		this.Green = (short)(green & 0x000000ff);
		this.Blue = (short)(blue & 0x000000ff);
	}

	public BDBColor(int color)
	{
		// The alpha byte is dropped: 0xFF123456 gives 0x12, 0x34, 0x56.
		this.Red = (short)((color >> 16) & 0x000000ff);
		this.Green = (short)((color >> 8) & 0x000000ff);
		this.Blue = (short)(color & 0x000000ff);
	}
	
	public int getIntValue()
	{
		return (this.Red << 16) + (this.Green << 8) + (this.Blue);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof BDBColor))
			return false;
		BDBColor o = (BDBColor)obj;
		if (o.Red != this.Red || o.Green != this.Green || o.Blue != this.Blue)
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return getIntValue();
	}
}
