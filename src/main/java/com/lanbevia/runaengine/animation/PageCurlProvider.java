/*
 * Draws and animates a corner page curl: the corner nearest where the drag started is folded
 * toward the touch point, with shadows on the fold edges and the mirrored back of the page on the
 * flap. `updateAnimation` moves `touchX` toward an end position during automatic modes.
 * `drawPageCurl` reads the shared `touchX`/`touchY` and `startX`/`startY` to build its paths each
 * frame. `setSpeedLevel` changes how fast that motion accelerates.
 */
package com.lanbevia.runaengine.animation;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanbevia.runaengine.common.ResourceLoader;

public class PageCurlProvider extends BDBAnimationProvider {

    private final Paint basePaint = new Paint();
    private final Paint flipPaint = new Paint();
    private final Paint shadowPaint = new Paint();
    final Path curlPath = new Path();
    final Path foldPath = new Path();
    final Path edgePath = new Path();
    /**
     * Multiplier applied to `speed` on every `updateAnimation` call, so the step grows or shrinks
     * geometrically.
     */
    private float speedFactor;

    public PageCurlProvider(AnimationHost host, BDBAnimationProvider.Listener window) {
        super(host, window);
        this.speedFactor = 1.0f;
        this.flipPaint.setAntiAlias(true);
        this.flipPaint.setAlpha(255);
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        // Blurred shadow with zero offset, so the shadow spreads evenly around each edge path.
        this.shadowPaint.setShadowLayer(15.0f, 0.0f, 0.0f, -1073741824);
    }

    @Override
    public BDBAnimationView.PageIndex pageIndexAt(int x, int y) {
        // The result depends only on the direction and on which half the drag started in
        // (`startX`/`startY`), not on `x` and `y`.
        if (this.direction == null) {
            return BDBAnimationView.PageIndex.current;
        }
        switch (this.direction) {
            case leftToRight:
                return this.startX < this.width / 2 ? BDBAnimationView.PageIndex.next : BDBAnimationView.PageIndex.previous;
            case rightToLeft:
                return this.startX < this.width / 2 ? BDBAnimationView.PageIndex.previous : BDBAnimationView.PageIndex.next;
            case up:
                return this.startY < this.height / 2 ? BDBAnimationView.PageIndex.previous : BDBAnimationView.PageIndex.next;
            case down:
                return this.startY < this.height / 2 ? BDBAnimationView.PageIndex.next : BDBAnimationView.PageIndex.previous;
            default:
                return BDBAnimationView.PageIndex.current;
        }
    }

    @Override
    public void updateAnimation() {
        // Manual drags move `touchX` from touch events, so only auto modes advance here.
        if (!getMode().Auto) {
            return;
        }
        // The step is taken before the speed is scaled, so a change from `speedFactor` first shows
        // on the next frame.
        int step = (int) Math.abs(this.speed);
        this.speed *= this.speedFactor;
        // The curled corner is the one nearest the drag start; a start exactly at the midpoint
        // counts as the left or top corner.
        int targetX = this.startX <= this.width / 2 ? 0 : this.width;
        int targetY = this.startY <= this.height / 2 ? 0 : this.height;
        // x position at which the animation ends
        int endX;
        // Scrolling forward sends the page past the opposite edge (to twice the width or one width
        // off-screen); other auto modes return to the corner.
        if (getMode() == Mode.AnimatedScrollingForward) {
            if (targetX == 0) {
                endX = this.width * 2;
            } else {
                endX = -this.width;
            }
        } else {
            endX = targetX;
        }
        int dx = Math.abs(this.touchX - targetX);
        int dy = Math.abs(this.touchY - targetY);
        if (dx != 0 && dy != 0) {
            if (dx < dy) {
                int scaled = dy * step / dx;
            } else {
                // Stretches the x step by the slope, e.g. step 10, `dx` 200, `dy` 100 gives 20.
                step = step * dx / dy;
            }
        }
        // Forward here means `touchX` increases, which is true when scrolling forward from the
        // left corner or returning to the right corner.
        boolean Forward = getMode() == Mode.AnimatedScrollingForward ? targetX == 0 : targetX != 0;
        if (Forward ? (this.touchX += step) >= endX : (this.touchX -= step) <= endX) {
            stopAnimation();
        }
    }

