/*
 * Parses an XSync file's fixed 32-byte header and the encrypted metadata that follows it.
 * readHeader reads the header block, and parseHeader splits it into prefix, version, cipher mode
 * and metadata length, setting the recognition flags. readMetaData then pulls exactly that many
 * bytes, and parseMetaData decrypts them with a key derived from the device key and reads the skip
 * values from the resulting XML. The stream is left just past the metadata, and DrmFileReader
 * reads the flags and offsets from this object afterwards.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.ByteUtils;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.XSyncLogger;
import com.talsara.xsync.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.w3c.dom.Document;

/**
 * XSync DRM File Header Parsing 클래스.
 * Header 및 Metadata 정보를 파싱하는 역할을 한다.<br>
 * Version, CipherMode, Metadata 길이 같은 Header정보와 Metadata 정보 확인 후 에러 처리도 담당한다.<br>
 * @see com.talsara.xsync.core.Rc4State
 */
public class XSyncHeader {
	private String prefix = null;
	private String version = null;
	private String skipId = null;
	/**
	 * Stays 0 unless the metadata has a SKIPOFFSET tag.
	 */
	private int skipOffset = 0;
	/**
	 * Stays 0 unless both the prefix and the version are accepted.
	 */
	private int dataOffset = 0;
	private boolean xsyncFile = false;
	private boolean supportRf = false;
	private byte cipherMode = 0;
	private boolean parsed = false;

	/**
	 * Header 정보 읽기.
	 * 지정 스트림으로부터 32 byte Header를 읽고 Metadata를 읽어서 
	 * Header 정보, 버전 정보 등을 취득한다.<br>
	 * @param is
	 * 읽을 스트림
	 * @param deviceKey
	 * 장치고유키
	 * @param mode
	 * Metadata 복호화 시 사용할 cipher 모드
	 * @exception XSyncException
	 * 
	 */
	public XSyncHeader(InputStream is, String deviceKey, int mode) throws XSyncException {
        this.readHeader(is, deviceKey, mode);
	}
	
	protected byte getCipherMode() {
        return cipherMode;
    }

    public int readHeader(InputStream is, String deviceKey, int mode) throws XSyncException {
        XSyncLogger logger = XSyncLogger.getInstance();
        int hdrSize = 0;
        
        try {
            //First 32 byte read
            byte[] buffer = new byte[32];
            is.read(buffer);

            //Parsing 32 bytes header
            hdrSize = parseHeader(buffer);
            
            //Metadata read
            if(hdrSize > 0){
                byte[] metaData = readMetaData(is, hdrSize);
    
                //Metadata parse
                parseMetaData(metaData, deviceKey, mode); 
            }

            logger.info(this, "***** XSYNC HEADER PARSING DONE *****");
            
        } catch (IOException e) {
            throw new XSyncException(2147500037L, "header data read error.", e);
        } catch (XSyncException e) {
            throw e;
        } catch (Exception e) {
            throw new XSyncException(2147500037L, "header parsing error.", e);
        }

        return hdrSize;
    }	

