package udk.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Class for manipulating target file level using RandomAccessFile
 */
public class FileAccessUtil {
	
	/**
	 * combine numbered segment files (fileNamePattern+0, fileNamePattern+1, ...) into one file
	 * @param dirPath
	 * @param fileNamePattern
	 * @param savePath
	 * @param bufferSize
	 * @throws IOException
	 */
	public static void combineSplited(String dirPath, String fileNamePattern, String savePath, int bufferSize) throws IOException{
		OutputStream os = null;
		FileInputStream is = null;
		try{
			os = new FileOutputStream(savePath);
			File targetDirFile = new File(dirPath);
			// Starts at -1 so the first pass opens segment 0; segments are read in index order
			// until the first missing number, so a gap ends the output there and later segments
			// are ignored.
			int index = -1;
			byte[] buffer = new byte[bufferSize];
			while(true){
				index++;
				try{
					is = new FileInputStream(targetDirFile.getAbsolutePath()+File.separator+fileNamePattern+index);
				}catch(FileNotFoundException in){
					//last segment has been completed
					os.flush();
					break;
				}
				while(true){
					int size = is.read(buffer);
					if(size<0)
						break;
					os.write(buffer, 0, size);
					os.flush();
				}
				// Closed here because the next pass reassigns is; the finally block only closes
				// the last stream opened.
				is.close();
			}
		}finally{
			CloseUtil.close(is, os);
		}
	}
	
	/**
	 * check if the RandomAccessFile(file) ends with condition(bytes)
	 * @param file
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	public static boolean fileEndsWith(File file, byte[] bytes) throws IOException{
		return fileEndsWith(file, bytes, false);
	}
	
	/**
	 * check if the RandomAccessFile(file) ends with condition(bytes)
	 * @param file
	 * @param bytes
	 * @param ignoreWhitespace
	 * @return
	 * @throws IOException
	 */
	public static boolean fileEndsWith(File file, byte[] bytes, boolean ignoreWhitespace) throws IOException{
		RandomAccessFile raf = null;
		raf = new RandomAccessFile(file,"r");
		
		//skip whitespace
		int position = 0;
		if(ignoreWhitespace){
			while(true){
				// Walks backward from the last byte while bytes are 32 or lower (space and control
				// codes). Bytes are signed, so values above 127 are also treated as whitespace. A
				// file made only of such bytes seeks before 0 and throws.
				raf.seek(raf.length()-position-1);
				if(raf.readByte()>32)
					break;
				else
					position++;
			}
		}

		// With position trailing whitespace bytes skipped, the suffix starts at length -
		// bytes.length - position; for a 10 byte file, 2 trailing spaces and a 3 byte suffix, that
		// is offset 5.
		raf.seek(raf.length()-bytes.length-position);
		return offsetStartWith(raf, bytes);
	}

	/**
	 * check if the RandomAccessFile(file) starts with condition(bytes)
	 * @param file
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	public static boolean fileStartsWith(File file, byte[] bytes) throws IOException{
		return fileStartsWith(file, bytes, false);
	}

	/**
	 * check if the RandomAccessFile(file) starts with condition(bytes)
	 * @param file
	 * @param bytes
	 * @param ignoreWhitespace
	 * @return
	 * @throws IOException
	 */
	public static boolean fileStartsWith(File file, byte[] bytes, boolean ignoreWhitespace) throws IOException{
		RandomAccessFile raf = null;
		raf = new RandomAccessFile(file,"r");
		
		if(ignoreWhitespace){
			int position = -1;
			while(true){
				position++;
				// readByte advances one byte per pass, so position tracks the index of the byte
				// just read; seeking back to it makes the first non-whitespace byte the start of
				// the comparison.
				if(raf.readByte()>32){
					raf.seek(position);
					break;
				}
			}
		}
		
		return offsetStartWith(raf, bytes);
	}
	
	/**
	 * find position of offset from the beginning of given access file
	 * @param file
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	public static long getOffset(RandomAccessFile file, byte[] bytes) throws IOException{
		return getOffset(file, bytes, 0);
	}
	
	/**
	 * find position of offset from given access file
	 * @param file
	 * @param bytes
	 * @param start
	 * @return
	 * @throws IOException
	 */
	public static long getOffset(RandomAccessFile file, byte[] bytes, long start) throws IOException{
		long realOffset = -1;
		// The caller's file pointer is restored before returning, whether or not a match is found.
		long oldPosition = file.getFilePointer();
		long fileSize = file.length();
		long offset = start;
		// Tries every offset from start one byte at a time, so the cost is roughly file size times
		// pattern length.
		while(offset<fileSize){
			file.seek(offset);
			if(offsetStartWith(file, bytes)){
				// offsetStartWith restores the pointer, so this is the offset where the match
				// begins, not where it ends; -1 means no match.
				realOffset = file.getFilePointer();
				break;
			}
			offset++;
		}
		file.seek(oldPosition);
		return realOffset;
	}

