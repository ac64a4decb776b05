/*
 * Runs a background thread that walks the document's pages with user annotations and performs the
 * full markup-inclusive lookup on each page not yet processed. A successful lookup triggers the
 * caller's callback, a failed one removes the page from the cache list. Calling start while a pass
 * is running sets the running flag again so the thread makes one more pass instead of starting a
 * second thread. cancel stops the walk at the next page and waits for the thread to end.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PageAnnotations;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.util.ThreadUtil;

/**
 * Service to lookup annotations for whole pages.
 */
public class AnnotationScanService {
	
	/*****************************************************************
	 * constructor (PUBLIC)
	 ****************************************************************/
	
	public AnnotationScanService(PDF pdf) {
		this.pdf = pdf;
	}
	
	
	/*****************************************************************
	 * property
	 ****************************************************************/
	
	private PDF pdf;
	private Thread thread;
	private boolean cancelled;
	private boolean running;
	
	
	/*****************************************************************
	 * logic
	 ****************************************************************/
	
	/** 스레드를 취소한다. */
	public void cancel() {
		cancelled = true;
		running = false;
		
		// Joining waits for the page currently being looked up to finish, so cancel blocks the
		// calling thread until then.
		if (thread != null && thread.isAlive())
			ThreadUtil.joinQuietly(thread);
	}
	
	
	/** 스레드를 기동한다. */
	public synchronized void start(final Runnable onAnnotationFind) {
		// Set before the thread check, so a start call during a pass makes the running thread loop
		// once more.
		running = true;
		
		if (thread != null) {
			return;
		}
		
		cancelled = false;
		thread = new Thread() {
			@Override
			public void run() {
				while (running) {
					// Cleared at the top of each pass; only a new start call during the pass sets
					// it again.
					running = false;
					
					AnnotationService annotationService = pdf.getAnnotationService();
					
					int page = 0;
					while (true) {
						// The search begins after the last page found, starting from page 1, and a
						// result of 0 means no further page has user annotations.
						page = pdf.findUserAnnotationPage(page + 1);
						
						// cancelled is checked once per page, so a cancel stops the walk before
						// the next lookup begins.
						if (page == 0 || cancelled) break;
						if (annotationService.isAnnotationsLookupProcessed(page)) continue;
						
						if ( ! annotationService.lookupAnnotations(page, PageAnnotations.LOOKUP_FLAG_INCLUDE_MARKUP_ANNOTATIONS, false)) {
							annotationService.unregistAnnotationsFromCacheList(page);
						} else {
							onAnnotationFind.run();
						}
						
						// A 10 ms pause between pages.
						ThreadUtil.sleepQuietly(10L);
					}
				}
				// Clearing the field lets the next start call create a new thread.
				thread = null;
			}
		};
		thread.start();
	}
	
}
