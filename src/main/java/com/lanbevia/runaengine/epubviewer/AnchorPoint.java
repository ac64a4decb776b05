package com.lanbevia.runaengine.epubviewer;

/**
 * A screen point with a text tag; -1 for x and y marks a point that has not been set. Access is
 * synchronized.
 */
public class AnchorPoint {
    protected float x = -1.0f;
    protected float y = -1.0f;
    protected String info = "";

    public synchronized String getInfo() {
        return info;
    }

    public synchronized void set(float xx, float yy, String sInfo) {
        x = xx;
        y = yy;
        info = sInfo;
    }

    public synchronized float getX() {
        return x;
    }

    public synchronized float getY() {
        return y;
    }

    @Override
    public String toString() {
        String res = "";
        res = "[POINT=(" + x + ", " + y + "), INFO=" + info + "]";
        return res;
    }
}