	/**
	 * find position of offset from given access file
	 * @param file
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	public static long getOffsetReverse(RandomAccessFile file, byte[] bytes) throws IOException{
		// Searches from the last byte toward offset 0, so the result is the start of the last
		// occurrence.
		return getOffsetReverse(file, bytes, file.length()-1);
	}
	
	/**
	 * find position of offset from given access file
	 * @param file
	 * @param bytes
	 * @param start
	 * @return
	 * @throws IOException
	 */
	public static long getOffsetReverse(RandomAccessFile file, byte[] bytes, long start) throws IOException{
		long realOffset = -1;
		long oldPosition = file.getFilePointer();
		long offset = start;
		while(offset>-1){
			file.seek(offset);
			if(offsetStartWith(file, bytes)){
				realOffset = file.getFilePointer();
				break;
			}
			offset--;
		}
		file.seek(oldPosition);
		return realOffset;
	}
	
	/**
	 * main for test convenience
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception{
		replaceFirst(new File("d:/abc.txt"), new File("d:/abc.out.txt"), "45".getBytes(), "xz".getBytes());
	}
	
	/**
	 * check RandomAccessFile(file) starts with given byte array
	 * @param file
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	public static boolean offsetStartWith(RandomAccessFile file, byte[] bytes) throws IOException{
		long oldPosition = file.getFilePointer();
		long readed = 0;
		
		boolean matched = false;
		// Checking one byte first avoids allocating a buffer at offsets that cannot match; null or
		// empty patterns never match. At end of file readByte throws EOFException.
		if(bytes!=null && bytes.length>0 && file.readByte()==bytes[0]){
			file.seek(oldPosition);
			byte[] got = new byte[bytes.length];
			readed = file.read(got);
			// A short read near end of file counts as no match.
			if(readed==bytes.length){
				matched = true;
				for(int i=0;i<bytes.length;i++){
					if(bytes[i]!=got[i]) {
						matched = false;
						break;
					}
				}
			}
		}
		file.seek(oldPosition);
		return matched;
	}
	
	/**
	 * read specific length starting from offset
	 * @param file
	 * @param startOffset
	 * @param len
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile file, long startOffset, int len) throws IOException {
		byte[] read = null;
		// Returns null instead of an empty array when the offset is negative or len is zero or
		// less; readFully throws if fewer than len bytes remain.
		if(startOffset>=0 && len>0){
			read = new byte[len];
			file.seek(startOffset);
			file.readFully(read);
		}
		return read;
	}

	/**
	 * read all bytes from given randomaccess file, starting from given offset through target bytes.
	 * @param file
	 * @param startOffset
	 * @param endBytes
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile file, long startOffset, byte[] endBytes) throws IOException {
		// The end pattern is searched from startOffset, so a match at startOffset itself yields a
		// zero length and a null result.
		long endOffset = getOffset(file, endBytes, startOffset);
		if(startOffset>=0 && endOffset>=0)
			return readAt(file, startOffset, (int) (endOffset-startOffset));
		return null;
	}
	
	/**
	 * read all bytes in between two conditions
	 * @param file
	 * @param startOffset
	 * @param startBytes
	 * @param endBytes
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile file, long startOffset, byte[] startBytes, byte[] endBytes) throws IOException {
		byte[] bytes = null;
		long realStartOffset = getOffset(file, startBytes, startOffset);
		// The end pattern is searched from just after the found start pattern, so an end marker
		// before or inside the start pattern is skipped.
		long realEndOffset = getOffset(file, endBytes, realStartOffset>=0 ? realStartOffset + startBytes.length : startOffset);
		if(realStartOffset>=0 && realEndOffset>=0 && realEndOffset>=realStartOffset){
			long start = realStartOffset + startBytes.length;
			long end = realEndOffset;
			bytes = readAt(file, start, (int) (end-start));
		}
		return bytes;
	}
	
	/**
	 * read all bytes in between two conditions
	 * @param file
	 * @param startBytes
	 * @param endBytes
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile file, byte[] startBytes, byte[] endBytes) throws IOException {
		return readAt(file, 0, startBytes, endBytes);
	}
	
	/**
	 * read all bytes in between two conditions starting from end of file
	 * @param file
	 * @param startBytes
	 * @param endBytes
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAtReverse(RandomAccessFile file, byte[] startBytes, byte[] endBytes) throws IOException {
		byte[] bytes = null;
		long realStartOffset = getOffsetReverse(file, startBytes);
		long realEndOffset = getOffsetReverse(file, endBytes);
		// Both offsets come from the end of the file, so the last start and the last end
		// occurrences are paired without checking their order.
		if(realStartOffset>=0 && realEndOffset>=0){
			long start = realStartOffset + startBytes.length;
			long end = realEndOffset;
			bytes = readAt(file, start, (int) (end-start));
		}
		return bytes;
	}
	
	/**
	 * replace first appearance
	 * @param source
	 * @param target
	 * @param find
	 * @param replacement
	 * @throws IOException 
	 */
	public static void replaceFirst(File source, File target, byte find[], byte replacement[]) throws IOException{
		RandomAccessFile tempIn = new RandomAccessFile(source, "r");
		// This handle is used only to find the position and is not closed here.
		long position = getOffset(tempIn, find);
		
		FileInputStream in = null;
		OutputStream out = null;
		try{
			in = new FileInputStream(source);
			out = new FileOutputStream(target, false);
			
			long copySize = 0;
			long maxCopySize = 1024*1024*1;
			byte[] bytes = new byte[(int)maxCopySize];
			if(position<0){
				int len;
				while((len = in.read(bytes))>=0) out.write(bytes, 0, len);
				return;
			}
			while(true){
				// Reads at most up to position, so the chunk written stops exactly before the
				// match; position 0 asks for zero bytes, which returns 0 and ends the loop.
				int len = in.read(bytes, 0, copySize+maxCopySize>position?(int)(position-copySize):(int)maxCopySize);
				copySize += len;
				out.write(bytes, 0, len);
				out.flush();
				
				if(copySize>=position) break;
			}
			
			out.write(replacement);
			
			//skip bytes means replaced
			long positionWithSkip = position+find.length;
			while(true){
				// Reads and discards the matched bytes so the replacement stands in for them.
				int len = in.read(bytes, 0, copySize+maxCopySize>positionWithSkip?(int)(positionWithSkip-copySize):(int)maxCopySize);
				copySize += len;
				
				if(copySize>=positionWithSkip) break;
			}
			
			//copy the remaining bytes
			while(true){
				int len = in.read(bytes);
				if(len<0) break;
				out.write(bytes, 0, len);
				out.flush();
			}
		}finally{
			CloseUtil.close(in, out);
		}
	}
	
