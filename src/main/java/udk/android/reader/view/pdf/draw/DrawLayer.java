/*
 * Holds one drawing surface: a bitmap sized to the drawing view, with a canvas that brushes paint
 * into. draw() composites it until recycle() releases both.
 */
package udk.android.reader.view.pdf.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import udk.android.reader.env.LibConfiguration;

public class DrawLayer {
	private Bitmap bitmap;
	private Canvas canvas;
	
	DrawLayer(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, LibConfiguration.ANNOTATION_IMAGE_DRAW_BITMAPCONFIG);
		canvas = new Canvas(bitmap);
	}
	
	final void recycle() {
		canvas = null;

		bitmap.recycle();
		bitmap = null;
	}
	
	final void draw(Canvas canvas) {
		if(bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
	
	final Canvas getCanvas() {
		return canvas;
	}
	
}
