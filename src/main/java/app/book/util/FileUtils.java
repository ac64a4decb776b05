package app.book.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static String getFileExtension(File file) {
        String ext = null;
        String data = file.getName();
        int dotIndex = data.lastIndexOf('.');
        // No extension is returned for dot-files, such as ".cfg", or for names that end in a dot.
        // The result is lowercased.
        if (dotIndex > 0 && dotIndex < data.length() - 1) {
            ext = data.substring(dotIndex + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * 파일을 복사
     *
     * @param inFile  복사할 원본 파일
     * @param outFile 복사될 대상 파일
     * @return 복사되었으면 true가 리턴
     */
    public static boolean copyFile(File inFile, File outFile) {
        boolean bReturn = false;
        try {
            InputStream is = new FileInputStream(inFile);
            try {
                // 입력스트림을 복사대상 파일에 복사
                bReturn = writeStreamToFile(is, outFile);
            } finally {
                is.close(); // 입력스트림 닫음
            }
        } catch (IOException e) {
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * 주어진 입력스트림을 파일에 복사
     *
     * @param is      복사할 입력스트림
     * @param outFile 복사될 대상 파일
     * @return 복사되었으면 true가 리턴
     */
    private static boolean writeStreamToFile(InputStream is, File outFile) {
        boolean bReturn = false;
        try {
            OutputStream out = new FileOutputStream(outFile);
            try {
                byte buf[] = new byte[1024 * 4];
                int len;
                // Copies until end of stream in 4 KB chunks. A read of 0 bytes keeps the loop
                // going.
                while ((len = is.read(buf)) >= 0)
                    out.write(buf, 0, len); // outFile에 복사

                // True only if every chunk was written. Failures, including a failure to open
                // outFile, return false.
                bReturn = true;
            } finally {
                out.close(); // 출력스트림 닫음
            }
        } catch (IOException e) {
            e.printStackTrace();
            bReturn = false;
        }
        return bReturn;
    }
}
