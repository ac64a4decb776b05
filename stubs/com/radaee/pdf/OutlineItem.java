/*
 * Stand-in for Radaee PDF's com.radaee.pdf.OutlineItem (native, not available). The callers only
 * hold arrays of it.
 */
package com.radaee.pdf;

public class OutlineItem {
}
