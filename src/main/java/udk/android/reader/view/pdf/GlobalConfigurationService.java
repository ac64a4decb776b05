/*
 * Holds one shared object whose setters write host-app options into static fields, mostly in
 * LibConfiguration and also in LibLog and HttpConnection, where library code later reads them.
 * Many setters first check a gate flag (USE_ANNOTATION_HANDLE, USE_TEXTSELECTION, USE_FORM or
 * ACCEPT_RENDER_MODE_CHANGE) and silently keep the old value when it is off, so gates must be set
 * before the options they guard. Some fields are written by more than one setter, with the last
 * call winning: CONTINUOUS_SCROLL_PAGE_TERM_AUTO is written with opposite sense by two setters.
 * setWebtoonVerticalViewMode overwrites many fields at once, so individual setters called after it
 * refine that preset.
 */
package udk.android.reader.view.pdf;

import java.io.File;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.util.DrawUtil;
import udk.android.util.http.ByteServingProcessorFactory;
import udk.android.util.http.HttpConnection;

/**
 * Implements a global configuration service, especially a global settings.
 * Singleton pattern.
 */
public class GlobalConfigurationService {

	/**
	 * Created lazily by getInstance; the constructor is protected, not private, so subclasses can
	 * still construct instances.
	 */
	private static GlobalConfigurationService instance;
	protected GlobalConfigurationService() {
	}

	/**
	 * The outer null test skips locking once the instance exists; the second test inside the class
	 * lock stops two threads that both saw null from each creating an object.
	 */
	public static GlobalConfigurationService getInstance() {
		if (instance == null) {
			synchronized (GlobalConfigurationService.class) {
				if (instance == null) instance = new GlobalConfigurationService();
			}
		}
		return instance;
	}
	
	public void activateInfoForClosetimeAllThreadsStackTrace(boolean v) {
		LibConfiguration.INFO_CLOSETIME_ALL_THREADS_STACK_TRACE = v;
	}
	
	public void disableTextSelection() {
		// Turns text selection off in one direction only, since no setter here turns it back on;
		// once it is off, setUseDefaultTextFunctionCopy also becomes a no-op.
		if (!LibConfiguration.USE_TEXTSELECTION) return;
		
		LibConfiguration.USE_TEXTSELECTION = false;
	}
	
	public void enableAnnotationCreationMenu(boolean v) {
		// The field written here is also written by setUseContextMenuForAddAnnotation without the
		// USE_ANNOTATION_HANDLE gate, so that setter works even when annotation handling is off.
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		
		LibConfiguration.USE_ANNOTATION_ADD_CONTEXTMENU = v;
	}
	
	
	public void enableCursorAnimation(boolean v) {
		LibConfiguration.DIRECT_INPUT_CURSOR_BLINK = v;
	}
	
	public void enableDirectUserInput(boolean v) {
		LibConfiguration.ENABLE_DIRECT_USER_INPUT = v;
	}
	
	public void enableFormFieldTapAction(boolean v) {
		LibConfiguration.ENABLE_FORMFIELD_TAP_ACTION = v;
	}
	
	public void enableFreehandAnnotationCreation(boolean v) {
		// Like every annotation-creation setter below, this leaves the flag at its previous value
		// when USE_ANNOTATION_HANDLE is false.
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_FREEHAND = v;
	}
	
