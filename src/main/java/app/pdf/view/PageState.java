/*
 * Holds render bookkeeping for one PDF page. Both indices start at -1 and both flags start false.
 * recycle calls a() on the page once, then clears the reference so repeat calls skip it.
 */
package app.pdf.view;

import android.graphics.Paint;

import com.radaee.pdf.Page;

public class PageState
{
    protected int pageIndex;
    protected int renderIndex;
    protected boolean dirty = false;
    protected boolean rendered = false;
    protected Page page;
    Paint paint;



    public PageState(Page page)
    {
        paint = new Paint();
    	this.page = page;
        pageIndex = renderIndex = -1;
        paint.setStyle(Paint.Style.FILL);
    }



    public void recycle()
    {
        if(page != null){
            page.a();
            page = null;
        }
    }
}
