/*
 * Holds the reader library's process-wide settings as public static fields grouped by feature
 * (annotations, media, forms, scrolling, caching, rendering, zoom, toolbar, paths), which other
 * code reads directly and may overwrite before use. A few static initializer blocks adjust
 * defaults at class load from the device locale and SDK level. applyLocalSetting copies saved user
 * preferences from a lazily created settings file over a chosen subset of these fields, and
 * updateLocalSetting writes one key back to that file. The path helpers build data locations under
 * getProgramDataRoot unless a REQUEST_AS_ override is set, and lookupInitializeEnvironment bundles
 * those paths with the display size. The meta-directory helpers hash a content URI to name a
 * per-document folder that holds its bookmark and cover files.
 */
package udk.android.reader.env;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import java.io.File;
import java.util.Locale;

import udk.android.code.KeepName;
import udk.android.reader.pdf.InitializeEnvironment;
import udk.android.util.ConfigureFileManager;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * Every member is static, so the class acts as one shared configuration for the whole process;
 * changing a non-final field affects all code that reads it afterwards, and final fields are
 * compile-time constants that callers may inline.
 */
@KeepName
public class LibConfiguration {
	public static final String LAST_MODIFIED_DATE = "2022.06.30.13.30";

	/**
	 * Debug switches; DEBUGCONSOLE starts enabled while the two drawing debug flags start
	 * disabled.
	 */
	public static boolean DEBUGCONSOLE = true;
	public static boolean DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR = false;
	public static boolean DEBUGFLAG_PREDRAWANNOTATION_HIGHLIGHT = false;

	public static boolean INFO_CLOSETIME_ALL_THREADS_STACK_TRACE = false;

	/**
	 * Log levels ascend with severity from 20 to 60, with NONE set to 99 so it sits above every
	 * real level.
	 */
	public static final int USER_LOG_LEVEL_DEBUG = 20;
	public static final int USER_LOG_LEVEL_INFO = 30;
	public static final int USER_LOG_LEVEL_WARN = 40;
	public static final int USER_LOG_LEVEL_ERROR = 50;
	public static final int USER_LOG_LEVEL_FATAL = 60;
	public static final int USER_LOG_LEVEL_NONE = 99;
	/**
	 * Starts at the NONE level, the highest of the six values above.
	 */
	public static int USER_LOG_LEVEL = USER_LOG_LEVEL_NONE;

	/**
	 * Starts at 1.0 so dip2pixel returns dip values unchanged until a real density is stored here.
	 */
	public static float DENSITY = 1.0f;
	/**
	 * SCREEN_WIDTH and SCREEN_HEIGHT have no initializer and therefore start at 0 until assigned.
	 */
	public static float SCREEN_WIDTH;
	public static float SCREEN_HEIGHT;

	public static boolean READER_APP_CONTEXT_LIFECYCLE_OUTTER_MANAGE = false;

	// usage. 기본 환경설정값을 정의
	public static final boolean BITMAP_NATIVE_CACHING = true;
	public static final boolean ADJUST_FOR_TEXTREFLOW_HONEYCOMB_BUG = true;
	public static final float FITTING_TOLERANCE = 2f;
	public static final int RESOURCE_VERSION = 13;
	public static boolean DEBUGDRAW = false;
	/**
	 * Evaluated once at class load from the running SDK level, so it is true only on HONEYCOMB or
	 * later unless reassigned.
	 */
	public static boolean DND_POSSIBLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean USE_SCRAP = false;
	public static boolean SCRAP_MAINTAIN_HISTORY = false;
	public static int SCRAP_THUMBNAIL_SIZE = 200;
	public static boolean SCRAP_DIM_UNSCRAPED_AREA = false;
	/**
	 * Area-selection colours are full 32-bit ARGB ints, so the alpha byte must be written out as
	 * in COLOR_32_FOR_TEXTSELECTION.
	 */
	public static int COLOR32_AREASELECTION_DRAWING_STROKE = 0xff33b5e5;
	public static int COLOR32_AREASELECTION_DRAWING_FILL = 0x4433b5e5;
	public static int COLOR32_AREASELECTION_DRAWING_OUT_FILL = 0x88888888;
	public static boolean USE_COLLABORATION = false;
	public static boolean USE_JAVASCRIPT = false;
	public static boolean XFDF_EXPORTTIME_DONT_LOOKUP_ANNOTATIONS_WITH_FASTOPEN = false;
	public static boolean XFDF_STAMP_INCLUDE_IMAGE_DATA = false;
	public static boolean INSTANT_DELETE_EMPTY_TYPEWRITER = true;

