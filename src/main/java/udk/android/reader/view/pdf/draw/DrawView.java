/*
 * Provides a full-size touch canvas where strokes from the current brush go into bitmap layers,
 * which are composited on each draw. On attach it creates four brushes, restores the last-used
 * drawing brush from local settings and schedules the first layer. On detach it recycles all
 * layers. endConfirm flattens the view into one bitmap and releases the layers, and the change
 * methods switch between drawing and erasing brushes.
 */
package udk.android.reader.view.pdf.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;

public class DrawView extends View implements DrawViewSpec {
	private static final long serialVersionUID = 8461420549218330111L;

	private static final String CONFKEY_BRUSH = "draw.brush";

	/**
	 * A thin, translucent outline used only for the pointer path of brushes in pointer mode.
	 */
	private Paint paintForPointer;
	private Brush currentBrush;

	/**
	 * Set to the layer most recently added; touch strokes draw into it.
	 */
	private DrawLayer currentLayer;

	private List<Brush> brushes = new ArrayList<Brush>();
	private List<DrawLayer> layers = new ArrayList<DrawLayer>();

	public DrawView(Context context) {
		super(context);

		paintForPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintForPointer.setStyle(Paint.Style.STROKE);
		paintForPointer.setStrokeWidth(1);
		paintForPointer.setColor(0x44000000);
	}

	private void addLayer() {
		addLayer(layers.size());
	}

	/**
	 * An index past the end is clamped so the layer is appended, e.g. index 5 with 2 layers
	 * inserts at 2. The new layer becomes current.
	 */
	private void addLayer(int index) {
		int size = layers.size();

		if (index > size) {
			index = size;
		}

		layers.add(index, new DrawLayer(getWidth(), getHeight()));
		currentLayer = layers.get(index);
	}

	private Brush getLastUsedDrawBrush(Context context) {
		// Falls back to the first brush. Only DrawBrush instances can match the stored name, so an
		// eraser is never restored, and if several brushes match, the last one wins.
		Brush defaultBrush = brushes.get(0);
		String lastUsedBrushName = LibConfiguration.getLocalSettings(context)
				.getString(CONFKEY_BRUSH, null);

		if (AssignChecker.isAssigned(lastUsedBrushName)) {
			for (Brush brush : brushes) {
				if (brush instanceof DrawBrush
						&& brush.getBrushName().equals(lastUsedBrushName)) {
					defaultBrush = brush;
				}
			}
		}

		return defaultBrush;
	}

	private void removeAllLayers() {
		// Removing from the tail until the list is empty recycles every layer's bitmap.
		while (layers.size() > 0) {
			removeLayer(layers.size() - 1);
		}
	}

	private void removeLayer(int index) {
		layers.remove(index).recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		Context context = getContext();

		brushes.add(new Pen(context));
		brushes.add(new AirBrush(context));
		brushes.add(new Spray(context));
		brushes.add(new Eraser(context));

		currentBrush = getLastUsedDrawBrush(context);

		// The first layer is added through SystemUtil.executeAfterInitVeiw rather than at once,
		// since its bitmap takes the view's width and height.
		SystemUtil.executeAfterInitVeiw(this, new Runnable() {
			@Override
			public void run() {
				addLayer();
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		removeAllLayers();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are drawn in list order, so later layers cover earlier ones, and the pointer
		// outline goes on top.
		for (int i = 0; i < layers.size(); i++) {
			DrawLayer layer = layers.get(i);
			layer.draw(canvas);
		}

		if (currentBrush.isPointerMode()) {
			Path pointerPath = currentBrush.getPointerPath();

			if (pointerPath != null) {
				canvas.drawPath(pointerPath, paintForPointer);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Rejected events are consumed without drawing or redrawing.
		if (PalmRejectionService.reject(event)) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			currentBrush.drawTo(event, currentLayer);
			break;

		case MotionEvent.ACTION_MOVE:

			if (currentBrush.isPointerMode()) {
				currentBrush.movePointer(event);
			} else {
				currentBrush.drawTo(event, currentLayer);
			}

			break;

		case MotionEvent.ACTION_UP:

			currentBrush.touchUp(event);
			break;

		// Other actions are consumed but cause no redraw.
		default:
			return true;
		}

		invalidate();
		return true;
	}

	public void setCurrentBrush(Brush brush) {
		currentBrush = brush;

		// Only drawing brushes are saved, so switching to the eraser keeps the last drawing brush
		// for changeToDrawBrush.
		if (brush instanceof DrawBrush) {
			LibConfiguration.updateLocalSetting(getContext(), CONFKEY_BRUSH, currentBrush.getBrushName());
		}
	}

	@Override
	public void endCancel() {
	}

	@Override
	public Bitmap endConfirm() {
		Bitmap bitmap = Bitmap
				.createBitmap(getWidth(), getHeight(), LibConfiguration.ANNOTATION_IMAGE_DRAW_BITMAPCONFIG);
		Canvas canvas = new Canvas(bitmap);
		// Renders the whole view, including the layers and any pointer outline, through onDraw
		// before the layers are recycled.
		draw(canvas);

		removeAllLayers();

		return bitmap;
	}

	public List<Brush> getAvailableBrushes() {
		// Returns a copy, so the filtering methods below can remove entries without touching the
		// view's own list.
		List<Brush> returnBrushes = new ArrayList<Brush>();
		returnBrushes.addAll(brushes);

		return returnBrushes;
	}

	public List<Brush> getAvailableDrawBrushes() {
		List<Brush> drawBrushes = getAvailableBrushes();

		for (int i = drawBrushes.size() - 1; i >= 0; i--) {
			Brush brush = drawBrushes.get(i);

			if (!(brush instanceof DrawBrush)) {
				drawBrushes.remove(brush);
			}
		}

		return drawBrushes;
	}

	public List<Brush> getAvailableEraserBrushes() {
		List<Brush> eraserBrushes = getAvailableBrushes();

		for (int i = eraserBrushes.size() - 1; i >= 0; i--) {
			Brush brush = eraserBrushes.get(i);

			if (!(brush instanceof EraserBrush)) {
				eraserBrushes.remove(brush);
			}
		}

		return eraserBrushes;
	}

	public Brush getCurrentBrush() {
		return currentBrush;
	}

	public void changeToDrawBrush() {
		if (isCurrentDrawBrush()) {
			return;
		}

		setCurrentBrush(getLastUsedDrawBrush(getContext()));
	}

	public void changeToEraserBrush() {
		if (isCurrentEraserBrush()) {
			return;
		}

		// Takes the first eraser brush; the Eraser added on attach qualifies.
		setCurrentBrush(getAvailableEraserBrushes().get(0));
	}

	public boolean isCurrentDrawBrush() {
		return currentBrush instanceof DrawBrush;
	}

	public boolean isCurrentEraserBrush() {
		return currentBrush instanceof EraserBrush;
	}

}
