/*
 * Static helpers that split file names and paths into pieces, copy a file or an input stream into
 * a destination file, and render a string as hex. copyFile opens the source and hands it to
 * copyStream, closing the source itself afterwards. Both copy methods report an I/O failure by
 * printing the stack trace and returning false.
 */
package com.lanbevia.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read/write file util.
 */
public class FileUtils {

    public static String getExtension(String filename) {
        // Splits on every dot and keeps the last piece, so "a.tar.gz" gives "gz", and a name
        // without a dot comes back whole.
        String[] parts = filename.split("\\.");
        return parts[parts.length - 1];
    }

    public static boolean copyFile(File src, File dst, boolean overwrite) {
        try {
            InputStream instm = new FileInputStream(src);
            try {
                return copyStream(instm, dst, overwrite);
            } finally {
                instm.close();
            }
        } catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save input stream as the specified file.
     */
    public static boolean copyStream(InputStream instm, File dst, boolean overwrite) {
        try {
            // When overwrite is false and the file exists, the file is left as it is.
            if (!overwrite && dst.exists()) {
                return false;
            }
            if (overwrite && dst.exists()) {
                dst.delete();
            }
            OutputStream outstm = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[4096];
                int length;
                // Copies in 4096-byte chunks until read returns -1; instm is left open, so the
                // caller must close it.
                while ((length = instm.read(buffer)) >= 0) {
                    outstm.write(buffer, 0, length);
                }
                return true;
            } finally {
                outstm.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get file name from the specified path.
     */
    public static String getFileName(String path) {
        // Splits on forward slashes only, so "dir/sub/a.txt" gives "a.txt".
        String[] entries = path.split("\\/");
        return entries[entries.length - 1];
    }

    public static String getNameBeforeDot(String fileName) {
        String[] entries = fileName.split("\\.");
        // Keeps the text before the first dot, so "a.tar.gz" gives "a".
        return entries != null ? entries[0] : "";
    }

    public static String toHex(String arg) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < arg.length(); i++)
        {
            int val = arg.charAt(i);
            // Each char code becomes at least two uppercase hex digits, so "Az" gives "417A".
            stringBuilder.append(String.format("%02X",val));
        }
        return stringBuilder.toString();
    }
}