	public void enableHighlightAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT = v;
	}
	
	public void enableLineAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_LINE = v;
	}
	
	public void enableLongPressableFromSelectedAnnotation(boolean v) {
		LibConfiguration.LONGPRESSABLE_FROM_SELECTED_ANNOTATION = v;
	}
	
	public void enableOvalAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_OVAL = v;
	}
	
	/**
	 * user option (ignored)
	 */
	@Deprecated
	public void enablePictureRender(boolean v) {
	}
	
	public void enableRectangleAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE = v;
	}
	
	public void enableStickyNoteAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_NOTE = v;
	}
	
	public void enableStrikeOutAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_STRIKEOUT = v;
	}
	
	public void enableTextBoxAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_TEXTBOX = v;
	}
	
	
	
	public void enableUnderlineAnnotationCreation(boolean v) {
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE = v;
	}
	
	/**
	 * @param t pooling term (msec)
	 */
	public void setAnnotationAppearenceUpdateRequestPoolingTerm(long t) {
		// Stored as given with no range check; the unit is milliseconds.
		LibConfiguration.ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = t;
	}
	
	
	
	public void setAvailViewHeightRatioInDirectUserInput(float r) {
		LibConfiguration.AVAIL_VIEW_HEIGHT_RATIO_IN_DIRECT_USER_INPUT = r;
	}
	
	public void setByteServingProcessorFactory(ByteServingProcessorFactory factory) {
		// Stored statically in HttpConnection rather than in LibConfiguration.
		HttpConnection.setByteServingProcessorFactory(factory);
	}
	
	/**
	 * Set cache used or not
	 */
	public void setCacheEnabled(boolean v) {
		// The value is inverted: setCacheEnabled(true) stores false in OPEN_METHOD_NO_CACHING, and
		// false stores true.
		LibConfiguration.OPEN_METHOD_NO_CACHING = !v;
	}
	
	public void setColumnFittingUsable(boolean v) {
		LibConfiguration.USE_COLUMNFIT = v;
	}
	
	/**
	 * user option
	 */
	public void setContinuousScrollAutoPageInterval(boolean v) {
		// Like the other render-mode setters guarded this way, this leaves the value unchanged
		// while ACCEPT_RENDER_MODE_CHANGE is false.
		if(LibConfiguration.ACCEPT_RENDER_MODE_CHANGE)
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = v;
	}
	
	/**
	 * user option
	 * @param t continuous scroll type
	 */
	public void setContinuousScrollMode(int t) {
		if(LibConfiguration.ACCEPT_RENDER_MODE_CHANGE)
		LibConfiguration.CONTINUOUS_SCROLL_TYPE = t;
	}
	
	/**
	 * user option<br>
	 * sets the automatic page interval to the opposite of the given value
	 */
	public void setContinuousScrollNearPagePreview(boolean v) {
		// Writes the same field as setContinuousScrollAutoPageInterval with the opposite sense, so
		// setContinuousScrollNearPagePreview(true) has the same effect as
		// setContinuousScrollAutoPageInterval(false).
		if(LibConfiguration.ACCEPT_RENDER_MODE_CHANGE)
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = !v;
	}
	
	/**
	 * user option<br>
	 * @param pageIntervalSize 1이상 시 정수 단위로 값 조정; 1미만 시 단위페이지간 소수점 비율로 지정
	 */
	public void setContinuousScrollPageIntervalSize(float pageIntervalSize) {
		// Unlike its continuous-scroll neighbours, this setter is not gated by
		// ACCEPT_RENDER_MODE_CHANGE and does no range check.
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM = pageIntervalSize;
	}
	
	/**
	 * user option<br>
	 * @param sensitivity 얼만큼 민감하게 계속 넘김작업을 할 것 인지 (Seamless)
	 */
	public void setContinuousScrollSensitivity(float sensitivity) {
		if (LibConfiguration.ACCEPT_RENDER_MODE_CHANGE)
		LibConfiguration.CONTINUOUS_SCROLL_SENSITIVITY = sensitivity;
	}
	
	@Deprecated
	public void setCurrentLanguage(String isoLang) {
		// Ignored unless USE_FORM is on.
		if (!LibConfiguration.USE_FORM) return;
		
		LibConfiguration.CURRENT_LANGUAGE = isoLang;
	}
	
	public void setDefaultBackgroundColor24(int v) {
		// Splits v into three separate component fields through DrawUtil; no alpha is stored.
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_R = DrawUtil.getRed(v);
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_G = DrawUtil.getGreen(v);
		LibConfiguration.DEFAULT_BACKGROUND_COLOR_B = DrawUtil.getBlue(v);
	}
	
	public void setEbookMode(boolean v) {
		if(LibConfiguration.ACCEPT_RENDER_MODE_CHANGE)
		LibConfiguration.USE_EBOOK_MODE = v;
	}
	
	
	public void setFastImageCompress(boolean v) {
		LibConfiguration.USE_FAST_IMAGE_COMPRESS = v;
	}
	
	public void setFieldFormattingWithKoreanStyle(boolean v) {
		LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE = v;
	}
	
	/**
	 * user option
	 */
	public void setFittingMode(int zoomMinDefaultMethod) {
		if(LibConfiguration.ACCEPT_RENDER_MODE_CHANGE)
		LibConfiguration.ZOOM_MIN_DEFAULT_METHOD = zoomMinDefaultMethod;
	}
	
	/**
	 *  setting for FLATTEN<br> 
	 *  user option<br>
	 */
	public void setFlattenWaitNewRender(boolean v) {
		LibConfiguration.FLATTEN_WAIT_NEWRENDER = v;
	}
	
	public void setFormDataXmlIncludeImageButtonFieldData(boolean v) {
		LibConfiguration.FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA = v;
	}
	
	public void setFormFieldDefaultSizeEnabledForAutoSize(boolean v) {
		// Free-text annotations (FreeTextAnnotation) are not in this build: nothing reads this setting.
	}
	
	public void setFormFieldFontPath(String fontPath) {
		LibConfiguration.FORM_FIELD_INPUT_FONT_PATH = fontPath;
	}
	
	public void setFormFieldHighlightColor(int r, int g, int b) {
		// A fixed leading value of 255 goes before r, g and b, so callers choose only the three
		// components; the result replaces the whole field.
		LibConfiguration.COLOR_32_FORMFIELD = DrawUtil.getColor32(255, r, g, b);
	}
	
	/**
	 * Radiobutton toggle 동작 사용할 지 여부
	 */
	public void setFormFieldRadioTogglable(boolean has) {
		LibConfiguration.FORM_RADIOFIELD_TOGGLE_ENABLE = has;
	}
	
	/**
	 * set COLOR_32 (ARGB32) for search highlight
	 */
	public void setHighlightColorForSearch32(int color32) {
		LibConfiguration.COLOR_32_FOR_SEARCH = color32;
	}
	
	public void setInfoLog(boolean v) {
		LibLog.INFOLOG = v;
		// Turning info logging off also turns native info logging off, but turning it on leaves
		// INFONATIVELOG as it was.
		if (!v) LibLog.INFONATIVELOG = false;
	}
	
	public void setLinkHighlight(boolean v) {
		LibConfiguration.LINK_HIGHLIGHT = v;
	}
	
	/**
	 * 주석이 No Zoom(NOZOOM) 타입일 때 Default 지정 줌 배율
	 * @param v rate
	 */
	public void setNoZoomAnnotationDefaultZoomRate(float v) {
		LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE = v;
	}
	
	/**
	 * ignored
	 */
	@Deprecated
	public void setOpenTimePreLookupAllAnnotations(boolean v) {
	}

	/**
	 * set tolerance for page folding available
	 */
	public void setPageFoldingActivateTolerance(float rate) {
		LibConfiguration.PAGE_FOLDING_ACTIVATE_TOLERANCE = rate;
	}
	
	public void setPenMaxContentsLengthByte(long v) {
		// Ignored when USE_ANNOTATION_HANDLE is false; the value is not range-checked.
		if (!LibConfiguration.USE_ANNOTATION_HANDLE) return;
		LibConfiguration.PEN_MAX_CONTENTS_LENGTH_BYTE = v;
	}
	
	public void setPinchToZoom(boolean v) {
		LibConfiguration.PINCH_TO_ZOOM = v;
	}
	
	/**
	 * user option 
	 */
	public void setPreloadOutlinesAfterOpen(boolean v) {
		LibConfiguration.PRELOAD_OUTLINES_AFTER_OPEN = v;
	}
	
	@Deprecated
	public void setRenderDataMemoryCaching(boolean v) {
		// Although deprecated, this still writes TILE_DATA_NATIVE_MANAGE.
		LibConfiguration.TILE_DATA_NATIVE_MANAGE = v;
	}
	
	public void setRequiredFormFieldHighlightColor(int r, int g, int b) {
		LibConfiguration.COLOR_32_FORMFIELD_REQUIRED = DrawUtil.getColor32(255, r, g, b);
	}
	
	/**
	 * user option
	 */
	public void setSeamlessInContinuousScrollMode(boolean v) {
		// One switch sets both tile work on other pages and seamless scrolling, so the two always
		// change together through this setter.
		LibConfiguration.OTHERPAGE_TILEWORK = v;
		LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS = v;
	}
	
	public void setSmartInteractionRatio(float v) {
		LibConfiguration.SMART_INTERACTION_RATIO = v;
	}
	
	public void setSmartNavigation(boolean v) {
		LibConfiguration.USE_SMART_NAVIGATION = v;
	}
	
	
	public void setTempDir(String dirPath) {
		// Only wraps the path in a File; the directory is neither created nor checked here.
		LibConfiguration.REQUEST_AS_TEMP_DIR = new File(dirPath);
	}
	
	public void setUseContextMenuForAddAnnotation(boolean v) {
		LibConfiguration.USE_ANNOTATION_ADD_CONTEXTMENU = v;
	}
	
	public void setUseContextMenuForAnnotation(boolean v) {
		LibConfiguration.USE_ANNOTATION_CONTEXTMENU = v;
	}
	
	public void setUseDefaultLinkAction(boolean bUse) {
		LibConfiguration.USE_DEFAULT_LINK_ACTION = bUse;
	}
	
	public void setUseDefaultTextFunctionCopy(boolean v) {
		// No effect while USE_TEXTSELECTION is false, including after disableTextSelection.
		if (!LibConfiguration.USE_TEXTSELECTION) return;
		LibConfiguration.USE_TEXTFUNCTION_DEFAULT_COPY = v;
	}
	
	public void setUserInteractionDoubleTapEnabled(boolean v) {
		LibConfiguration.ENABLE_USERACTION_DOUBLETAP = v;
	}
	
	/**
	 * user option<br>
	 * <br> 
	 *  close 시 finalize 를 async 로 할지 동기적으로 할지 결정<br>
	 */
	public void setWaitCloseFinalizing(boolean v) {
		LibConfiguration.RENDERDATA_MAANGE_JOIN_FINALIZE = v;
	}
	
	public void setWebtoonVerticalViewMode(boolean autoPageTurnInEffect) {
		// Applies a whole vertical-scroll preset directly, bypassing the ACCEPT_RENDER_MODE_CHANGE
		// gate: width fitting, no gap between pages, no automatic gap, seamless scrolling, e-book
		// mode off, caching on, and pre-rendering plus tile work on other pages enabled. Only
		// USE_BANNER_VIEW depends on the argument.
		LibConfiguration.ZOOM_MIN_DEFAULT_METHOD = LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT;
		
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM = 0f;
		LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM_AUTO = false;
		LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS = true;
		
		LibConfiguration.USE_EBOOK_MODE = false;
		LibConfiguration.PRE_RENDER_STATE_PAGE_BACKGROUND_WHITE = 0xFFFFFFFF;

		LibConfiguration.USE_BANNER_VIEW = autoPageTurnInEffect; // Banner View
		
		LibConfiguration.CACHING_PARAM_ENCRYPT_ALWAYS = false;
		// Same effect on this field as setCacheEnabled(true).
		LibConfiguration.OPEN_METHOD_NO_CACHING = false;
		
		LibConfiguration.OTHERPAGE_TILEWORK = true;
		LibConfiguration.LQ_PRERENDER = true;
		LibConfiguration.LQ_PRERENDER_IN_FASTOPEN = true;
		
		LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT = true;
	}
	
	public void setZoomMax(float zoomMax) {
		// Clamps to the range 2 to 8: for example 10 is stored as 8 and 1.5 as 2.
		if (zoomMax < 2.0f) zoomMax = 2.0f;
		else if (zoomMax > 8.0f) zoomMax = 8.0f;
		
		LibConfiguration.ZOOM_MAX = zoomMax;
	}
	
	public void setZoomSensitivityForPinchEvent(float sens) {
		// Clamps to the range 0.3 to 1: for example 0.1 is stored as 0.3 and 1.4 as 1.
		if (sens < 0.3f) sens = 0.3f;
		else if (sens > 1f) sens = 1;
		
		LibConfiguration.ZOOM_SENSITIVITY = sens;
	}
}
