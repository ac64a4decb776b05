package com.lanbevia.runaengine.epubviewer;

/**
 * A page kept by BDBePubView, named by its spine and page number; PageMarkParser fills the start
 * and end anchors, page and text of a page mark.
 */
public class PageMarkInfo {
    public int PageNumber;
    public int mSpineIndex;
    public String start;
    public String end;
    public int page;
    public String text;
}
