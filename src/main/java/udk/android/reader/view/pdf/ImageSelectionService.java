/*
 * Tracks which image area on a PDF page is selected and reports each change to registered
 * listeners. It registers itself as a PDF listener when constructed, and dispose removes it. The
 * selection is cleared when a document opens or when a status change marks a page event. Image
 * lists are rebuilt from the PDF's image blocks on every query, with overlapping blocks merged, so
 * indexes and hit tests follow the page's current blocks.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;

public class ImageSelectionService implements PDFListener{

	/**
	 * addListener rejects duplicates; listeners are notified in the order they were added.
	 */
	private List<ImageSelectionListener> listeners = new ArrayList<ImageSelectionListener>();

	private Image selected;
	
	private PDF pdf;
	
	public ImageSelectionService(PDF pdf) {
		this.pdf = pdf;
		pdf.addListener(this);
	}
	
	private void notifyListeners(ImageSelectionEvent e) {
		for(ImageSelectionListener l: listeners) {
			l.onImageSelectionChanged(e);
		}
	}
	
	public void addListener(ImageSelectionListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void deselect() {
		// Nothing selected means no event is sent.
		if (!isSelected()) return;
		
		ImageSelectionEvent e = new ImageSelectionEvent();
		e.prev = selected;
		selected = null;
		e.current = null;
		
		notifyListeners(e);
	}
	
	public void dispose() {
		pdf.removeListener(this);
	}
	
	/**
	 * Returns the first image, in list order, whose area at this scale contains the point, or
	 * null; the list is rebuilt on every call.
	 */
	public Image getImage(int pg, float scale, float x, float y) {
		for(Image image: getImageList(pg)) {
			if (image.area(scale).contains(x, y))
				return image;
		}
		return null;
	}

	public Image getImage(int pg, int index) {
		// List.get throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
		return getImageList(pg).get(index);
	}
	
	public int getImageCount(int pg) {
		return getImageList(pg).size();
	}
	
	public List<Image> getImageList(int pg) {
		List<Image> images = new ArrayList<Image>();
		List<RectangleSelection> imageBlocks = pdf.getImageBlockList(pg);
		if (AssignChecker.isAssigned(imageBlocks)) {
			// Areas are compared at scale 100. For blocks A (0,0,10,10), B (5,5,20,20) and C
			// (30,30,40,40): A becomes image 0, B overlaps it so image 0 becomes (0,0,20,20), and
			// C becomes image 1.
			main: for (RectangleSelection block: imageBlocks) {
				for (int i=0; i < images.size(); i++) {
					RectangleSelection image = images.get(i);
					RectF bArea = block.area(100);
					RectF imageArea = image.area(100);
					// An overlapping block is merged into the earlier image at the same index, and
					// its bounds become the union of both areas.
					if (RectF.intersects(imageArea, bArea)) {
						imageArea.union(bArea);
						images.remove(image);
						images.add(i, new Image(pdf, pg, i, pdf.pgPts(pg, 100f, imageArea)));
						continue main;
					}
				}
				// The new image's index equals its position in the list.
				images.add(new Image(pdf, pg, images.size(), block.getPgPts()));
			}
		}
		return images;
	}
	
	public Image getSelected() {
		return selected;
	}
	
	public boolean isSelected() {
		return selected != null;
	}
	
	@Override
	public void onClose(PDFEvent e) {
	}

	@Override
	public void onMemoryLack(PDFEvent e) {
	}

	@Override
	public void onOpen(PDFEvent e) {
		deselect();
	}

	@Override
	public void onPDFReady(PDFEvent e) {
	}

	@Override
	public void onStatusChanged(PDFEvent e) {
		// Only status changes flagged as page events clear the selection.
		if (e.pageEvented) {
			deselect();
		}
	}

	@Override
	public void onStatusChanging(PDFEvent e) {
	}
	
	public void removeListener(ImageSelectionListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Replacing a selection fires two events: prev set to the old image with current null, then
	 * prev null with current set to the new image. Passing null fires an event with both fields
	 * null.
	 */
	public void select(Image image) {
		if (isSelected()) {
			deselect();
		}
		
		ImageSelectionEvent e = new ImageSelectionEvent();
		e.prev = this.selected;
		this.selected = image;
		e.current = selected;
		
		notifyListeners(e);
	}
}
