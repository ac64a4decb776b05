package udk.android.reader.pdf;

import android.graphics.RectF;

import java.util.List;

/**
 * A paragraph of page text (lines up to a blank gap) and the boxes of its characters in page
 * points.
 */
public class TextParagraph {
	private final String text;
	private final List<RectF> boxes;

	public TextParagraph(String text, List<RectF> boxes) {
		this.text = text;
		this.boxes = boxes;
	}

	public String getText() {
		return text;
	}

	public List<RectF> getBoxes() {
		return boxes;
	}
}
