/*
 * Draws a page-curl turn. The destination page is drawn whole, the current page is clipped to its
 * still-flat part, shadows run along the fold, and the flap's back gets the page's average colour
 * plus a mirrored bitmap. The fold is anchored at the page corner nearest the start point and
 * driven by the point (myEndX, myEndY). setupAnimatedScrollingStart places that point,
 * startAnimatedScrollingInternal sets a speed multiplier and takes the first step, and each doStep
 * moves the point horizontally until it passes its target.
 */
package com.lanbevia.runaengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanbevia.runaengine.animation.BDBAnimationView.PageIndex;
import com.lanbevia.runaengine.common.BDBUtil;

public class BDBCurlAnimationProvider extends BDBAnimationProvider {
	private final Paint bitmapPaint = new Paint();
	private final Paint backPaint = new Paint();
	private final Paint shadowPaint = new Paint();

	private Path curlPath = new Path();
	private Path highlightPath = new Path();
	private Path edgePath = new Path();

	private float speedFactor = 1;

	public BDBCurlAnimationProvider(final BDBBitmapManager p_bmpManager, final onAnimationEndListener p_listener) {
		super(p_bmpManager, p_listener);
		backPaint.setAntiAlias(true);
		backPaint.setAlpha(255);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setShadowLayer(15, 0, 0, 0xC0000000);
	}

	@Override
	public void doStep() {
		if (!getMode().Auto) {
			return;
		}
		// Speed is read before the multiplier grows it, so the first step uses the starting speed.
		int speed = (int) Math.abs(mySpeed);
		mySpeed *= speedFactor;

		int x = 0;
		int y = 0;

		// The corner lies on the right or bottom edge when the start point is past the middle, and
		// at 0 otherwise.
		x = myStartX > myWidth / 2 ? myWidth : 0;
		y = myStartY > myHeight / 2 ? myHeight : 0;

		// Forward turns drive the point a full width past the far edge (2 * width from the left
		// corner, -width from the right). Backward turns stop at the corner itself.
		int pageToPositionX = 0;
		if (getMode() == Mode.AnimatedScrollingForward) {
			pageToPositionX = (x == 0) ? 2 * myWidth : -myWidth;
		} else {
			pageToPositionX = x;
		}

		final int halfDiffLength = 1 * Math.abs(myEndX - x);
		final int halfSumLength = Math.abs(myEndY - y);

		// When the point is farther from the corner horizontally than vertically, speed is scaled
		// by that ratio. For example, 300 against 100 turns speed 10 into 30. A zero distance
		// skips the scaling.
		if (halfDiffLength != 0 && halfSumLength != 0 && halfDiffLength >= halfSumLength) {
			speed = speed * halfDiffLength / halfSumLength;
		}

		// Both a forward turn from the left corner and a backward turn toward the right corner
		// move right.
		final boolean isPageScrollingToRight = (getMode() == Mode.AnimatedScrollingForward) ? (x == 0) : (x != 0);
		if (isPageScrollingToRight) {
			myEndX += speed;
			if (myEndX >= pageToPositionX) {
				terminate();
				return;
			}
		} else {
			myEndX -= speed;
			if (myEndX <= pageToPositionX) {
				terminate();
				return;
			}
		}
	}

