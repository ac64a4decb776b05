/*
 * Defines a page view that subclasses drive through scrolling by page or pixel, zooming, refresh,
 * redraw and drawing onto a Canvas, plus conversions between view coordinates and a PagePosition
 * holding a page index and an in-page x and y. Page count, zoom, loaded state, resetView and
 * getZoomHelper are final, so subclasses cannot change them.
 */
package app.pdf.view;

import android.graphics.Canvas;

public abstract class PdfPageView
{
	public class PagePosition {
		public int pageIndex;
		public float x;
		public float y;
	}
	
	public abstract void scrollToPage(int pageIndex);
	public abstract void scrollTo(int x, int y);
	public abstract void setZoomHelper(ZoomHelper zoomHelper);
	public abstract void setCurrentPage(int index);
	public final int getCurrentPage() { throw null; }
	public abstract void release();
	public abstract void zoomIn();
	public abstract void refresh();
	public abstract void redraw();
	public abstract void draw(Canvas canvas, boolean freeMemory);
	public abstract PagePosition getPagePosition(int viewX, int viewY);
	public abstract void setPagePosition(int viewX, int viewY, PagePosition pagePosition);
	public abstract void setPagePosition(int viewX, int viewY, PagePosition pagePosition, float zoom);
	public abstract boolean containsPoint(int viewWidth, int viewHeight, float x, float y, float zoom, float zoomLimit);
	public final int getPageCount() { throw null; }
	public final float getZoom() { throw null; }
	public final boolean isLoaded() { throw null; }
	public final void resetView() { throw null; }
	public final ZoomHelper getZoomHelper(int viewHeight) { throw null; }
}
