/*
 * Base type for one annotation on a PDF page, built on a rectangle selection that holds the page
 * number and page points. It stores the annotation's display, lock and quiz toggle-layer state,
 * its colours and its free-form user data, and it computes where the annotation sits on screen at
 * a given zoom. Subclasses supply the type name and the drawing, and can add path points and
 * capability flags. Those flags steer which handles hitTestTransformCursor offers, how hitDistance
 * tests touches, and which attributes exportToXFDF writes. Fill, text and inner colours each keep
 * only their 24 rgb bits and share one alpha field, so any colour setter also changes the opacity
 * used by the other two.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.action.ActionCaller;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.xml.XMLManager;

public abstract class Annotation extends RectangleSelection implements ActionCaller {
	
	/** none */
	public static final int INITIAL_HIDDEN_NONE = 0;
	/** clear */
	public static final int INITIAL_HIDDEN_CLERAR = 1;
	/** set */
	public static final int INITIAL_HIDDEN_SET = 2;
	
	/**
	 * Key naming the initial-hidden setting; this class only declares it and never reads it.
	 */
	public static final String INITIAL_HIDDEN = "EZPDF_INITIAL_HIDDEN";
	
	/**
	 * Border style codes held in borderStyle; the default is BORDER_SOLID, and BORDER_CLOUDY is
	 * accepted only when the cloudy effect is enabled in LibConfiguration.
	 */
	public static final int BORDER_SOLID = 1;
	public static final int BORDER_DASHED = 2;
	public static final int BORDER_BEVELED = 3;
	public static final int BORDER_INSET = 4;
	public static final int BORDER_UNDERLINED = 5;
	public static final int BORDER_CLOUDY = 6;
	
	//------------------------------
	public static final int annotFlagHidden = 2;
	/**
	 * Distinct powers of two that match the annotation flag bits of the PDF format, so several can
	 * be combined with bitwise OR and tested with AND.
	 */
	public static final int annotFlagInvisible = 1;
	public static final int annotFlagLocked = 128;
	public static final int annotFlagLockedContents = 512;
	public static final int annotFlagNoRotate = 16;
	public static final int annotFlagNoView = 32;
	public static final int annotFlagNoZoom = 8;
	public static final int annotFlagPrint = 4;
	public static final int annotFlagReadOnly = 64;
	public static final int annotFlagToggleNoView = 256;
	
	//------------------------------
	public static enum TransformingType {

		/**
		 * Moves the whole area without resizing it; hitTestTransformCursor returns this for a
		 * touch inside a small area, or inside the area grown by the hit tolerance.
		 */
		MOVE,
		
		/**
		 * The eight scale values name the handle by horizontal side (left, center, right) and
		 * vertical edge (top, middle, bottom); hitTestTransformCursor finds each one a fixed
		 * cursor offset outside the area.
		 */
		SCALE_LEFT_TOP,
		SCALE_LEFT_MIDDLE,
		SCALE_LEFT_BOTTOM,
		SCALE_CENTER_TOP,
		SCALE_CENTER_BOTTOM,
		SCALE_RIGHT_TOP,
		SCALE_RIGHT_MIDDLE,
		SCALE_RIGHT_BOTTOM,

		/**
		 * hitTestTransformCursor never returns ROTATION, START_HEAD or END_HEAD; it yields only
		 * MOVE and the eight scale values.
		 */
		ROTATION,
		
		START_HEAD,
		END_HEAD;
		
	}
	//------------------------------

	public Annotation(final PDF pdf, final int page, final double[] pgPts) {
		super(pdf, page, pgPts);
		// Starts with no offset (0, 0) and a unit scale (1, 1), so an unadjusted annotation keeps
		// its stored geometry.
		this.resetAdj();
	}

	/**
	 * A new annotation is visible until something calls setVisible(false).
	 */
	private boolean visible = true;
	public boolean isVisible() {
		return this.visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Holds one of the INITIAL_HIDDEN_* codes; it stays 0 (INITIAL_HIDDEN_NONE) unless it is set.
	 */
	private int initialHidden;
	/** INITIAL_HIDDEN_NONE / INITIAL_HIDDEN_CLERAR / INITIAL_HIDDEN_SET */
	public int getInitialHidden() {
		return this.initialHidden;
	}
	public void setiInitialHidden(int initialHidden) {
		this.initialHidden = initialHidden;
	}
	
	private boolean locked;
	public boolean isLocked() {
		return this.locked;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	private boolean readonly;
	public boolean isReadonly() {
		return this.readonly;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	//------------------------------
	/** 변환 핸들의 hit 반경. 처음 요청될 때 계산해 둔다. */
	private float handleSize;
	final float getHandleSize() {
		// The field starts at 0, so the radius is computed on the first call and then cached; it
		// works out to dip2pixel(16) * 2, so if 16 dip were 32 pixels the radius would be 32 / 2 *
		// 4 = 64.
		if (this.handleSize < 1.0F) this.handleSize = LibConfiguration.dip2pixel(16.0F) / 2.0F * 4.0F;
		return this.handleSize;
	}
	
	/** noZoom 인 경우 크기는 기본 배율 기준으로 고정되고 위치만 배율을 따른다. */
	@Override
	public RectF area(final float zoomRate) {
		// Reads the field directly rather than through isNoZoom, so a subclass override of
		// isNoZoom has no effect here.
		final boolean noZoom = this.noZoom;
		final RectF area = super.area(zoomRate);
		if (!noZoom) return area;
		// The width and height come from the area at the fixed default zoom, while left and top
		// still follow the requested zoom. For example, if the default-zoom area is 50 x 30 and
		// the zoomed area starts at (200, 100), the result is (200, 100, 250, 130).
		final RectF defaultArea = super.area(LibConfiguration.NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE);
		area.right = area.left + defaultArea.width();
		area.bottom = area.top + defaultArea.height();
		return area;
	}
	
	//------------------------------
	private float positionXAdj;
	private float positionYAdj;
	public float getPositionXAdj() {
		return this.positionXAdj;
	}
	public void setPositionXAdj(float positionXAdj) {
		this.positionXAdj = positionXAdj;
	}
	public float getPositionYAdj() {
		return this.positionYAdj;
	}
	public void setPositionYAdj(float positionYAdj) {
		this.positionYAdj = positionYAdj;
	}
	
	private float scaleXAdj;
	private float scaleYAdj;
	public float getScaleXAdj() {
		return this.scaleXAdj;
	}
	public void setScaleXAdj(float scaleXAdj) {
		this.scaleXAdj = scaleXAdj;
	}
	public float getScaleYAdj() {
		return this.scaleYAdj;
	}
	public void setScaleYAdj(float scaleYAdj) {
		this.scaleYAdj = scaleYAdj;
	}
	
	/**
	 * Restores the neutral adjustment of zero offset and unit scale; the constructor calls it, and
	 * callers can call it again to drop a pending adjustment.
	 */
	public void resetAdj() {
		this.setPositionXAdj(0);
		this.setPositionYAdj(0);
		this.setScaleXAdj(1);
		this.setScaleYAdj(1);
	}
	
	public abstract String getTypeName();
	
	public abstract String getDisplayedTypeName();

	/**
	 * The capability flags below are all off here except the colour flag and delegated drawing;
	 * subclasses override them to enable scale/move handles, border and interior-colour export,
	 * and so on.
	 */
	public boolean isScaleAdjustable() {
		return false;
	}
	public boolean isPositionAdjustable() {
		return false;
	}
	public boolean isColorUsable() {
		return true;
	}

	public boolean isBorderStyleUsable() {
		return false;
	}
	public boolean isBorderWidthUsable() {
		return false;
	}
	public boolean isInnerColorUsable() {
		return false;
	}
	
	public boolean isDelegatedDraw() {
		return true;
	}

	private float fontSize;
	public float getFontSize() {
		return this.fontSize;
	}
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	
	private String apperanceName;
	public String getApperanceName() {
		return this.apperanceName;
	}
	public void setApperanceName(String apperanceName) {
		this.apperanceName = apperanceName;
	}
	
	/**
	 * Opacity from 0 to 255. Fill, text and inner colours all share this one value.
	 */
	private int alpha;
	/** 알파를 뺀 24비트 rgb */
	private int argb;
	private String contents;
	private String quizDragndropId;
	private QuizDrawingInfo quizDrawingInfo;
	private boolean screenTogglePoster;
	
	private int replaceIndex;
	/**
	 * <i>{@link LibConfiguration#USE_MEDIA_EXTERN_RESOURCE}</i>
	 * @return 외부 리소스 인덱스, 없으면 -1
	 */
	public int getReplaceIndex() {
		return this.replaceIndex;
	}
	/**
	 * @param externResource {@link LibConfiguration#DEFAULT_MEDIA_EXTERN_RESOURCE_PREFIX} 로 시작하면 그 뒤의 숫자를 인덱스로 쓴다.
	 * null 이거나 접두어로 시작하지 않으면 -1
	 */
	public void setReplaceIndex(final String externResource) {
		// Starts from -1, so any early return or parse failure leaves "no external resource".
		this.replaceIndex = -1;
		if (!LibConfiguration.USE_MEDIA_EXTERN_RESOURCE || externResource == null || !externResource.startsWith(LibConfiguration.DEFAULT_MEDIA_EXTERN_RESOURCE_PREFIX)) return;
		try {
			// Drops the prefix and keeps the rest as the index; for example, the prefix followed
			// by "3" gives 3.
			final String resourceIndex =  externResource.substring(LibConfiguration.DEFAULT_MEDIA_EXTERN_RESOURCE_PREFIX.length());
			// Text after the prefix that is not a plain integer throws here and is only logged, so
			// the index stays -1.
			this.replaceIndex = Integer.parseInt(resourceIndex);
		} catch (Exception e) {
			LogUtil.e(e);
			e.printStackTrace();
		}
	}
	
	private int refNo;
	public int getRefNo() {
		return this.refNo;
	}
	public void setRefNo(int refNo) {
		this.refNo = refNo;
	}
	
	private String nm;
	private String creationDate;
	private String modDate;
	private String subject;
	
	public String getNm() {
		return this.nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
	
	public String getCreationDate() {
		return this.creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	/** 날짜로 변환하지 못하면 원래 문자열을 돌려준다. */
	public String getFormattedCreationDate() {
		// An empty or missing date gives "" rather than null, so callers can show the result
		// directly.
		if (AssignChecker.isEmpty(this.creationDate)) return "";
		String formatted = this.creationDate;
		try {
			formatted = PDFUtil.toDate(formatted).toString();
		} catch (Exception e) {
			LogUtil.d(e);
		}
		return formatted;
	}
	
	public String getM() {
		return this.modDate;
	}
	public void setM(String modDate) {
		this.modDate = modDate;
	}
	/** 날짜로 변환하지 못하면 원래 문자열을 돌려준다. */
	public String getFormattedModDate() {
		if (AssignChecker.isEmpty(this.modDate)) return "";
		String formatted = this.modDate;
		try {
			formatted = PDFUtil.toDate(formatted).toString();
		} catch (Exception e) {
			LogUtil.d(e);
		}
		return formatted;
	}
	
	public String getSubject() {
		return this.subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	//------------------------------
	private String author;
	private boolean detailLookuped;
	public boolean isDetailLookuped() {
		return this.detailLookuped;
	}
	public void setDetailLookuped(boolean detailLookuped) {
		this.detailLookuped = detailLookuped;
	}
	public String getAuthor() {
		return this.author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	//------------------------------
	/** 내용*/
	public String getContents() {
		return this.contents;
	}
	/**
	 * @param contents "\r\n" 은 "\n" 으로 바꾼다
	 * */
	public void setContents(String contents) {
		// Only CR LF pairs are collapsed; a lone "\r" stays in the text.
		if (contents != null) contents = contents.replaceAll("\\r\\n", "\n"); 
		this.contents = contents;
	}
	//------------------------------
	
	/** tts 타겟 여부 */
	private boolean quizTTSTarget;
	public boolean isQuizTTSTarget() {
		return this.quizTTSTarget;
	}
	public void setQuizTTSTarget(boolean quizQuestionTarget) {
		this.quizTTSTarget = quizQuestionTarget;
	}

	private boolean quizToggleLayerClicker;
	public boolean isQuizToggleLayerClicker() {
		return this.quizToggleLayerClicker;
	}
	public void setQuizToggleLayerClicker(boolean quizToggleLayerClicker) {
		this.quizToggleLayerClicker = quizToggleLayerClicker;
	}

	private boolean quizToggleLayerKnowledgeTap;
	public boolean isQuizToggleLayerKnowledgeTap() {
		return this.quizToggleLayerKnowledgeTap;
	}
	public void setQuizToggleLayerKnowledgeTap(boolean quizToggleLayerKnowledgeTap) {
		this.quizToggleLayerKnowledgeTap = quizToggleLayerKnowledgeTap;
	}

	private boolean quizToggleLayerModal;
	public boolean isQuizToggleLayerModal() {
		return this.quizToggleLayerModal;
	}
	public void setQuizToggleLayerModal(boolean quizToggleLayerModal) {
		this.quizToggleLayerModal = quizToggleLayerModal;
	}

	private boolean quizToggleLayerDisabled;
	public boolean isQuizToggleLayerDisabled() {
		return this.quizToggleLayerDisabled;
	}
	public void setQuizToggleLayerDisabled(boolean quizToggleLayerDisabled) {
		this.quizToggleLayerDisabled = quizToggleLayerDisabled;
	}
	
	private boolean quizToggleLayerOnState;
	public boolean isQuizToggleLayerOnState() {
		return this.quizToggleLayerOnState;
	}
	public void setQuizToggleLayerOnState(boolean quizToggleLayerOnState) {
		this.quizToggleLayerOnState = quizToggleLayerOnState;
	}
	
	private boolean quizToggleLayerInvoked;
	public boolean isQuizToggleLayerInvoked() {
		return this.quizToggleLayerInvoked;
	}
	public void setQuizToggleLayerInvoked(boolean quizToggleLayerInvoked) {
		this.quizToggleLayerInvoked = quizToggleLayerInvoked;
	}
	
	private String quizToggleLayerGroupType;
	public String getQuizToggleLayerGroupType() {
		return this.quizToggleLayerGroupType;
	}
	public void setQuizToggleLayerGroupType(String quizToggleLayerType) {
		this.quizToggleLayerGroupType = quizToggleLayerType;
	}
	
	private boolean quizToggleLayerGroupIndependent;
	public boolean isQuizToggleLayerGroupIndependent() {
		return this.quizToggleLayerGroupIndependent;
	}
	public void setQuizToggleLayerGroupIndependent(boolean quizToggleLayerGroupIndependent) {
		this.quizToggleLayerGroupIndependent = quizToggleLayerGroupIndependent;
	}
	
	private String quizToggleLayerGroupName;
	public String getQuizToggleLayerGroupName() {
		return this.quizToggleLayerGroupName;
	}
	public void setQuizToggleLayerGroupName(String quizToggleLayerGroupKey) {
		this.quizToggleLayerGroupName = quizToggleLayerGroupKey;
	}
	
	private int quizToggleLayerResetGroup;
	public int getQuizToggleLayerResetGroup() {
		return this.quizToggleLayerResetGroup;
	}
	public void setQuizToggleLayerResetGroup(int quizToggleLayerResetGroup) {
		this.quizToggleLayerResetGroup = quizToggleLayerResetGroup;
	}
	
	private int quizToggleLayerAnimation;
	public int getQuizToggleLayerAnimation() {
		return this.quizToggleLayerAnimation;
	}
	public void setQuizToggleLayerAnimation(int quizToggleLayerAnimation) {
		this.quizToggleLayerAnimation = quizToggleLayerAnimation;
	}
	private int quizToggleLayerCompleteAnimation;
	public int getQuizToggleLayerCompleteAnimation() {
		return this.quizToggleLayerCompleteAnimation;
	}
	public void setQuizToggleLayerCompleteAnimation(int quizToggleLayerCompleteAnimation) {
		this.quizToggleLayerCompleteAnimation = quizToggleLayerCompleteAnimation;
	}
	
	private boolean quizToggleLayerInitialOpen;
	public boolean isQuizToggleLayerInitialOpen() {
		return this.quizToggleLayerInitialOpen;
	}
	public void setQuizToggleLayerInitialOpen(boolean quizToggleLayerInitialOpen) {
		this.quizToggleLayerInitialOpen = quizToggleLayerInitialOpen;
	}
	
	private boolean quizToggleLayerInitialHidden;
	public boolean isQuizToggleLayerInitialHidden() {
		return this.quizToggleLayerInitialHidden;
	}
	public void setQuizToggleLayerInitialHidden(boolean quizToggleLayerInitialHidden) {
		this.quizToggleLayerInitialHidden = quizToggleLayerInitialHidden;
	}
	
	private boolean quizToggleLayerZoomBox;
	/** 프레젠터 모드를 쓸 때만 true 가 될 수 있다. */
	public boolean isQuizToggleLayerZoomBox() {
		// The stored flag is kept as it was set, but it reads as false whenever presenter mode is
		// off.
		return LibConfiguration.USE_PRESENTER_MODE && this.quizToggleLayerZoomBox;
	}
	public void setQuizToggleLayerZoomBox(boolean zoomBox) {
		this.quizToggleLayerZoomBox = zoomBox;
	}
	
	private boolean quizToggleLayerWordBlock;
	public boolean isQuizToggleLayerWordBlock() {
		return this.quizToggleLayerWordBlock;
	}
	public void setQuizToggleLayerWordBlock(boolean quizToggleLayerWordBlock) {
		this.quizToggleLayerWordBlock = quizToggleLayerWordBlock;
	}
	
	/** toggle-layer */
	public boolean isQuizToggleLayer() {
		// Only the knowledge-tap, clicker and word-block kinds count; modal, disabled and the
		// group settings alone do not make an annotation a toggle layer, and isRemovable depends
		// on this result.
		return (this.isQuizToggleLayerKnowledgeTap() || this.isQuizToggleLayerClicker() || this.isQuizToggleLayerWordBlock() );
	}
	
	public String getQuizDragndropId() {
		return this.quizDragndropId;
	}
	public void setQuizDragndropId(String quizDragndropId) {
		this.quizDragndropId = quizDragndropId;
	}
	private Object data;
	public Object getData() {
		return this.data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	//------------------------------
	public QuizDrawingInfo getQuizDrawingInfo() {
		return this.quizDrawingInfo;
	}
	public void setQuizDrawingInfo(QuizDrawingInfo drawingInfo) {
		this.quizDrawingInfo = drawingInfo;
	}
	
	public boolean isScreenTogglePoster() {
		return this.screenTogglePoster;
	}
	public void setScreenTogglePoster(boolean p) {
		this.screenTogglePoster = p;
	}
	
	public Action getAction(final String trigger) {
		// A new Action is resolved from the PDF on every call for the given trigger; this class
		// keeps none.
		return Action.fromAnnotation(this.getPdf(), this, trigger);
	}
	
	//------------------------------
	/** 불투명도 설정 */
	public void setAlpha(final int a) {
		this.alpha = a;
	}
	public int getAlpha() {
		return this.alpha;
	}
	public double getAlphaAsDouble() {
		// The widening to double is needed so the division below is not integer division; for
		// example, 128 gives 128 / 255 ≈ 0.502.
		final double ret = this.getAlpha();
		return ret / 255.0;
	}

	/**
	 * 색상 설정.
	 * <ul>
	 * <li><i>alpha</i> 0 ~ 1
	 * <li><i>w3cRgb</i> 각 성분 0 ~ 1
	 * </ul>
	 * */
	public void setArgb(final double alpha, final double[] w3cRgb) {
		// Each 0 to 1 component is scaled by 255 and truncated, so 0.5 becomes 127, not 128.
		// w3cRgb must hold at least three entries.
		this.setArgb(DrawUtil.getColor32((int) (alpha * 255.0), (int) (w3cRgb[0] * 255.0),
				(int) (w3cRgb[1] * 255.0), (int) (w3cRgb[2] * 255.0)));
	}
	/** 알파는 불투명도로, 나머지는 rgb 로 나누어 저장한다. */
	public void setArgb(final int argb) {
		// The alpha byte goes to the shared opacity field and only the rgb bits are kept, so
		// setArgb of 0x80FF0000 stores alpha 128 and rgb 0xFF0000.
		this.setAlpha(DrawUtil.getAlpha(argb));
		this.argb = DrawUtil.getColor24(DrawUtil.getRed(argb), DrawUtil.getGreen(argb), DrawUtil.getBlue(argb));
	}
	
	/** 불투명도 반영한 argb 값. */
	public int getArgb() {
		// Recombines the stored rgb with the current shared alpha, so a later text or inner colour
		// setter can change this result.
		return DrawUtil.applyAlpha(this.argb, this.getAlpha());
	}
	public int getRed() {
		return DrawUtil.getRed(this.argb);
	}
	public double getRedAsDouble() {
		return this.getRed() / 255.0;
	}
	public int getGreen() {
		return DrawUtil.getGreen(this.argb);
	}
	public double getGreenAsDouble() {
		return this.getGreen() / 255.0;
	}
	public int getBlue() {
		return DrawUtil.getBlue(this.argb);
	}
	public double getBlueAsDouble() {
		return this.getBlue() / 255.0;
	}

	private String hint;
	public String getHint() {
		return this.hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	
	//------------------------------
	private Map<String, Object> other;
	public Object getUserData(final String key) {
		// Returns null both when no user data has ever been set and when the key is absent, so a
		// null value stored under a key cannot be told apart from a missing key.
		if (this.other != null && this.other.containsKey(key)) return this.other.get(key);
		return null;
	}
	public Map<String, Object> getUserDataList() {
		return this.other;
	}
	
	public void setUserData(final String key, final Object value) {
		// The map is created lazily on the first put, so getUserDataList returns null until then.
		if (this.other == null) {
			this.other = new HashMap<String, Object>();
		}
		this.other.put(key, value);
	}
	
	//------------------------------
	private double borderEffectIntensity = LibConfiguration.ANNOTATION_BORDER_EFFECT_INTENSITY;
	public double getBorderEffectIntensity() {
		return this.borderEffectIntensity;
	}
	/** cloudy 효과를 쓰지 않으면 무시된다. */
	public void setBorderEffectIntensity(final double borderEffectIntensity) {
		// While the cloudy effect is disabled the intensity keeps the LibConfiguration default and
		// the argument is dropped.
		if (!LibConfiguration.USE_ANNOTATION_EFFCET_CLOUDY) return;
		this.borderEffectIntensity = borderEffectIntensity;
	}
	
	private boolean borderHairline;
	public boolean isBorderHairline() {
		return this.borderHairline;
	}
	public void setBorderHairline(final boolean borderHairline) {
		this.borderHairline = borderHairline;
	}
	
	private int borderStyle = Annotation.BORDER_SOLID;
	public int getBorderStyle() {
		return this.borderStyle;
	}
	/** cloudy 효과를 쓰지 않으면 BORDER_CLOUDY 는 무시된다. */
	public void setBorderStyle(final int borderStyle) {
		// Other styles are always stored, and a rejected BORDER_CLOUDY leaves the previous style
		// in place.
		if (!LibConfiguration.USE_ANNOTATION_EFFCET_CLOUDY && borderStyle == Annotation.BORDER_CLOUDY) return;
		this.borderStyle = borderStyle;
	}
	public boolean isBorderStyleCloudy() {
		// Checking the configuration again keeps a stored cloudy style from counting after the
		// effect is turned off.
		if (!LibConfiguration.USE_ANNOTATION_EFFCET_CLOUDY) return false;
		return this.borderStyle == BORDER_CLOUDY;
	}
	
	private float borderWidth;
	public float getBorderWidth() {
		return this.borderWidth;
	}
	public void setBorderWidth(final float width) {
		this.borderWidth = width;
	}
	
	private Paint highlightPaint;
	public Paint getPaintForHighlight() {
		return this.highlightPaint;
	}
	/** 하이라이트용 Paint 는 DARKEN 으로 합성된다. */
	public void setHighlightColor(final int argb) {
		if (this.highlightPaint == null) {
			// The Paint is created once and reused; later calls only change its colour.
			this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DARKEN keeps the darker of the paint and the page pixels, so text under a highlight
			// stays readable instead of being covered.
			this.highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		}
		this.highlightPaint.setColor(argb);
	}
	
	public void disposeHighlightColor() {
		// After this, getPaintForHighlight returns null until setHighlightColor runs again.
		this.highlightPaint = null;
	}

	private boolean noZoom;
	public boolean isNoZoom() {
		return this.noZoom;
	}
	public void setNoZoom(final boolean noZoom) {
		this.noZoom = noZoom;
	}
	
	private boolean bitmapLookupTimePredraw = false;
	public boolean isBitmapLookupTimePredraw() {
		return this.bitmapLookupTimePredraw;
	}
	public void setBitmapLookupTimePredraw(final boolean bitmapLookupTimePredraw) {
		this.bitmapLookupTimePredraw = bitmapLookupTimePredraw;
	}
	
	private boolean bitmapLookupTimePredrawing;
	public boolean isBitmapLookupTimePredrawing() {
		return this.bitmapLookupTimePredrawing;
	}
	public void setBitmapLookupTimePredrawing(final boolean bitmapLookupTimePredrawing) {
		this.bitmapLookupTimePredrawing = bitmapLookupTimePredrawing;
	}
	
	private Boolean tempBitmapLookupTimePredrawBackup;
	/**
	 * 현재 bitmapLookupTimePredraw 값을 백업해 두고 false 로 바꾼다.
	 * @return 백업한 값이 true 였으면 true
	 */
	public boolean tempForceProhibitBitmapLookupTimePredraw() {
		// Calls are meant to pair with tempRestoreBitmapLookupTimePredraw; a second call before
		// the restore overwrites the backup with the forced false, and the original value is lost.
		this.tempBitmapLookupTimePredrawBackup = this.bitmapLookupTimePredraw;
		this.bitmapLookupTimePredraw = false;
		// Returns true only when predraw was on before this call, which tells the caller that
		// drawing behaviour actually changed.
		return !this.tempBitmapLookupTimePredrawBackup.equals(Boolean.FALSE);
	}
	/**
	 * tempForceProhibitBitmapLookupTimePredraw 로 백업한 값을 되돌리고 백업을 지운다.
	 * @return 되돌리면서 값이 바뀌었으면 true 아니면 false
	 */
	public boolean tempRestoreBitmapLookupTimePredraw() {
		// With no backup (restore without a prior prohibit, or a second restore) nothing is
		// restored and false is returned. Otherwise "changed" compares the backup with the current
		// value, so a prohibit of an already-false flag restores without a change.
		final boolean changed = (this.tempBitmapLookupTimePredrawBackup != null && !this.tempBitmapLookupTimePredrawBackup.equals(this.bitmapLookupTimePredraw) ); 
		if (this.tempBitmapLookupTimePredrawBackup != null) {
			this.bitmapLookupTimePredraw = this.tempBitmapLookupTimePredrawBackup;
		}
		// Clearing the backup makes a repeated restore a no-op.
		this.tempBitmapLookupTimePredrawBackup = null;
		return changed;
	}
	
	private boolean predrawnBitmapInvalidated;
	public boolean isPredrawnBitmapInvalidated() {
		return this.predrawnBitmapInvalidated;
	}
	public void setPredrawnBitmapInvalidated(final boolean predrawnBitmapInvalidated) {
		this.predrawnBitmapInvalidated = predrawnBitmapInvalidated;
	}
	
	public boolean isUseTopLayer() {
		return false;
	}
	/** 텍스트 색상. 불투명도 반영 */
	public int getTextArgb() {
		// Shares the fill colour's alpha, so setting the fill colour also changes the text
		// opacity.
		return DrawUtil.applyAlpha(this.textArgb, this.getAlpha());
	}
	public void setTextArgb(final double alpha, final double[] w3cRgb) {
		this.setTextArgb(DrawUtil.getColor32(
				(int) (alpha * 255.0),
				(int) (w3cRgb[0] * 255.0), 
				(int) (w3cRgb[1] * 255.0), 
				(int) (w3cRgb[2] * 255.0))
		);
	}
	
	/** 현재 불투명도를 유지한 채 w3c 스타일(0 ~ 1) rgb 로 텍스트 색상 설정 */
	public void setTextRgb(final double[] w3cRgb) {
		// Unlike the other text setters, this keeps the current shared opacity and replaces only
		// the rgb part.
		this.setTextArgb(DrawUtil.getColor32(this.getAlpha(), (int) (w3cRgb[0] * 255.0), 
											(int) (w3cRgb[1] * 255.0), 
											(int) (w3cRgb[2] * 255.0)));
	}
	public void setTextArgb(final int argb) {
		// Also overwrites the shared alpha, which changes the opacity of the fill and inner
		// colours.
		this.setAlpha(DrawUtil.getAlpha(argb));
		this.textArgb = DrawUtil.getColor24(DrawUtil.getRed(argb), DrawUtil.getGreen(argb), DrawUtil.getBlue(argb));
	}
	
	public int getTextRed() {
		return DrawUtil.getRed(this.textArgb);
	}
	public double getTextRedAsDouble() {
		return this.getTextRed() / 255.0;
	}
	public int getTextGreen() {
		return DrawUtil.getGreen(this.textArgb);
	}
	public double getTextGreenAsDouble() {
		return this.getTextGreen() / 255.0;
	}
	public int getTextBlue() {
		return DrawUtil.getBlue(this.textArgb);
	}
	public double getTextBlueAsDouble() {
		return this.getTextBlue() / 255.0;
	}
	
	private int textArgb;
	private boolean hasInnerArgb;
	private int innerArgb;
	
	public void setInnerArgb(final double alpha, final double[] w3cRgb) {
		this.setInnerArgb(DrawUtil.getColor32(
				(int) (alpha * 255.0),
				(int) (w3cRgb[0] * 255.0), 
				(int) (w3cRgb[1] * 255.0), 
				(int) (w3cRgb[2] * 255.0))
		);
	}
	public void setInnerArgb(final int argb) {
		// Writes the shared alpha too; hasInnerArgb is not set here, so exportToXFDF writes
		// interior-color only after setHasInnerArgb(true).
		this.setAlpha(DrawUtil.getAlpha(argb));
		this.innerArgb = DrawUtil.getColor24(DrawUtil.getRed(argb), DrawUtil.getGreen(argb), DrawUtil.getBlue(argb));
	}
	
	//------------------------------------------------------------------
	/** 내부 색상. 불투명도 반영 */
	public int getInnerArgb() {
		// Recombines the inner rgb with the shared alpha, like getArgb.
		return DrawUtil.applyAlpha(this.innerArgb, this.getAlpha());
	}
	public int getInnerRed() {
		return DrawUtil.getRed(this.innerArgb);
	}
	public double getInnerRedAsDouble() {
		return this.getInnerRed() / 255.0;
	}
	public int getInnerGreen() {
		return DrawUtil.getGreen(this.innerArgb);
	}
	public double getInnerGreenAsDouble() {
		return this.getInnerGreen() / 255.0;
	}
	public int getInnerBlue() {
		return DrawUtil.getBlue(this.innerArgb);
	}
	public double getInnerBlueAsDouble() {
		return this.getInnerBlue() / 255.0;
	}
	
	//------------------------------------------------------------------
	/** <b>{@link Annotation#getInnerArgb()}</b> 가 있는지 여부. */
	public boolean isHasInnerArgb() {
		return this.hasInnerArgb;
	}
	public void setHasInnerArgb(final boolean b) {
		this.hasInnerArgb = b;
	}

	/** 실시간 그리기로의 전환 여부 */
	public boolean isForceDirectImmediateDrawOnSelected() {
		/** 이동 또는 크기 조절이 가능한 경우 */
		return this.isPositionAdjustable() || this.isScaleAdjustable();
	}

	/** 영역 중심과의 거리. 실패하면 Float.MAX_VALUE */
	public float distance(final float zoomRate, final float x, final float y) {
		// Measures from the centre of the on-screen area at the given zoom, which takes the noZoom
		// sizing into account.
		try {
			final RectF area = this.area(zoomRate);
			return DrawUtil.distance(area.centerX(), area.centerY(), x, y);
		} catch (Exception e) {
			LogUtil.e(e);
			// A failure yields the largest float, so this annotation ranks as farthest in any
			// comparison by distance.
			return Float.MAX_VALUE;
		}
	}
	
	public boolean isRemovable() {
		/** 토글 레이어는 삭제할 수 없다 */
		return !this.isQuizToggleLayer();
	}

	/** 이 Annotation 하나만 담은 XFDF 문자열. 실패하면 null */
	public String exportToXFDF() {
		try {
			final XMLManager xfdf = this.getPdf().getUserDataService().newXFDF();
			// The element tag is the subclass's type name in lower case.
			final Element annotationElem = xfdf.getDocument().createElement(this.getTypeName().toLowerCase());
			// Fills the element through the two-argument overload, which may assign an NM through
			// the annotation service.
			this.exportToXFDF(this.getPdf().getAnnotationService(), annotationElem);
			
			final Element annotsGroup = xfdf.getElementsByTagNameFromRootElement("annots")[0];
			annotsGroup.appendChild(annotationElem);
			
			// Any exception while building or writing is logged and ends in the null return below.
			return xfdf.writeToString();
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}
	public void exportToXFDF(final AnnotationService service, final Element element) {
		/** XFDF 의 page 는 0 부터 */
		element.setAttribute("page", "" + (this.getPage() - 1));
		
		/** 색상은 알파를 뺀 6자리 16진수 */
		if (this.getArgb() != 0) {
			// Passes 0 as the alpha to applyAlpha so the hex holds only the rgb part; for example,
			// pure green gives "ff00" and the loop pads it to "00ff00".
			String hexRgb = Integer.toString(DrawUtil.applyAlpha(this.getArgb(), 0x00), 16);
			while(hexRgb.length() < 6) {
				hexRgb = '0' + hexRgb;
			}
			element.setAttribute("color", "#"+ hexRgb);
		} else {
			element.removeAttribute("color");
		}
		
		// The XFDF "date" attribute carries the modification date kept by setM.
		if (AssignChecker.isAssigned(this.getM())) {
			element.setAttribute("date", this.getM());
		} else {
			element.removeAttribute("date");
		}
		
		// When forced generation is on, a missing NM is first created through the service, so the
		// name attribute is written every time; otherwise it is written only if already set.
		if (LibConfiguration.ANNOTATION_EXPORT_FORCE_NM_GENERATION) {
			if (AssignChecker.isEmpty(this.getNm())) service.createUpdateAnnotationNm(this);
			element.setAttribute("name", this.getNm());
		} else if (AssignChecker.isAssigned(this.getNm())) {
			element.setAttribute("name", this.getNm());
		} else {
			element.removeAttribute("name");
		}
		
		final double[] pgRect = this.getPgPts();
		if (pgRect != null) {
			// The four page points are written comma-separated in their stored order; with no
			// points the rect attribute is left as it is.
			element.setAttribute("rect", "" + pgRect[0] + "," + pgRect[1] + "," + pgRect[2] + "," + pgRect[3]);
		}
		
		// The title attribute is always present, with an empty string when no author is set.
		element.setAttribute("title", AssignChecker.isAssigned(this.getAuthor()) ? this.getAuthor() : "" );
		if (AssignChecker.isAssigned(this.getCreationDate())) {
			element.setAttribute("creationdate", this.getCreationDate());
		} else {
			element.removeAttribute("creationdate");
		}
		// Opacity is written as the 0 to 1 fraction from getAlphaAsDouble, for example
		// 0.5019607843137255 for alpha 128.
		element.setAttribute("opacity", "" + this.getAlphaAsDouble());
		if (AssignChecker.isAssigned(this.getSubject())) {
			element.setAttribute("subject", this.getSubject());
		} else {
			element.removeAttribute("subject");
		}
		
		// Interior colour is handled only for types that allow it; for other types an existing
		// interior-color attribute is left untouched.
		if (this.isInnerColorUsable()) {
			if (this.isHasInnerArgb()) {
				String hexRgb = Integer.toString(DrawUtil.applyAlpha(this.getInnerArgb(), 0x00), 16);
				while(hexRgb.length() < 6) {
					hexRgb = '0' + hexRgb;
				}
				element.setAttribute("interior-color", "#"+ hexRgb);
			} else {
				element.removeAttribute("interior-color");
			}
		}
		// For types without border width, the width, dashes and style attributes are neither
		// written nor removed.
		if (this.isBorderWidthUsable()) {
			element.setAttribute("width", "" + this.getBorderWidth());
			
			// Dashes are always removed because no dashed style is written here.
			element.removeAttribute("dashes");
			// The style is written only as cloudy or solid, so the other border codes export as
			// solid; intensity is added only for the cloudy style.
			if (LibConfiguration.USE_ANNOTATION_EFFCET_CLOUDY && this.isBorderStyleUsable()) {
				element.setAttribute("style", this.isBorderStyleCloudy() ? "cloudy" : "solid");
				if (this.isBorderStyleCloudy()) element.setAttribute("intensity", Double.toString(this.getBorderEffectIntensity()));
			} else {
				element.removeAttribute("style");
			}
		}
		
		/** 기존 contents 는 지우고 새로 만든다 */
		Element contentsElem = XMLManager.getFirstChildElementByTagName(element, "contents");
		// Old contents children are removed first so exporting again into the same element does
		// not leave duplicate or stale text.
		if (contentsElem != null) {
			element.removeChild(contentsElem);
		}
		
		Element rtContentsElem = XMLManager.getFirstChildElementByTagName(element, "contents-richtext");
		if (rtContentsElem != null) {
			element.removeChild(rtContentsElem);
		}
		// With no contents, both contents forms stay removed.
		if (AssignChecker.isAssigned(this.getContents())) {
			final Document doc = element.getOwnerDocument();
			// The rich-text form wraps the text in an XHTML body, p and span structure; the plain
			// form below puts the text directly in a contents element.
			if (LibConfiguration.EXPORT_ANNOTATION_CONTENTS_AS_RICHTEXT) {
				contentsElem = doc.createElement("contents-richtext");
				element.appendChild(contentsElem);
					rtContentsElem = doc.createElement("body");
					contentsElem.appendChild(rtContentsElem);
					rtContentsElem.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
					rtContentsElem.setAttribute("xmlns:xfa", "http://www.xfa.org/schema/xfa-data/1.0/");
						Element pElem = doc.createElement("p");
						rtContentsElem.appendChild(pElem);
						pElem.setAttribute("dir", "ltr");
							Element spanElem = doc.createElement("span");
							pElem.appendChild(spanElem);
							spanElem.setTextContent(this.getContents());
			} else {
				contentsElem = doc.createElement("contents");
				element.appendChild(contentsElem);
				contentsElem.setTextContent(this.getContents());
			}
		}
	}
	
	//------------------------------
	/** true 이면 hit 검사를 경로 대신 영역으로 한다 */
	public boolean isCheckHitArea() {
		return false;
	}
	
	public abstract void draw(final Canvas c, final float zoomRate);
	
	/** hit 검사에 쓰이는 경로 점들. 기본은 없음 */
	public List<PointF> getPathPoints(final float zoomRate) {
		return null;
	}

	/** 영역 또는 경로의 각 선분과 허용 거리 안에 있는지 검사 */
	public boolean hitDistance(final float zoomRate, final PointF pt, List<PointF> points) {
		// The tolerance scales with zoom, so a fixed page distance becomes more pixels when zoomed
		// in.
		final float acceptPixel = LibConfiguration.ANNOTATION_CLEAR_TOLERANCE * zoomRate;
		// Area mode tests the zoomed area grown by the tolerance on every side and ignores the
		// given points.
		if (this.isCheckHitArea()) {
			final RectF area = this.area(zoomRate);
			if (AssignChecker.isAssigned(area)) {
				return DrawUtil.expand(area, acceptPixel).contains(pt.x, pt.y);
			}
			return false;
		}
		// Callers may pass points already computed; otherwise the subclass's path points are asked
		// for, and the base class returns none, which means no hit.
		if (points == null) points = this.getPathPoints(zoomRate);
		if (AssignChecker.isEmpty(points)) {
			return false;
		}
		
		boolean ret = false;
		try {
			/** 점이 하나뿐인 경우도 한 번은 검사한다 */
			final int count = points.size() >= 2 ? points.size() - 1 : 1;
			// Each pass tests the segment from point i to point i+1; with a single point the loop
			// still runs once and tests that point alone.
			for (int i = 0; i < count ; i++) {
				final PointF p = points.get(i);
				PointF pn = null;
				if (i + 1 < points.size()) pn = points.get(i + 1);
				// Defaults to the next point, or to the point itself when there is no next one; a
				// segment that passes the box test replaces it with the perpendicular foot.
				PointF target = (pn == null) ? p : pn;
				if (p != null && pn != null) {
					// Bounding box of the segment; only a side thinner than twice the tolerance is
					// widened, so a long horizontal segment grows vertically but not at its ends.
					RectF r = new RectF(Math.min(p.x, pn.x), Math.min(p.y, pn.y), Math.max(p.x, pn.x), Math.max(p.y, pn.y));
					if (r.width() < acceptPixel * 2) {
						r.left -= acceptPixel;
						r.right += acceptPixel;
					}
					if (r.height() < acceptPixel * 2) {
						r.top -= acceptPixel;
						r.bottom += acceptPixel;
					}
					// A touch outside the box skips the segment. For example, the segment (0,0) to
					// (100,0) with tolerance 10 gets box (0,-10,100,10); (50,5) falls inside, its
					// foot is (50,0) at distance 5, so it hits, while (105,0) falls outside and is
					// skipped.
					if (pt.x >= r.left && pt.x <= r.right && pt.y >= r.top && pt.y <= r.bottom) {
						/** 선분 위로 내린 수선의 발 */
						target = DrawUtil.pointToLine(p, pn, pt);
					} else continue;
				}
				
				// The first segment within tolerance ends the search with true.
				ret = DrawUtil.distance(target, pt) <= acceptPixel;
				if (ret) break;
			}
		} catch (Exception e) {
			// An exception, such as a null point in the list, ends the search and returns whatever
			// ret held, which is false unless a hit was already found.
			LogUtil.e(e);
		}
		return ret;
	}

	public TransformingType hitTestTransformCursor(final PointF pt, final float zoomRate) {
		TransformingType tt = null;
		// A locked annotation offers no move or scale handle at all.
		if (this.isLocked()) return tt; 
		
		// Handles use the fixed pixel radius from getHandleSize, which does not change with zoom,
		// unlike the area.
		final float acceptPixel = this.getHandleSize(); 		
		final RectF area = this.area(zoomRate);
		
		if (this.isPositionAdjustable()) {
			/** 영역이 작으면 핸들보다 이동을 우선한다 */
			if ((area.width() < acceptPixel * 2 || area.height() < acceptPixel * 2) && area.contains(pt.x, pt.y)) tt = TransformingType.MOVE;
		}
		
		// Each handle sits SIZE_PX_CURSOR pixels outside its side, and they are tried in a fixed
		// order (right bottom, right top, right middle, left bottom, left top, left middle, center
		// bottom, center top); when handles overlap on a small area, the first one in this order
		// wins.
		if (tt == null && this.isScaleAdjustable()) {			
			if ( DrawUtil.distance(pt, new PointF(area.right + LibConfiguration.SIZE_PX_CURSOR, area.bottom + LibConfiguration.SIZE_PX_CURSOR)) <= acceptPixel) {
				tt = TransformingType.SCALE_RIGHT_BOTTOM;
			} else if (DrawUtil.distance(pt, new PointF(area.right + LibConfiguration.SIZE_PX_CURSOR, area.top - LibConfiguration.SIZE_PX_CURSOR)) <= acceptPixel) {
				tt = TransformingType.SCALE_RIGHT_TOP;
			} else if (DrawUtil.distance(pt, new PointF(area.right + LibConfiguration.SIZE_PX_CURSOR, area.centerY())) <= acceptPixel) {
				tt = TransformingType.SCALE_RIGHT_MIDDLE;
			}else if (DrawUtil.distance(pt, new PointF(area.left - LibConfiguration.SIZE_PX_CURSOR, area.bottom + LibConfiguration.SIZE_PX_CURSOR)) <= acceptPixel) {
				tt = TransformingType.SCALE_LEFT_BOTTOM;
			} else if (DrawUtil.distance(pt, new PointF(area.left - LibConfiguration.SIZE_PX_CURSOR, area.top - LibConfiguration.SIZE_PX_CURSOR)) <= acceptPixel) {
				tt = TransformingType.SCALE_LEFT_TOP;
			} else if (DrawUtil.distance(pt, new PointF(area.left - LibConfiguration.SIZE_PX_CURSOR, area.centerY())) <= acceptPixel) {
				tt = TransformingType.SCALE_LEFT_MIDDLE;
			} else if (DrawUtil.distance(pt, new PointF(area.centerX(), area.bottom + LibConfiguration.SIZE_PX_CURSOR)) <= acceptPixel) {
				tt = TransformingType.SCALE_CENTER_BOTTOM;
			} else if (DrawUtil.distance(pt, new PointF(area.centerX(), area.top - LibConfiguration.SIZE_PX_CURSOR)) <= acceptPixel) {
				tt = TransformingType.SCALE_CENTER_TOP;
			}	
		} 
		
		// The fallback move test grows the area by the hit distance, so a touch just outside the
		// edge still moves the annotation once no handle matched.
		if (tt == null && this.isPositionAdjustable()) {
			final RectF capturedRect = DrawUtil.expand(area, LibConfiguration.DIP_ACCEPT_DISTANCE_HIT_ANNOTATION);
			if (capturedRect.contains(pt.x, pt.y)) tt = TransformingType.MOVE;
		} 
		// Null means the touch grabbed nothing: locked, not adjustable, or outside every handle
		// and the move region.
		return tt;
	}
	//------------------------------
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces "Anntation - " followed by the class name, the hash code in parentheses, and
		// the selection's own text in braces.
		sb.append("Anntation - " + this.getClass().getName() + "(" + this.hashCode() + "){");
		sb.append(super.toString());
		sb.append("}");
		return sb.toString();
	}
}
