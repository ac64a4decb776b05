/*
 * Stand-in for Radaee PDF's com.radaee.pdf.Document (native, not available): opens the file with
 * Apache PDFBox.
 */
package com.radaee.pdf;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class Document {

	PDDocument doc;

	/** 0 when opened, -1 for a wrong password, -2 for an unreadable file. */
	public int Open(String path, String password) {
		try {
			doc = password == null ? Loader.loadPDF(new File(path)) : Loader.loadPDF(new File(path), password);
			return 0;
		} catch (InvalidPasswordException e) {
			return -1;
		} catch (Exception e) {
			return -2;
		}
	}

	public int GetPageCount() {
		return doc == null ? 0 : doc.getNumberOfPages();
	}

	public float GetPageWidth(int index) {
		return doc.getPage(index).getCropBox().getWidth();
	}

	public float GetPageHeight(int index) {
		return doc.getPage(index).getCropBox().getHeight();
	}

	/** The page at index (0 = the first). */
	public Page GetPage(int index) {
		return new Page(this, index);
	}

	/** The PDFBox document behind this stand-in (for PDFUtils). */
	public PDDocument pdDocument() {
		return doc;
	}

	public void Close() {
		try {
			if (doc != null) doc.close();
		} catch (Exception e) {
		}
		doc = null;
	}
}