    @Override
    protected void setSpeedLevel(int level) {
        // Level 4 gives a factor of 2^(4*0.25) = 2.0, level 0 gives 1.0, and level -4 gives 0.5.
        this.speedFactor = (float) Math.pow(2.0d, ((double) level) * 0.25d);
        this.speed = (float) (((double) this.speed) * 1.5d);
        updateAnimation();
    }

    @Override
    @SuppressLint("FloatMath")
    protected void drawPageCurl(Canvas canvas) {
        try {
            canvas.drawBitmap(getBaseBitmap(), 0.0f, 0.0f, this.basePaint);
            Bitmap foreground = getForegroundBitmap();
            Bitmap background = getBackBitmap();
            // (`w0`, `h0`) is the corner being peeled and (`w1`, `h1`) is the opposite corner.
            int w0 = this.startX > this.width / 2 ? this.width : 0;
            int h0 = this.startY > this.height / 2 ? this.height : 0;
            int w1 = Math.abs(this.width - w0);
            int h1 = Math.abs(this.height - h0);
            int x1;
            int y1;
            if (this.direction.IsHorizontal) {
                x1 = this.touchX;
                // In manual drags the cross-axis coordinate is clamped to the corner's half and
                // kept at least 1 px inside the page.
                if (getMode().Auto) {
                    y1 = this.touchY;
                } else if (h0 == 0) {
                    y1 = Math.max(1, Math.min(this.height / 2, this.touchY));
                } else {
                    y1 = Math.max(this.height / 2, Math.min(this.height - 1, this.touchY));
                }
            } else {
                y1 = this.touchY;
                if (getMode().Auto) {
                    x1 = this.touchX;
                } else if (w0 == 0) {
                    x1 = Math.max(1, Math.min(this.width / 2, this.touchX));
                } else {
                    x1 = Math.max(this.width / 2, Math.min(this.width - 1, this.touchX));
                }
            }
            int Ax = x1 - w0;
            // Clamped to at least 1 so the divisions below never divide by zero.
            int dX = Math.max(1, Math.abs(Ax));
            int Ay = y1 - h0;
            int dY = Math.max(1, Math.abs(Ay));
            int xOffset = (dY * dY) / dX;
            int cx;
            // `cx` and `cy` are where the fold line (equidistant from corner and touch) meets the
            // page edges: with width 800, height 1200, corner (800, 1200) and touch (600, 1100),
            // `xOffset` is 50, `cx` = 800-125 = 675, `yOffset` is 400 and `cy` = 1200-250 = 950.
            if (w0 == 0) {
                cx = (xOffset + dX) / 2;
            } else {
                cx = w0 - (xOffset + dX) / 2;
            }
            int yOffset = (dX * dX) / dY;
            int cy;
            if (h0 == 0) {
                cy = (yOffset + dY) / 2;
            } else {
                cy = h0 - (yOffset + dY) / 2;
            }
            float px = x1 - cx;
            float py = Ay;
            // `p1` and `p2` are half the distances from the touch point to the two fold points,
            // signed to point toward the far side; they push the curve ends past the fold points.
            float p1 = (float) Math.sqrt(px * px + py * py) / 2.0f;
            if (w0 == 0) {
                p1 = -p1;
            }
            float sx = Ax;
            int By = y1 - cy;
            float sy = By;
            float p2 = (float) Math.sqrt(sx * sx + sy * sy) / 2.0f;
            if (h0 == 0) {
                p2 = -p2;
            }
            this.curlPath.rewind();
            this.curlPath.moveTo((float) x1, (float) y1);
            this.curlPath.lineTo((float) ((x1 + w0) / 2), (float) ((y1 + cy) / 2));
            this.curlPath.quadTo((float) w0, (float) cy, (float) w0, cy - p2);
            // Goes through the corner only while the curve end stays within the page; otherwise
            // the curve itself reaches past that edge.
            if (Math.abs(cy - p2 - h0) < ((float) this.height)) {
                this.curlPath.lineTo((float) w0, (float) h1);
            }
            this.curlPath.lineTo((float) w1, (float) h1);
            if (Math.abs(cx - p1 - w0) < ((float) this.width)) {
                this.curlPath.lineTo((float) w1, (float) h0);
            }
            this.curlPath.lineTo(cx - p1, (float) h0);
            this.curlPath.quadTo((float) cx, (float) h0, (float) ((x1 + cx) / 2), (float) ((y1 + h0) / 2));
            // `edgePath` is empty here because it is rewound after each use; the shadows are drawn
            // before the foreground so the page covers their inner half.
            this.edgePath.moveTo(cx - p1, (float) h0);
            this.edgePath.quadTo((float) cx, (float) h0, (float) ((x1 + cx) / 2), (float) ((y1 + h0) / 2));
            canvas.drawPath(this.edgePath, this.shadowPaint);
            this.edgePath.rewind();
            this.edgePath.moveTo((float) ((x1 + w0) / 2), (float) ((y1 + cy) / 2));
            this.edgePath.quadTo((float) w0, (float) cy, (float) w0, cy - p2);
            canvas.drawPath(this.edgePath, this.shadowPaint);
            this.edgePath.rewind();
            canvas.save();
            canvas.clipPath(this.curlPath);
            canvas.drawBitmap(foreground, 0.0f, 0.0f, this.basePaint);
            canvas.restore();
            // The color takes effect for the flap below and the next frame's edge shadows, since
            // this frame's edge shadows are already drawn.
            this.shadowPaint.setColor(ResourceLoader.averageColor(foreground));
            this.foldPath.rewind();
            // The flap outline reuses the fold points and pulls its curves in to 3/4 and 7/8 of
            // the way toward the edges, leaving the rounded curl tip.
            this.foldPath.moveTo((float) x1, (float) y1);
            this.foldPath.lineTo((float) ((x1 + w0) / 2), (float) ((y1 + cy) / 2));
            this.foldPath.quadTo((float) ((w0 * 3 + x1) / 4), (float) ((cy * 3 + y1) / 4), (float) ((w0 * 7 + x1) / 8), (cy * 7 + y1 - p2 * 2.0f) / 8.0f);
            this.foldPath.lineTo((cx * 7 + x1 - 2.0f * p1) / 8.0f, (float) ((h0 * 7 + y1) / 8));
            this.foldPath.quadTo((float) ((x1 + cx * 3) / 4), (float) ((y1 + h0 * 3) / 4), (float) ((x1 + cx) / 2), (float) ((y1 + h0) / 2));
            canvas.drawPath(this.foldPath, this.shadowPaint);
            canvas.save();
            canvas.clipPath(this.foldPath);
            // Flips the back page vertically, moves it to the fold, then rotates it about the
            // touch point by the angle of the corner-to-fold vector, mirroring it onto the flap.
            Matrix mtx = new Matrix();
            mtx.postScale(1.0f, -1.0f);
            mtx.postTranslate(sx, (float) (y1 + h0));
            mtx.postRotate(h0 == 0 ? (float) Math.atan2(Ax, By) * -57.295647f : 180.0f - (float) Math.atan2(Ax, By) * 57.295647f, (float) x1, (float) y1);
            canvas.drawBitmap(background, mtx, this.flipPaint);
            canvas.restore();
        } catch (Exception e) {
        }
    }
}
