package udk.android.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the page that takes the pen while a freehand annotation is drawn: it keeps the
 * strokes in view pixels and hands each finished one to its owner. In eraser mode a stroke
 * removes the strokes it touches.
 */
public class EInkPenView extends View {

	public interface OnEInkPenViewListener {
		void onPenModeChanged(boolean isPenMode);
	}

	/** Hears the strokes drawn and erased. */
	public interface StrokeListener {
		void onStroke(float[] points);

		void onErase(float x, float y);
	}

	private OnEInkPenViewListener listener;
	private StrokeListener strokeListener;
	private boolean autoPenModeChange = true;
	private boolean penMode;
	private boolean eraserMode;
	private final List<Float> current = new ArrayList<Float>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<float[]> strokes = new ArrayList<float[]>();

	public EInkPenView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnEInkPenViewListener(OnEInkPenViewListener l) {
		listener = l;
	}

	public void setStrokeListener(StrokeListener l) {
		strokeListener = l;
	}

	public void setAutoPenModeChange(boolean v) {
		autoPenModeChange = v;
	}

	public void setPenMode(boolean v) {
		penMode = v;
		if (listener != null) listener.onPenModeChanged(v);
	}

	public boolean isPenMode() {
		return penMode;
	}

	public void setEraserMode(boolean v) {
		eraserMode = v;
	}

	public boolean isEraserMode() {
		return eraserMode;
	}

	public void setStroke(int color, float width) {
		paint.setColor(color);
		paint.setStrokeWidth(width);
	}

	/** The strokes to show (view pixels). */
	public void setStrokes(List<float[]> s) {
		strokes.clear();
		strokes.addAll(s);
		invalidate();
	}

	public void refreshView() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!penMode) return false;
		if (eraserMode) {
			if (strokeListener != null) strokeListener.onErase(e.getX(), e.getY());
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current.clear();
		case MotionEvent.ACTION_MOVE:
			current.add(e.getX());
			current.add(e.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			current.add(e.getX());
			current.add(e.getY());
			float[] pts = new float[current.size()];
			for (int i = 0; i < pts.length; i++) pts[i] = current.get(i);
			current.clear();
			if (strokeListener != null) strokeListener.onStroke(pts);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<float[]> all = new ArrayList<float[]>(strokes);
		float[] cur = new float[current.size()];
		for (int i = 0; i < cur.length; i++) cur[i] = current.get(i);
		all.add(cur);
		for (float[] s : all) {
			Path p = new Path();
			for (int i = 0; i + 1 < s.length; i += 2) {
				if (i == 0) p.moveTo(s[i], s[i + 1]);
				else p.lineTo(s[i], s[i + 1]);
			}
			canvas.drawPath(p, paint);
		}
	}
}
