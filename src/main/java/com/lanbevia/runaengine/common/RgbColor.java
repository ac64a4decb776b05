/*
 * Immutable RGB color whose channels are masked to 0–255; equality compares all three channels.
 */
package com.lanbevia.runaengine.common;

public class RgbColor {
    public final short red;
    public final short green;
    public final short blue;

    public RgbColor(int r,int g,int b) {
        // Only the low byte is kept, e.g. 300 becomes 44.
        this.red = (short)(r & 0xFF);
        this.green = (short)(g & 0xFF);
        this.blue = (short)(b & 0xFF);
    }
    public int packedValue() {
        // Packs the channels as 0xRRGGBB, e.g. (1, 2, 3) gives 66051, which also serves as the
        // hash code.
        return (red << 16) + (green << 8) + blue;
    }
    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }
        if (!(another instanceof RgbColor)) {
            return false;
        }
        RgbColor anotherColor = (RgbColor)another;
        return (anotherColor.red == this.red) && (anotherColor.green == this.green) && (anotherColor.blue == this.blue);
    }

    @Override
    public int hashCode() {
        return packedValue();
    }
}
