package com.lanbevia.runaengine.epubviewer;

/**
 * A screen point with a text tag; -1 for x and y marks a point that has not been set. Access is
 * synchronized.
 */
public class BDBePubGetHrefInfoResult {
    protected float x = -1.0f;
    protected float y = -1.0f;
    protected String info = "";

    public synchronized String InfoObject() {
        return info;
    }

    public synchronized void setResult(float xx, float yy, String sInfo) {
        x = xx;
        y = yy;
        info = sInfo;
    }

    public synchronized float getPosX() {
        return x;
    }

    public synchronized float getPosY() {
        return y;
    }

    @Override
    public String toString() {
        String res = "";
        res = "[POINT=(" + x + ", " + y + "), INFO=" + info + "]";
        return res;
    }
}
