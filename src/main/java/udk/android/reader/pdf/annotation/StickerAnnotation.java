/*
 * Positions and draws a quiz sticker bitmap, and plays its animation. While the user drags it, the
 * bitmap follows the drag points. While it animates, it follows per-frame path points. After a
 * drop it is fitted into the drop box. onAnimationInit builds per-frame position, scale, rotation
 * and alpha arrays through initializeAnimationPath, then calls startAnimation; animate steps the
 * frame counter by the delay and repeat settings until stopAnimation runs the completion callback.
 * Dragging runs onDragMove (which calls onDragStart on its first call), more onDragMove calls,
 * then onDragEnd. area and draw read the shared dragging, animating and frame state, so the bitmap
 * is placed by whichever mode is active.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.ImageSlideService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.ThreadUtil;

public class StickerAnnotation extends ClosedFigureAnnotation implements AnimationObject {

	public static final String TYPE = "Sticker";

	private boolean stateHidden;

	private boolean pathDraw;
	private int pathWidth;
	private int pathColor;

	private String pathId;
	private String sourceId;
	private String targetId;

	private boolean rotatable;
	private float direction;

	private int successAnimationRef;
	private int failureAnimationRef;
	private int completeAnimationObjectRef;
	private int playAnimationObjectRef;

	/**
	 * isAnimationDefined tests for 1 and isFrameDefined tests for 2; in mode 2 the drawn bitmap
	 * comes from imageSlides instead of the one passed to draw.
	 */
	private int animationType; // 1:Custom  2:Sprite
	private boolean oneway;
	/**
	 * Percentages, divided by 100 in initializeAnimationPath; for example 50 to 150 over 10 frames
	 * gives 0.5, 0.6 … 1.4, since the last frame is start plus nine steps.
	 */
	private int startScale;
	private int endScale;
	private int startRotate;
	private int endRotate;
	/**
	 * Percentages turned into 0–255 paint alpha, and only used when either value is below 100.
	 */
	private int startAlpha;
	private int endAlpha;
	/**
	 * Offsets in page units, added to the hotspot point of the unmoved area to get the first and
	 * last path point.
	 */
	private PointF startPosition;
	private PointF endPosition;
	private boolean usePath;
	private int alpha; // 투명도(0~255, 0은 완전 투명)
	private float scale; // 배율
	private boolean flipX; // 좌우 반전 여부
	private boolean flipY; // 위아래 반전 여부
	private boolean initialHidden;
	private boolean finalHidden;
	/**
	 * A value of 0 sets repeatRemaining to 1 and is never counted down, so the animation loops
	 * until stopped; a positive value is also passed to the zip slide service.
	 */
	private int repeat; // 이미지 반복 재생
	private int frameCount; // 애니메이션 프레임 개수
	/**
	 * Milliseconds that must pass, by System.currentTimeMillis, before animate advances one frame.
	 */
	private int delay; // 프레임간 지연시간
	private int autoplay;
	private int autoReset;

	/**
	 * Percent of the annotation's width and height; null means the centre (50, 50) through
	 * hotspotOrDefault.
	 */
	private PointF hotspot;
	private boolean dragObj;

	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pathPaint;

	/**
	 * Hotspot positions in page units, one per frame; area multiplies them by the screen scaling
	 * ratio.
	 */
	private PointF[] pathPoints;
	private float[] frameScales;
	private float[] pathRotations;
	private int[] frameAlphas;
	private boolean animationReady;
	private long lastFrameTime;
	private int frame;
	/**
	 * Either +1 or -1; it is negated at the ends for back-and-forth playback.
	 */
	private int frameStep;
	private int repeatRemaining;
	/**
	 * Set once draw reaches a non-null bitmap, so animate can hold the first frame until something
	 * has been shown.
	 */
	private boolean frameDrawn;

	/**
	 * Where the finger grabbed the sticker, in percent of its size; used only when no hotspot is
	 * configured.
	 */
	private PointF dragHotspotPercent;
	private boolean dragging;
	/**
	 * Page-unit points of the current drag; the last entry is the sticker's current hotspot
	 * position.
	 */
	private List<PointF> dragPoints = new ArrayList<PointF>();
	/**
	 * Zero means not yet computed; onDragStart fills it once and later drags reuse it.
	 */
	private float snapDistance = 0f;

	/**
	 * Index of the last path point that the drag snapped to.
	 */
	private int pathIndex; // -1:없음, 0~N:포인트

	/**
	 * Non-null once a drop has completed, which is what isQuizDropComplete tests and what makes
	 * draw fit the bitmap into this box.
	 */
	private SquareAnnotation dropBox;

	// 애니메이션

	private boolean paused;
	private boolean animating;
	private ImageSlideService imageSlides;
	private Runnable onAnimationComplete;
	/**
	 * Screen scaling ratio at drag start, used to measure the drag path's length.
	 */
	private float dragZoom;

	public StickerAnnotation(PDF pdf, int page, double[] lines) {
		super(pdf, page, lines);
	}

	/**
	 * Converts the hotspot percentages to an offset inside the rect, e.g. a 200×100 rect with
	 * hotspot (25, 50) gives (50, 50).
	 */
	private PointF hotspotOffset(RectF a) {
		PointF p = hotspotOrDefault();
		return new PointF(a.width() * p.x / 100f, a.height() * p.y / 100f);
	}

	/**
	 * Same conversion, but the configured hotspot wins over the grab point recorded at drag start.
	 */
	private PointF dragHotspotOffset(RectF a)
	{
		PointF p = getHotspotPercentValueForQuizDragging();
		return new PointF(a.width() * p.x / 100f, a.height() * p.y / 100f);
	}

	/**
	 * Moves the base rect so its hotspot lands on the last drag point, or on the current frame's
	 * path point while animating; e.g. point (100, 80), ratio 2 and offset (20, 10) put the left
	 * edge at 180 and the top at 150.
	 */
	@Override
	public RectF area(float pageToScreenScalingRatio) {
		RectF a = super.area(pageToScreenScalingRatio);
		PointF offset = null;
		PointF p = null;

		if ( dragging )
		{
			offset = dragHotspotOffset(a);
			if ( offset == null )
			{
				return a;
			}
			else
			{
				p = dragPoints.get(dragPoints.size()-1);
			}
		}
		else if ( animating )
		{
			boolean animation = true;

			// With scale 1 at this frame, no start-to-end movement, a centred hotspot and no path,
			// the base rect is returned unmoved.
			if ( frameScales[frame] == 1f &&
					(getQuizDragndropAnimationStartPosition() == null || getQuizDragndropAnimationStartPosition().equals(getQuizDragndropAnimationEndPosition())) )
			{
				PointF hotspot = hotspotOrDefault();
				if ( hotspot == null || hotspot.equals(50f, 50f) )
				{
					// 배율, 위치, 핫스팟 변화가 없고 경로도 쓰지 않으면 원래 영역을 그대로 사용
					if ( !isQuizDragndropAnimationUsePath() )
					{
						animation = false;
					}
				}
			}

			if ( !animation )
			{
				return a;
			}

			offset = hotspotOffset(a);

			// Path not built yet, or the frame is past its end: keep the unmoved rect.
			if ( !AssignChecker.isAssigned(pathPoints) )
			{
				return a;
			}

			if ( pathPoints.length <= frame )
			{
				return a;
			}

			p = pathPoints[frame];
		}
		else
		{
			return a;
		}

		a.offsetTo(p.x*pageToScreenScalingRatio-offset.x, p.y*pageToScreenScalingRatio-offset.y);
		return a;
	}

	/**
	 * Drawing needs a bitmap, so the work is done by the three-argument overload below.
	 */
	@Override
	public void draw(Canvas canvas, float pageToScreenScalingRatio) {
	}

	/**
	 * Order: pick the bitmap, draw the drag trail, find the target rect, fit it into the drop box,
	 * then apply flip, scale and rotation around the hotspot.
	 */
	public void draw(Canvas canvas, float pageToScreenScalingRatio, Bitmap ___image) {
		if ( isFrameDefined() && imageSlides != null && animationReady )
		{
			___image = imageSlides.getCurrentBitmap();
		}

		if ( ___image == null )
		{
			return;
		}

		frameDrawn = true;

		if ( dragging )
		{
			// Points are in page units, so the canvas is scaled by the ratio, which also scales
			// the stroke width.
			if ( isQuizDragndropPathDraw() && dragPoints.size() > 1 )
			{
				Path path = new Path();

				for ( int i=0,iEnd=dragPoints.size(); i<iEnd; i+=1 )
				{
					PointF s = dragPoints.get(i);

					float sx = s.x;
					float sy = s.y;

					if ( i == 0 )
					{
						path.moveTo(sx, sy);
					}
					else
					{
						path.lineTo(sx, sy);
					}
				}

				canvas.save();
				canvas.scale(pageToScreenScalingRatio, pageToScreenScalingRatio);
				canvas.drawPath(path, pathPaint);
				canvas.restore();
			}

			if ( LibConfiguration.DEBUGDRAW && AssignChecker.isAssigned(pathPoints) )
			{
				canvas.save();
				canvas.scale(pageToScreenScalingRatio, pageToScreenScalingRatio);

				for ( int i=0,iEnd=pathPoints.length; i<iEnd; i+=1 )
				{
					PointF p = pathPoints[i];

					canvas.drawCircle(p.x, p.y, 5f, DrawingResourceService.getInstance().getPaintForDebug());
				}

				canvas.restore();
			}
		}

		RectF a = area(pageToScreenScalingRatio);
		float degree = 0f; // 회전 각도(시계방향이 +)
		int alpha = 255; // 투명도(0~255, 0은 완전 투명)
		float scale = 1f; // 배율
		boolean flipX = false; // 좌우 반전 여부
		boolean flipY = false; // 위아래 반전 여부

		// Fit picks the smaller ratio; e.g. drop box 100×50 and sticker 40×40 give 2.5 and 1.25,
		// so 50×50; FitH and FitV match one side and keep the aspect ratio; other types keep the
		// sticker's size.
		if ( isQuizDropComplete() )
		{
			RectF dropA = dropBox.area(pageToScreenScalingRatio);

			float width = a.width();
			float height = a.height();

			if ( "None".equals(dropBox.getQuizDropboxFitType()) )
			{
				width = a.width();
				height = a.height();
			}
			else if ( "Fit".equals(dropBox.getQuizDropboxFitType()) )
			{
				float scaleWidth = dropA.width() / a.width();
				float scaleHeight = dropA.height() / a.height();
				float scale2 = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
				width = a.width() * scale2;
				height = a.height() * scale2;
			}
			else if ( "FitH".equals(dropBox.getQuizDropboxFitType()) )
			{
				width = dropA.width();
				height = a.height() * dropA.width() / a.width();
			}
			else if ( "FitV".equals(dropBox.getQuizDropboxFitType()) )
			{
				width = a.width() * dropA.height() / a.height();
				height = dropA.height();
			}

			float left = a.left;
			float top = a.top;

			// Top, Bottom, Left and Right move only one axis and keep the other at the sticker's
			// own position; Aligned and Random centre horizontally and take the top margin the
			// drop box reports for this annotation's ref number.
			String align = dropBox.getQuizDropboxAlign();
			if ( "Top".equals(align) )
			{
				top = dropA.top;
			}
			else if ( "Bottom".equals(align) )
			{
				top = dropA.bottom - height;
			}
			else if ( "Left".equals(align) )
			{
				left = dropA.left;
			}
			else if ( "Right".equals(align) )
			{
				left = dropA.right - width;
			}
			else if ( "Center".equals(align) )
			{
				left = dropA.centerX() - width / 2f;
				top = dropA.centerY() - height / 2f;
			}
			else if ( "Aligned".equals(align) )
			{
				left = dropA.centerX() - width / 2f;
				top = dropA.top + dropBox.getDragCompleteMarginTop(getRefNo(), false, pageToScreenScalingRatio);
			}
			else if ( "Random".equals(align) )
			{
				left = dropA.centerX() - width / 2f;
				top = dropA.top + dropBox.getDragCompleteMarginTop(getRefNo(), true, pageToScreenScalingRatio);
			}

			a = new RectF(left, top, left+width, top+height);

			// 드롭박스에 회전이 지정된 경우 적용
			int rotate = dropBox.getQuizDropboxRotate();
			if ( rotate != 0 )
			{
				degree = rotate;
			}
		}

		// When not rotatable, the sticker mirrors only if flipping is configured and the last move
		// went left or up; when rotatable, the angle of the last segment minus direction is used,
		// e.g. a move straight down (90°) with direction 90 gives 0.
		if ( dragging )
		{
			boolean flipReverseX = false;
			boolean flipReverseY = false;

			if ( dragPoints.size() > 1 )
			{
				PointF from = dragPoints.get(dragPoints.size()-2);
				PointF to = dragPoints.get(dragPoints.size()-1);

				if ( !this.rotatable )
				{
					flipReverseX = this.flipX && from.x > to.x;
					flipReverseY = this.flipY && from.y > to.y;
				}
				else
				{
					degree = (float)DrawUtil.toDegree(Math.atan2(to.y-from.y, to.x-from.x)) - this.direction;
				}
			}

			scale = this.scale;
			if ( scale == 1f )
			{
				scale = 1f;
			}

			alpha = this.alpha;
			if ( alpha == 255 )
			{
				alpha = 255;
			}

			flipX = flipReverseX;
			flipY = flipReverseY;

		}
		else if ( animating )
		{
			if ( frameScales != null )
			{
				scale = frameScales[frame];
			}

			if ( pathRotations != null )
			{
				degree = pathRotations[frame];
			}

			if ( frameAlphas != null )
			{
				alpha = frameAlphas[frame];
			}
		}

		canvas.save();

		{
			PointF p = null;
			if ( dragging )
			{
				p = dragHotspotOffset(a);
			}
			else {
				p = hotspotOffset(a);
			}

			canvas.translate(a.left+p.x, a.top+p.y);
			a.offsetTo(0f-p.x, 0f-p.y);
		}

		if ( flipX )
		{
			canvas.scale(-1f, 1f);
		}

		if ( flipY )
		{
			canvas.scale(1f, -1f);
		}

		if ( scale != 1f )
		{
			canvas.scale(scale, scale);
		}

		if ( degree != 0f )
		{
			canvas.rotate(degree);
		}

		// A null paint draws fully opaque; the shared bitmapPaint only has its alpha changed when
		// it is needed.
		Paint paint = null;
		if ( alpha < 255 )
		{
			paint = bitmapPaint;
			paint.setAlpha(alpha);
		}

		if ( !___image.isRecycled() )
		{
			// If a sprite frame's aspect ratio differs from the rect, the rect is shrunk to the
			// fitted image size and centred, leaving equal gaps on both sides.
			if ( isFrameDefined() )
			{
				if ( a.height() != ___image.getHeight() || a.width() != ___image.getWidth() )
				{
					if ( a.height() / ___image.getHeight() != a.width() / ___image.getWidth() )
					{
						RectF im = new RectF(0, 0, ___image.getWidth(), ___image.getHeight());
						float ratio = DrawUtil.calcurateFitImageFull(im, a);
						DrawUtil.scale(im, ratio);
						float gapX = (a.width() - im.width()) / 2f;
						float gapY = (a.height() - im.height()) / 2f;
						a.left += gapX;
						a.top += gapY;
						a.right -= gapX;
						a.bottom -= gapY;
					}
				}
			}

			if ( !a.isEmpty() )
			{
				canvas.drawBitmap(___image, new Rect(0, 0, ___image.getWidth(), ___image.getHeight()), a, paint);
			}
		}
		canvas.restore();

		if ( LibConfiguration.DEBUGDRAW && animating )
		{
			canvas.drawRect(area(pageToScreenScalingRatio), DrawingResourceService.getInstance().getPaintForDebugBlue());
		}
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.STAMP;
	}

	/**
	 * A configured hotspot takes precedence over the grab point recorded at drag start.
	 */
	public PointF getHotspotPercentValueForQuizDragging()
	{
		if ( this.hotspot != null )
		{
			return this.hotspot;
		}

		return this.dragHotspotPercent;
	}

	public Runnable getOnAnimationComplete() {
		return onAnimationComplete;
	}

	public int getQuizDragndropAlpha() {
		return alpha;
	}

	public int getQuizDragndropAnimationAutoReset() {
		return autoReset;
	}

	public int getQuizDragndropAnimationAutoplay() {
		return autoplay;
	}

	public int getQuizDragndropAnimationDelay() {
		return delay;
	}

	public int getQuizDragndropAnimationEndAlpha() {
		return endAlpha;
	}

	public PointF getQuizDragndropAnimationEndPosition() {
		return endPosition;
	}

	public int getQuizDragndropAnimationEndRotate() {
		return endRotate;
	}

	public int getQuizDragndropAnimationEndScale() {
		return endScale;
	}

	public int getQuizDragndropAnimationFrames() {
		return frameCount;
	}

	public int getQuizDragndropAnimationRepeat() {
		return repeat;
	}

	public int getQuizDragndropAnimationStartAlpha() {
		return startAlpha;
	}

	public PointF getQuizDragndropAnimationStartPosition() {
		return startPosition;
	}

	public int getQuizDragndropAnimationStartRotate() {
		return startRotate;
	}

	public int getQuizDragndropAnimationStartScale() {
		return startScale;
	}

	public int getQuizDragndropAnimationType() {
		return this.animationType;
	}

	public int getQuizDragndropCompleteAnimationObjectRef() {
		return completeAnimationObjectRef;
	}

	public float getQuizDragndropDirection() {
		return direction;
	}

	public int getQuizDragndropFailureAnimationRef() {
		return failureAnimationRef;
	}

	public PointF getQuizDragndropHotspot() {
		return hotspot;
	}

	public int getQuizDragndropPathColor() {
		return pathColor;
	}

	public String getQuizDragndropPathId() {
		return pathId;
	}

	public int getQuizDragndropPathWidth() {
		return pathWidth;
	}

	public int getQuizDragndropPlayAnimationObjectRef() {
		return playAnimationObjectRef;
	}

	public float getQuizDragndropScale() {
		return scale;
	}

	public String getQuizDragndropSourceId() {
		return sourceId;
	}

	public int getQuizDragndropSuccessAnimationRef() {
		return successAnimationRef;
	}

	public String getQuizDragndropTargetId() {
		return targetId;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}

	private PointF hotspotOrDefault() {
		return hotspot != null ? hotspot : new PointF(50f, 50f);
	}

	/**
	 * On a toggle layer the base class decides; otherwise MOVE is offered only for a hit on a
	 * draggable, unlocked, editable sticker, and null otherwise.
	 */
	@Override
	public TransformingType hitTestTransformCursor(PointF point, float pageToScreenScalingRatio) {
		if ( isQuizToggleLayer() )
		{
			return super.hitTestTransformCursor(point, pageToScreenScalingRatio);
		}
		if ( hitTest(pageToScreenScalingRatio, point.x, point.y) )
		{
			if ( isQuizDragndropDragObj() && !isReadonly() && !isLocked() )
			{
				return TransformingType.MOVE;
			}
		}

		return null;
	}

	/**
	 * Returns true once the animation has stopped; each call advances at most one frame however
	 * much time has passed.
	 */
	@Override
	public boolean animate() {
		if ( dragging || !animationReady || paused )
		{
			return false;
		}

		if ( LibConfiguration.USE_ANIMATION_SHOW_AFTER_FRAME_PREPARED )
		{
			if ( !frameDrawn )
			{
				return false;
			}
		}

		{
			int span = this.delay;
			if ( System.currentTimeMillis() - lastFrameTime > span )
			{
				frame += frameStep;
				lastFrameTime = System.currentTimeMillis();
			}
		}

		// 이전 프레임과 반복 계산(반복 횟수 계산 포함)

		boolean wasLast = false;
		boolean wasFirst = false;

		// Looping playback: frames run 0 to frameCount, then wrap to 0 and count one pass; e.g.
		// frameCount 3 and repeat 2 stop on the second wrap.
		if ( oneway || (isFrameDefined() && imageSlides != null) )
		{
			wasLast = frame == frameCount;

			if ( wasLast && frameStep > 0 ) // 정방향 재생 끝
			{
				if ( repeat != 0 )
				{
					repeatRemaining -= 1;
				}

				frame = 0; // 첫 프레임부터 다시
			}
		}
		else
		{
			// Back-and-forth playback: reverse at the last frame, and count a pass when returning
			// to frame 0.
			wasLast = frame == frameCount-1;
			wasFirst = frame == 0;

			if ( wasLast || wasFirst )
			{
				if ( wasLast && frameStep > 0 ) // 정방향 재생 중 마지막 프레임
				{
					frameStep *= -1;
				}

				if ( wasFirst && frameStep < 0 ) // 역방향 재생 중 마지막 프레임
				{
					if ( repeat != 0 )
					{
						repeatRemaining -= 1;
					}

					frameStep *= -1;
				}
			}
		}

		// A pass boundary with no passes left ends the animation.
		if ( (wasLast || wasFirst) && repeatRemaining == 0 )
		{
			stopAnimation();
		}

		return !animating;
	}

	/**
	 * Resets the counters and sets animationReady, which also lets draw start using slide frames.
	 */
	private void startAnimation()
	{
		frame = 0;
		lastFrameTime = System.currentTimeMillis();
		frameStep = 1;
		repeatRemaining = repeat == 0 ? 1 : repeat;

		animationReady = true;
		animating = true;
	}

	/**
	 * Hides the sticker first if it should end hidden, then runs the callback; the slide service's
	 * repeat-end listener also calls this.
	 */
	private void stopAnimation()
	{
		animating = false;

		if ( isQuizDragndropAnimationFinalHidden() )
		{
			setQuizDragndropAnimationStateHidden(true);
		}

		if ( onAnimationComplete != null )
		{
			onAnimationComplete.run();
		}
	}

	@Override
	public boolean isAnimating() {
		return animating;
	}

	public boolean isAnimationDefined()
	{
		return getQuizDragndropAnimationType() == 1;
	}

	@Override
	public boolean isBorderWidthUsable() {
		return false;
	}

	@Override
	public boolean isColorUsable() {
		return false;
	}

	@Override
	public boolean isDelegatedDraw() {
		return false;
	}

	public boolean isFrameDefined()
	{
		return getQuizDragndropAnimationType() == 2;
	}

	@Override
	public boolean isInnerColorUsable() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	public boolean isQuizDragndropAnimationFinalHidden() {
		return finalHidden;
	}

	public boolean isQuizDragndropAnimationInitialHidden() {
		return initialHidden;
	}

	public boolean isQuizDragndropAnimationOneway() {
		return oneway;
	}

	public boolean isQuizDragndropAnimationStateHidden() {
		return stateHidden;
	}

	public boolean isQuizDragndropAnimationUsePath() {
		return usePath;
	}

	public boolean isQuizDragndropDragObj() {
		return dragObj;
	}

	public boolean isQuizDragndropFlipX() {
		return flipX;
	}

	public boolean isQuizDragndropFlipY() {
		return flipY;
	}

	public boolean isQuizDragndropPathDraw() {
		return pathDraw;
	}

	public boolean isQuizDragndropRotatable() {
		return rotatable;
	}

	public boolean isQuizDropComplete()
	{
		return dropBox != null;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public boolean isScaleAdjustable() {
		return false;
	}

	/**
	 * Clearing animationReady makes animate return false until startAnimation runs. Sprite mode
	 * loads its frames through a background runnable; other modes start right away.
	 */
	@Override
	public void onAnimationInit() {
		animationReady = false;

		if ( isFrameDefined() )
		{
			initializeAnimationFrame();
		}
		else
		{
			initializeAnimationPath(false);

			startAnimation();
		}
	}

	public void initializeAnimationFrame()
	{
		// Opens the zip named by the EZPDF_DRAGNDROP action's media URI. Load failures are caught,
		// so the path is still built and the animation still starts.
		ThreadUtil.checkAndRunOnBackgroundThread(new Runnable() {

			@Override
			public void run()
			{
				Action action = getAction("EZPDF_DRAGNDROP");
				if ( action != null )
				{
					Uri uri = action.getMediaContentUri(null, true);
					if ( uri != null )
					{
						// zip 안의 프레임 이미지를 재생할 서비스

						if ( imageSlides == null )
						{
							imageSlides = new ImageSlideService(ImageSlideService.ControlType.None);
						}

						try {
							if ( imageSlides.openZip(new FileInputStream(uri.getPath()), repeat) )
							{
								if ( imageSlides != null )
								{
									imageSlides.setOnPlayStateChangeListener(new ImageSlideService.OnPlayStateChangeListener() {

										@Override
										public void onRepeatEnd(boolean forward) {
											stopAnimation();
										}

									});
								}
							}
						} catch (Throwable t) {
						}
					}
				}

				initializeAnimationPath(false);

				startAnimation();
			}

		});
	}

	/**
	 * Builds pathPoints, pathRotations, frameScales and frameAlphas. For a drag, the named path is
	 * used and sampled every 10 units of length at dragZoom, so a length of 250 gives 25 points.
	 */
	public void initializeAnimationPath(boolean dragging) {
		int frameCount = this.frameCount;

		if ( dragging ? AssignChecker.isAssigned(this.getQuizDragndropPathId()) : isQuizDragndropAnimationUsePath() )
		{
			InkAnnotation path = getPDF().getAnnotationService().getQuizDragndropPathAnnotation(this);
			if ( path != null )
			{
				if ( dragging )
				{
					frameCount = (int)(path.measureLength(this.dragZoom) / 10f);
				}

				PointF[] points = new PointF[frameCount];
				PointF[] tangents = new PointF[frameCount];

				// If sampling fails, the earlier arrays are kept.
				if ( path.fillPoints(frameCount, points, tangents) )
				{
					pathPoints = points;

					if ( rotatable )
					{
						pathRotations = new float[frameCount];
						for ( int i=0; i<frameCount; i+=1 )
						{
							PointF s = tangents[i];
							pathRotations[i] = (float)DrawUtil.toDegree(Math.atan2(s.y, s.x));
						}
					}
					else
					{
						pathRotations = null;
					}
				}

			}
		}
		else
		{
			// Without a path, all points sit at the hotspot of the unscaled area, plus the start
			// offset or a straight line from the start to the end offset.
			RectF a = super.area(1f);
			PointF hotspot = hotspotOffset(super.area(1f));
			PointF startOffset = startPosition != null ? startPosition : new PointF(0f, 0f);
			if ( startPosition == null || startPosition.equals(endPosition) )
			{
				// 시작과 끝 좌표가 같으면 동일한 좌표를 frameCount 만큼 만들어줌.

				pathPoints = new PointF[frameCount];
				for ( int i=0; i<frameCount; i+=1 )
				{
					pathPoints[i] = new PointF(a.left+hotspot.x+startOffset.x, a.top+hotspot.y+startOffset.y);
				}

				pathRotations = null;
			}
			else
			{
				Path path = new Path();
				path.moveTo(a.left+hotspot.x+startPosition.x, a.top+hotspot.y+startPosition.y);
				path.lineTo(a.left+hotspot.x+endPosition.x, a.top+hotspot.y+endPosition.y);

				List<PointF> points = new ArrayList<PointF>();
				List<PointF> tangents = new ArrayList<PointF>();

				DrawUtil.getPoints(path, frameCount, points, tangents);

				pathPoints = points.toArray(new PointF[0]);

				if ( this.rotatable )
				{
					pathRotations = new float[tangents.size()];

					for ( int i=0,iEnd=tangents.size(); i<iEnd; i+=1 )
					{
						PointF s = tangents.get(i);

						pathRotations[i] = (float)DrawUtil.toDegree(Math.atan2(s.y, s.x));
					}
				}
				else
				{
					pathRotations = null;
				}
			}
		}

		// frameScales
		{
			float start = this.startScale / 100f;
			float end = this.endScale / 100f;
			float span = (end - start) / frameCount;

			frameScales = new float[frameCount];
			for ( int i=0,iEnd=frameScales.length; i<iEnd; i+=1 )
			{
				frameScales[i] = start + i * span;
			}
		}

		// A nonzero start or end rotation replaces the path tangent angles.
		if ( startRotate != 0 || endRotate != 0 )
		{
			float start = this.startRotate;
			float end = this.endRotate;
			float span = (end - start) / frameCount;

			pathRotations = new float[frameCount];
			for ( int i=0,iEnd=pathRotations.length; i<iEnd; i+=1 )
			{
				pathRotations[i] = start + i * span;
			}
		}

		// frameAlphas
		if ( startAlpha < 100 || endAlpha < 100 )
		{
			float start = startAlpha / 100f * 255f;
			float end = endAlpha / 100f * 255f;
			float span = (end - start) / frameCount;

			frameAlphas = new int[frameCount];
			for ( int i=0,iEnd=frameAlphas.length; i<iEnd; i+=1 )
			{
				frameAlphas[i] = (int)(start + i * span);
			}
		}
	}

	/**
	 * Releases the slide service; the next sprite init creates a new one.
	 */
	@Override
	public void onAnimationStop() {
		animationReady = false;

		animating = false;

		if ( imageSlides != null )
		{
			imageSlides.close();
			imageSlides = null;
		}
	}

	/**
	 * Completes a drag. A target id like q#1 moves on to q#2 if that drop box exists, and the path
	 * id's number is also raised. The position offset is taken while dragging is still true, so
	 * area returns the dragged rect.
	 */
	public void onDragEnd(SquareAnnotation dropBox)
	{
		boolean sourceIdChanged = false;
		boolean pathIdChanged = false;

		if ( dropBox != null )
		{
			// TargetId가 n#x 형식이고 n#(x+1) 드롭박스가 있으면 다음 타겟으로 넘어감.
			// 다음 타겟을 찾았다면 SourceId도 갱신하고, PathId도 갱신

			int index = this.targetId.indexOf("#");
			if ( index >= 0 )
			{
				// Integer.parseInt throws NumberFormatException if the text after # is not a
				// number.
				String anotherTargetId = this.targetId.substring(0, index+1) + (Integer.parseInt(this.targetId.substring(index+1))+1);

				for ( SquareAnnotation anotherDropBox : getPDF().getAnnotationService().getQuizDropBoxesFromCached(getPage()) )
				{
					if ( anotherTargetId.equals(anotherDropBox.getQuizDragndropId()) )
					{
						this.sourceId = this.targetId; // targetId = n#2, sourceId = n#1
						this.targetId = anotherTargetId;

						sourceIdChanged = true;

						break;
					}
				}
			}

			if ( sourceIdChanged && AssignChecker.isAssigned(this.pathId) )
			{
				int indexPathId = this.pathId.indexOf("#");
				if ( indexPathId >= 0 )
				{
					this.pathId = this.pathId.substring(0, indexPathId+1) + (Integer.parseInt(this.pathId.substring(indexPathId+1))+1);

					pathIdChanged = true;
				}
			}
		}

		// The move is kept only for a drop on a box, or for a sticker with no target id.
		if ( AssignChecker.isAssigned(this.dragPoints) && (dropBox != null || AssignChecker.isEmpty(getQuizDragndropTargetId())) )
		{
			RectF source = super.area(1f);
			RectF target = area(1f);

			setPositionXAdj(target.left - source.left);
			setPositionYAdj(target.top - source.top);

			getPDF().getAnnotationService().updateFinalizeAnnotationTransformAdj(this);
		}

		dragging = false;
		dragPoints.clear();

		// The drag replaced pathPoints, so a running animation gets its own path back.
		if ( animating )
		{
			initializeAnimationPath(false);
		}

		// The drop box is not recorded as the final drop when both ids moved on to the next
		// target.
		if ( !sourceIdChanged || !pathIdChanged ) // 다음 타겟으로 넘어간 경우 드롭 완료로 처리하지 않음.
		{
			this.dropBox = dropBox;
		}
	}

	/**
	 * With no path, every point is kept. On a path, the drag only advances when the finger comes
	 * within snapDistance of the next point, so points cannot be skipped and the drag stops at the
	 * last one.
	 */
	public void onDragMove(float pageToScreenScalingRatio, PointF current) {

		PointF p = new PointF(current.x/pageToScreenScalingRatio, current.y/pageToScreenScalingRatio); // 드래그 중 포지션은 일관되게 사용할 수 있도록 페이지 1:1인 상태로 계산.

		if ( !dragging )
		{
			onDragStart(pageToScreenScalingRatio, p);
		}
		else
		{
			if ( pathIndex < 0 )
			{
				// 경로가 없음

				dragPoints.add(p);
			}
			else
			{
				if ( pathIndex < pathPoints.length-1 )
				{
					// 다음 경로 좌표를 따라서

					PointF next = pathPoints[pathIndex+1];

					if ( DrawUtil.distance(p, next) < snapDistance )
					{
						dragPoints.add(next);
						pathIndex += 1;
					}
				}
			}
		}

	}

	/**
	 * current arrives in page units. snapDistance is 45 scaled by the ratio of page size to screen
	 * size, e.g. 600/1200 gives 22.5. A grab 30 units into a 120-wide area gives 25%.
	 */
	public void onDragStart(float pageToScreenScalingRatio, PointF current) {
		this.dragZoom = pageToScreenScalingRatio;

		RectF a = super.area(1f);

		if ( snapDistance == 0f )
		{
			float multiple = Math.min(getPDF().getPageWidth(getPage(), 1f), getPDF().getPageHeight(getPage(), 1f)) / Math.min(LibConfiguration.SCREEN_WIDTH, LibConfiguration.SCREEN_HEIGHT);

			snapDistance = multiple * 45f;
		}

		this.dragHotspotPercent = new PointF((current.x-a.left) / a.width() * 100f, (current.y-a.top) / a.height() * 100f);

		dragPoints.clear();

		boolean pathExists = false;

		// On a path, the drag starts from the path's first point rather than from the finger.
		if ( AssignChecker.isAssigned(getQuizDragndropPathId()) )
		{
			// 새로 생성

			initializeAnimationPath(true);

			if ( AssignChecker.isAssigned(pathPoints) )
			{
				pathExists = true;
				dragPoints.add(pathPoints[0]);
				pathIndex = 0;
			}
		}

		if ( !pathExists )
		{
			pathIndex = -1;
			dragPoints.add(current);
		}

		dragging = true;
	}

	/**
	 * The paused flag stops animate; sprite playback is also paused in the slide service.
	 */
	@Override
	public void pause() {
		paused = true;
		if ( isFrameDefined() ) {
			if ( imageSlides != null ) {
				imageSlides.pause();
			}
		}
	}

	/**
	 * Reloads the ids from the PDF, clears the drop, centres the sticker on its source box and
	 * clears the target box's completion. It also rewinds the animation counters, restores the
	 * initial hidden state and commits the position.
	 */
	@Override
	public void reset() {

		if ( isQuizDragndropDragObj() )
		{
			this.pathId = getPDF().getAnnotationNameValue(this, "EZPDF_DRAGNDROP.PATH", null);
			this.sourceId = getPDF().getAnnotationNameValue(this, "EZPDF_DRAGNDROP.SOURCE", null);
			this.targetId = getPDF().getAnnotationNameValue(this, "EZPDF_DRAGNDROP.TARGET", null);

			dropBox = null;

			SquareAnnotation source = null;
			SquareAnnotation target = null;

			List<SquareAnnotation> dropBoxes;
			if ( !AssignChecker.isEmpty(this.sourceId) && isQuizDragndropDragObj()
					&& !AssignChecker.isEmpty(dropBoxes = getPDF().getAnnotationService().getQuizDropBoxesFromCached(getPage())) )
			{
				for ( SquareAnnotation squareAnnotation : dropBoxes )
				{
					if ( sourceId.equals(squareAnnotation.getQuizDragndropId()) )
					{
						source = squareAnnotation;
					}

					if ( targetId != null && targetId.equals(squareAnnotation.getQuizDragndropId()) )
					{
						target = squareAnnotation;
					}
				}
			}

			if ( source != null )
			{
				RectF ownArea = super.area(1f);
				RectF sourceArea = source.area(1f);
				// Offset between the centres, e.g. source centre 300 and own centre 250 give +50.
				setPositionXAdj(sourceArea.centerX() - ownArea.centerX());
				setPositionYAdj(sourceArea.centerY() - ownArea.centerY());
			}

			if ( target != null )
			{
				target.resetDragComplete();
			}
		}

		if ( isAnimationDefined() || isFrameDefined() )
		{
			frame = 0;
			lastFrameTime = System.currentTimeMillis();
			frameStep = 1;
			repeatRemaining = repeat == 0 ? 1 : repeat;

			animating = false;

			setQuizDragndropAnimationStateHidden(isQuizDragndropAnimationInitialHidden());
		}

		getPDF().getAnnotationService().updateFinalizeAnnotationTransformAdj(this);
	}

	@Override
	public void resume() {
		paused = false;
		if ( isFrameDefined() ) {
			if ( imageSlides != null ) {
				imageSlides.resume();
			}
		}
	}

	public void setOnAnimationComplete(Runnable onAnimationComplete) {
		this.onAnimationComplete = onAnimationComplete;
	}

	public void setQuizDragndropAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setQuizDragndropAnimationAutoReset(int autoReset) {
		this.autoReset = autoReset;
	}

	public void setQuizDragndropAnimationAutoplay(int autoplay) {
		this.autoplay = autoplay;
	}

	public void setQuizDragndropAnimationDelay(int delay) {
		this.delay = delay;
	}

	public void setQuizDragndropAnimationEndAlpha(int alpha) {
		this.endAlpha = alpha;
	}

	public void setQuizDragndropAnimationEndPosition(PointF position) {
		this.endPosition = position;
	}

	public void setQuizDragndropAnimationEndRotate(int rotate) {
		this.endRotate = rotate;
	}

	public void setQuizDragndropAnimationEndScale(int scale) {
		this.endScale = scale;
	}

	public void setQuizDragndropAnimationFinalHidden(boolean hidden) {
		this.finalHidden = hidden;
	}

	public void setQuizDragndropAnimationFrames(int frames) {
		this.frameCount = frames;
	}

	public void setQuizDragndropAnimationInitialHidden(boolean hidden) {
		this.initialHidden = hidden;
	}

	public void setQuizDragndropAnimationOneway(boolean oneway) {
		this.oneway = oneway;
	}

	public void setQuizDragndropAnimationRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setQuizDragndropAnimationStartAlpha(int alpha) {
		this.startAlpha = alpha;
	}

	public void setQuizDragndropAnimationStartPosition(PointF position) {
		this.startPosition = position;
	}

	public void setQuizDragndropAnimationStartRotate(int rotate) {
		this.startRotate = rotate;
	}

	public void setQuizDragndropAnimationStartScale(int scale) {
		this.startScale = scale;
	}

	public void setQuizDragndropAnimationStateHidden(boolean hidden) {
		this.stateHidden = hidden;
	}

	public void setQuizDragndropAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public void setQuizDragndropAnimationUsePath(boolean usePath) {
		this.usePath = usePath;
	}

	public void setQuizDragndropCompleteAnimationObjectRef(int ref) {
		this.completeAnimationObjectRef = ref;
	}

	public void setQuizDragndropDirection(float direction) {
		this.direction = direction;
	}

	public void setQuizDragndropDragObj(boolean dragObj) {
		this.dragObj = dragObj;
	}

	public void setQuizDragndropFailureAnimationRef(int ref) {
		this.failureAnimationRef = ref;
	}

	public void setQuizDragndropFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setQuizDragndropFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	public void setQuizDragndropHotspot(PointF hotspot) {
		this.hotspot = hotspot;
	}

	/**
	 * pathPaint, used for the drag trail, exists only after this or the width setter has run.
	 */
	public void setQuizDragndropPathColor(int pathColor) {
		this.pathColor = pathColor;
		ensurePathPaint().setColor(pathColor);
	}

	public void setQuizDragndropPathDraw(boolean pathDraw) {
		this.pathDraw = pathDraw;
	}

	public void setQuizDragndropPathId(String pathId) {
		this.pathId = pathId;
	}

	public void setQuizDragndropPathWidth(int pathWidth) {
		this.pathWidth = pathWidth;
		ensurePathPaint().setStrokeWidth(pathWidth);
	}

	public void setQuizDragndropPlayAnimationObjectRef(int ref) {
		this.playAnimationObjectRef = ref;
	}

	public void setQuizDragndropRotatable(boolean rotatable) {
		this.rotatable = rotatable;
	}

	public void setQuizDragndropScale(float scale) {
		this.scale = scale;
	}

	public void setQuizDragndropSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setQuizDragndropSuccessAnimationRef(int ref) {
		this.successAnimationRef = ref;
	}

	public void setQuizDragndropTargetId(String targetId) {
		this.targetId = targetId;
	}



	/**
	 * Created on first use with a round-capped stroke style; color and width come from the
	 * setters.
	 */
	private Paint ensurePathPaint() {
		if ( this.pathPaint == null ) {
			this.pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.pathPaint.setStyle(Paint.Style.STROKE);
			this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
			this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
		}
		return this.pathPaint;
	}
}
