package udk.android.reader.pdf;

public class PDFEvent {
	public PDF pdf;
}
