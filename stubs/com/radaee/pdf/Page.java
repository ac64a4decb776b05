/*
 * Stand-in for Radaee PDF's com.radaee.pdf.Page (native, not available): the page's text comes
 * from Apache PDFBox's text stripper.
 */
package com.radaee.pdf;

import org.apache.pdfbox.text.PDFTextStripper;

public class Page {

	private final Document document;
	private final int index;
	private String text;

	Page(Document document, int index) {
		this.document = document;
		this.index = index;
	}

	/** Reads the page's text; the other Objs calls need it first. */
	public void ObjsStart() {
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(index + 1);
			stripper.setEndPage(index + 1);
			text = stripper.getText(document.doc);
		} catch (Exception e) {
			text = "";
		}
	}

	public int ObjsGetCharCount() {
		return text == null ? 0 : text.length();
	}

	/** The characters from..to, both included; null when the range is empty. */
	public String ObjsGetString(int from, int to) {
		if (text == null || from > to || from < 0 || to >= text.length()) return null;
		return text.substring(from, to + 1);
	}

	/** Releases the page. */
	public void a() {
		text = null;
	}
}
