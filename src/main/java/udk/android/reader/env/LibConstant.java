/*
 * Collects shared constants: reading-direction codes, view IDs, and two families of preference key
 * strings. The global keys are public static but not final, so any code can reassign them at
 * runtime. The per-PDF keys and the other literal constants are compile-time constants, so classes
 * that read them embed their values. Changing such a value therefore needs every user recompiled.
 */
package udk.android.reader.env;

public class LibConstant
{
	/**
	 * The codes are 0, 1, 2 and 9, so they do not form a contiguous range. Tests should compare
	 * against these named values rather than bounds.
	 */
	public static final int  BOOK_READ_DIRECTION_FOLLOW_DEFAULT_SETTING = 0;
	public static final int  BOOK_READ_DIRECTION_LEFT_TO_RIGHT          = 1;
	public static final int  BOOK_READ_DIRECTION_RIGHT_TO_LEFT          = 2;
	public static final int  BOOK_READ_DIRECTION_FOLLOW_VIEW_PREFERENCE = 9;
	/**
	 * Being a final String literal, this is inlined into every class that reads it.
	 */
	public static final String DELETABLE_TEMPDIR_PREFIX = "_";
	/**
	 * Starts at 0 and is overwritten as a side effect of the two ID initializers below. After
	 * class initialization it equals the last ID assigned, the base value plus 2.
	 */
	public static int IDCURSOR;
	
	/**
	 * Each string is the field name without its GLOBAL_CONFKEY_ prefix, lower-cased and prefixed
	 * with conf_. For example, ANNOTATION_AUTHOR gives conf_annotation_author. Because these
	 * fields are not final, they are read at runtime rather than inlined.
	 */
	public static String GLOBAL_CONFKEY_ANNOTATION_AUTHOR                = "conf_annotation_author";
	public static String GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME             = "conf_annotation_note_name";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND        = "conf_annotation_color_freehand";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE          = "conf_annotation_color_figure";
	/**
	 * Figure, polygon, textbox and redact each carry both an _INNER key and an _INNER_EXISTS key.
	 * Freehand, note, highlight, underline and strikeout have neither.
	 */
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER          = "conf_annotation_color_figure_inner";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS = "conf_annotation_color_figure_inner_exists";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON         = "conf_annotation_color_polygon";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER         = "conf_annotation_color_polygon_inner";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS = "conf_annotation_color_polygon_inner_exists";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE            = "conf_annotation_color_note";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT       = "conf_annotation_color_highlight";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE       = "conf_annotation_color_underline";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT       = "conf_annotation_color_strikeout";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX         = "conf_annotation_color_textbox";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER = "conf_annotation_color_textbox_inner";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = "conf_annotation_color_textbox_inner_exists";
	public static String GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX      = "conf_annotation_fontsize_textbox";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT          = "conf_annotation_color_redact";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_TEXT     = "conf_annotation_color_redact_text";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER    = "conf_annotation_color_redact_inner";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER_EXISTS    = "conf_annotation_color_redact_inner_exists";
	public static String GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_BLACKMARK= "conf_annotation_color_redact_blackmark";
	public static String GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_REDACT       = "conf_annotation_fontsize_redact";
	public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND  = "conf_annotation_borderwidth_freehand";
	public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE    = "conf_annotation_borderwidth_figure";
	public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON   = "conf_annotation_borderwidth_polygon";
	public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX   = "conf_annotation_borderwidth_textbox";
	public static String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_REDACT    = "conf_annotation_borderwidth_redact";
	public static String GLOBAL_CONFKEY_SIGNATURE_LAST_USED_CERT_PATH    = "conf_signature_last_used_cert_path";
	public static String GLOBAL_CONFKEY_TTS_LANGUAGE                     	= "conf_tts_language";
	// toolbar status 저장
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW 		= "conf_toolbar_state_enable_annotation_arrow";
	/**
	 * These toolbar keys follow the same naming rule as the annotation keys above.
	 */
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE 	= "conf_toolbar_state_enable_annotation_rectangle";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ANNOTATION_EXPAND 			= "conf_toolbar_state_annotation_expand";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL 		= "conf_toolbar_state_enable_annotation_oval";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED 		= "conf_toolbar_state_enable_scrap_rightangled";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE 		= "conf_toolbar_state_enable_annotation_note";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT 				= "conf_toolbar_state_enable_annotation_fileattachment";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LIST 		= "conf_toolbar_state_enable_annotation_list";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND 	= "conf_toolbar_state_enable_annotation_freehand";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LINE 		= "conf_toolbar_state_enable_annotation_line";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE 	= "conf_toolbar_state_enable_annotation_underline";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT 	= "conf_toolbar_state_enable_annotation_strikeout";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS 		= "conf_toolbar_state_enable_annotation_underline_continuous";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS 		= "conf_toolbar_state_enable_annotation_strikeout_continuous";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER 		= "conf_toolbar_state_enable_annotation_typewriter";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT 		= "conf_toolbar_state_enable_annotation_highlight";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS 	= "conf_toolbar_state_enable_annotation_highlight_continuous";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX 				= "conf_toolbar_state_enable_annotation_textbox";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE 				= "conf_toolbar_state_enable_annotation_image";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW 	= "conf_toolbar_state_enable_annotation_image_spen_draw";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW 			= "conf_toolbar_state_enable_annotation_image_draw";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD		= "conf_toolbar_state_enable_annotation_audio_record";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_FREE 							= "conf_toolbar_state_enable_scrap_free";
	public static String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SIGN 		= "conf_toolbar_state_enable_sign";
	
