package udk.android.reader.pdf.action;

/**
 * A sound or movie of the document: the page it is on and the file it plays.
 */
public class PlayableMediaInfo {
	private final int page;
	private final String destURI;

	public PlayableMediaInfo(int page, String destURI) {
		this.page = page;
		this.destURI = destURI;
	}

	public int getPage() {
		return page;
	}

	public String getDestURI() {
		return destURI;
	}
}
