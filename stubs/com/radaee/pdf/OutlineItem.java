/*
 * Stand-in for Radaee PDF's com.radaee.pdf.OutlineItem (native, not available). The callers hold
 * arrays or lists of it and read an entry's title, level (0 = top) and page.
 */
package com.radaee.pdf;

public class OutlineItem {
	public String title;
	public int level;
	public int page;
}
