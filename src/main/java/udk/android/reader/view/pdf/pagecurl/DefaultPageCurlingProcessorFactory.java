/*
 * Picks the page-curl processor for a PDFView. It returns a DoublePageCurlingProcessor when
 * LibConfiguration.DOUBLE_PAGE_VIEWING is set and a SinglePageCurlingProcessor otherwise, passing
 * the reversed flag to either one.
 */
package udk.android.reader.view.pdf.pagecurl;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.PDFView;

public class DefaultPageCurlingProcessorFactory implements PageCurlingProcessorFactory {

    @Override
    public PageCurlingProcessor getUsableProcessor(PDFView pdfView, boolean reversed) {
        if(LibConfiguration.DOUBLE_PAGE_VIEWING) {
            return new DoublePageCurlingProcessor(pdfView, reversed);
        }
        
        return new SinglePageCurlingProcessor(pdfView, reversed);
    }

}
