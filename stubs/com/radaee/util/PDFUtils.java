/*
 * Stand-in for Radaee PDF's com.radaee.util.PDFUtils (native, not available): thumbnails are drawn
 * by Apache PDFBox.
 */
package com.radaee.util;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.radaee.pdf.Document;

public class PDFUtils {

	/**
	 * The page (0 = the first) fitted into width x height pixels; 0 for both gives the page at one
	 * pixel a point. Null when the document cannot draw it.
	 */
	public static Bitmap getPdfThumbnail(int width, int height, int page, Document document) {
		try {
			float scale = 1f;
			if (width > 0 && height > 0) {
				scale = Math.min(width / document.GetPageWidth(page), height / document.GetPageHeight(page));
			}
			BufferedImage img = new PDFRenderer(document.pdDocument()).renderImage(page, scale, ImageType.ARGB);
			int w = img.getWidth(), h = img.getHeight();
			return Bitmap.createBitmap(img.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}
}
