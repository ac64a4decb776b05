/*
 * Plain record of one table-of-contents entry; spineIndex stays -1 when unresolved.
 */
package com.lanbevia.runaengine.epub;

public class NavPoint
{
	public String title = "";
	public int order = 0;
	public String src = "";
	public int extra = 0;
    public int depth = 0;
	public int spineIndex = -1;
}
