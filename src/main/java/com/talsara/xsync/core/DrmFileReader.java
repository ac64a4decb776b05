/*
 * Reads an XSync DRM file's header and license when the reader is built, and later hands back a
 * decrypting InputStream. The constructor stores the file, device key and mode, switches to buffer
 * mode when no file is given, and then calls initialize(). In file mode, initialize() parses an
 * XSyncHeader and then a License from one buffered stream, and records where the content bytes
 * begin. open() must come after that: it checks the header again, checks the license against a
 * date, and builds a ContentDecryptInputStream from the stored offsets and key material.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.ByteUtils;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.XSyncLogger;
import com.talsara.xsync20.android.api.NativeHandle;
import com.talsara.xsync20.android.api.XSyncContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * Content와 관계된 정보를 DRM File로 부터 읽는 클래스.
 * Header, License 정보를 읽고 컨텐츠를 읽기 위한 스트림을 만든다.<br>
 * 초기화 시 가장 먼저 Header와 Metadata를 읽는다.
 */
public class DrmFileReader {
    /**
     * Static, so every reader shares one handle; in mode 0, initialize() fails unless this handle
     * is non-zero.
     */
    private static NativeHandle keyObject = new NativeHandle();
    private File drmFile = null;
    private String deviceKey = null;
    private XSyncHeader header = null;
    private License contentHeader = null;
    private XSyncLogger logger = XSyncLogger.getInstance();
    /**
     * Byte position where encrypted content starts: the 32-byte header, plus the metadata length,
     * plus the license's total length. It stays 0 in buffer mode and for an unrecognised file.
     */
    private int offset = 0;
    private boolean bufferMode = false;
    private XSyncContext contextHolder = new XSyncContext();
    private int mode;
	
	/**
	 * 기본 모드(1)로 클래스의 생성자를 만든다.<br>
	 * @param drmFile XSync File 객체
	 * @param deviceKey 단말의 고유 키
	 * @exception XSyncException
	 */
    public DrmFileReader(File drmFile, String deviceKey) throws XSyncException {
		// Mode 1 is the path where open() passes the license's content key to the decrypting
		// stream.
		this(drmFile, deviceKey, 1);
	}
    
	/**
	 * 모드를 지정하는 생성자이다. 초기 설정 후 자동으로 initialize() 메소드를 호출한다.
	 * drmFile이 null이면 버퍼 기반 모드로 동작한다.
	 * @param drmFile XSync File 객체
	 * @param deviceKey 단말의 고유 키
	 * @param mode 동작 모드
	 * @exception XSyncException
	 * 
	 */
    public DrmFileReader(File drmFile, String deviceKey, int mode) throws XSyncException {
    	this.drmFile = drmFile;
        this.deviceKey = deviceKey;
        this.mode = mode;
        // A null file turns on buffer mode, in which initialize() skips every file check and all
        // parsing.
        if(drmFile == null){
        	logger.debug(this, "Buffer-based Mode :: ON");
        	bufferMode = true;
        }else{
        	logger.debug(this, "DRM FILE :: [" + drmFile.getAbsolutePath() + "]");
        	logger.debug(this,"Buffer-based Mode :: OFF");
        	bufferMode = false;
        }
        
        // Because initialize() runs here, construction itself throws XSyncException for an empty
        // file, a null device key or a header that fails to parse.
        initialize();
    }
    
    /**
     * Uses the header that initialize() parsed; every open() repeats this check before the license
     * is consulted.
     */
    private void validateHeader() throws XSyncException {
		if (!header.isXsyncFile()) {
            throw new XSyncException(2147795713L,
                    "not xsync file");
        }

        if (!header.isSupportRf()) {
            throw new XSyncException(2147795714L,
                    "not supported xsync version file. Xsync [" + "02.00.01.00" + "]"
                    +" Input XSync File [" + header.getVersion() + "]" );
        }
	}
    
    public InputStream open(Context context) throws XSyncException {
		return open(new Date(), context);
	}
	
