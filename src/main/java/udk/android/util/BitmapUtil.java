package udk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtil {

	/** A checkerboard of two colours, each box size pixels wide, repeated over the area. */
	public static Shader createGridPatternShader(int color1, int color2, int size) {
		size = Math.max(1, size);
		Bitmap bm = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint();
		p.setColor(color1);
		c.drawRect(0, 0, size * 2, size * 2, p);
		p.setColor(color2);
		c.drawRect(size, 0, size * 2, size, p);
		c.drawRect(0, size, size, size * 2, p);
		return new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}
}
