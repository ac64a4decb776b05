/*
 * An ImageView that shows one image at a time from a resource array, picked by a numeric state
 * index, once setImageList has been called.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StateImageView extends ImageView {
	private int currentState;
	private TypedArray imageIDs;

	public StateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateImageView(Context context) {
		super(context);
	}

	public int getState() {
		return this.currentState;
	}

	public void setState(int state) {
		this.currentState = state;
		if(imageIDs != null && imageIDs.length() > 0) {
			// An index past the end wraps to 0; for example, with three images setState(3) shows
			// the first image and getState returns 0.
			if(currentState >= imageIDs.length()) currentState = 0;
			this.setImageResource(imageIDs.getResourceId(currentState, 0));
		}
	}

	public void setImageList(int arrayImageID) {
		this.imageIDs = this.getResources().obtainTypedArray(arrayImageID);
	}

}
