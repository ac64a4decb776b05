/*
 * Android helpers that build and create the app's external storage directory, and that average a
 * bitmap's top-left corner of at most 7 by 7 pixels. The average comes back either as a packed
 * Android color or as a BDBColor. rgb and rgba unpack a BDBColor into Android color ints.
 */
package com.lanbevia.common;

import android.graphics.Bitmap;

import java.io.File;

public class BDBCommon
{
	public static final String DOC_TYPE_CPUB = "cpub";
	public static final String DOC_TYPE_ZIP = "zip";
	
	public static String getExternalDataDir(android.content.Context sContext)
	{
		String state = android.os.Environment.getExternalStorageState();
		if(state == null)
			return null;
		
		String drivePath = android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + 
		"Android/data";
		
		File drive = new File(drivePath);
		if( !drive.exists() ){
			drive.mkdir();
		}
		return drivePath;
	}
	
	public static String getAppDataDir(android.content.Context sContext)
	{
		String state = android.os.Environment.getExternalStorageState();
		if(state == null)
			return null;
		
		// Yields <external storage>/Android/data/<package name>, creating the last level if it is
		// missing.
		String drivePath = getExternalDataDir(sContext) + java.io.File.separator + 
				sContext.getPackageName();
		
		File drive = new File(drivePath);
		if( !drive.exists() ){
			drive.mkdir();
		}
		return drivePath;
	}
	
	public static int getAverageColor(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		w = (w < 7) ? w : 7;
		int h = bitmap.getHeight();
		h = (h < 7) ? h : 7;
		
		long r = 0;
		long g = 0;
		long b = 0;
		int t_color;
		for (int j = 0; j < w; j++)
		{
			for (int i = 0; i < h; i++)
			{
				t_color = bitmap.getPixel(j, i);
				// Each channel is summed still shifted to its bit position, in a long so 49 pixels
				// cannot overflow; a red of 0x80 adds 0x800000.
				r += (long)(t_color & 0x00FF0000);
				g += (long)(t_color & 0x0000FF00);
				b += (long)(t_color & 0x000000FF);
			}
		}
		// All summands share the shift, so dividing first is exact enough: 49 reds of 0x80 sum to
		// 49*0x800000, divide to 0x800000, then shift to 0x80.
		w = h = w * h;
		r /= w;
		g /= h;
		b /= w;
		
		int average = android.graphics.Color.rgb((int)(((r >> 16) & 0x00FF)), (int)(((g >> 8) & 0x00FF)), (int)(b & 0x00FF));
		
		return average;
	}
	
	public static int rgba(BDBColor color, int alpha)
	{
		return android.graphics.Color.argb(alpha, color.Red, color.Green, color.Blue);
	}
	
	public static int rgb(BDBColor color)
	{
		return android.graphics.Color.rgb(color.Red, color.Green, color.Blue);
	}
	
	public static BDBColor getAverageINNColor(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		w = (w < 7) ? w : 7;
		int h = bitmap.getHeight();
		h = (h < 7) ? h : 7;
		
		long r = 0;
		long g = 0;
		long b = 0;
		int t_color;
		for (int j = 0; j < w; j++)
		{
			for (int i = 0; i < h; i++)
			{
				t_color = bitmap.getPixel(j, i);
				r += (long)(t_color & 0x00FF0000);
				g += (long)(t_color & 0x0000FF00);
				b += (long)(t_color & 0x000000FF);
			}
		}
		w = h = w * h;
		r /= w;
		g /= h;
		b /= w;
		
		// Same sampling as getAverageColor, kept as a BDBColor instead of a packed int.
		BDBColor color = new BDBColor((int)(((r >> 16) & 0x00FF)), (int)(((g >> 8) & 0x00FF)), (int)(b & 0x00FF));
		
		return color;
	}
}
