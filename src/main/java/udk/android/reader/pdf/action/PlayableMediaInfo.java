package udk.android.reader.pdf.action;

/**
 * A sound or movie of the document: the page it is on and the file it plays.
 */
public class PlayableMediaInfo {
	private final int page;
	private final String destURI;
	private final String source;

	/** source: the file or address that plays it. */
	public PlayableMediaInfo(int page, String destURI, String source) {
		this.page = page;
		this.destURI = destURI;
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public int getPage() {
		return page;
	}

	public String getDestURI() {
		return destURI;
	}
}
