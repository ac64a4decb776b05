/*
 * Holds integer resource IDs as public static final constants, which the compiler copies into each
 * class that reads them, so a changed value reaches callers only after they are recompiled. Values
 * rise in the same order as the names.
 */
package app.ui.resources;

public final class ImageResIds {

	public static final int bar_back = 0x7f070058;

	public static final int bg_popup = 0x7f070061;
	public static final int bg_popup_top = 0x7f070062;

	/**
	 * btn_annot_ink, btn_annot_line, btn_annot_note and btn_annot_rect also exist in ViewResIds
	 * with other values, so keep the class name when both are in scope.
	 */
	public static final int btn_annot_ellipse = 0x7f0700c4;
	public static final int btn_annot_ink = 0x7f0700c5;
	public static final int btn_annot_line = 0x7f0700c6;
	public static final int btn_annot_note = 0x7f0700c7;
	public static final int btn_annot_rect = 0x7f0700c8;

	/**
	 * btn_back, btn_left, btn_perform, btn_remove, btn_right, btn_select and btn_view repeat
	 * ViewResIds names with different values.
	 */
	public static final int btn_back = 0x7f0700ce;
	public static final int btn_cancel = 0x7f0700e8;
	public static final int btn_done = 0x7f070108;
	public static final int btn_ink = 0x7f070117;
	public static final int btn_left = 0x7f070118;
	public static final int btn_perform = 0x7f07013e;
	public static final int btn_remove = 0x7f070157;
	public static final int btn_right = 0x7f070158;
	public static final int btn_search_test = 0x7f07016c;
	public static final int btn_select = 0x7f070171;
	public static final int btn_view = 0x7f0701af;

	public static final int btn_view_dual = 0x7f0701b0;
	public static final int btn_view_single = 0x7f0701b1;
	public static final int btn_view_vert = 0x7f0701b2;

	public static final int crema_icon = 0x7f070245;

	public static final int file03 = 0x7f07026f;
	public static final int folder0 = 0x7f070270;
	public static final int folder1 = 0x7f070271;
	public static final int folder2 = 0x7f070272;

	public static final int menu_back = 0x7f070356;

	public static final int pdf_custom_stamp = 0x7f070366;
	public static final int pt_end = 0x7f070370;
	public static final int pt_start = 0x7f070371;

}
