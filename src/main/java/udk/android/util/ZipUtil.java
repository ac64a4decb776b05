/*
 * Byte-level compression helpers: gzip a string to bytes and back, inflate zlib data, and extract
 * a zip archive into a directory. Each method opens its own streams and closes them through
 * CloseUtil or ZipFile.close before it returns. Pack and Unpack print I/O errors and return
 * whatever they have, while inflate and unzip let exceptions reach the caller.
 */
package udk.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    @SuppressWarnings("resource")
    public static byte[] Pack(String str) {

        ByteArrayOutputStream out = null;
        GZIPOutputStream gout = null;

        try {

            out = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(out);
            // The string is encoded with the platform default charset, so Unpack must run with the
            // same default to get the text back.
            gout.write(str.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(out, gout);
        }

        // The bytes are read after the streams are closed; on an IOException, the output produced
        // so far is returned.
        return out.toByteArray();

    }

    @SuppressWarnings("resource")
    public static String Unpack(byte[] bystrom) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;

        ByteArrayInputStream in = null;
        GZIPInputStream gin = null;

        try {

            in = new ByteArrayInputStream(bystrom);
            gin = new GZIPInputStream(in);

            // Decompressed bytes are gathered in 1 KB reads until end of stream, and the result is
            // decoded with the default charset.
            while ((len = gin.read(buf)) != -1) {
                out.write(buf, 0, len);
                buf = new byte[1024];
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(in, gin);
        }

        return out.toString();

    }

    public static byte[] inflate(byte[] data) throws IOException {
        // Uses the compressed length as the read buffer size, so 200 input bytes mean 200-byte
        // read chunks.
        return inflate(data, data.length);
    }
    
    public static byte[] inflate(byte[] data, int bufferSize) throws IOException {

        InflaterInputStream input = null;
        ByteArrayOutputStream output = null;
        
        try {
            // default buffer size == the size of source data
            int BUF_SIZE = bufferSize;
            
            // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data, not
            // gzip.
            input = new InflaterInputStream(new ByteArrayInputStream(data));
            output = new ByteArrayOutputStream();
            
            byte[] buffer = new byte[BUF_SIZE];
            
            
            int len = 0;
            
            while((len = input.read(buffer)) >= 0) {
                output.write(buffer, 0, len);
            }
            
            output.flush();
            
            return output.toByteArray();
            
        } finally {
            CloseUtil.close(input, output);
        }
        
    }
    
    
    public static void unzip(String zipFileName, String descDir) throws Exception {
    	unzip(new File(zipFileName), new File(descDir));
    }

    @SuppressWarnings({ "rawtypes" })
    public static void unzip(File zipFile, File descDir) throws Exception {
    	
        ZipFile zfile = null;
        
        String targetDirPath = descDir.getAbsolutePath() + File.separator;
        
        File targetFile = null;
        File targetDir = null;
        
        String fileDirectory = File.separator.equals("") ? "" : File.separator;
        
        try {
        	
        	// A missing path or a directory is rejected before anything is created.
        	if(!zipFile.exists() || !zipFile.isFile()) {
        		throw new Exception("");
        	}
        	
            if (!descDir.exists()) {
            	descDir.mkdirs();
            }

            // The canonical form resolves '..' and links, so the containment check below compares
            // real locations.
            String canonicalDescDirPath = descDir.getCanonicalPath() + File.separator;

            // 모든 압축파일 엔트리에 대해 처리한다.
            zfile = new ZipFile(zipFile);
            Enumeration zList = zfile.entries();
            ZipEntry ze = null;
            while (zList.hasMoreElements()) {

                // Zip entry names separate folders with '/', which is replaced by the local
                // separator before paths are built.
                ze = (ZipEntry) zList.nextElement();
                
                // 압축파일내의 디렉토리부분을 파일경로에 맞게 바꾼다.(유닉스/윈도우의 File 처리에 맞춤)
                // 예) aaa/bbb/ccc/ddd/eee.txt ==>
                // aaa\bbb\ccc\ddd\eee.txt
                // (또는 aaa/bbb/ccc/ddd/eee.txt)
                
                String zipContentFilePath = ze.getName().replace("/", fileDirectory);

                // 대상 디렉토리 밖으로 나가는 엔트리는 건너뛴다.
                if (!new File(targetDirPath + zipContentFilePath).getCanonicalPath().startsWith(canonicalDescDirPath)) {
                    // An entry such as "../x.txt" resolves outside the destination, fails the
                    // prefix test and is skipped without error.
                    continue;
                }
                
                if (ze.isDirectory()) {
                	
                	targetFile = new File(targetDirPath + zipContentFilePath);
                	// Directory entries only create folders; no content is written for them.
                	targetFile.mkdirs();
                    
                } else {

                	targetFile = new File(targetDirPath + zipContentFilePath);
                	targetDir = targetFile.getParentFile();
                    
                    // 그러나, 중간에 디렉토리가 없을 경우 오류가 나므로, 그런 경우에는 체크해서 넣는다.
                    // 즉, 압축파일내 디렉토리가 빠진 경우에 대처
                    if (!targetDir.exists() || !targetDir.isDirectory()) {
                    	targetDir.mkdirs();
                    }

                    // The entry stream comes from the still-open ZipFile, which is closed only in
                    // the finally block after all entries are written.
                    IOUtil.writeStreamToFile(targetDirPath + zipContentFilePath, zfile.getInputStream(ze));
                }
            }
        } catch (Throwable t) {
        	// Errors propagate unchanged, and the finally block still closes the archive.
        	throw t;
        } finally {
            if (zfile != null) {
            	zfile.close();
            }
        }

    }

}
