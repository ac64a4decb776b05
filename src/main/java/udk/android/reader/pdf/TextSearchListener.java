package udk.android.reader.pdf;

public interface TextSearchListener {
	void onTextSearchStarted(TextSearchEvent textSearchEvent);

	void onTextSearchedInPage(TextSearchEvent textSearchEvent);

	void onTextSearchFinished(TextSearchEvent textSearchEvent);

	void onTextSearchDisposed(TextSearchEvent textSearchEvent);
}