	/**
	 * The initializers contain assignments, so they are not constant expressions; they run in
	 * declaration order during class initialization. Trace with base B = 1073741824: the video
	 * player ID is B, sound control is B+1, and video control is B+2. IDCURSOR ends at B+2. Video
	 * control reads the sound ID, so the sound line must stay first.
	 */
	public final static int    ID_INDEPENDENT_SOUND_CONTROL_TOOLBAR_IN_PDFVIEW    = IDCURSOR = 1073741824 + 1;
	public final static int    ID_INDEPENDENT_VIDEO_CONTROL_TOOLBAR_IN_PDFVIEW    = IDCURSOR = ID_INDEPENDENT_SOUND_CONTROL_TOOLBAR_IN_PDFVIEW + 1;
	public final static int    ID_VIDEO_PLAYER_IN_PDFVIEW    = 1073741824;
	
	// The followings are the PDF configuration keys and values
	public static final String       PDF_CONFKEY_TOTALPAGE             = "totalpage";
	/**
	 * Per-PDF keys are short bare words without the conf_ prefix used by the global keys.
	 */
	public static final String       PDF_CONFKEY_LAST_READ_PAGE        = "lastreadpage";
	public static final String       PDF_CONFKEY_LAST_READ_X           = "lastreadx";
	public static final String       PDF_CONFKEY_LAST_READ_Y           = "lastready";
	public static final String       PDF_CONFKEY_LAST_READ_FORCEFIT    = "lastreadforefit";
	public static final String       PDF_CONFKEY_LAST_READ_COLUMN      = "lastreadcolumn";
	/**
	 * This is a value, not a key: the -1 compared against the stored last-read column.
	 */
	public static final int          PDF_CONFVALUE_LAST_READ_COLUMNFIT_DEACTIVATED = -1;
	public static final String       PDF_CONFKEY_LAST_READ_ZOOM        = "lastreadzoom";
	public static final String       PDF_CONFKEY_LAST_READ_TIME        = "lastreadtime";
	public static final String       PDF_CONFKEY_LAST_READ_DOUBLEPAGE  = "lastreaddoublepage";
	public static final String       PDF_CONFKEY_LAST_READ_DOUBLEPAGE_COVEREXISTS = "lastreaddoublepagecoverexists";
	public static final String       PDF_CONFKEY_BOOK_READ_DIRECTION   = "bookreaddirection";
	public static final String       PDF_CONFKEY_TTS_EXCEPTIONS = "ttsexceptions";
	/**
	 * If passed to String.split it is taken as a regular expression. None of its characters are
	 * regex metacharacters, so it still matches literally.
	 */
	public static final String       PDF_CONFDELIM_TTS_EXCEPTIONS  = "#DM@";
}