	public static boolean BETA_FREEHAND_DRAWING_CALLBACK_IN_DOUBLEPAGE_VIEWING = false;
	public static boolean URL_DOWNLOAD_OPEN_CANCELABLE = true;
	public static boolean ANNOTATION_FREETEXT_BOUNDS_DECREASABLE_FOR_TEXT_FIT = true;
	public static final float ANNOTATION_FREETEXT_EXPAND_VERTICAL_ADJ = 1;
	public static boolean USE_ANNOTATION_FREETEXT_AUTOFIT_WHEN_INVISIBLE = true;
	public static float NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE = 1.3f;
	public static int ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT = 3;
	public static long ANNOTATION_LOOKUP_WIDGET_FAILOVER_TERM = 100;
	public static boolean USE_ANNOTATION = true;
	public static boolean USE_ANNOTATION_HANDLE = true;
	public static boolean USE_ANNOTATION_CONTEXTMENU = false;
	public static boolean USE_ANNOTATION_ADD_CONTEXTMENU = false;
	public static boolean USE_ANNOTATION_OPEN = false;
	public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_FREETEXT_ANNOTATION = true;
	public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_TEXT_ANNOTATION = true;
	public static boolean USE_ANNOTATION_REPLY = false;
	public static boolean USE_ANNOTATION_CREATE_HIGHLIGHT = true;
	public static boolean USE_ANNOTATION_CREATE_UNDERLINE = true;
	public static boolean USE_ANNOTATION_CREATE_STRIKEOUT = true;
	public static boolean USE_ANNOTATION_CREATE_FREEHAND = true;
	/**
	 * Null by default; holds a class name as a string rather than a class reference.
	 */
	public static String CLASS_ANNOTATION_CREATE_FREEHAND_FOR_EINK = null;
	public static boolean USE_ANNOTATION_CREATE_FILEATTACHMENT = false;
	public static boolean USE_ANNOTATION_CREATE_NOTE = true;
	public static boolean USE_ANNOTATION_CREATE_RECTANGLE = true;
	public static boolean USE_ANNOTATION_CREATE_REDACT = false;
	public static boolean USE_ANNOTATION_CREATE_OVAL = true;
	public static boolean USE_ANNOTATION_CREATE_LINE = true;
	public static boolean USE_ANNOTATION_CREATE_TEXTBOX = true;
	public static boolean USE_ANNOTATION_CREATE_MEASURE = false;
	public static boolean USE_ANNOTATION_CREATE_POLYGON = false;
	public static boolean USE_ANNOTATION_ROTATION_POLYGON = false;
	public static boolean USE_ANNOTATION_ROTATION_EDIT_POLYGON = false;
	public static boolean USE_ANNOTATION_CREATE_POLYGON_MARKX = false;
	public static boolean USE_ANNOTATION_EFFCET_CLOUDY = false;
	public static boolean USE_ANNOTATION_TYPEWRITER = false;
	public static boolean USE_ANNOTATION_CREATE_TYPEWRITER = false;
	public static boolean USE_ANNOTATION_CREATE_IMAGE = false;
	public static boolean USE_ANNOTATION_CREATE_IMAGE_DRAW = false;
	public static boolean USE_ANNOTATION_CREATE_AUDIO_RECORD = false;
	public static boolean USE_ANNOTATION_CONTENTS_PREVIEW = false;
	public static boolean USE_ANNOTATION_ALPHA_IN_COLORPICKER = false;
	/**
	 * Three open styles for annotation contents, numbered 1 to 3; the selected one is stored in
	 * ANNOTATION_CONTENTS_OPENTYPE.
	 */
	public static final int ANNOTATION_CONTENTS_OPENTYPE_ACTIVITY = 1;
	public static final int ANNOTATION_CONTENTS_OPENTYPE_POPUP = 2;
	public static final int ANNOTATION_CONTENTS_OPENTYPE_DIALOG = 3;
	/**
	 * Defaults to the dialog style (3).
	 */
	public static int ANNOTATION_CONTENTS_OPENTYPE = ANNOTATION_CONTENTS_OPENTYPE_DIALOG;
	public static boolean USE_ANNOTATION_CONTEXTMENU_DELETE = true;
	public static boolean USE_ANNOTATION_CONTEXTMENU_PROPERTIES = false;
	public static boolean USE_ANNOTATION_CONTEXTMENU_FLATTEN = false;
	public static boolean USE_ANNOTATION_CONTEXTMENU_CANCEL = false;
	public static boolean ANNOTATION_SELECTION_HIGHLIGHT = true;
	public static boolean ANNOTATION_SELECTION_HIGHLIGHT_DASH = false;
	public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_FREETEXT_ANNOTATION = true;
	public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_INK_ANNOTATION = false;
	public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_HIGHLIGHT_ANNOTATION = false;
	public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_UNDERLINE_ANNOTATION = false;
	public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_STRIKEOUT_ANNOTATION = false;
	public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_TEXT_ANNOTATION = false;
	public static float SIZE_DIP_ANNOTATION_CONTENTS_PREVIEW_TEXTSIZE = 10;
	public static boolean USE_ANNOTATION_LIST_ON_TOOLBAR = false;
	public static boolean SAVE_ANNOTATION_IMMEDIATELY = false;
	public static boolean SELECT_ANNOTATION_AFTER_ADDED = true;
	public static boolean EXPORT_ANNOTATION_CONTENTS_AS_RICHTEXT = false;
	/**
	 * Defaults to the Build.DEVICE string read at class load; applyLocalSetting replaces it with a
	 * saved author when one is stored.
	 */
	public static String ANNOTATION_AUTHOR = Build.DEVICE;
	public static String ANNOTATION_FILEATTACHMENT_NAME = "Paperclip";
	public static int ANNOTATION_COLOR_FILEATTACHMENT = 0xfff8cb6a;
	public static String ANNOTATION_NOTE_NAME = "Note";
	public static int ANNOTATION_COLOR_NOTE = 0xfff8cb6a;
	public static String ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null;
	public static int ANNOTATION_COLOR_FREEHAND = 0xff333333;
	public static float ANNOTATION_BORDERWIDTH_FREEHAND = 3f;
	public static int ANNOTATION_COLOR_FIGURE = 0xffff8800;
	public static boolean ANNOTATION_COLOR_FIGURE_INNER_EXISTS = false;
	/**
	 * Inner-colour values are only meaningful when the matching _INNER_EXISTS flag is true; they
	 * are still loaded and saved independently of that flag.
	 */
	public static int ANNOTATION_COLOR_FIGURE_INNER = 0x000088ff;
	public static float ANNOTATION_BORDERWIDTH_FIGURE = 3f;
	public static double ANNOTATION_BORDER_EFFECT_INTENSITY = 2d;
	public static int ANNOTATION_COLOR_TEXTBOX = 0xffff8800;
	public static boolean ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = false;
	public static int ANNOTATION_COLOR_TEXTBOX_INNER = 0x000088ff;
	public static float ANNOTATION_BORDERWIDTH_TEXTBOX = 3f;
	public static float ANNOTATION_FONTSIZE_TEXTBOX = 12f;
	public static int ANNOTATION_COLOR_HIGHLIGHT = 0xffffff00;
	public static int ANNOTATION_COLOR_UNDERLINE = 0xff333333;
	public static int ANNOTATION_COLOR_STRIKEOUT = 0xff333333;
	/**
	 * Limit applied to the contents preview, default 200.
	 */
	public static int ANNOTATION_CONTENTS_PREVIEW_LIMIT = 200;
	public static int ANNOTATION_COLOR_POLYGON = 0xffff8800;
	public static float ANNOTATION_BORDERWIDTH_POLYGON = 3f;
	public static boolean ANNOTATION_COLOR_POLYGON_INNER_EXISTS = false;
	public static int ANNOTATION_COLOR_POLYGON_INNER = 0x000088ff;
	public static int ANNOTATION_COLOR_REDACT = 0xccff0000;
	public static float ANNOTATION_BORDERWIDTH_REDACT = 3f;
	public static boolean ANNOTATION_COLOR_REDACT_INNER_EXISTS = true;
	public static int ANNOTATION_COLOR_REDACT_INNER = 0x00ffff00;
	public static float ANNOTATION_FONTSIZE_REDACT = 0.0f;
	public static int ANNOTATION_COLOR_REDACT_TEXT = 0x00000000;
	public static int ANNOTATION_COLOR_REDACT_BLACKMARK = 0xffffffff;
	public static float ANNOTATION_BORDERWIDTH_MEASURE = 3f;
	public static int ANNOTATION_COLOR_MEASURE_STANDARD = 0xffff8800;
	public static int ANNOTATION_COLOR_MEASURE = 0xffff0088;
	public static float ANNOTATION_FONTSIZE_MEASURE = 20f;
	/**
	 * Default reference value of 1000 paired with the measure colours above.
	 */
	public static int ANNOTATION_MEASURE_STANDARD_VLUE = 1000;
	public static int SIZE_DIP_ANNOTATION_CONTEXTMENU_AREA_TOP_MARGIN = 0;
	public static boolean ANNOTATION_AUTHOR_EDITABLE = true;
	public static boolean ANNOTATION_AUTHOR_VISIBLE = true;
	/**
	 * Bitmap config for drawn image annotations; ARGB_8888 keeps a full alpha channel per pixel.
	 */
	public static Bitmap.Config ANNOTATION_IMAGE_DRAW_BITMAPCONFIG = Bitmap.Config.ARGB_8888;
	public static boolean ANNOTATION_IMAGE_DRAW_USE_SPENSDK_IF_POSSIBLE = false;
	public static boolean SUPPORT_INOTE = false;
	public static boolean SUPPORT_HEBREW = true;
	public static boolean PALM_REJECTION = false;
	public static boolean PAGEMOVE_WITH_PALM_REJECTION = false;
	public static boolean ADJUST_MARKED_AREA_FOR_TEXT = false;
	/**
	 * Interval of 200 between pooled appearance update requests.
	 */
	public static long ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = 200;
	public static boolean PAGE_CHANGE_TRY_TIME_LOOKUP_ANNOTATION = true;
	public static boolean ANNOTATION_LIST_MENU_COLLAPSE = true;
	public static boolean USE_ANNOTATION_LIST_EXPORT = true;
	public static boolean ANNOTATION_EXPORT_FORCE_NM_GENERATION = true;
	public static int ANNOTATION_CLEAR_TOLERANCE = 30;// pixel이 아니라 페이지 픽셀임.
	public static boolean USE_ANNOTATION_PAGE_ACTION_BY_OBJECT = false;
	/**
	 * Amount paired with USE_ANNOTATION_PAGE_ACTION_BY_OBJECT, default 0.7.
	 */
	public static float USE_ANNOTATION_PAGE_ACTION_BY_OBJECT_AMOUT = 0.7f;
	public static boolean USE_ANNOTATION_TAPPED_EFFECT_ADVANCED = false;
	
	public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW = true;
	public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW_ADVANCED = false;
	public static boolean USE_FREE_TEXT_ANNOTATION_HINT = false;
	/**
	 * Default head types for arrow annotations: an open arrow at the start and no head at the end.
	 */
	public static String DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "OpenArrow";
	public static String DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "None";
	public static boolean DEFAULT_ANNOTATION_REDACT_REPEAT = true;
	/**
	 * Default overlay text for redaction, repeated across the area while
	 * DEFAULT_ANNOTATION_REDACT_REPEAT is true.
	 */
	public static String DEFAULT_ANNOTATION_REDACT_OVERLAY_TEXT = "X";
	
	public static boolean USE_MEDIA_CONTROL_TOOLBAR = true;
	public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_OPTION = true;
	public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_TEXT_HIGHLIGHT = false;
	public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR = false;
	public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_DRAG_DROP = false;
	public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_VIDEO = false;
	public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_SOUND = false;
	public static boolean USE_VIDEO_TAP_STOP = true;
	public static boolean MEDIA_ALL_CLOSE_WHEN_PAGE_CHNAGE = false;
	public static boolean SUPPORT_BGM = false;
	public static boolean USE_BGM = true;
	public static boolean USE_SINGLE_EACH_MEDIA_HANDLE = false;
	public static boolean USE_MULTIPLE_MEDIA_HANDLE = false;
	public static boolean USE_MEDIA_SUBTITLE_AUTO_SCROLL = false;
	public static boolean USE_MEDIA_SUBTITLE_AUTO_ZOOM = true;
	public static boolean USE_MEDIA_EXTERN_RESOURCE = false;
	/**
	 * Prefix string that marks an external media resource reference while
	 * USE_MEDIA_EXTERN_RESOURCE is on.
	 */
	public static String DEFAULT_MEDIA_EXTERN_RESOURCE_PREFIX = "replace://";