	public static void replaceFirst(RandomAccessFile file, byte[] find, byte[] replacement) throws IOException{
		// Writing in place can only overwrite, so lengths must match to keep the following bytes
		// where they are.
		if(find.length!=replacement.length) throw new IOException("find and replace bytes length is not equal");
		file.seek(getOffset(file, find));
		file.write(replacement);
	}
	
	public static void replaceFirst(String path, byte[] find, byte[] replacement) throws IOException{
		replaceFirst(new RandomAccessFile(path, "rw"), find, replacement);
	}
	
	/**
	 * replace last appearance
	 * @param file
	 * @param find
	 * @param replacement
	 * @throws IOException
	 */
	public static void replaceLast(RandomAccessFile file, byte[] find, byte[] replacement) throws IOException{
		if(find.length!=replacement.length) throw new IOException("find and replace bytes length is not equal");
		file.seek(getOffsetReverse(file, find));
		file.write(replacement);
	}
	
	/**
	 * replace last appearance
	 * @param path
	 * @param find
	 * @param replacement
	 * @throws IOException 
	 */
	public static void replaceLast(String path, byte[] find, byte[] replacement) throws IOException{
		replaceLast(new RandomAccessFile(path, "rw"), find, replacement);
	}
	

	
	/**
	 * split file into numbered segment files
	 * @param file
	 * @param dirPath
	 * @param pattern
	 * @param unitSize
	 * @throws IOException
	 */
	public static void split(RandomAccessFile file, String dirPath, String pattern, int unitSize) throws IOException{
		File dir = new File(dirPath);
		if(!dir.exists() || !dir.isDirectory()) dir.mkdirs();
		int index = 0;
		long oldPosition = 0;
		long fileSize = file.length();
		while(oldPosition<fileSize){
			int readSize = 0;
			// The last segment holds the remainder; a 10 byte file with unitSize 4 gives segments
			// 0, 1 and 2 of sizes 4, 4 and 2.
			if(unitSize>fileSize-oldPosition){
				readSize = (int) (fileSize-oldPosition);
			}else{
				readSize = unitSize;
			}
			byte[] read = readAt(file, oldPosition, readSize);
			IOUtil.writeBytesToFile(dir.getAbsolutePath()+File.separator+pattern+index, read);
			index++;
			oldPosition += readSize;
		}
	}
	
	/**
	 * split file at path into numbered segment files
	 * @param path
	 * @param dirPath
	 * @param pattern
	 * @param unitSize
	 * @throws IOException
	 */
	public static void split(String path, String dirPath, String pattern, int unitSize) throws IOException{
		split(new RandomAccessFile(path, "r"), dirPath, pattern, unitSize);
	}
	
}
