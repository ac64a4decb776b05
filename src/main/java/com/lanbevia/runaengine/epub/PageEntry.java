/*
 * Mutable record of one page's grid position, link, title and layout; column, x, y and height
 * default to -1.
 */
package com.lanbevia.runaengine.epub;

public class PageEntry {
    public int row;
    public String href;
    public String title;
    public double progress;
    public int column = -1;
    public boolean visible = false;
    public boolean selected = false;
    public double x = -1;
    public double y = -1;
    public double height = -1;
    public String anchor;
    public String text;
}