	@Override
	protected void drawInternal(final Canvas p_canvas) {
		try {
			final Bitmap fore = getBitmapFrom();
			final Bitmap back = getBitmapBlankFrom();

			// The destination page goes down first, and everything after paints over it.
			p_canvas.drawBitmap(getBitmapTo(), 0, 0, bitmapPaint);

			int x = 0;
			int y = 0;

			x = myStartX > myWidth / 2 ? myWidth : 0;
			y = myStartY > myHeight / 2 ? myHeight : 0;

			// This is the corner diagonally opposite the dragged one.
			int rightAngleVertexX = Math.abs(myWidth - x);
			int rightAngleVertexY = Math.abs(myHeight - y);

			int displayTargetX;
			int displayTargetY;
			if (myDirection.IsHorizontal) {
				displayTargetX = this.myEndX;
				if (getMode().Auto) {
					displayTargetY = this.myEndY;
				} else {
					// In manual mode the point is kept within the corner's half and at least 1
					// pixel from the edge. For example, y 0, height 800 and myEndY 600 give 400.
					if (y == 0) {
						displayTargetY = Math.max(1, Math.min(myHeight / 2, myEndY));
					} else {
						displayTargetY = Math.max(myHeight / 2, Math.min(myHeight - 1, myEndY));
					}
				}
			} else {
				displayTargetY = myEndY;
				if (getMode().Auto) {
					displayTargetX = this.myEndX;
				} else {
					if (x == 0) {
						displayTargetX = Math.max(1, Math.min(myWidth / 2, myEndX));
					} else {
						displayTargetX = Math.max(myWidth / 2, Math.min(myWidth - 1, myEndX));
					}
				}
			}

			// The clamp to at least 1 keeps the divisions below from dividing by zero.
			int distX = Math.max(1, Math.abs(displayTargetX - x));
			int distY = Math.max(1, Math.abs(displayTargetY - y));

			int middleFromX = 0;
			int middleFromY = 0;

			// These are where the perpendicular bisector of corner and drag point crosses the
			// horizontal and vertical edges. With the corner at (0, 0) and the point at (40, 30),
			// middleFromX = (900 / 40 + 40) / 2 = 31 and middleFromY = (1600 / 30 + 30) / 2 = 41,
			// with integer division truncating.
			middleFromX = x == 0 ? (distY * distY / distX + distX) / 2 : x - (distY * distY / distX + distX) / 2;

			middleFromY = y == 0 ? (distX * distX / distY + distY) / 2 : y - (distX * distX / distY + distY) / 2;

			// Half distances from the dragged corner to where the fold meets each page edge
			final float breakXDX = displayTargetX - middleFromX;
			final float breakXDY = displayTargetY - y;
			float middleBreakX = (float) Math.sqrt(breakXDX * breakXDX + breakXDY * breakXDY) / 2f;
			// The sign flips so that subtracting the break always moves away from the corner along
			// that edge.
			middleBreakX = x == 0 ? -middleBreakX : middleBreakX;
			final float breakYDX = displayTargetX - x;
			final float breakYDY = displayTargetY - middleFromY;
			float middleBreakY = (float) Math.sqrt(breakYDX * breakYDX + breakYDY * breakYDY) / 2f;
			middleBreakY = y == 0 ? -middleBreakY : middleBreakY;

			// The path runs from the drag point along the fold, curves onto the vertical edge,
			// goes around the far corners, comes back along the horizontal edge and curves into
			// the fold.
			curlPath.rewind();
			curlPath.moveTo(displayTargetX, displayTargetY);
			curlPath.lineTo((displayTargetX + x) / 2, +(displayTargetY + middleFromY) / 2);
			curlPath.quadTo(x, middleFromY, x, middleFromY - middleBreakY);
			// The corner on the vertical edge is added only when the fold meets that edge inside
			// the page height.
			if (Math.abs(middleFromY - middleBreakY - y) < myHeight) {
				curlPath.lineTo(x, rightAngleVertexY);
			}
			curlPath.lineTo(rightAngleVertexX, rightAngleVertexY);
			if (Math.abs(middleFromX - middleBreakX - x) < myWidth) {
				curlPath.lineTo(rightAngleVertexX, y);
			}
			curlPath.lineTo(middleFromX - middleBreakX, y);
			curlPath.quadTo(middleFromX, y, (displayTargetX + middleFromX) / 2, (displayTargetY + y) / 2);

			edgePath.moveTo(middleFromX - middleBreakX, y);
			edgePath.quadTo(middleFromX, y, (displayTargetX + middleFromX) / 2, (displayTargetY + y) / 2);
			p_canvas.drawPath(edgePath, shadowPaint);
			// Rewinding is needed because moveTo alone would keep the previous contour in the
			// path.
			edgePath.rewind();
			edgePath.moveTo((displayTargetX + x) / 2, (displayTargetY + middleFromY) / 2);
			edgePath.quadTo(x, middleFromY, x, middleFromY - middleBreakY);
			p_canvas.drawPath(edgePath, shadowPaint);
			edgePath.rewind();

			p_canvas.save();

			p_canvas.clipPath(curlPath);
			p_canvas.drawBitmap(fore, 0, 0, bitmapPaint);

			p_canvas.restore();

			final int avg = BDBUtil.getAverageColor(fore);
			shadowPaint.setColor(avg);

			// Built from points 1/2, 1/4 and 1/8 of the way from the fold points toward the drag
			// point, so the flap's back sits inside the curled edge.
			highlightPath.rewind();
			highlightPath.moveTo(displayTargetX, displayTargetY);
			highlightPath.lineTo((displayTargetX + x) / 2, +(displayTargetY + middleFromY) / 2);
			highlightPath.quadTo((3 * x + displayTargetX) / 4, (3 * middleFromY + displayTargetY) / 4, (7 * x + displayTargetX) / 8,
					(7 * middleFromY + displayTargetY - 2 * middleBreakY) / 8f);
			highlightPath.lineTo((7 * middleFromX + displayTargetX - 2 * middleBreakX) / 8f, (7 * y + displayTargetY) / 8);
			highlightPath.quadTo((displayTargetX + 3 * middleFromX) / 4, (displayTargetY + 3 * y) / 4, (displayTargetX + middleFromX) / 2, (displayTargetY + y) / 2);

			p_canvas.drawPath(highlightPath, shadowPaint);

			p_canvas.save();
			p_canvas.clipPath(highlightPath);

			// Flips the back bitmap vertically, moves it to the drag point and rotates it about
			// that point. The angle comes from atan2 between the drag point and the fold point on
			// the vertical edge, and is mirrored and offset by 180 for a bottom corner.
			Matrix matrix = new Matrix();
			matrix.postScale(1, -1);
			matrix.postTranslate(displayTargetX - x, displayTargetY + y);
			matrix.postRotate(
					y == 0 ? (float) Math.atan2(displayTargetX - x, displayTargetY - middleFromY) * -57.295647f
							: 180f - (float) Math.atan2(displayTargetX - x, displayTargetY - middleFromY) * 57.295647f, displayTargetX, displayTargetY);
			p_canvas.drawBitmap(back, matrix, backPaint);

			p_canvas.restore();

		} catch (final Exception eoip) {}
	}

