/*
 * ImageView that shows each bitmap image stacked above a vertically flipped copy of itself and
 * fades the copy with a gradient mask. setImageResource sends bitmap resources through the
 * overridden setImageDrawable. setImageBitmap builds its own shorter composite and passes it
 * straight to the parent class.
 */
package com.quavolio.ebook.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewReflect extends ImageView {


	public ImageViewReflect(Context context) {
		super(context);
	}

	public ImageViewReflect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Used as a divisor: the reflection band is a quarter of the image height, e.g. a height
		// of 200 adds 50 rows for a 250-row result.
		final int reflectionGap = 4;
		
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		PorterDuffXfermode porterDuffXfermode =  new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		Canvas canvas = new Canvas();

		final int width = bm.getWidth();
		final int height = bm.getHeight();
		
		Bitmap bitmapW = Bitmap.createBitmap(width,
				height + height / reflectionGap, bm.getConfig());

		canvas.setBitmap(bitmapW);
		matrix.reset();
		canvas.drawBitmap(bm, matrix, null);

		// The flip followed by a shift of 2*height maps source row y to 2*height - y, so the
		// mirrored copy sits just below the original.
		matrix.postScale(1.0f, -1.0f);
		matrix.postTranslate(0.0f, (float) ( height * 2));
		canvas.drawBitmap(bm, matrix, null);

		paint.setShader(new LinearGradient(0.0f, 
				(float) height,
				0.0f,
				bitmapW.getHeight(), 
				(0x70ffffff), 
				0x00ffffff, 
				Shader.TileMode.CLAMP));
		
		// DST_IN keeps the pixels already drawn, scaled by the paint's alpha. The gradient runs
		// from alpha 0x70 at the image bottom to fully transparent, so the reflection fades out.
		paint.setXfermode(porterDuffXfermode); // 이전 그림의 외곽에 새로 칠한다고 생각하면 될 듯. 
		canvas.drawRect(0.0f, height, width, (float) (height * 2), paint); 
		
		// Calling super skips this class's setImageDrawable, so the composite is not reflected a
		// second time.
		super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), bitmapW));
	}
	
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		PorterDuffXfermode porterDuffXfermode =  new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		Canvas canvas = new Canvas();

		// When the displayed drawable is a BitmapDrawable, its bitmap is recycled before the new
		// composite is built.
		Drawable oldDrawable = this.getDrawable();
		
		if(oldDrawable != null) {
			if(oldDrawable instanceof BitmapDrawable) {
				((BitmapDrawable)oldDrawable).getBitmap().recycle();
			}
		}
		
		if(drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			
			// Here the canvas is twice the height, but the fade covers only the first half of the
			// reflection. With height 200, the gradient runs from row 200 to row 300, and the
			// clamped transparent end erases rows 300 to 400.
			Bitmap bitmapW = Bitmap.createBitmap(width,
					height + height, bitmap.getConfig());

			canvas.setBitmap(bitmapW);
			matrix.reset();
			canvas.drawBitmap(bitmap, matrix, null);

			matrix.postScale(1.0f, -1.0f);
			matrix.postTranslate(0.0f, (float) ( height * 2));
			canvas.drawBitmap(bitmap, matrix, null);

			paint.setShader(new LinearGradient(0.0f, 
					(float) height,
					0.0f,
					height + (height / 2), 
					(0x70ffffff), 
					0x00ffffff, 
					Shader.TileMode.CLAMP));
			
			paint.setXfermode(porterDuffXfermode); 
			canvas.drawRect(0.0f, height, width, bitmapW.getHeight(), paint); 
			
			super.setImageDrawable(new BitmapDrawable(this.getContext().getResources(), bitmapW));
		} else {
			// Drawables that are not bitmaps are shown unchanged.
			super.setImageDrawable(drawable);
			
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		// Bitmap resources go through the overridden setImageDrawable so they get the reflection;
		// other resource types use the parent class's loading.
		Drawable drawable = this.getContext().getResources().getDrawable(resId);
		if(drawable instanceof BitmapDrawable) {
			this.setImageDrawable(drawable);
		} else {
			super.setImageResource(resId);
		}
	}
}