	public static boolean USE_IN_PDF_DOWNLOAD = false;
	/**
	 * Null by default, meaning no download path is preset.
	 */
	public static String DEFAULT_IN_PDF_DOWNLOAD_PATH = null;
	public static boolean USE_IN_PDF_LEFT_TOP_ALIGN = false;
	public static boolean USE_SYNC_CONCURRENT_ANIMATION_OBJECT = false;
	public static boolean USE_MUTIT_SURFACEVIEW_WITH_ZORDER = true;
	public static boolean USE_ANIMATION_SHOW_AFTER_FRAME_PREPARED = true;

	public static boolean AUDIO_PLAY_WITH_TEXT_HIGHLIGHT = false;
	public static boolean AUDIO_PLAY_WITH_TEXT_HIGHLIGHT_SUBTITLE_ONLY = false;
	public static boolean PROGRESSIVE_IN_AUDIO_PLAY_WITH_TEXT_HIGHLIGHT = false;
	public static int AUDIO_TEXT_HIGHLIGHT_COLOR = 0xcceaea00;
	public static boolean AUDIO_TEXT_HIGHLIGHT_AS_MULTIPLY = true;
	public static boolean AUDIO_TEXT_HIGHLIGHT_ROUND_RECT = true;
	public static boolean AUDIO_TEXT_HIGHLIGHT_USE_PAGE_INFO_COLOR = false;

	public static boolean USE_LINK = true;
	public static boolean USE_DEFAULT_LINK_ACTION = true;
	public static boolean USE_DEFAULT_LINK_ACTION_LAUNCH_EXTERN = true;
	public static boolean LINK_HIGHLIGHT = true;
	public static boolean LINK_INDICATE = true;
	public static boolean USE_PRESENTER_MODE = false;
	public static boolean USE_PRESENTER_AUTO_ZOOM = false;
	public static boolean USE_PAGE_TRANSFORM = true;
	public static boolean USE_PAGE_TRANSFORM_PUNCH = false;
	public static boolean USE_NATIVE_IMAGE_STREAM_FOR_ALPHA = true;
	public static boolean USE_NATIVE_IMAGE_STREAM_FOR_RGB = true;
	public static boolean USE_FAST_IMAGE_COMPRESS = false;
	public static boolean USE_FORM = true;
	public static boolean FORM_RADIOFIELD_TOGGLE_ENABLE = false;
	public static boolean FORM_PUSH_PRE_AFFECT = true;
	public static boolean FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA = false;
	public static boolean ENABLE_FORMFIELD_TAP_ACTION = true;
	public static boolean SAVE_FORMFIELD_IMMEDIATELY = false;
	/**
	 * Form-field highlight colours, one for required fields and one for the rest.
	 */
	public static int COLOR_32_FORMFIELD_REQUIRED = 0x33ad4b0a;
	public static int COLOR_32_FORMFIELD = 0x33059d7b;
	/**
	 * Declared as the boxed Boolean, so it can be set to null; reading a null value in a boolean
	 * context unboxes it and throws NullPointerException.
	 */
	public static Boolean USE_FORMFIELD_SAME_TITLE = false;
	/**
	 * Null by default, so no postfix is set.
	 */
	public static String POSTFIX_FORMFIELD_IGNORE = null;
	public static boolean FIELDWORK_NEW_HANDLE = true;
	/**
	 * Default font path used for text typed into form fields; the static block below may replace
	 * it.
	 */
	public static String FORM_FIELD_INPUT_FONT_PATH = "/system/fonts/DroidSansFallback.ttf";
	static{
		// Runs after the field initializer above because static initializers execute in source
		// order; when the default locale's language is Korean the path is switched to a font under
		// the %Fonts% placeholder, and any Throwable is swallowed so the earlier default path
		// stays.
		try {
			if (Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				FORM_FIELD_INPUT_FONT_PATH = "%Fonts%/NanumGothic.ttf";
			}
		} catch(Throwable t) {
		}
	}
	public static boolean DONT_HIGHLIGHT_READ_ONLY_FIELD = true;
	public static boolean ROUNDED_FORMAT_VALUE = false;
	public static boolean ADVANCED_FORMDATA_IMPORT_NOTIFY = true;
	/**
	 * Zero by default.
	 */
	public static long PEN_MAX_CONTENTS_LENGTH_BYTE = 0;
	public static boolean USE_FORMFILD_LOOKUP_SORT = true;
	public static boolean USE_EXPORT_CDATA_IMAGE = false;
	public static boolean USE_EXPORT_CDATA_ONOFF_IMAGE = false;
	public static boolean USE_EXPORT_TOTAL_PAGE = false;
	public static boolean USE_EXPORT_EMPTY_VALUE_FOR_NONE = false;
	
	

	public static boolean USE_SIGNATURE_TOOLKIT = false;
	public static boolean USE_SIGNATURE_NPKI = false;
	/**
	 * Compile-time constant of 6, in kilobytes as the name states.
	 */
	public static final int SIGN_MAX_CONTENTS_LENGTH_KB = 6;
	public static boolean USE_SIGNATURE_INNER_HANDLING = false;
	/**
	 * No initializer, so null until applyLocalSetting loads a saved path.
	 */
	public static String SIGNATURE_LAST_USED_CERT_PATH;
	public static boolean EDUPDF_AUTODETECT = false;

	public static boolean USE_QUIZ = false;
	public static boolean QUIZ_DRAGGABLE = true;
	public static boolean QUIZ_CONTENTS_OPENTIME_PRE_SERVE = true;
	public static boolean QUIZ_SAVE_TOGGLELAYER_STATE = true;
	public static boolean QUIZ_SHOW_ANSWER_FOR_ONLY_INCORRECT = true;
	public static boolean QUIZ_SHOW_PROCESSING_DIALOG = true;
	public static boolean QUIZ_DRAWING_MARK_AS_BITMAP = true;
	public static boolean QUIZ_DRAWING_CORRECTOPTION_AS_BITMAP = true;

	public static boolean USE_COLUMNFIT = true;
	public static float COLUMN_FITTING_PADDING = 2f;
	public static boolean COLUMN_FITTING_WITH_ROTATION = true;
	public static boolean USE_TOOLBAR_ITEM_FOR_SCROLL_LOCK_DEACTIVATE = true;
	public static boolean CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL = true;
	public static boolean CONTINUOUS_SCROLL_SEAMLESS = false;
	/**
	 * Scroll types are numbered 1 to 3, with NONE being 1 rather than 0, so a zeroed int matches
	 * none of them.
	 */
	public static final int CONTINUOUS_SCROLL_TYPE_NONE = 1;
	public static final int CONTINUOUS_SCROLL_TYPE_VERTICAL = 2;
	public static final int CONTINUOUS_SCROLL_TYPE_HORIZONTAL = 3;
	public static int CONTINUOUS_SCROLL_TYPE = CONTINUOUS_SCROLL_TYPE_VERTICAL;
	/**
	 * Base gap between pages in continuous scrolling; CONTINUOUS_SCROLL_PAGE_TERM(float, float)
	 * returns this value unchanged unless the auto mode widens it.
	 */
	public static float CONTINUOUS_SCROLL_PAGE_TERM = 5;
	public static boolean CONTINUOUS_SCROLL_PAGE_TERM_AUTO = false;
	
	public static float CONTINUOUS_SCROLL_SENSITIVITY = 0.3f;

	public static boolean CONTINUOUS_SCROLL_DISABLE_WITH_COLUMNFITTING = true;
	/**
	 * Computes the gap between pages for a page of size requestViewSize shown in a view of size
	 * viewSize.
	 */
	public static float CONTINUOUS_SCROLL_PAGE_TERM(float requestViewSize,float viewSize){
		// Seamless scrolling or disabled auto mode both fall back to the fixed term, whatever the
		// sizes are.
		if(CONTINUOUS_SCROLL_SEAMLESS || CONTINUOUS_SCROLL_PAGE_TERM_AUTO == false){
			return CONTINUOUS_SCROLL_PAGE_TERM;
		}else{
			// A page as large as or larger than the view needs no extra centring space, so only
			// the base term is returned.
			if(requestViewSize >= viewSize){
				return CONTINUOUS_SCROLL_PAGE_TERM;
			}else{
				// Adds half the leftover space so a smaller page is centred. Example with the
				// default term 5, viewSize 1000 and requestViewSize 800: (1000 - 800) / 2 + 5 =
				// 105.
				return (viewSize - requestViewSize) / 2 + CONTINUOUS_SCROLL_PAGE_TERM;
			}
		}
	}
	