	/**
	 * Caches a map from each Direction ordinal to a case number: leftToRight 1, rightToLeft 2, up
	 * 3, down 4.
	 */
	private static int[] directionMap;

	private static int[] buildDirectionMap() {
		if (directionMap != null) {
			return directionMap;
		}
		final int[] map = new int[BDBAnimationView.Direction.values().length];
		try {
			map[BDBAnimationView.Direction.down.ordinal()] = 4;
		} catch (final NoSuchFieldError er) {}
		try {
			map[BDBAnimationView.Direction.leftToRight.ordinal()] = 1;
		} catch (final NoSuchFieldError er) {}
		try {
			map[BDBAnimationView.Direction.rightToLeft.ordinal()] = 2;
		} catch (final NoSuchFieldError er) {}
		try {
			map[BDBAnimationView.Direction.up.ordinal()] = 3;
		} catch (final NoSuchFieldError er) {}
		return directionMap = map;
	}

	@Override
	public PageIndex getPageToScrollTo(int p_x, int p_y) {
		if (this.myDirection == null) {
			return PageIndex.current;
		}
		switch (buildDirectionMap()[myDirection.ordinal()]) {
			case 1: {
				return myStartX < myWidth / 2 ? PageIndex.next : PageIndex.previous;
			}
			case 2: {
				return myStartX < myWidth / 2 ? PageIndex.previous : PageIndex.next;
			}
			case 3: {
				return myStartY < myHeight / 2 ? PageIndex.previous : PageIndex.next;
			}
			case 4: {
				return myStartY < myHeight / 2 ? PageIndex.next : PageIndex.previous;
			}
			default: {
				return PageIndex.current;
			}
		}
	}

	@Override
	protected void setupAnimatedScrollingStart(final Integer p_xFrom, final Integer p_yFrom) {
		// With no start point, the drag begins 3 pixels in from an edge (the right or bottom edge
		// when mySpeed is negative) and 1 pixel along the other axis.
		if (p_xFrom == null || p_yFrom == null) {

			if (myDirection.IsHorizontal) {
				myStartX = myEndX = mySpeed < 0 ? myWidth - 3 : 3;
				myStartY = myEndY = 1;
			} else {
				myStartX = myEndX = 1;
				myStartY = myEndY = mySpeed < 0 ? myHeight - 3 : 3;
			}
		} else {
			// Otherwise it snaps to the nearest corner, limits the offset to a fifth of the page,
			// and caps the cross-axis offset at a third of the main one. For example, width 1000,
			// height 1500, start (900, 100), horizontal: corner (1000, 0), dx 100, dy min(100, 33)
			// = 33, start (900, 33).
			final int x = p_xFrom > myWidth / 2 ? myWidth : 0;
			final int y = p_yFrom > myHeight / 2 ? myHeight : 0;

			int dx = Math.min(Math.abs(p_xFrom - x), myWidth / 5);
			int dy = Math.min(Math.abs(p_yFrom - y), myHeight / 5);

			if (myDirection.IsHorizontal) {
				dy = Math.min(dy, dx / 3);
			} else {
				dx = Math.min(dx, dy / 3);
			}
			myStartX = myEndX = Math.abs(x - dx);
			myStartY = myEndY = Math.abs(y - dy);
		}
	}

	@Override
	protected void startAnimatedScrollingInternal(final int p_speed) {
		// Speed 4 gives a factor of 2, doubling the speed each step. Speed 0 keeps it constant and
		// negative values slow it. The first step then runs at once.
		speedFactor = (float) Math.pow(2.0, 0.25 * p_speed);
		mySpeed *= 1.5;
		doStep();
	}
}
