package udk.android.reader.pdf;

public class BookmarkEvent {
	public Bookmark bookmark;
}
