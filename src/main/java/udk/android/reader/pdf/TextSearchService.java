package udk.android.reader.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds a keyword in the page text of the open document and keeps the pages and boxes of the
 * hits. Listeners hear the start, each page with hits, and the end.
 */
public class TextSearchService {

	private final PDF pdf;
	private final List<TextSearchListener> listeners = new ArrayList<TextSearchListener>();
	private final Map<Integer, List<RectF>> results = new LinkedHashMap<Integer, List<RectF>>();
	private volatile Thread worker;

	public TextSearchService(PDF pdf) {
		this.pdf = pdf;
	}

	public void addListener(TextSearchListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeListener(TextSearchListener l) {
		listeners.remove(l);
	}

	/** Searches every page from startPage (0 = the first) on a background thread. */
	public void startSearch(final String keyword, final boolean caseSensitive, final boolean wholeWord, final int startPage) {
		disposeSearch();
		Thread t = new Thread() {
			public void run() {
				search(keyword, caseSensitive, wholeWord, startPage, this);
			}
		};
		worker = t;
		t.start();
	}

	/** Runs the search on the calling thread. */
	public void search(String keyword, boolean caseSensitive, boolean wholeWord, int startPage, Thread owner) {
		TextSearchEvent e = new TextSearchEvent();
		e.keyword = keyword;
		for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) l.onTextSearchStarted(e);
		String key = caseSensitive ? keyword : keyword.toLowerCase(Locale.ROOT);
		for (int p = Math.max(1, startPage); p <= pdf.getPageCount() && worker == owner && pdf.isOpened(); p++) {
			List<PDF.TextChar> chars = pdf.getTextChars(p);
			StringBuilder sb = new StringBuilder();
			List<Integer> index = new ArrayList<Integer>();
			for (int i = 0; i < chars.size(); i++) {
				String s = chars.get(i).text;
				for (int k = 0; k < s.length(); k++) index.add(i);
				sb.append(s);
			}
			String text = caseSensitive ? sb.toString() : sb.toString().toLowerCase(Locale.ROOT);
			List<RectF> hits = new ArrayList<RectF>();
			for (int at = text.indexOf(key); at >= 0 && key.length() > 0; at = text.indexOf(key, at + 1)) {
				int end = at + key.length();
				if (wholeWord && ((at > 0 && Character.isLetterOrDigit(text.charAt(at - 1)))
						|| (end < text.length() && Character.isLetterOrDigit(text.charAt(end))))) continue;
				RectF box = null;
				for (int k = at; k < end; k++) {
					RectF b = chars.get(index.get(k)).box;
					if (box == null) box = new RectF(b);
					else box.union(b);
				}
				hits.add(box);
			}
			if (!hits.isEmpty()) {
				synchronized (results) {
					if (worker != owner) break;
					results.put(p, hits);
				}
				TextSearchEvent pe = new TextSearchEvent();
				pe.keyword = keyword;
				pe.page = p;
				pe.count = hits.size();
				for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) l.onTextSearchedInPage(pe);
			}
		}
		if (worker == owner) {
			for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) l.onTextSearchFinished(e);
		}
	}

	public void disposeSearch() {
		worker = null;
		synchronized (results) {
			results.clear();
		}
		for (TextSearchListener l : new ArrayList<TextSearchListener>(listeners)) l.onTextSearchDisposed(new TextSearchEvent());
	}

	public int getSearchedPageCount() {
		synchronized (results) {
			return results.size();
		}
	}

	/** The page of the position-th page with hits. */
	public int getSearchedPageForPosition(int position) {
		synchronized (results) {
			return new ArrayList<Integer>(results.keySet()).get(position);
		}
	}

	/** The hit boxes of a page in page points; empty when it has none. */
	public List<RectF> getSearchedResult(int page) {
		synchronized (results) {
			List<RectF> r = results.get(page);
			return r == null ? new ArrayList<RectF>() : r;
		}
	}
}
