package com.lanbevia.runaengine.epubviewer;

/**
 * An in-book link: where it sits (spine, id, href, text) and the anchor it points at. Saved to and
 * read from the book's anchors file by BDBePubViewConfig.
 */
public class BDBePubAnchor {
    public int SpineIdx = -1;
    public String Id = "";
    public String Href = "";
    public String Text = "";
    public int TargetSpineIdx = -1;
    public String TargetId = "";
    public String TargetHref = "";
    public String TargetText = "";
    public boolean isInsideLink = true;
    public boolean isRemark = false;
}
