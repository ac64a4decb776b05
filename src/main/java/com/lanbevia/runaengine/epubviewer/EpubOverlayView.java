/*
 * Full-screen overlay placed over the reader that consumes every touch through its own listener.
 * The close button clears the book view's popups for the attached web view, and it does nothing
 * until attachTo has supplied both views.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanbevia.runaengine.common.ResourceLoader;

class EpubOverlayView extends FrameLayout implements View.OnTouchListener {

	protected BDBePubView bookView = null;
	protected EpubWebView webView = null;
	protected Context context = null;

	ReaderListener listener = null;

	private final OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null && bookView != null) {
				bookView.clearPopups(webView, true);
			}
		}
	};

	EpubOverlayView(Context context, ReaderListener notifier) {
		super(context);

		this.context = context;
		this.listener = notifier;

		setOnTouchListener(this);
	}

	/**
	 * Looks the button up by resource name, so it must run after the layout holding it has been
	 * added; if no such button exists, nothing is bound.
	 */
	protected void bindCloseButton() {
		View data = findViewById(ResourceLoader.getId(context, "closeButton"));

		if (data != null) {
			data.setOnClickListener(closeClickListener);
		}
	}

	protected void attachTo(BDBePubView pubView, EpubWebView webView) {
		this.bookView = pubView;
		this.webView = webView;
	}

	protected void onReset() {

	}

	/**
	 * Consumes every touch so it does not reach the views below.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return true;
	}
}
