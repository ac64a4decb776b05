package udk.android.reader.view.pdf;

import android.view.MotionEvent;

/**
 * What a PDFViewListener hears about: the page and zoom, the touch, and the link tapped.
 */
public class PDFViewEvent {

	/** A link of the page: to a web address or to a page of the document. */
	public static class Link {
		private final String destURI;
		private final int destPage;

		public Link(String destURI, int destPage) {
			this.destURI = destURI;
			this.destPage = destPage;
		}

		public boolean isForURI() {
			return destURI != null;
		}

		public boolean isForPage() {
			return destURI == null;
		}

		public String getDestURI() {
			return destURI;
		}

		public int getDestPage() {
			return destPage;
		}
	}

	public int page;
	public float zoom;
	public MotionEvent motionEvent;
	public Link link;
}
