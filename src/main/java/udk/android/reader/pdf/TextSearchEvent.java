package udk.android.reader.pdf;

public class TextSearchEvent {
	public String keyword;
	/** The page just searched (onTextSearchedInPage), else 0. */
	public int page;
	/** How many hits that page has. */
	public int count;
}