    /**
     * Loops because read may return fewer bytes than asked. Example: a length of 20000 arrives in
     * chunks of 8192, 8192 and 3616.
     */
    private static byte[] readMetaData(InputStream is, int length) throws IOException {
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException("metadata is truncated.");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public int parseHeader(byte[] buffer) throws XSyncException {
        XSyncLogger logger = XSyncLogger.getInstance();
        int metaDataSize = -1;
        
        // Only 1 to 32 bytes pass this check, but the four gets below need all 32; a shorter
        // buffer raises BufferUnderflowException, which readHeader reports as a parsing error.
        if(buffer.length > 32 || buffer.length <= 0){
            throw new XSyncException(2147942487L, "Invalid hdrSize( " + buffer.length + " )");
        }
        //Header data buffer
        ByteBuffer data = ByteBuffer.wrap(buffer);
        
        // Layout of the 32 bytes: prefix at offsets 0 to 7, version at 8 to 18, a cipher-mode
        // block at 19 to 27 of which only the first byte is kept, and the metadata length at 28 to
        // 31.
        byte[] prefix = new byte[8];
        byte[] version = new byte[11];
        byte[] cipherMode = new byte[9];
        byte[] metaLength = new byte[4];

        data.get(prefix, 0, 8);
        data.get(version, 0, 11);
        data.get(cipherMode, 0, 9);
        data.get(metaLength, 0, 4);
        
        // Decoded with the platform default charset; the prefix is compared untrimmed, while the
        // version is trimmed.
        this.prefix = new String(prefix);
        this.version = new String(version).trim();
        
        logger.info(this, "FILE PREFIX :: [" + this.prefix + "]");
        logger.info(this, "VERSION :: [" + this.version + "]");
        
        if("XsYnCdRm".equals(this.prefix)) {
            xsyncFile = true;
            
            if("02.00.01.00".compareTo(this.version) >= 0) {
                supportRf = true;

                this.cipherMode = cipherMode[0];    

                logger.info(this, "CIPHER MODE :: [" + (this.cipherMode & 0xFF) + "]");
                
                if (xsyncFile && supportRf) {
                    metaDataSize = ((int)ByteUtils.bytesToLong(metaLength));
                } else {
                    logger.info(this, "XSYNC FILE [" + xsyncFile + "]");
                    logger.info(this, "SUPPORTRF XSYNC FILE [" + supportRf + "]");
                }
                
                // Worked example: a metadata length of 1000 puts the data offset at 1032.
                this.dataOffset = metaDataSize + 32;
            }
        }
        
        return metaDataSize;
    }
    
    public boolean parseMetaData(byte[] metaData, String deviceKey, int decrypt) throws XSyncException, UnsupportedEncodingException {
        XSyncLogger logger = XSyncLogger.getInstance();
        
        /* Metadata parsing code start */
        boolean bIsSuccess = true;
        KeyGenerator keyGen = new KeyGenerator();        
        // The key is derived again on every call from the device key's default-charset bytes.
        byte[] realKey = keyGen.deriveKey(deviceKey.getBytes());        
        Rc4State rc4 = new Rc4State(realKey);        
        byte state[] = rc4.getState();
        
        //Decrypt metadata
        XSyncCipher.crypt(state, metaData.length, 0, metaData, decrypt);
        
        //XML 파싱
        String temp = new String(metaData, "euc-kr");
        String tx = new String(temp.getBytes()).trim();
        
        // The decrypted text must begin with the 14-character root tag. Text of any other start is
        // reported as a wrong device key, and text shorter than 14 characters throws and becomes a
        // parsing error in readHeader.
        String metaDprefix = tx.substring(0, 14);

        logger.debug(this, "META DATA PREFIX:: [" + metaDprefix + "]");
        
        if("<MADRMCONTENT>".equals(metaDprefix)) {            
            // Prepending the declaration lets the XML parser decode the EUC-KR bytes produced a
            // few lines below.
            tx = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + tx;
        } else {
            throw new XSyncException(2147796737L,
                    "invalid device key!");
        }
        
        Document doc = null;
        
        int s = tx.indexOf("<META>");
        int e = tx.lastIndexOf("</META>");
        
        if ((s != -1) && (e != -1) && (s < e)) {
            tx.substring(s, e + "</META>".length());
        }
        
        doc = XmlUtils.parseMetadataXml(tx.getBytes("euc-kr"));
                
        skipId = XmlUtils.getTagText(doc.getDocumentElement(), "SKIPID");
        String skipOffset_s = XmlUtils.getTagText(doc.getDocumentElement(), "SKIPOFFSET");
        XmlUtils.getChildText(doc.getDocumentElement(), "DOMAINNAME");
        
        // When SKIPOFFSET is absent, the field keeps its current value, which is 0 on a new
        // header; a non-numeric value throws.
        if (skipOffset_s != null) {
            try {
                skipOffset = Integer.parseInt(skipOffset_s);
            } catch (Exception e1) {
                throw new XSyncException(2147500037L,
                        "invalid skip offset.", e1);
            }
        }
        
        logger.info(this, "SKIP ID :: [" + skipId + "]");
        logger.info(this, "SKIP OFFSET :: [" + skipOffset + "]");         
        
        parsed = true;
        
        /* Metadata parsing code end */
        return bIsSuccess;
    }
	
	/**
	 * 데이터 시작 위치 얻기 함수.
	 * 32 byte Header와 Metadata를 합한 길이이다.<br>
	 * @return
	 * Header와 Metadata의 길이
	 */
	public int getDataOffset() {
        // The result is 32 plus the metadata length, or 0 when the header was not accepted.
        return dataOffset;
    }
	
	/**
	 * 건너 띄기 영역 길이 리턴 멤버.
	 * Metadata의 SKIPOFFSET 값을 리턴한다.
	 * @return
	 * 건너 띄기 영역의 길이.
	 */
    protected int getSkipOffset() {
        return skipOffset;
    }

    /**
     * XSyncHeader 버전 정보 얻기 함수.
     * XSync에서 사용하는 Content 버전 정보를 체크할 수 있다.<br>
     * @return
     * XSync가 사용하는 컨텐츠의 버전 정보.
     */
    protected String getVersion() {
		return version;
	}
	
	/**
     * Content Version 정보 리턴 멤버.
     * 해당 컨텐츠가 지원되는 버전인지 아닌지 리턴 멤버.
     * @return
     * true : 사용하려 하는 content가 지원되는 버전인 경우
     * false : 사용하려 하는 content가 지원되는 버전이 아닌 경우
     */
	protected boolean isSupportRf() {
		return supportRf;
	}
	
	/**
	 * XSync 타입의 컨텐츠인지를 확인하는 멤버
	 * @return 현재 처리하려는 컨텐츠가 XSync 타입인지 아닌지를 리턴한다.
	 */
	protected boolean isXsyncFile() {
		return xsyncFile;
	}

}
