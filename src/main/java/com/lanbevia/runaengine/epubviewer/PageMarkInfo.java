package com.lanbevia.runaengine.epubviewer;

/**
 * A page kept by BDBePubView, named by its spine and page number.
 */
public class PageMarkInfo {
    public int PageNumber;
    public int mSpineIndex;
}