	public static boolean USE_SCROLLBAR = false;
	public static boolean USE_ALWAYS_VISIBLE_SCROLLBAR = false;
	public static boolean USE_IN_PDF_SCROLLBAR = false;
	public static int DEFAULT_SCROLLBAR_WIDTH_DIP = 10;
	public static int DEFAULT_SCROLLBAR_BACKGROUND_COLOR = 0xaacccccc;
	public static int DEFAULT_SCROLLBAR_THUMB_COLOR = 0xaa444444;
	/**
	 * Hide delay for the scrollbar, default 1000.
	 */
	public static int DEFAULT_SCROLLBAR_HIDE_DELAY = 1000;
	
	public static boolean USE_BANNER_VIEW = false;
	public static boolean USE_IMAGESELECTION = false;
	public static boolean USE_TEXTSELECTION = true;
	public static boolean USE_TEXTFUNCTION_DEFAULT_COPY = true;
	public static int SIZE_PX_CURSOR = 16;
	public static int COLOR_32_FOR_TEXTSELECTION = 0xFF3399FF; // AARRGGBB 특이사항.
																// 반드시 색상의
																// 투명도는 명시되어야 함.
	public static int COLOR_32_FOR_VOICEREADING = 0x55004400;
	public static boolean USE_TEXTSELECTION_MAGNIFIER = false;
	public static float SIZE_DIP_MAGNIFIER_WIDTH = 200;
	public static final int TEXTREFLOW_VIEWTYPE_SIMPLE = 1;
	public static final int TEXTREFLOW_VIEWTYPE_ADVANCED = 2;
	/**
	 * Defaults to the simple reflow view (1) of the two types numbered 1 and 2.
	 */
	public static int TEXTREFLOW_VIEWTYPE = TEXTREFLOW_VIEWTYPE_SIMPLE;

	public static boolean CACHING_PARAM_ENCRYPT_ALWAYS = true;
	/**
	 * Both buffers are 10 * 1024 = 10240 bytes.
	 */
	public static final int STREAM_READ_BUFFERSIZE = 10 * 1024;// 10kb
	public static final int STREAM_OPEN_BUFFERSIZE = 10 * 1024;// 10kb
	/**
	 * 1024 * 64 = 65536 bytes per block.
	 */
	public static final int FAST_URL_OPEN_BLOCK_SIZE = 1024 * 64;
	public static final boolean FAST_URL_OPEN_ONLY_FOR_SORTED = false;

	/**
	 * Master switch read by the EX_ getters below; when true they report zero for most cache
	 * limits.
	 */
	public static boolean OPEN_METHOD_NO_CACHING = false;
	/**
	 * Free-space limit for the file cache, default 200 in megabytes.
	 */
	public static long FILECACHE_STORAGE_FREESPACE_LIMIT_MB = 200;
	public static int STREAM_OPEN_CACHESIZE_MB = 100;

	public static int CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB = 200;
	public static int CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT = 20000;
	public static int CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB = 20;
	public static int CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB = 1000;
	public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT = 30;
	public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB = 20;
	public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB = 300;
	public static int CACHING_PARAM_STREAM_CACHE_SIZE_CNT = 60;
	public static int CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB = 100;
	/**
	 * Defaults to -1, which EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB passes through unchanged
	 * while caching is on.
	 */
	public static int CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB = -1;
	public static boolean CACHING_TILE_STARTADJ = true;

