/*
 * Keeps two bitmap slots that are allocated on first request at the stored width and height, then
 * redrawn by the widget each time they are fetched. setSize must run before the first getBitmap,
 * because a zero size makes createBitmap throw; the exception is caught and null is returned.
 */
package com.lanbevia.cpub.controller;

import android.graphics.Bitmap;

import com.lanbevia.cpub.animation.BDBAnimationImageView;

public class BDBBitmapManager {
	private final BDBAnimationImageView mWidget;
	private int mWidth;
	private int mHeight;
	private float mDPI;
	
	private final int SIZE = 2;
	/**
	 * Valid slot indexes are 0 and 1.
	 */
	private final Bitmap[] mBitmaps = new Bitmap[SIZE];
	
	public BDBBitmapManager(BDBAnimationImageView anWidget){
		mWidget = anWidget;
	}
		
	public void setBitmap(Bitmap anBitmap, int anIndex){
		mBitmaps[anIndex] = anBitmap;
	}
	
	public float getDPI(){
		return mDPI;
	}
	
	public void setDPI(float anDPI) {
		mDPI = anDPI;
	}
	
	public void setSize(int anWidth, int anHeight){
		if(mWidth != anWidth || mHeight != anHeight){
			mWidth = anWidth;
			mHeight = anHeight;
			System.gc();
			System.gc();
			System.gc();
		}
	}
	
	public void shift(boolean anIsNext){

	}
	
	public void reset() {

	}
	
	public Bitmap getBitmap(int anIndex) {
		try{
			// A slot is allocated only once, so a later setSize does not resize an existing
			// bitmap; RGB_565 keeps two bytes per pixel.
			if(mBitmaps[anIndex] == null)	mBitmaps[anIndex] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);

			mWidget.drawOnBitmap(mBitmaps[anIndex], anIndex);
		}catch (Exception w){
			w.printStackTrace();
		}
		
		return mBitmaps[anIndex];
	}
}