	public InputStream open (Date now, Context context) throws XSyncException {
		if (now == null) {
            throw new XSyncException(2147500037L,
                    "now date value is null.");
        }
		
		validateHeader();
				
		// The license is checked against the given date before any stream is built, so the same
		// reader can succeed or fail depending on the date passed in.
		contentHeader.checkValidity(now);

		// Mode 1 hands over the content key; any other mode passes a null key and the context
		// holder instead.
		if (mode == 1) {
	        return new ContentDecryptInputStream(drmFile,
	                contentHeader.getContentKey(),
	                offset,
	                header.getSkipOffset(),
	                header.getCipherMode(),
	                mode);
		}else {
			// In mode 0, initialize() requires this handle to still be 0, while this branch
			// requires it to be non-zero, so the context must be set between construction and
			// open().
			if(0 == XSyncContext.handleOf(contextHolder))
				throw new XSyncException(2147942487L, "Context is null");
			return new ContentDecryptInputStream(drmFile, null, offset, header.getSkipOffset(),
	                header.getCipherMode(), mode, contextHolder);
		}
		
	}
	
    /**
     * XSync DRM 파일의 Header 및 License 정보를 읽어 초기화하는 멤버.
     * 
     * @throws XSyncException
     * @exception 발생조건
     * -파일이 존재하지 않을 때, 장치 키가 없을 때, Header 파싱 실패 등 
     * -Checked exception
     */
	public void initialize() throws XSyncException {
		InputStream is = null;
		InputStream drmInputStream = null;
		try {
			// Buffer mode opens no stream; it only resets offset to 0 when a header and license
			// are already present and the header is accepted.
			if(true == bufferMode){
					if( null != header && null != contentHeader
							&& header.isXsyncFile() && header.isSupportRf()
							){
						offset = 0;
					}
			}else{
				if (drmFile == null) {
		            throw new XSyncException(2147942487L,
		                    "drmFile is null.");
		        }
		
		        // File.length() returns 0 both for a missing file and for an empty one, so a
		        // single check covers both cases.
		        if (drmFile.length() == 0) {
		            throw new XSyncException(2147942487L,
		                    "drm file doesn not exist or empty. - " + drmFile.getAbsolutePath());
		        }
		
		        if (deviceKey == null) {
		        	throw new XSyncException(2147942487L,
		                    "device key is null.");
		        }
		        
				drmInputStream = new FileInputStream(drmFile);
				is = new BufferedInputStream(drmInputStream);					
				
		        logger.debug(this, "START INITIALIZE DRM FILE :: [" + drmFile.getAbsolutePath() + "]");
	
			    // The header consumes the 32-byte block and the metadata from the shared stream.
			    // The License constructor that follows therefore starts reading right after the
			    // metadata, so these two calls must stay in this order.
			    header = new XSyncHeader(is, deviceKey, 1);
			    
			    
			    if (header.isXsyncFile() && header.isSupportRf()) {
			    	// this is a drm file
			    	contentHeader = new License(is, deviceKey, 0);
	
			    	// Worked example: 1000 bytes of metadata gives a data offset of 1032; a
			    	// license whose total length is 200 then puts content at 1232.
			    	offset = header.getDataOffset() + contentHeader.getTotalLength();
			    }
		    
				if(mode == 0){
			    	if(0 == NativeHandle.handleOf(keyObject))
			    		throw new XSyncException(2147795969L, "Key Object is unavailable");
			
					if(0 != XSyncContext.handleOf(contextHolder))
			    		throw new XSyncException(2147796225L, "Double opened, or Context is not initialized correctly");
				}
			}
		}catch(NullPointerException nullpex){
			if(nullpex.equals(drmFile)){
				logger.error(this,"[Buffer Based - no src DRM File ]");
			}else{
				logger.error(this,"[Err null pointer exception ]");
				throw nullpex;
			}
		}catch (XSyncException e) {
	        throw e;
		} catch (Exception e) {
	        // Checked failures such as FileNotFoundException from opening the file reach this
	        // point and are wrapped in a generic initialize error.
	        throw new XSyncException(2147500037L,
	                "xsync initialize error.", e);
		}finally {
			// Both streams are closed on every path, including failures, before initialize()
			// returns.
			ByteUtils.closeQuietly(is);
			ByteUtils.closeQuietly(drmInputStream);
		}
	}
	
}
