/*
 * Horizontal Gallery for book items that ignores drag scrolling and moves the selection three
 * items per fast horizontal fling, wrapping around both ends. A tap also runs onDown after the
 * normal tap handling. Every child is drawn with a matrix built from a shared Camera in the static
 * transformation hook.
 */
package com.quavolio.ebook.control;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class GalleryBook extends Gallery
{
	/**
	 * Static, so every instance shares one Camera, and each constructor replaces it.
	 */
	private static Camera mCamera;

	public GalleryBook(Context context) {
		this(context, null);
	}

	public GalleryBook(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryBook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCamera = new Camera();
		setSpacing(30);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		boolean recognized = super.onSingleTapUp(e);
		onDown(e);
		return recognized;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings slower than 200 px/s horizontally are declined. With no items the fling is
		// consumed without moving.
		if (Math.abs(velocityX) < 200) {
			return false;
		} else if (getCount() == 0) {
			return true;
		} else if (velocityX > 0) {

			// Positive velocity moves back three positions with wraparound. With 10 items and
			// selection 1: 1-3 = -2, (-2 % 10 + 10) % 10 = 8.
			setSelection(getSelectedItemPosition() - 3 < 0 ? ((getSelectedItemPosition() - 3)
					% getCount() + getCount()) % getCount() : getSelectedItemPosition() - 3);

		} else {

			// With 10 items and selection 8: (8+3) % 10 = 1.
			setSelection((getSelectedItemPosition() + 3) % getCount());

		}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Returning false without calling super stops drag scrolling, so only flings change the
		// selection.
		return false;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) 
	{
		int galleryCenter	= (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int viewCenter		= child.getLeft() + child.getWidth() / 2;
		int childWidth		= child.getWidth();
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		
		float rate = Math.abs((float)(galleryCenter - viewCenter)/childWidth);
		
    	// save and restore keep the shared camera's state the same from one child to the next.
    	mCamera.save();
    	Matrix matrix = t.getMatrix();
    	mCamera.translate(0.0f, 0.0f, 0.0f);
        mCamera.getMatrix(matrix);
        // Shifts the pivot to (childWidth/2, childWidth/2); both axes use the width.
        matrix.preTranslate(-childWidth/2, -childWidth/2);
        matrix.postTranslate(childWidth/2, childWidth/2);
        mCamera.restore();
        
        
		return true;
	}

}
