/*
 * Full-screen activity that shows one annotation in an AnnotationContentsView, found from a
 * document uid, page and reference number passed as intent extras. It finishes at once when the
 * document is not active or the annotation is not in the service's cache. Confirm in the view
 * finishes the activity, and a boolean extra makes it open the reply flow as soon as the view is
 * set.
 */
package udk.android.reader.view.pdf;

import android.app.Activity;
import android.os.Bundle;

import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.ActivityUtil;

/**
 * Simple screen to display Annotation.
 */
public class AnnotationMemoActivity extends Activity {
	
	/*****************************************************************
	 * transfer key (PUBLIC)
	 ****************************************************************/
	
	public static final String KEY_PDF_UID = "pdfUid";
	public static final String KEY_PAGE = "page";
	public static final String KEY_REFNO = "refNo";
	public static final String KEY_START_WITH_REPLY = "startWithReply";
	
	
	/*****************************************************************
	 * overridden (PROTECTED)
	 ****************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing extras fall back to Integer.MIN_VALUE, which is passed to the cache lookup as it
		// is.
		int refNo = getIntent().getIntExtra(KEY_REFNO, Integer.MIN_VALUE);
		int page = getIntent().getIntExtra(KEY_PAGE, Integer.MIN_VALUE);
		// The document must already be active under this uid; a null result closes the screen.
		PDF pdf = ReaderAppContext.getInstance().getActiveDoc( getIntent().getStringExtra(KEY_PDF_UID) );
		if (pdf == null) {
			finish();
			return;
		}
		
		// Only annotations already in the service's cache are found here; a null result closes the
		// screen.
		Annotation selectedAnnotation = pdf.getAnnotationService().getAnnotationFromCached(page, refNo);
		
		if (selectedAnnotation == null) {
			finish();
			return;
		}
		
		// Light background and a visible menu, so the view shows the Confirm and Reply links.
		AnnotationContentsView contentsView = new AnnotationContentsView(this, pdf, selectedAnnotation, true, true);
		contentsView.setOnClose( new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
		setContentView(contentsView);
		
		// for reply
		if (getIntent().getBooleanExtra(KEY_START_WITH_REPLY, false)) {
			// The reply flow starts only after setContentView, when the view is already attached
			// to the window.
			contentsView.reply();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Full-screen mode is applied again on every resume, and is skipped when the configuration
		// keeps the notification bar.
		ActivityUtil.setFullScreen(this, ! LibConfiguration.ENABLE_NOTIFICATION_BAR_ON_READER);
	}
	
}
