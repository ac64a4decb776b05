/*
 * Keeps integer layout resource IDs as compile-time constants, listed in rising value order that
 * matches name order.
 */
package app.ui.resources;

public final class LayoutResIds {

	public static final int bar_act = 0x7f0a0029;
	public static final int bar_annot = 0x7f0a002a;
	public static final int bar_cmd = 0x7f0a002b;

	public static final int bar_find = 0x7f0a002c;
	public static final int bar_seek = 0x7f0a002d;
	public static final int dlg_note = 0x7f0a005e;
	public static final int dlg_pswd = 0x7f0a005f;

	public static final int dlg_text = 0x7f0a0060;
	public static final int last_read_page_info = 0x7f0a0092;
	public static final int last_read_page_info2 = 0x7f0a0093;

	public static final int pdf_curl = 0x7f0a00b1;
	public static final int pdf_layout = 0x7f0a00b2;
	/**
	 * The name pdf_nav also exists in ViewResIds with a different value, so only the class prefix
	 * tells the two apart.
	 */
	public static final int pdf_nav = 0x7f0a00b4;

	public static final int pop_combo = 0x7f0a00c1;
	public static final int pop_edit = 0x7f0a00c2;
	public static final int pop_view = 0x7f0a00c3;

}
