package udk.android.reader.pdf;

public interface BookmarkListener {
	void onBookmarkActivated(BookmarkEvent data);

	void onBookmarkDeactivated(BookmarkEvent data);

	void onBookmarkUpdated(BookmarkEvent data);

	void onBookmarkLinkRequested(BookmarkEvent data);
}
