/*
 * Shows a PDFView's pages on a SurfaceView and forwards each rendering call to a Renderer. The
 * surface lifecycle drives the state. Creation builds a fresh Renderer, disposes the old one,
 * syncs the outer view's inner-visibility flag and starts rendering, and only then marks the
 * surface valid. Destruction clears that flag first and then disposes. requestRender gives a
 * caller the locked surface canvas for one drawing pass.
 */
package udk.android.reader.view.pdf;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import udk.android.util.LogUtil;
import udk.android.util.Workable;

final class PDFViewSurface extends SurfaceView implements SurfaceHolder.Callback, PDFViewInner {
	
	private PDFView pdfView;
	
	/**
	 * True only from the end of surfaceCreated until surfaceDestroyed begins; isValidSurface
	 * reports it.
	 */
	private boolean surfaceValid;
	
	/**
	 * Replaced on each surfaceCreated after the previous one is disposed, so a reference kept from
	 * getRenderer can outlive its surface.
	 */
	private Renderer renderer;
	
	PDFViewSurface(PDFView pdfView) {
		super(pdfView.getContext());
		
		this.pdfView = pdfView;
		getHolder().addCallback(this);
		
		renderer = new Renderer(this); 
	
	}
	
	@Override
	public final View asView() {
		return this;
	}
	
	/**
	 * Shared by surface creation and destruction: marks the inner view hidden in the outer
	 * PDFView, then releases the current renderer.
	 */
	private void dispose() {
		LogUtil.d("## DISPOSE PDFViewInner");
		pdfView.setInnerVisible(false);

		renderer.dispose();
	}
	
	@Override
	public final void clearPrevRenderPage() {
		renderer.clearPrevRenderPage();
	}
	
	final Renderer getRenderer() {
		return renderer;
	}
	
	@Override
	public final PDFView getOutter() {
		return pdfView;
	}
	
	@Override
	public final boolean isLastRenderMaybe() {
		return renderer.isLastRenderMaybe();
	}
	
	@Override
	public final boolean isSkipBasicRender() {
		return false;
	}
	
	@Override
	public final boolean isValidSurface() {
		return surfaceValid;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected final void onVisibilityChanged(View changedView, int visibility) {
		LogUtil.d("## INNER - setVisibility " + visibility);
		
		if(Build.VERSION.SDK_INT >= 8) super.onVisibilityChanged(changedView, visibility);
	}
	
	@Override
	public final void renderCustomBackground(Canvas canvas) {
	}
	
	@Override
	public final void renderFrameForCurrentPage(Canvas totalCanvas, boolean isLastRenderMaybe) {
		renderer.renderFrameForCurrentPage(totalCanvas, isLastRenderMaybe);
	}
	
	@Override
	public final boolean renderFrameForCurrentPageOverlayAnnotationOnPresenter(Canvas canvas) {
		return renderer.renderFrameForCurrentPageOverlayAnnotationOnPresenter(canvas);
	}
	
	@Override
	public final boolean renderFrameForCurrentPageOverlayAnnotationOnTopLayer(Canvas totalCanvas) {
		return renderer.renderFrameForCurrentPageOverlayAnnotationOnTopLayer(totalCanvas);
	}
	
	@Override
	public final boolean renderFrameForCurrentPageOverlaySticker(Canvas totalCanvas, boolean isLastRenderMaybe) {
		return renderer.renderFrameForCurrentPageOverlaySticker(totalCanvas, isLastRenderMaybe);
	}
	
	@Override
	public final void requestRender(Workable<Canvas> canvasWorkable) {
		// Stays null unless lockCanvas returns a canvas, so the finally block unlocks only a
		// locked canvas. Errors while posting are ignored, so they cannot replace an exception
		// thrown by the work.
		Canvas canvas = null;
		
		try {
			canvas = getHolder().lockCanvas();

			canvasWorkable.work(canvas);
		} finally {
			if (canvas != null) {
				try {
					getHolder().unlockCanvasAndPost(canvas);
				} catch (Throwable e) {
				}
			}
		}
	}
	
	@Override
	public final void setVisibility(int visibility) {
		LogUtil.d("## INNER - setVisibility " + visibility);
		
		// The outer view's flag is updated before this view's own visibility changes.
		pdfView.setInnerVisible(visibility == View.VISIBLE);
		super.setVisibility(visibility);
	}
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.d("## INNER - SURFACE CHANGED - " + width + " * " + height);
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		LogUtil.d("## INNER - SURFACE CREATED");
		
		// The new renderer is built before dispose(), so the old one is released only once its
		// replacement exists. dispose() also marks the inner view hidden, and the next steps
		// correct that from the real visibility.
		Renderer newRenderer = new Renderer(this);
		
		dispose();
	
		this.renderer = newRenderer;
		
		pdfView.setInnerVisible(getVisibility() == View.VISIBLE);
		
		this.renderer.initStart();
		
		// Set last, so isValidSurface turns true only after the renderer has started.
		surfaceValid = true;
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before disposal, so no caller sees a valid surface while the renderer is being
		// released.
		surfaceValid = false;
		
		dispose();
		
		LogUtil.d("## INNER - SURFACE DESTROYED");
	}
	
	
}
