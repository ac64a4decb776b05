/*
 * Holds a current render data set and a tile set derived from it, both set under one lock.
 * refreshTileSet starts a fresh tile set whenever its key values no longer match the current set,
 * then drops tile parts that lie outside the requested tile area.
 */
package udk.android.reader.view.pdf;

import android.graphics.Rect;

public class RenderDataTileContext
{

    private RenderDataSet currentSet;
    private RenderDataSet tileSet;

    private Object lock = new Object();

    public RenderDataTileContext()
    {

    }

    final RenderDataSet getCurrentSet()
    {
        return this.currentSet;
    }

    final void setCurrentSet(RenderDataSet newSet)
    {
        synchronized (this.lock)
        {
            this.currentSet = newSet;
        }
    }

    final RenderDataSet getTileSet()
    {
        return this.tileSet;
    }

    final void setTileSet(RenderDataSet newSet)
    {
        synchronized (this.lock)
        {
            this.tileSet = newSet;
        }
    }

    /**
     * Only drops the reference and, unlike clearTileSet, does not call clearParts.
     */
    final void clearCurrentSet()
    {
        synchronized (this.lock)
        {
            if (this.currentSet != null)
            {
                this.currentSet = null;
            }
        }
    }

    final void clearTileSet()
    {
        synchronized (this.lock)
        {
            if (this.tileSet != null)
            {
                this.tileSet.clearParts();
                this.tileSet = null;
            }
        }
    }

    final void refreshTileSet()
    {
        synchronized (this.lock)
        { // 기준 데이터의 상태가 바뀌면 기존 타일 데이터는 모두 해제되어야 한다.

            if (this.currentSet == null) { return; }

            // No tile set yet, or any mismatch in b, c, j or i, discards the old tiles and starts
            // an empty set with the current set's values copied over.
            if (this.tileSet == null || this.tileSet.b != this.currentSet.b || this.tileSet.c != this.currentSet.c
                || !this.tileSet.j.equals(this.currentSet.j) || !this.tileSet.i.equals(this.currentSet.i))
            {
                // clearTileSet takes the same lock again, which Java's reentrant monitors allow.
                this.clearTileSet();

                this.tileSet = new RenderDataSet();

                this.tileSet.a = 2;
                this.tileSet.b = this.currentSet.b;
                this.tileSet.c = this.currentSet.c;
                this.tileSet.j = this.currentSet.j;
                this.tileSet.i = this.currentSet.i;
                this.tileSet.d = this.currentSet.d;
                this.tileSet.e = this.currentSet.e;
            }

            // 요청 타일 영역과 겹치지 않는 파트 제거
            Rect reqRect = this.currentSet.calcurateReqTilesRect();

            // A part survives only if the rectangle from its offset and bitmap size touches
            // reqRect; iii-- after a removal revisits the index that the next part moved into.
            for (int iii = 0; iii < this.tileSet.getPartCount(); iii++)
            {
                RenderData part = this.tileSet.getPart(iii);

                if (!Rect.intersects(reqRect, new Rect(part.c, part.d, part.c + part.g.getWidth(), part.d + part.g.getHeight())))
                {
                    this.tileSet.removePart(iii);
                    iii--;
                }
            }
        }
    }
}
