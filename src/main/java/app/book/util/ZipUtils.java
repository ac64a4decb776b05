/*
 * Unpacks ZIP archives from a file or a stream into a destination directory, optionally
 * lowercasing entry names. Any entry whose resolved path leaves that directory is rejected.
 * unzipFile opens the file and hands the raw stream to unzipStream, which closes it when done.
 */
package app.book.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils{
	//압축된 파일의 엔트리 정보를 이용하여 실제 ZIP된 파일의 필요한 부분을 추출한다.

	protected static File extractEntry( ZipInputStream zipIn, File dest) throws Exception{
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(dest);
			byte[] buf = new byte[2048];
			int len = 0;
			
			// Reading stops at -1 at the end of the current entry. zipIn stays open so the caller
			// can move on to the next entry.
			while((len = zipIn.read(buf)) != -1){
				fos.write(buf, 0, len);
			}
		}finally{
			if(fos != null){
				fos.close();
			}
		}
		return dest;
	}
	
	public static void unzipFile(File targetFile, File dest, boolean turnLowerCase) throws Exception {
		ZipInputStream zipInputStream = null;
		InputStream is = null;
		
		try{
			is = new FileInputStream(targetFile);
			zipInputStream = new ZipInputStream(is);
			ZipUtils.unzipStream(is, dest, turnLowerCase);
		} finally{
			if(zipInputStream != null){
				zipInputStream.close();
			}

			if(is != null){
				is.close();
			}
		}
	}
	
	
	/**
	 * 입력스트림의 압축을 해제한다.
	 * @param inputStream 엔트리정보를 가지고 있는 파일
	 * @param dest 전개할경로 
	 * @throws Exception java.lang.Exception
	 */
	public static void unzipStream( InputStream inputStream, File dest, boolean turnLowerCase) throws Exception {
		ZipInputStream zipInputStream	= null;

		try{
			zipInputStream = new ZipInputStream(inputStream);
			
			ZipEntry entry	= null;
			File outEntryFile = null;

			while((entry = zipInputStream.getNextEntry()) != null){
				String fileName = entry.getName();

				if (turnLowerCase) {
					fileName = fileName.toLowerCase();
				}


				// Lowercasing happens before the path is built, so the containment check sees the
				// name that is actually written.
				outEntryFile = new File(dest, fileName);

				// A name such as "../x" resolves outside dest and aborts the whole unzip with an
				// IOException. Entries already extracted stay on disk.
				if(!isWithin(dest, outEntryFile)){
					throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
				}

				if(entry.isDirectory()){
					outEntryFile.mkdirs();					
				}else{
					File parent = new File(outEntryFile.getParent());
					parent.mkdirs();
					extractEntry(zipInputStream, outEntryFile);
				}
			}
		}finally{
			if(zipInputStream != null){
				zipInputStream.close();
			}
			if(inputStream != null){
				inputStream.close();
			}
		}
	}	

	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding the separator stops a sibling such as "/data/out2" from passing as inside the
		// base "/data/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
