/*
 * Black full-screen frame that holds the video view and returns true from onTouchEvent, so touches
 * that reach it go no further.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class FullscreenContainer 
extends FrameLayout 
{
	public FullscreenContainer(Context context)
	{
		super(context);
		this.setBackgroundColor(Color.BLACK);
	}
	
	public final boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
