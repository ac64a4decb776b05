package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * The annotations of an open document, looked up by page and id.
 */
public class AnnotationService {

	private final PDF pdf;

	public AnnotationService(PDF pdf) {
		this.pdf = pdf;
	}

	/** The PDF subtype of the annotation: "Highlight", "Underline", "StrikeOut", "Ink", "Text", ... */
	public String getAnnotationType(int page, String id) {
		return pdf.getAnnotationType(page, id);
	}
}
