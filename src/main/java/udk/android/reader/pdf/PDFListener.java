package udk.android.reader.pdf;

/**
 * Receives the state changes of a PDF document (PDF.addListener).
 */
public interface PDFListener {
	void onOpen(PDFEvent data);

	void onPDFReady(PDFEvent data);

	void onClose(PDFEvent data);

	void onMemoryLack(PDFEvent data);

	void onStatusChanging(PDFEvent data);

	void onStatusChanged(PDFEvent data);
}
