/*
 * Maps a vertical position to a page and computes zoom there.
 */
package app.pdf.view;

public class ZoomHelper
{
	public final int getPageNumber() { throw null; }
	public final int getPageAt(float y) { throw null; }
	public final float computeZoom(float pageIndex, float y) { throw null; }
}
