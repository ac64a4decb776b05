/*
 * Holds one navigation entry, whose fields default to empty or zero.
 */
package com.lanbevia.runaengine.epubviewer;

public class NavPoint {
    public String label = "";
    public String url = "";
    public int depth = 0;
    public String caption = "";

    public NavPoint() {}
}
