/*
 * Supplies an InputStream over protected content in one of two ways chosen by modeFlag. In mode 1
 * it reads the file itself, past a header, in 512-byte blocks: it passes the early blocks through
 * and runs later ones through XSyncCipher with an Rc4State, while position tracks the bytes handed
 * out. In other modes, reads, length and close go to native code through XSyncApi and an
 * XSyncContext handle. Both constructors funnel into initialize, and close or finalize later
 * releases either the file streams or the native handle.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;
import com.talsara.xsync.XSyncLogger;
import com.talsara.xsync20.android.api.EncryptionMode;
import com.talsara.xsync20.android.api.XSyncApi;
import com.talsara.xsync20.android.api.XSyncContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContentDecryptInputStream extends InputStream 
{
    /**
     * Number of leading 512-byte blocks that readBlock passes through unchanged; it is decremented
     * once per block, and decryption starts when the count reaches zero.
     */
    private int remainingBlocks = 0;
    /**
     * fileLength modulo 512, passed to XSyncCipher.crypt with every decrypted block.
     */
    private int remainder = 0;
    private int bytesRead = 0;
    /**
     * Holds one block from the file. bytesRead is how much of it is valid, and bufferPos is the
     * next byte to hand out, where 0 means a new block must be read first.
     */
    private byte[] buffer = new byte[512];
    private int bufferPos = 0;
    private FileInputStream fileStream = null;
    private BufferedInputStream bufferedStream = null;
    private Rc4State cipher = null;
    /**
     * Bytes handed out or skipped so far in either mode; mode 1 compares it with dataLength to
     * find the end of the payload.
     */
    private long position = 0;
    private long dataLength = 0;
    private int blockSize = 64;
    private int mode = 0;
    private long decryptTime = 0;
    /**
     * readTime accumulates the milliseconds spent inside bufferedStream.read.
     */
    private long readTime = 0;
    private long lastTime = 0;
    private long timestamp = 0;
    private XSyncContext context = null; 
    
    
    /**
     * Leaves context null, so with any mode other than 1 the native-backed methods throw
     * XSyncException.IO.
     */
    ContentDecryptInputStream(File file, byte[] seed, int header, int fileLength, byte cipherMode, int modeFlag) 
            throws XSyncException 
    {
        initialize(file, seed, header, fileLength, cipherMode, modeFlag);
    }
    
    ContentDecryptInputStream(File file, byte[] seed, int header, int fileLength, byte cipherMode, int modeFlag,
    				XSyncContext ctx) 
            throws XSyncException 
    {
    	context = ctx;
        initialize(file, seed, header, fileLength, cipherMode, modeFlag);
    }

    
    /**
     * Loops because InputStream.skip may skip fewer bytes than asked. It stops early when a call
     * skips nothing, for example at end of stream, and returns the count actually skipped.
     */
    private long skipFully(InputStream in, long n) throws IOException 
    { 
        long remaining = n; 
        
        while (remaining != 0) { 
            long skipped = in.skip(remaining); 
            if (skipped == 0) { break; } 
            remaining -= skipped; 
        } 
        
        return n - remaining; 
    } 
    
    
    private void initialize(File file, byte[] seed, int header, int fileLength, byte cipherMode, int modeFlag) 
            throws XSyncException 
    {
        mode = modeFlag;
        setCipherMode(cipherMode);

        // For fileLength 1300 this gives 2 whole blocks and a remainder of 276.
        remainingBlocks = fileLength / 512;
        remainder = (fileLength % 512);

        // Payload length after the header; mode-1 reads and skip stop at this many bytes.
        dataLength = (int)file.length() - header;

        // Only mode 1 opens the file; skipping the header makes the first block read start at the
        // payload.
        if (modeFlag == 1) 
        {
        	cipher = new Rc4State(seed);
        	try
        	{
                fileStream = new FileInputStream(file);
                bufferedStream = new BufferedInputStream(fileStream);
                bufferedStream.skip(header);
        	}
        	catch (Exception e)
        	{
        		throw new XSyncException(2147795969L, 
        				"xsync content decryption initialize error.", e);
        	}
        }
    }

    
    private void readBlock() throws XSyncException
    {
    	try
    	{
	        timestamp = System.currentTimeMillis();
	        bytesRead = bufferedStream.read(buffer);
	        readTime += System.currentTimeMillis() - timestamp;
	        
	        // The post-decrement tests the old value. With remainingBlocks at 2, the first two
	        // blocks (counter 2, then 1) pass through, and the third and every later block
	        // (counter 0 or below) are decrypted, after which restoreState is called.
	        if (remainingBlocks-- <= 0)
	        {
	            XSyncCipher.crypt(cipher.getState(), blockSize, remainder, buffer, 0);
	            cipher.restoreState();
	        }
    	}
    	catch (Exception e)
    	{
    		throw new XSyncException(2147795969L, 
    				"xsync content decryption error.", e);
    	}
    }

    
    /**
     * Mode 1 reports the buffered file stream's own count, header excluded only once it has been
     * skipped; other modes ask the native side for the length.
     */
    @Override
    public int available() throws IOException, XSyncException.IO 
    {
        if (mode == 1) {
            return bufferedStream.available();
        } else {
        	if (context == null || context.getHandle() == 0) {
        		throw new XSyncException.IO(2147942487L, "context is null or cptr is 0");
        	}
            return XSyncApi.length(context) ;
        }
    }
    
    
    /**
     * Code 0 selects 64 and code 1 selects 512 as the blockSize handed to XSyncCipher.crypt; any
     * other code throws.
     */
    void setCipherMode(byte cipherMode) throws XSyncException 
    {
        if (cipherMode == 0) {
            blockSize = 64;
        } else if (cipherMode == 1) {
            blockSize = 512;
        } else {
            throw new XSyncException(2147795969L, "invalid cipher mode");
        }
    }

    
    /**
     * In mode 1, failures to close either stream are only logged, so close still attempts the
     * second stream. In other modes, a nonzero native result becomes XSyncException.IO.
     */
    @Override
    public void close() throws IOException 
    {
        if (mode == 1)
        {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                    XSyncLogger.getInstance().error(this, "cannot close inputstream. " + e.getMessage());
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    XSyncLogger.getInstance().error(this, "cannot close inputstream. " + e.getMessage());
                }
            }
        } 
        else 
        {
        	if (context == null || context.getHandle() == 0) {
        		throw new XSyncException.IO(2147942487L, "context is null or cptr is 0");
        	}
            // XSyncApi.close sets the context handle to 0 even if the native call throws, so a
            // second close fails the handle check above.
            long ret = XSyncApi.close(context);
            try {
                XSyncException.checkError(ret);
            } catch (XSyncException e) {
                throw new XSyncException.IO(e);
            }
        }
    }

    
    /**
     * Calls the native close for mode 0 even after close has run, with whatever handle the context
     * holds by then.
     */
    @Override
    protected void finalize() throws Throwable 
    {
        if (mode == 0) {
            XSyncApi.close(context);
        }
    }
    
    
    /**
     * Reads through bufferedStream and readBlock whatever the mode, fetching a new block whenever
     * bufferPos is 0.
     */
    @Override
    public int read() throws IOException
    {
    	if (bufferPos == 0)
    	{
    		try {
				readBlock();
			} catch (XSyncException e) {
				throw new IOException(e.getMessage());
			}
    	}
    	
        if (bytesRead == -1) {
            return -1;
        } else if (bufferPos == bytesRead - 1) {
            bufferPos = 0;
            ++position;
            return (buffer[bytesRead - 1] & 0xFF);
        } else {
            ++position;
            return (buffer[bufferPos++] & 0xFF);
        }
    }
    

    @Override
    public int read(byte[] b) throws IOException, XSyncException.IO 
    {
        return this.read(b, 0, b.length);
    }
    

    @Override
    public int read(byte[] b, int off, int len) throws IOException, XSyncException.IO 
    {
    	
        if (mode == 1)
        {
            if (b == null) {
                throw new NullPointerException();
            } else if ((off < 0) || (len < 0) || (len > b.length - off)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }

            // Clamps the request to what remains. For example, with dataLength 1000 and position
            // 900, a request for 512 becomes 100.
            if (len > dataLength - position) {
                len = (int) (dataLength - position);
            }

            // Returns -1 once position has reached dataLength, marking end of stream.
            if (len == 0)
            {
                return -1;
            } 
            else 
            {
                int availableLength = len;
                int targetPos = off;

                // Fills the caller's array across block boundaries, reading a new block each time
                // bufferPos returns to 0.
                while (availableLength != 0) 
                {
                	if (bufferPos == 0)
                	{
                		try
                		{
                			readBlock();
                		}
                		catch (XSyncException e)
                		{
                			throw new IOException(e.getMessage());
                		}
                	}
                	
                    if (bytesRead == -1) 
                    {
                        return -1;
                    } 
                    else if (bufferPos == bytesRead - 1) 
                    {
                        bufferPos = 0;
                        ++position;
                        --availableLength;
                        b[targetPos++] = buffer[bytesRead - 1];
                    } 
                    else 
                    {
                        int bytesToCopy;

                        // Copies the smaller of what is left in the block and what the caller
                        // still wants.
                        if (bytesRead - bufferPos < availableLength) 
                        {
                            bytesToCopy = bytesRead - bufferPos;
                        } 
                        else 
                        {
                            bytesToCopy = availableLength;
                        }
                        
                        System.arraycopy(buffer, bufferPos, b, targetPos, bytesToCopy);
                        
                        position += bytesToCopy;
                        targetPos += bytesToCopy;
                        availableLength -= bytesToCopy;
                        
                        // Reaching the end of the block resets bufferPos so the next pass reads
                        // the following block.
                        if ((bufferPos + bytesToCopy) == bytesRead) {
                            bufferPos = 0;
                        } else {
                            bufferPos += bytesToCopy;
                        }
                    }
                }

                decryptTime += System.currentTimeMillis() - lastTime;
                
                return len;
            }
        } 
        else 
        {
        	byte[] dataBuffer;
        	
        	if (context == null || context.getHandle() == 0) {
        		throw new XSyncException.IO(2147942487L, 
        				"context is null or indicates 0 pointer");
        	}
        	
            // A nonzero offset or partial length gets a temporary array of len bytes, because the
            // native read fills an array from index 0. A full-array request reads directly into b.
            if (off > 0 || (off == 0 && len != b.length))
            {
            	dataBuffer = new byte[len];
            }
            else if (off < 0)
            {
            	throw new XSyncException.IO(2147942487L, 
        				"offset < 0");
            }
            else
            {
            	dataBuffer = b;
            }
            
            int ret = XSyncApi.read(context, dataBuffer, EncryptionMode.partialMode);
            
            if (dataBuffer != b)
            {
            	// Copies all len bytes of the temporary array into b, whatever count the native
            	// read returned.
            	System.arraycopy(dataBuffer, 0, b, off, dataBuffer.length);
            }
            
            position += ret;
            
            return ret;
        }
    }
    

    /**
     * Clamps n to the bytes left, then splits the skip into three parts: a read up to the next 512
     * boundary, whole blocks skipped on the file stream, and a read of the tail. Blocks that are
     * only skipped are never passed to XSyncCipher.
     */
    @Override
    public long skip(long n) throws IOException 
    {
        long remaining = (n > (dataLength - position)) ? (dataLength - position) : n;        
        if (remaining == 0) 
        {
            return 0;
        }
        else 
        {
            // Example with position 100 and n 1200: blockOffset 100, firstBlock 412, rest 788, one
            // middle block of 512, endingBlock 276.
            int blockOffset = (int) position % 512;
            int firstBlock = (blockOffset != 0) ? 512 - blockOffset : 0;
            
            if (firstBlock > remaining) {
                firstBlock = (int) remaining;
            }
            
            if (firstBlock > n) {
                firstBlock = (int) n;
            }

            long rest = remaining - firstBlock;
            
            long middleBlock = rest / 512;
            long skipMiddleBlock = middleBlock * 512;
            int endingBlock = (int) (rest - skipMiddleBlock);

            this.read(new byte[firstBlock], 0, firstBlock);
            skipFully(bufferedStream, skipMiddleBlock);
            position += skipMiddleBlock;
            // Keeps the pass-through/decrypt boundary in step, since the skipped blocks never went
            // through readBlock to decrement it.
            remainingBlocks -= middleBlock;
            this.read(new byte[endingBlock], 0, endingBlock);
        }
        
        return remaining;
    }
}
