/*
 * When run, refreshes the listener's book view layout, restarts auto flip if enabled, then applies
 * the configuration's orientation, reading all of these at run time.
 */
package com.lanbevia.runaengine.epubviewer;

class OrientationLayoutTask implements Runnable
{
	final OrientationLayoutListener listener;
	
	OrientationLayoutTask(OrientationLayoutListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		listener.bookView.refreshLayout();
		if (listener.bookView.autoFlip) listener.bookView.restartAutoFlip(); 
		listener.bookView.changeOrientation(listener.configuration.orientation);
	}
	
}
