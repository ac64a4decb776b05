/*
 * Streams PDF bytes into a servlet HTTP response, either as a complete body or as one byte range
 * answered with status 206. Both paths reset the response, set the PDF content type and length
 * headers, then copy through a buffer until the requested amount is written and flush. The streams
 * they open or receive are closed before returning.
 */
package udk.android.util.web;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import udk.android.util.CloseUtil;

public class PDFStreamingUtil {

    public static void writeEntirePDF(InputStream fis, long length, int bufSize, HttpServletResponse response) throws IOException {
        // Reset discards any headers or buffered body written earlier, so these headers replace
        // them.
        response.reset();
        response.setHeader("Content-Type", "application/pdf");
        // Advertises that clients may request byte ranges, which writeSinglePartOfPDF serves.
        response.setHeader("Accept-Ranges", "bytes");
        response.setHeader("Content-Length", "" + length);
        response.setContentLength((int) length);

        ServletOutputStream os = null;
        try{
            os = response.getOutputStream();
            byte[] buf = new byte[bufSize];

            for(;;){
                int readed = fis.read(buf);
                if(readed < 0)
                    break;
                os.write(buf, 0, readed);
            }
            os.flush();

        }finally{
            // The caller's input stream is closed here as well, so this method takes ownership of
            // it.
            CloseUtil.close(fis, os);
        }

    }

    public static void writeEntirePDF(String pdfFilePath, int bufSize, HttpServletResponse response) throws IOException {
        File f = new File(pdfFilePath);
        writeEntirePDF(new FileInputStream(f), f.length(), bufSize, response);
    }

    public static void writeSinglePartOfPDF(final String originFile, final long offset, final long end, HttpServletResponse response) throws IOException {
        final File f = new File(originFile);
        final long fileSize = f.length();
        // The range is inclusive at both ends and must lie inside the file; a bad range throws
        // before the response is touched.
        if(offset < 0 || end < offset || end >= fileSize)
            throw new IOException("Requested range not satisfiable: " + offset + "-" + end + "/" + fileSize);

        final RandomAccessFile raf = new RandomAccessFile(f, "r");

        // Inclusive bounds add one; offset 100 and end 199 give 100 bytes and Content-Range "bytes
        // 100-199/size".
        final long downloadFileSize = end - offset + 1;

        response.reset();
        response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        response.setDateHeader("Date", System.currentTimeMillis());
        response.setHeader("Content-Range", "bytes " + offset + "-" + end + "/" + fileSize);
        response.setHeader("Content-Length", "" + (int)downloadFileSize);
        response.setHeader("Content-Type", "application/pdf");
        response.setContentLength((int)downloadFileSize);

        InputStream is = null;
        ServletOutputStream os = null;

        try{
            raf.seek(offset);

            os = response.getOutputStream();
            int readed = -1;
            // The buffer holds at most 1 MiB, and only the range size for shorter ranges.
            byte [] buffer = new byte[(int)Math.min(1024 * 1024, downloadFileSize)];
            long remaining = downloadFileSize;
            while( remaining > 0 ){
                // Each read is capped at the remaining count so no byte past end is sent; an early
                // end of file throws EOFException.
                readed = raf.read(buffer, 0, (int)Math.min(buffer.length, remaining));
                if(readed < 0)
                    throw new EOFException();
                os.write(buffer, 0, readed);
                remaining -= readed;
            }
            os.flush();
        } finally{
            raf.close();
            CloseUtil.close(is, os);
        }
    }
}
