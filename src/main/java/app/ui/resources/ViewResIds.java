/*
 * Holds integer view IDs as public static final constants, listed in rising value order that also
 * follows the names. Because the compiler inlines such constants, callers see a changed value only
 * after they are recompiled.
 */
package app.ui.resources;

public final class ViewResIds {

	public static final int annot_combo = 0x7f080036;

	public static final int annot_text = 0x7f080037;

	/**
	 * btn_annot_ink, btn_annot_line, btn_annot_note and btn_annot_rect share names with
	 * ImageResIds entries but hold different values: for example, btn_annot_ink is 0x7f0800ab here
	 * and 0x7f0700c5 there.
	 */
	public static final int btn_annot = 0x7f0800aa;
	public static final int btn_annot_ink = 0x7f0800ab;
	public static final int btn_annot_line = 0x7f0800ac;

	public static final int btn_annot_note = 0x7f0800ad;
	public static final int btn_annot_oval = 0x7f0800ae;
	public static final int btn_annot_rect = 0x7f0800af;

	public static final int btn_annot_stamp = 0x7f0800b0;
	/**
	 * btn_back, btn_left, btn_perform, btn_remove, btn_right, btn_select and btn_view also repeat
	 * ImageResIds names with other values. An unqualified on-demand static import of both classes
	 * would make these names ambiguous.
	 */
	public static final int btn_back = 0x7f0800b1;
	public static final int btn_close = 0x7f0800b7;
	public static final int btn_edit = 0x7f0800be;
	public static final int btn_find = 0x7f0800bf;
	public static final int btn_left = 0x7f0800c4;
	public static final int btn_local_info_book_open = 0x7f0800c5;
	public static final int btn_perform = 0x7f0800e6;

	public static final int btn_remove = 0x7f0800f3;
	public static final int btn_right = 0x7f0800f5;
	public static final int btn_select = 0x7f0800fd;
	public static final int btn_server_info_book_open = 0x7f0800fe;
	public static final int btn_view = 0x7f08010f;
	public static final int chk_show = 0x7f080194;
	public static final int curl_view = 0x7f0801ab;
	public static final int dlg_input = 0x7f0801b3;
	public static final int dlg_show_note = 0x7f0801b4;
	/**
	 * imageView1 to imageView3 take consecutive values 0x7f08022d to 0x7f08022f.
	 */
	public static final int imageView1 = 0x7f08022d;
	public static final int imageView2 = 0x7f08022e;
	public static final int imageView3 = 0x7f08022f;
	public static final int lab_content = 0x7f0802da;
	public static final int lab_page = 0x7f0802db;
	public static final int lab_subj = 0x7f0802dc;
	public static final int local_rigth_line = 0x7f0803c3;
	/**
	 * pdf_nav here is 0x7f0803f6, while LayoutResIds.pdf_nav is 0x7f0a00b4.
	 */
	public static final int pdf_nav = 0x7f0803f6;
	public static final int pdf_view = 0x7f0803f7;
	/**
	 * The rad_ entries run consecutively from 0x7f08041e for rad_copy to 0x7f080423 for
	 * rad_underline.
	 */
	public static final int rad_copy = 0x7f08041e;
	public static final int rad_group = 0x7f08041f;
	public static final int rad_highlight = 0x7f080420;
	public static final int rad_squiggly = 0x7f080421;
	public static final int rad_strikeout = 0x7f080422;
	public static final int rad_underline = 0x7f080423;
	public static final int rl_local_book_info = 0x7f080464;

	public static final int rl_root = 0x7f080475;
	public static final int rl_server_book_info = 0x7f080478;
	public static final int rl_top_area = 0x7f080482;
	public static final int seek_page = 0x7f0804a3;
	public static final int server_bottom_line = 0x7f0804a9;
	public static final int server_rigth_line = 0x7f0804aa;
	public static final int textView1 = 0x7f0804e5;
	public static final int top_line = 0x7f08051c;
	/**
	 * The seven tv_local_info_ entries run consecutively from 0x7f0805a1 to 0x7f0805a7.
	 */
	public static final int tv_local_info_date = 0x7f0805a1;
	public static final int tv_local_info_date_label = 0x7f0805a2;
	public static final int tv_local_info_device = 0x7f0805a3;
	public static final int tv_local_info_device_label = 0x7f0805a4;
	public static final int tv_local_info_label = 0x7f0805a5;
	public static final int tv_local_info_read_percent = 0x7f0805a6;
	public static final int tv_local_info_read_percent_label = 0x7f0805a7;
	/**
	 * The seven tv_server_info_ entries follow the same name pattern as the local ones and run
	 * from 0x7f0805e2 to 0x7f0805e8.
	 */
	public static final int tv_server_info_date = 0x7f0805e2;
	public static final int tv_server_info_date_label = 0x7f0805e3;
	public static final int tv_server_info_device = 0x7f0805e4;
	public static final int tv_server_info_device_label = 0x7f0805e5;
	public static final int tv_server_info_label = 0x7f0805e6;
	public static final int tv_server_info_read_percent = 0x7f0805e7;
	public static final int tv_server_info_read_percent_label = 0x7f0805e8;
	public static final int tv_update_info_message = 0x7f080601;
	/**
	 * txt_content through txt_subj are consecutive, from 0x7f080612 to 0x7f080616.
	 */
	public static final int txt_content = 0x7f080612;
	public static final int txt_find = 0x7f080613;
	public static final int txt_password = 0x7f080614;
	public static final int txt_path = 0x7f080615;
	public static final int txt_subj = 0x7f080616;
	public static final int view_dual = 0x7f080628;
	public static final int view_single = 0x7f08062e;
	public static final int view_vert = 0x7f080632;

}
