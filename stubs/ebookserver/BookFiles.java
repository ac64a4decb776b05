package ebookserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Makes the server replacement's book files at start (part of the stand-in for the store's
 * content servers, see EbookServer): a small EPUB, PDF, ZIP of comic pages and TXT per product
 * kind, and plain cover images; no binaries are kept in the tree.
 */
public class BookFiles {

    /** Writes each product's file (and sample.txt) into dir and records its size. */
    public static void make(ServerData data, File dir) throws IOException {
        dir.mkdirs();
        data.filesDir = dir;
        for (ServerData.Product p : data.products) {
            File f = new File(dir, p.fileName);
            byte[] bytes;
            if (p.fileName.endsWith(".epub")) bytes = epub(p.title, p.authorName, p.ebookId);
            else if (p.fileName.endsWith(".pdf")) bytes = pdf(p.title, p.authorName);
            else bytes = comicZip(p.title);
            Files.write(f.toPath(), bytes);
            p.fileSize = bytes.length;
        }
        Files.write(new File(dir, "sample.txt").toPath(),
                ("Sample text book\n\nThis plain text file is served by the replacement server.\n")
                        .getBytes(StandardCharsets.UTF_8));
    }

    static byte[] epub(String title, String author, String id) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry e = new ZipEntry("mimetype");
            e.setMethod(ZipEntry.STORED);
            e.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                    + "<dc:creator>" + author + "</dc:creator><dc:language>en</dc:language>"
                    + "<dc:identifier id=\"bookid\">" + id + "</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
                    + "<meta name=\"dtb:uid\" content=\"" + id + "\"/></head><docTitle><text>" + title + "</text></docTitle>"
                    + "<navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel>"
                    + "<content src=\"chapter1.xhtml\"/></navPoint><navPoint id=\"n2\" playOrder=\"2\"><navLabel>"
                    + "<text>Chapter 2</text></navLabel><content src=\"chapter2.xhtml\"/></navPoint></navMap></ncx>");
            for (int c = 1; c <= 2; c++)
                put(zip, "OEBPS/chapter" + c + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + c + "</title></head>"
                        + "<body><h1>Chapter " + c + "</h1><p>" + title + ", chapter " + c + ". The lamp turned slowly"
                        + " over the water while the town slept.</p><p>Second paragraph of chapter " + c + ".</p></body></html>");
        }
        return out.toByteArray();
    }

    static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A two-page PDF with one line of Helvetica text on each page. */
    static byte[] pdf(String title, String author) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>");
        String[] lines = { title + " - " + author, title + " - page 2" };
        for (int i = 0; i < 2; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents " + (4 + i * 2)
                    + " 0 R /Resources << /Font << /F1 7 0 R >> >> >>");
            String stream = "BT /F1 14 Tf 30 350 Td (" + lines[i].replace("(", "").replace(")", "") + ") Tj ET";
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] comicZip(String title) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 1; i <= 3; i++) {
                zip.putNextEntry(new ZipEntry(String.format("page%02d.png", i)));
                zip.write(png(300, 400, new Color(40 * i, 90, 160), title + " " + i));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A plain cover: a solid colour from the product code with a band for the title. */
    public static byte[] cover(ServerData.Product p) throws IOException {
        return png(120, 170, new Color(Math.abs(p.ebookCode.hashCode()) % 0xFFFFFF).darker(), p.title);
    }

    static byte[] png(int w, int h, Color color, String text) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        // a white band stands for the title (no text drawn: a headless machine may have no fonts)
        g.setColor(Color.WHITE);
        g.fillRect(8, h / 2 - 6, Math.min(w - 16, 6 * text.length()), 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
