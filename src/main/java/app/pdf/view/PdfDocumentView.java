/*
 * Declares the document view API: page count, current page, zoom, a PageSlot lookup by page index
 * and viewport width, touch helper and paint setters, cache clearing and drawing onto a Canvas.
 */
package app.pdf.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garvirio.crema.touchevent.TouchAreaHelper;

public class PdfDocumentView
{
	public class PageSlot {}
	
	public int getPageCount() { throw null; }
	public final int getCurrentPage() { throw null; }
	public float getZoom() { throw null; }
	public PageSlot getPageView(int pageIndex, int viewportWidth) { throw null; }
	public void setTouchHelper(TouchAreaHelper touchHelper) { throw null; }
	public void drawPages(Canvas canvas) { throw null; }
	public void setPaint(Paint paint) { throw null; }
	public void clearCache() { throw null; }
}