	/**
	 * Each EX_ getter returns the effective value of its CACHING_PARAM_ field, applying
	 * OPEN_METHOD_NO_CACHING at call time so the flag can be changed after the fields are set.
	 */
	public static int EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_STREAM_CACHE_SIZE_CNT;
	}

	/**
	 * Same pattern: 0 when caching is off, otherwise the stream memory cache size, default 100.
	 */
	public static int EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB;
	}

	/**
	 * Returns 0 when caching is off; otherwise returns the field as is, which is -1 by default.
	 */
	public static int EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB;
	}

	/**
	 * Unlike the other getters this one does not drop to 0 when caching is off: it returns a fixed
	 * 200 instead of STREAM_OPEN_CACHESIZE_MB, whose default is 100.
	 */
	public static int EX_STREAM_OPEN_CACHESIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 200;
		return STREAM_OPEN_CACHESIZE_MB;
	}

	/**
	 * Returns 0 when caching is off, otherwise the splash image count limit, default 30.
	 */
	public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT;
	}

	/**
	 * Returns 0 when caching is off, otherwise the splash image memory size, default 20.
	 */
	public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB;
	}

	/**
	 * Returns 0 when caching is off, otherwise the splash image file cache size, default 300.
	 */
	public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB;
	}

	/**
	 * The only EX_ getter that ignores OPEN_METHOD_NO_CACHING, so it returns the configured value,
	 * default 200, in both modes.
	 */
	public static int EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB() {
		return CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB;
	}

	/**
	 * Returns 0 when caching is off, otherwise the page image memory size, default 20.
	 */
	public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB;
	}

	/**
	 * Returns 0 when caching is off, otherwise the page image file cache size, default 1000.
	 */
	public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB;
	}

	/**
	 * Returns 0 when caching is off, otherwise the page image count limit, default 20000.
	 */
	public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT() {
		if (OPEN_METHOD_NO_CACHING)
			return 0;
		return CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT;
	}

	public static boolean FAST_URL_OPEN_USE_TEMP_DOC = false;

	public static boolean RENDERDATA_MAANGE_JOIN_FINALIZE = false;
	public static final boolean RENDER_FAILOVER = true;

	/**
	 * The l suffix makes the arithmetic long: 5 * 1000 gives 5000, and the next line gives 30000.
	 */
	public static long PROHIBIT_USER_INTERACTION_TIMEOUT = 5 * 1000l;
	public static long HIGH_PRIORITY_WORKING_THAN_RENDER_TIMEOUT = 30 * 1000l;
	/**
	 * Null by default; holds a class name as a string.
	 */
	public static String PDFVIEW_INNER_FACTORY_CLASS = null;

	/**
	 * Integer long division truncates 1000 / 60 (about 16.67) to 16, the frame interval in
	 * milliseconds.
	 */
	public static final long RENDER_FRAMERATE = 1000l / 60;// 60프레임

	public static boolean RENDER_WITH_SURFACEVIEW = true;
	public static boolean SWITCH_INNER_SURFACE_WITH_REGENERATE = true;
	public static boolean RENDER_WITH_PARSER_LIBRARY_MULTITHREAD = true;
	public static boolean RENDER_PAGEBOX = false;
	public static boolean PRIDICTION_LAST_ZOOMING_STATE = false;

	/**
	 * Render definition channels, each 255 by default.
	 */
	public static int RENDER_DEFINITION_R = 255;
	public static int RENDER_DEFINITION_G = 255;
	public static int RENDER_DEFINITION_B = 255;

	public static boolean DOUBLE_PAGE_VIEWING = false;
	public static boolean USE_DOUBLE_PAGE_VIEWING = false;
	/**
	 * Cover flag used together with DOUBLE_PAGE_VIEWING; see the existing note below.
	 */
	public static boolean DOUBLE_PAGE_COVER_EXISTS = true;// 단면 페이지로 봐야 하는지,
															// 판단하기 위함임.

	public static int DIRECT_INPUT_CURSOR_BLINK_TERM = 50;
	public static boolean DIRECT_INPUT_CURSOR_BLINK = true;
	public static boolean TRY_RENDER2BITMAP = true;
	public static boolean OTHERPAGE_TILEWORK = false;

	public static boolean LQ_PRERENDER = true;
	public static boolean LQ_PRERENDER_IN_FASTOPEN = false;
	/**
	 * Low-quality page images are prepared 10 pages ahead of and 5 pages behind the shown page,
	 * with 10 kept in memory by default.
	 */
	public static int LQ_PAGEIMAGE_PREPARE_WORKCOUNT_FORWARD_FROM_SHOWN = 10;
	public static int LQ_PAGEIMAGE_PREPARE_WORKCOUNT_BACKWARD_FROM_SHOWN = 5;
	public static int LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY = 10;
	/**
	 * Deprecated flag, false by default.
	 */
	@Deprecated
	public static boolean TILE_DATA_NATIVE_MANAGE = false;
	public static boolean USE_NRDS = false;
	/**
	 * Tile data caching limits: at most 2 zoom levels and 4 pages by default.
	 */
	public static int TILE_DATA_CACHING_MAX_ZOOM_COUNT = 2;
	public static int TILE_DATA_CACHING_MAX_PAGE_COUNT = 4;

	public static boolean DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = true;
	public static boolean PRERENDER_CURRENTPAGE_TILE = true;
	public static boolean PRERENDER_NEXTPAGE_TILE = true;
	public static boolean NATIVE_FILE_CACHING_FOR_TILE_EXTRA = true;
	public static int NATIVE_FILE_CACHING_FOR_TILE_COUNTLIMIT_PER_PAGE = 4;
	public static int NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ = 2;
	public static int FORWARD_BASIC_PAGE_FILE_CACHE = 3;

	public static boolean PINCH_TO_ZOOM = true;
	/**
	 * Sentinel for an unset zoom; 0.01 lies below ZOOM_MIN (0.05), so it cannot be mistaken for a
	 * zoom inside the allowed range.
	 */
	public static final float ZOOM_NOT_INITED = 0.01f;
	public static float ZOOM_EASING = 0.2f;

	/**
	 * Four ways to pick the default minimum zoom, numbered 1 to 4; ZOOM_MIN_DEFAULT_METHOD starts
	 * at width fit (1).
	 */
	public static final int ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT = 1;
	public static final int ZOOM_MIN_DEFAULT_METHOD_HEIGHTFIT = 2;
	public static final int ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL = 3;
	public static final int ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_PAPERFULL = 4;
	public static int ZOOM_MIN_DEFAULT_METHOD = ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT;
	public static boolean MOVE_WHILE_TWO_FINGER_ZOOM = false;
	/**
	 * Allowed zoom range for pages, 0.05 to 8.0; text zoom has its own fixed range of 0.7 to 8.0.
	 */
	public static float ZOOM_MIN = 0.05f;
	public static float ZOOM_MAX = 8.0f;
	public static final float TEXT_ZOOM_MIN = 0.7f;
	public static final float TEXT_ZOOM_MAX = 8.0f;
	public static float ZOOM_SENSITIVITY = 1.0f;
	/**
	 * Default factor of 2.0 applied on double tap.
	 */
	public static float ZOOM_INCREASE_RATIO_WITH_DOUBLETAB = 2.0f;

	public static boolean PREPARE_LAST_ZOOMED_SCREENSHOT = true;
	public static boolean ZOOM_FOCUS_TO_VIEW_CENTER = true;
	public static boolean USE_BASIC_BACKGROUND_RENDERING = true;
	public static boolean CACHING_CURRENT_BASIC_ONLY = false;

	public static boolean DONT_MEMORY_CACHE_BAGIC_IN_ZOOM = false;

	public static boolean USE_TILE_RENDERING_SMALL = false;
	public static boolean USE_TILE_RENDERING_VERTICAL = true;
	public static float TILESIZE_RATIO_FOR_DISPLAYRESOLUTION = 1.0f;
	public static boolean TRY_FIND_CACHED_TILE = true;

	public static boolean NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER = true;

	public static boolean USE_TOP_LAYER_ANNOTATION = false;
	public static boolean USE_SPEC_PAGE_LAYOUT = false;
	public static boolean USE_FORCE_LAYER_TYPE_SOFTWARE = false;
	public static boolean USE_ONE_LAYER_ANNOTATION_EXCEPT_MARKUP = false;

	/**
	 * 5 * 1000l gives a 5000 long value.
	 */
	public static long SUBTHREAD_RENDER_TIMEOUT = 5 * 1000l;

	public static boolean USE_EBOOK_MODE = true;
	public static boolean EBOOK_MODE_FULLPAGE_INTERACTION = true;
	public static boolean EBOOK_MODE_MAGAZINE_LAYOUT = false;
	public static boolean USE_EBOOK_DEFAULT_FRAMEWORK = true;
	// page curling backend 관련 처리.
	public static String PAGE_CURLING_PROCESSOR_FACTORY_CLASS = null;
	/**
	 * Page folding tuning: each easing value is a fraction between 0 and 1, with separate values
	 * for single-page (SP) and double-page (DP) layouts.
	 */
	public static float PAGE_FOLDING_ACTIVATE_TOLERANCE = 0f;
	public static boolean PAGE_FOLDING_FADE = true;
	public static final float PAGE_FOLDING_GRADIANT_AMOUNT = 20;
	public static float PAGE_FOLDING_ACTIVATE_AREA_PERCENT = 0.2f;
	public static boolean PAGE_FOLDING_REFLECTION = false;
	public static int PAGE_FOLDING_REFLECTION_ALPHA = 40;
	public static final float PAGE_FOLDING_TOLERANCE = 1.0f;
	public static float PAGE_FOLDING_STEP1_EASING_BOOST = 2.5f;
	public static float PAGE_FOLDING_SP_STEP1_EASING = 0.05f;// single page
	public static float PAGE_FOLDING_SP_STEP2_EASING = 0.3f;// single page
	public static float PAGE_FOLDING_DP_STEP1_EASING = 0.05f;// double page
	public static float PAGE_FOLDING_DP_STEP2_EASING = 0.3f;// double page

	/**
	 * Constant of 30, in dip as the name states.
	 */
	public static final int PARAGRAPH_FITING_AVAIL_HEIGHT_DIP = 30;

	public static boolean USE_VIEW_MODE = false;
	public static boolean NIGHTMODE = false;
	/**
	 * Night mode colours are kept as separate 0-255 channels; the defaults give white text on a
	 * black background at 150 percent line height.
	 */
	public static int NIGHTMODE_LINE_HEIGHT_PERCENT = 150;
	public static int NIGHTMODE_FONT_COLOR_R = 255;
	public static int NIGHTMODE_FONT_COLOR_G = 255;
	public static int NIGHTMODE_FONT_COLOR_B = 255;
	public static int NIGHTMODE_BG_COLOR_R = 0;
	public static int NIGHTMODE_BG_COLOR_G = 0;
	public static int NIGHTMODE_BG_COLOR_B = 0;

	// thumbnail view
	public static int THUMBVIEW_VERTICAL_SPACING_DIP = 10;
	/**
	 * Thumbnail grid spacing, item size and padding, all in dip.
	 */
	public static int THUMBVIEW_HORIZONTAL_SPACING_DIP = 5;
	public static int THUMBVIEW_ITEM_WIDTH_DIP = 90;
	public static int THUMBVIEW_ITEM_HEIGHT_DIP = 130;
	public static int THUMBVIEW_PADDING_DIP = 2;

	public static boolean LONGPRESS_WITH_RAW_EVENT = true;
	public static boolean LONGPRESSABLE_FROM_SELECTED_ANNOTATION = false;// 만약,
																			// true일
																			// 때,
																			// 이미
																			// 애노테이션이
																			// 선택된
																			// 상태에서
																			// longpress발동이
																			// 가능하도록
																			// 변경함.
	public static float SMART_INTERACTION_RATIO = 0.2f;
	/**
	 * Hit tolerance in dip for touching an annotation, default 10.
	 */
	public static float DIP_ACCEPT_DISTANCE_HIT_ANNOTATION = 10.0f;

	// text, search, link, annotation 처리.
	public static boolean ENABLE_USERACTION_DOUBLETAP = false;
	public static boolean ENABLE_DIRECT_USER_INPUT = true;
	public static boolean NEW_INPUT_METHOD = false;
	public static boolean USE_CONTINUE_OPEN_KEYBOARD_WHEN_TAP_OTHER_INPUT_ANNOTATION = false;
	/**
	 * Fraction of the view height, default 0.3, paired with direct user input.
	 */
	public static float AVAIL_VIEW_HEIGHT_RATIO_IN_DIRECT_USER_INPUT = 0.3f;

	public static boolean USE_SMART_NAVIGATION = false;
	public static boolean USE_CONTEXTMENU_LISTENER = true;
	public static boolean GROUPING_CONTEXTMENU_ADDANNOTATION_FOR_SELECTEDTEXT = true;
	public static int SIZE_DIP_CONTEXTMENU_TEXT = 14;
	/**
	 * Context menu colours; the background value is named RGB while the two text values are named
	 * ARGB.
	 */
	public static int COLOR_RGB_CONTEXTMENU_BACKGROUND = 0x00000000;
	public static int COLOR_ARGB_CONTEXTMENU_TEXT_DEACTIVATED = 0xffffffff;
	public static int COLOR_ARGB_CONTEXTMENU_TEXT_ACTIVATED = 0xfff7d07e;

	public static boolean USE_TOOLBAR = true;
	public static boolean TOOLBAR_ANNOTATION_DIRECT_EXPAND = true;
	public static boolean TOOLBAR_STATE_ANNOTATION_EXPAND = true;
	public static boolean TOOLBAR_STATE_ENABLE_EDIT = true;
	public static boolean TOOLBAR_STATE_ENABLE_SIGN = true;
	public static boolean TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = false;
	public static boolean TOOLBAR_STATE_ENABLE_SCRAP_FREE = false;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = true;
	public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = true;
	
	/**
	 * Toolbar size in dip and opacity, default fully opaque at 1.
	 */
	public static int SIZE_DIP_TOOLBAR = 30;
	public static float OPACITY_TOOLBAR = 1f;

	public static int SIZE_DIP_MAIN_MENU_TEXT = 22;
	public static int COLOR_32_MENU_DEACTIVATED = 0xFF000000;
	public static int COLOR_32_MENU_ACTIVATED = 0xFF2e7663;

	public static boolean ATOOLBAR_STYLE_FLAT = true;
	/**
	 * Computed once at class load by calling DrawUtil.applyAlpha with a 24-bit colour and an alpha
	 * value of 178.
	 */
	public static int COLOR_32_ATOOLBAR_BG = DrawUtil.applyAlpha(0x230c00, 178);//>50%

	/**
	 * Fallback language used when reading the default locale below fails.
	 */
	public static String TTS_LANGUAGE = "en";
	static {
		// Replaces the fallback with the default locale's language at class load, logging and
		// keeping the fallback on any Throwable; applyLocalSetting can later overwrite it with a
		// saved value.
		try {
			TTS_LANGUAGE = Locale.getDefault().getLanguage();
		} catch (Throwable t) {
			LogUtil.e(t);
		}
	}

	public static int COLOR_32_HEADER_LINE = 0xFF888888;
	public static int COLOR_32_HEADER_TEXT = 0xFF888888;
	public static int SIZE_DIP_HEADER_LINE_HEIGHT = 2;
	static {
		// Before ICE_CREAM_SANDWICH both header colours are replaced with 0xFFFFFFFF; on later
		// versions the values assigned above stay.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			COLOR_32_HEADER_TEXT = 0xFFFFFFFF;
			COLOR_32_HEADER_LINE = 0xFFFFFFFF;
		}
	}

	public static int COLOR_32_BACKGROUND_LIGHT = 0xffffffff;
	public static int COLOR_32_TEXT_IN_LIGHT = 0xff000000;
	public static int COLOR_32_TEXT_IN_BLACK = 0xffEEEEEE;
	public static int COLOR_32_TEXT_PALE_IN_BLACK = 0xffaaaaaa;
	public static float SIZE_TEXT_NORMAL = 12;
	public static float SIZE_TEXT_SMALL = 10;
	public static int SIZE_DIP_ICON_CHOICE = 40;
	public static int SIZE_DIP_PADDING = 5;
	public static int SIZE_DIP_ICON = 40;
	public static int SIZE_DIP_ICON_LARGE = 45;

	@KeepName
	public static boolean PACKAGED_PDF_DOCUMENT_ENTRY_PREOPEN = false;

	@KeepName
	public static String PACKAGED_PDF_EXTRA_DATA = null;

	/**
	 * Optional directory overrides, null by default; getBookDir, getTempDir and getProgramDataRoot
	 * use them when set, each with its own check.
	 */
	public static File REQUEST_AS_BOOK_DIR = null;
	public static File REQUEST_AS_TEMP_DIR = null;
	public static File REQUEST_AS_PROGRAM_DATA_ROOT = null;
	public static boolean INDEPENDENT_TEMP_DIR = true;
	/**
	 * Chooses between the app's internal files directory and external storage as the base of the
	 * program data root.
	 */
	public static boolean USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT = true;
	/**
	 * When true the root folder is named after the package; when false a fixed folder name is
	 * used.
	 */
	public static boolean USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME = true;

	public static boolean SAVEAS_STREAM_AS_SAVEWRITE = false;
	public static boolean UIVIEW_TITLEBAR_ENABLE = false;
	public static boolean UIVIEW_ALWAYS_CONFIRM_FOR_LINK_EXECUTE = true;
	public static boolean UIVIEW_CONFIRM_LINK_ACTION = true;
	public static boolean UIVIEW_CONTENTS_TEXTCOPY_ENABLE = true;
	public static boolean UIVIEW_CONTENTS_SEND_ENABLE = true;
	public static boolean UIVIEW_SUPPORT_COLORDICT = true;
	public static boolean UIVIEW_OPENTIME_PAGESTATE_RESTORATION = true;

	/**
	 * Toolbar states numbered 0 and 1, with MOD_MAX equal to the highest value; the current state
	 * defaults to the annotation state.
	 */
	public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_NONE = 0;
	public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_ANNOTATION = 1;
	public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_MOD_MAX = 1;
	public static int UIVIEW_TOOLBAR_CURRENT_ENABLE = UIVIEW_TOOLBAR_CURRENT_ENABLE_ANNOTATION;

	public static boolean UIVIEW_MENU_ENABLE = false;
	// 북마크 관리 모드
	// 0 : 외부에서 관리(콜백 처리 필요)
	// 1 : lib에서 관리(북마크 리스트 관리 지원)
	public static final int BOOKMARK_MANAGE_MODE_EXTERNAL = 0;
	/**
	 * Numeric values of the two bookmark modes listed in the note above; the default is the
	 * library-managed mode.
	 */
	public static final int BOOKMARK_MANAGE_MODE_INTERNAL = 1;
	public static int BOOKMARK_MANAGE_MODE = BOOKMARK_MANAGE_MODE_INTERNAL;

	public static boolean NOSCROLL_MODE_PAGING_WITH_FLING = true;
	public static boolean EBOOK_MODE_PAGING_WITH_FLING = true;
	public static boolean EBOOK_MODE_PAGE_FOLDING_WITH_USER_INTERACTION = true;
	public static boolean PRELOAD_OUTLINES_AFTER_OPEN = false;
	public static boolean SHINHAN_LOG = false;
	public static boolean USE_UI_NAVIGATION_MENU_PAGELAYOUT = false;

	public static boolean INDICATE_PROCESSING_ENABLE = true;
	public static boolean INDICATE_PROCESSING_EXTRACT_RESOURCE = true;
	public static boolean TRAILER_DOCID_DETECTION = true;

	public static boolean ENABLE_NOTIFICATION_BAR_ON_READER = false;
	/**
	 * Default taken from a constant in LibConstant.
	 */
	public static int DEFAULT_BOOK_READ_DIRECTION = LibConstant.BOOK_READ_DIRECTION_FOLLOW_VIEW_PREFERENCE;
	public static boolean DEFAULT_BOOK_READ_DIRECTION_WITH_LANGUAGE = false;
	public static boolean BACKGROUND_TRANSPARENT = false;
	public static int DEFAULT_BACKGROUND_COLOR_R = 0;
	public static int DEFAULT_BACKGROUND_COLOR_G = 0;
	public static int DEFAULT_BACKGROUND_COLOR_B = 0;
	public static int PRE_RENDER_STATE_PAGE_BACKGROUND_WHITE = 0xFFFFFFFF;
	/**
	 * False by default.
	 */
	public static boolean SAVE_LASTEST_READED_STATE = false;

	/**
	 * Final, unlike the other highlight colours in this group, so it cannot be changed at run
	 * time.
	 */
	public static final int COLOR_32_FOR_LINK = 0x22880055;
	public static int COLOR_32_FOR_SELECTED_BOUNDS = 0x88bbbb00;
	public static int COLOR_32_FOR_SEARCH = 0x88ff7700;
	public static int COLOR_32_FOR_OUTLINE_TEXT = 0xFFffffff;
	public static boolean TEXT_SEARCH_INCLUDE_TEXT = false;
	/**
	 * Zero by default.
	 */
	public static int TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 0;
	/**
	 * Priority value of 2 for the text search thread.
	 */
	public static final int TEXT_SEARCH_THREAD_PRIORITY = 2;
	public static boolean ACCEPT_RENDER_MODE_CHANGE = true;

	public static boolean USE_TTS = false;
	public static boolean USE_EXTRACT_DATA = true;
	public static boolean USE_NOVIEW_LIBRARY = true;
	public static boolean KEY_INPUT_ADVANCED_PROCESS = true;
	public static boolean KEY_INPUT_ADVANCED_DELETE = true;
	public static boolean FLATTEN_WAIT_NEWRENDER = false;

	/**
	 * Limits of 30 open-history entries and 100 navigation-history entries.
	 */
	public static final int OPEN_HISTORY_LIMIT = 30;
	public static final int NAVIGATION_HISTORY_SAVE_MAX = 100;
	public static final float DESIRE_ZOOM_ERROR_ENDURANCE = 20f;

	/**
	 * Both values are in milliseconds: 0 for transforms and 300 for a double tap.
	 */
	public static final long TRANSFORM_ACCEPT_TIME = 0;// ms단위임.

	public static final long DOUBLETAB_ACCEPT_TIME = 300;// ms단위임.

	public static final float ZOOM_ERROR_ENDURANCE = 100f;

	public static boolean USE_EZPDFDRM_SKIP_REFERENCE = false;

	public static boolean USE_MULTIPLE_CONFIGURATION = false;

	public static boolean FIELD_FORMATTING_WITH_KOREAN_STYLE = false;
	/**
	 * The three language fields are deprecated; CURRENT_LANGUAGE starts as the English code.
	 */
	@Deprecated
	public static String LANGUAGE_KO = "ko";
	@Deprecated
	public static String LANGUAGE_EN = "en";
	@Deprecated
	public static String CURRENT_LANGUAGE = LANGUAGE_EN;

	public static final int SIZE_PIXEL_MAGNIFIER_BORDER = 5;

	public static final int SIZE_DIP_CURSOR = 16;
	/**
	 * Charset name used when committing the settings file and when hashing content URIs.
	 */
	public static final String SYSTEM_CHARSET = "UTF-8";

	/**
	 * Ratio of 2.0, so a text selection cursor's touch area is doubled.
	 */
	public static final float TEXTSELECTION_CURSOREVENT_SIZE_INCREASE_RATIO = 2.0f;

	/**
	 * Builds the database path under the program data root; it only forms the string and creates
	 * no file or directory.
	 */
	public static String getCollaborationDB(Context context) {
		return getProgramDataRoot(context).getAbsolutePath() + File.separator + "collaboration.db";
	}

	/**
	 * Writes one key to the settings file and commits it at once; the matching static field is not
	 * changed until applyLocalSetting runs again.
	 */
	public static void updateLocalSetting(Context context, String key, Object value) {
		ConfigureFileManager localSettings = getLocalSettings(context);

		// A null manager means the settings file could not be opened, so the update is dropped
		// silently.
		if (localSettings == null) {
			return;
		}

		// update and commit happen in one try block; if update throws, commit is skipped, and any
		// exception is logged rather than passed on.
		try {
			localSettings.update(key, value);
			localSettings.commit(LibConfiguration.SYSTEM_CHARSET);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Cached settings manager shared by the three methods above and below; it is created on first
	 * use and reused afterwards.
	 */
	private static ConfigureFileManager localSettings;

	/**
	 * Lazily creates the manager for settings.view under the program data root; the context
	 * matters only on the first successful call.
	 */
	public static ConfigureFileManager getLocalSettings(Context context) {
		if (localSettings == null) {
			// Concatenating the File from getProgramDataRoot with a string uses its path text,
			// giving for example <root>/settings.view.
			String filePath = LibConfiguration.getProgramDataRoot(context) + "/settings.view";

			// If construction fails the error is logged and the field stays null, so this method
			// returns null and the next call tries again.
			try {
				localSettings = new ConfigureFileManager(filePath, true);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		return localSettings;
	}

	/**
	 * Loads saved user preferences over the static fields; call it after any code that assigns
	 * these fields directly, because it overwrites them with stored values.
	 */
	public static void applyLocalSetting(Context context) {
		ConfigureFileManager localSettings = getLocalSettings(context);

		// Without a settings file every field keeps its current value.
		if (localSettings == null) {
			return;
		}

		// Each read passes the field's current value as the default, so a key missing from the
		// file leaves that field unchanged; only the fields listed here are restored, while others
		// such as TOOLBAR_STATE_ENABLE_EDIT are not read.
		SIGNATURE_LAST_USED_CERT_PATH = localSettings.getString(
				LibConstant.GLOBAL_CONFKEY_SIGNATURE_LAST_USED_CERT_PATH, SIGNATURE_LAST_USED_CERT_PATH);

		ANNOTATION_AUTHOR = localSettings.getString(LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, ANNOTATION_AUTHOR);
		ANNOTATION_NOTE_NAME = localSettings
				.getString(LibConstant.GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME, ANNOTATION_NOTE_NAME);
		ANNOTATION_COLOR_HIGHLIGHT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT,
				ANNOTATION_COLOR_HIGHLIGHT);
		ANNOTATION_COLOR_UNDERLINE = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE,
				ANNOTATION_COLOR_UNDERLINE);
		ANNOTATION_COLOR_STRIKEOUT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT,
				ANNOTATION_COLOR_STRIKEOUT);
		ANNOTATION_COLOR_NOTE = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE,
				ANNOTATION_COLOR_NOTE);
		ANNOTATION_COLOR_FREEHAND = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND,
				ANNOTATION_COLOR_FREEHAND);
		ANNOTATION_BORDERWIDTH_FREEHAND = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND, ANNOTATION_BORDERWIDTH_FREEHAND);
		ANNOTATION_COLOR_FIGURE = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE,
				ANNOTATION_COLOR_FIGURE);
		ANNOTATION_COLOR_FIGURE_INNER_EXISTS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
		ANNOTATION_COLOR_FIGURE_INNER = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, ANNOTATION_COLOR_FIGURE_INNER);
		ANNOTATION_BORDERWIDTH_FIGURE = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE, ANNOTATION_BORDERWIDTH_FIGURE);
		ANNOTATION_COLOR_TEXTBOX = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX,
				ANNOTATION_COLOR_TEXTBOX);
		ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS, ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS);
		ANNOTATION_COLOR_TEXTBOX_INNER = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER, ANNOTATION_COLOR_TEXTBOX_INNER);
		ANNOTATION_BORDERWIDTH_TEXTBOX = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX, ANNOTATION_BORDERWIDTH_TEXTBOX);
		ANNOTATION_FONTSIZE_TEXTBOX = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX, ANNOTATION_FONTSIZE_TEXTBOX);
		ANNOTATION_COLOR_POLYGON = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON, ANNOTATION_COLOR_POLYGON);
		ANNOTATION_COLOR_POLYGON_INNER_EXISTS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS, ANNOTATION_COLOR_POLYGON_INNER_EXISTS);
		ANNOTATION_COLOR_POLYGON_INNER = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER, ANNOTATION_COLOR_POLYGON_INNER);
		ANNOTATION_BORDERWIDTH_POLYGON = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON, ANNOTATION_BORDERWIDTH_POLYGON);
		ANNOTATION_COLOR_REDACT = localSettings.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT,
				ANNOTATION_COLOR_REDACT);
		ANNOTATION_BORDERWIDTH_REDACT = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_REDACT, ANNOTATION_BORDERWIDTH_REDACT);
		ANNOTATION_COLOR_REDACT_INNER_EXISTS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER_EXISTS, ANNOTATION_COLOR_REDACT_INNER_EXISTS);
		ANNOTATION_COLOR_REDACT_INNER = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_INNER, ANNOTATION_COLOR_REDACT_INNER);
		ANNOTATION_FONTSIZE_REDACT = localSettings.getFloat(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_REDACT, ANNOTATION_FONTSIZE_REDACT);
		ANNOTATION_COLOR_REDACT_TEXT = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_TEXT, ANNOTATION_COLOR_REDACT_TEXT);
		ANNOTATION_COLOR_REDACT_BLACKMARK = localSettings.getInt(
				LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_REDACT_BLACKMARK, ANNOTATION_COLOR_REDACT_BLACKMARK);
		// Overrides the locale-derived language set at class load when a saved TTS language
		// exists.
		TTS_LANGUAGE = localSettings.getString(LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, TTS_LANGUAGE);

		// From here the toolbar enable states are restored, one getBoolean call per flag.
		TOOLBAR_STATE_ANNOTATION_EXPAND = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ANNOTATION_EXPAND, TOOLBAR_STATE_ANNOTATION_EXPAND);
		TOOLBAR_STATE_ENABLE_SIGN = localSettings.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SIGN,
				TOOLBAR_STATE_ENABLE_SIGN);
		TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED, TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED);
		TOOLBAR_STATE_ENABLE_SCRAP_FREE = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_FREE, TOOLBAR_STATE_ENABLE_SCRAP_FREE);
		TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LIST, TOOLBAR_STATE_ENABLE_ANNOTATION_LIST);
		TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE, TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE);
		TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND,
				TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND);
		TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW,
				TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW);
		TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW,
				TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW);
		TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX,
				TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX);
		TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER,
				TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER);
		TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE,
				TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE);
		TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT,
				TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT);
		TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS,
				TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS);
		TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT,
				TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT);
		TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS,
				TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS);
		TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE,
				TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE);
		TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS,
				TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS);
		TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE,
				TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE);
		TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL,
				TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL);
		TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LINE,
				TOOLBAR_STATE_ENABLE_ANNOTATION_LINE);
		TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW,
				TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW);
		TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT,
				TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT);
		TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = localSettings.getBoolean(
				LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD,
				TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD);
	}

	/**
	 * Converts dip to pixels using DENSITY. At density 1 the value is returned untouched;
	 * otherwise 0.5 is added so that a caller's int cast rounds to the nearest pixel, e.g. 7 dip
	 * at 1.5 gives 10.5 + 0.5 = 11.0.
	 */
	public static float dip2pixel(float dipValue) {
		return DENSITY != 1 ? (dipValue * DENSITY) + 0.5f : dipValue;
	}

	/**
	 * Forms the open-history path under the program data root without creating it.
	 */
	public static final String getOpenHistorySavePath(Context context) {
		return getProgramDataRoot(context).getAbsolutePath() + "/bookdata/openhistory";
	}

	/**
	 * 프로그램 데이터 루트 디렉토리를 반환
	 * 
	 * @param context
	 * @return
	 */
	public static File getProgramDataRoot(Context context) {
		// An assigned override is returned as is, with no check that it exists and without
		// creating it.
		if (REQUEST_AS_PROGRAM_DATA_ROOT != null) {
			return REQUEST_AS_PROGRAM_DATA_ROOT;
		} else {
			// Picks the folder name from the package name or a fixed name, then places it under
			// the internal files directory or external storage; e.g. package com.example.app with
			// the internal option gives <filesDir>/com.example.app. The directory is not created
			// here.
			String name = USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME ? context.getApplicationContext()
					.getPackageName() : "ezPDFReader";
			return new File((USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT ? context.getFilesDir() : Environment
					.getExternalStorageDirectory()).getAbsolutePath() + File.separator + name);
		}
	}

	/**
	 * Appending to getAbsoluteFile() uses the file's path text, so the result is
	 * <root>/colorpicker; nothing is created.
	 */
	public static File getColorPickerConfigurationFile(Context context) {
		return new File(getProgramDataRoot(context).getAbsoluteFile() + File.separator + "colorpicker");
	}

	/**
	 * 북 디렉토리 반환
	 * 
	 * @param context
	 * @return
	 */
	public static File getBookDir(Context context) {
		// The override is used only when it exists and is a directory; otherwise the default
		// library folder is used instead.
		if (REQUEST_AS_BOOK_DIR != null && REQUEST_AS_BOOK_DIR.exists() && REQUEST_AS_BOOK_DIR.isDirectory()) {
			return REQUEST_AS_BOOK_DIR;
		} else {
			// The default is <root>/bookdata/library.
			File bookDir = new File(getProgramDataRoot(context).getAbsolutePath() + "/bookdata/library");

			// Creates the folder and any missing parents; the mkdirs result is not checked, so the
			// path is returned even if creation failed.
			if (bookDir.exists() == false) {
				bookDir.mkdirs();
			}

			return bookDir;
		}
	}

	/**
	 * 임시 디렉토리 반환
	 * 
	 * @param context
	 * @return
	 */
	public static String getTempDir(Context context) {
		// Unlike getBookDir, the temp override is used even if it does not exist yet; the default
		// is <root>/temp.
		File dir = REQUEST_AS_TEMP_DIR != null ? REQUEST_AS_TEMP_DIR : new File(getProgramDataRoot(context)
				.getAbsolutePath() + "/temp");

		// Tries to create the directory when it is missing or when the path is not a directory; if
		// a plain file already sits there mkdirs fails and the path is still returned.
		if (dir.exists() == false || dir.isDirectory() == false) {
			dir.mkdirs();
		}

		return dir.getAbsolutePath();
	}

	public static String getMediaTempDir(Context context) {
		// Media temp files go into an m subfolder of the temp directory; calling getTempDir first
		// also creates the parent.
		File dir = new File(getTempDir(context) + File.separator + "m");

		if (dir.exists() == false || dir.isDirectory() == false) {
			dir.mkdirs();
		}

		return dir.getAbsolutePath();
	}

	/**
	 * Returns true when the book directory's absolute path occurs anywhere inside the file's
	 * absolute path; calling getBookDir may create the default library folder as a side effect.
	 */
	public static boolean isInBookDir(Context context, File file) {
		return file.getAbsolutePath().indexOf(getBookDir(context).getAbsolutePath()) >= 0;
	}

	/**
	 * InitializeEnvironment 값을 반환
	 * 
	 * @param context
	 * @return
	 */
	public static InitializeEnvironment lookupInitializeEnvironment(Context context) {
		// Builds a fresh environment on every call, so each call repeats the display lookup and
		// the directory checks below.
		InitializeEnvironment initializeEnvironment = new InitializeEnvironment();
		initializeEnvironment.setContext(context);

		// Display size is read from the Display width and height when the environment is built;
		// later changes are not reflected in it.
		Display dis = SystemUtil.getDisplay(context);
		initializeEnvironment.setDisplayWidth(dis.getWidth());
		initializeEnvironment.setDisplayHeight(dis.getHeight());

		File programDataRoot = getProgramDataRoot(context);

		// Both temp calls create their directories if needed; the remaining paths are only strings
		// and are not created here.
		initializeEnvironment.setTempDirPath(getTempDir(context));
		initializeEnvironment.setMediaTempDirPath(getMediaTempDir(context));
		initializeEnvironment.setResourceDirPath(programDataRoot.getAbsolutePath() + "/resource");
		initializeEnvironment.setMetaDirPath(programDataRoot.getAbsolutePath() + "/bookdata/meta");
		// The fonts path is derived from the resource path just stored, so setResourceDirPath must
		// run before this line.
		initializeEnvironment.setFontsDirPath(initializeEnvironment.getResourceDirPath() + "/Fonts");
		initializeEnvironment.setCfgFilePath(programDataRoot.getAbsolutePath() + "/configuration");
		initializeEnvironment.setVersionDirPath(programDataRoot.getAbsolutePath() + "/version");

		return initializeEnvironment;
	}

	/**
	 * The File overload hashes the absolute path, so it maps to the same folder as the String
	 * overload only when the string equals that absolute path.
	 */
	public static String metaDirPathForContent(Context context, File file) {
		return metaDirPathForContent(lookupInitializeEnvironment(context), file.getAbsolutePath());
	}

	/**
	 * Builds a full environment just to read the meta directory, so each call also checks and
	 * creates the temp directories.
	 */
	public static String metaDirPathForContent(Context context, String uri) {
		return metaDirPathForContent(lookupInitializeEnvironment(context), uri);
	}

	/**
	 * Names a per-content folder under the meta directory; the same URI string gives the same
	 * folder on every call.
	 */
	public static String metaDirPathForContent(InitializeEnvironment initializeEnvironment, String uri) {
		// 콘텐츠 경로의 SHA1 해시를 메타 디렉토리 이름으로 사용
		String metaDirPath = null;

		// The URI is hashed with the UTF-8 charset; if hashing throws, the error is logged and
		// null is returned.
		try {
			String encoded = HexStringUtil.hashWithSHA1(uri, LibConfiguration.SYSTEM_CHARSET);

			metaDirPath = initializeEnvironment.getMetaDirPath() + "/" + encoded;
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return metaDirPath;
	}

	/**
	 * Returns <meta folder>/bookmark for the file, or null when the meta folder could not be
	 * computed; no file is created.
	 */
	public static String bookmarkPath(Context context, File file) {
		String metaDir = metaDirPathForContent(context, file);

		if (metaDir == null) {
			return null;
		}

		return metaDir + "/bookmark";
	}

	/**
	 * Same as the File overload but keyed by the URI string as given.
	 */
	public static String bookmarkPath(Context context, String uri) {
		String metaDir = metaDirPathForContent(context, uri);

		if (metaDir == null) {
			return null;
		}

		return metaDir + "/bookmark";
	}

	/**
	 * Returns <meta folder>/cover for the file, or null when the meta folder could not be
	 * computed.
	 */
	public static String thumbnailPath(Context context, File file) {
		String metaDir = metaDirPathForContent(context, file);

		if (metaDir == null) {
			return null;
		}

		return metaDir + "/cover";
	}

	/**
	 * Same as the File overload but keyed by the URI string as given.
	 */
	public static String thumbnailPath(Context context, String uri) {
		String metaDir = metaDirPathForContent(context, uri);

		if (metaDir == null) {
			return null;
		}

		return metaDir + "/cover";
	}
}
