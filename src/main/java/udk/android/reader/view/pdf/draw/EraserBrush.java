/*
 * Gives eraser brushes a circular pointer outline whose diameter is the pointer size, rebuilt in
 * one reused Path on each call.
 */
package udk.android.reader.view.pdf.draw;

import android.graphics.Path;

public abstract class EraserBrush extends Brush {

	private Path pointerPath;

	public EraserBrush() {
		pointerPath = new Path();
	}

	@Override
	public Path getPointerPath() {
		pointerPath.reset();
		pointerPath.addCircle(getPointerX(), getPointerY(), getPointerSize() / 2F,
				Path.Direction.CW);

		return pointerPath;
	}

}
