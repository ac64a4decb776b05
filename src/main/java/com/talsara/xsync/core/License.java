/*
 * Reads a length-prefixed license record, decrypts its body with a key derived from a seed, and
 * parses it as euc-kr XML. From the XML it takes the hex content key and the permissions. The
 * constructor runs load, which reads the 4-byte length through readBodyLength before parse; parse
 * relies on bodyLength already being set. checkValidity then judges a date against the
 * SUBSCRIPTION or COUNT permission.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.ByteUtils;
import com.talsara.xsync.XSyncException;
import com.talsara.xsync.XSyncLogger;
import com.talsara.xsync.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class License 
{
    private String licenseText = null;
    private int bodyLength = 0;
    private byte[] contentKey = null;
    private PermissionParser parser = null;
    private byte[] rawData = null;
    private boolean parsed = false;
    
    
    public License(InputStream in, String seed, int licenseSeedLength) throws XSyncException
    {
        load(in, seed, licenseSeedLength);
    }
    
    
    /**
     * A length of 0 or less skips parsing, leaving contentKey and parser null. An XSyncException
     * is rethrown unchanged so its code survives, while other failures are wrapped as read or
     * parsing errors.
     */
    private void load(InputStream in, String licenseSeed, int licenseSeedLength)
            throws XSyncException
    {
        byte[] lengthBytes = new byte[4];
        
        try {
            in.read(lengthBytes);
            int length = readBodyLength(lengthBytes);
            
            if (length > 0) {
                byte[] licenseBytes = new byte[length];
                in.read(licenseBytes);
                parse(licenseBytes, licenseSeed, licenseSeedLength);
            }
        } catch (IOException e) {
            throw new XSyncException(2147500037L, 
                    "license read error.", e);
        }
        catch (XSyncException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new XSyncException(2147500037L, 
                    "license parsing error.", e);
        }
    }
    
    
    /**
     * Converts the first 4 bytes with ByteUtils.bytesToLong and stores the result in bodyLength,
     * which parse and getTotalLength both use.
     */
    public int readBodyLength(byte[] lengthBytes)
    {
        ByteBuffer lengthBB = ByteBuffer.wrap(lengthBytes);
        
        byte[] b = new byte[4];
        lengthBB.get(b, 0, 4);

        bodyLength = (int) ByteUtils.bytesToLong(b);
        
        return bodyLength;
    }
    
    
    /**
     * Needs parse to have succeeded, since parser is null until then. A subscription is checked
     * against its begin and end dates, each optional. Without a subscription, only a COUNT of -1
     * is accepted, and everything else counts as expired.
     */
    protected void checkValidity(Date date) throws XSyncException
    {
        Permission countPerm = parser.findPermission("COUNT");
        Permission subsPerm = parser.findPermission("SUBSCRIPTION");
        
        if (subsPerm != null)
        {
            Date beginDate = subsPerm.getBeginDate();
            Date endDate = subsPerm.getEndDate();
            
            if (beginDate != null)
            {
                if (beginDate.getTime() > date.getTime())
                {
                    throw new XSyncException(2147796738L, 
                            "license not yet valid. begin date(" + beginDate + ")");
                }
            }
            
            if (endDate != null)
            {
                if (endDate.getTime() < date.getTime())
                {
                    throw new XSyncException(2147796482L, 
                            "license expired. end date(" + endDate + ")");
                }
            }
        }
        else if (countPerm != null && countPerm.getCount() == -1)
        {
            // 무제한은 만료일자가 설정되지 않은 경우. 
        }
        else
        {
            throw new XSyncException(2147796482L, 
                    "license expired. not exists subscription permission.");
        }
    }
    
    
	public boolean parse(byte[] fileContent, String seed, int licenseSeedLength)
			throws UnsupportedEncodingException, XSyncException
	{
		XSyncLogger logger = XSyncLogger.getInstance();
		int i = 0;
		
		// Copies the first bodyLength bytes before decryption, so rawData keeps the encrypted
		// form.
		rawData = new byte[bodyLength];
		for (i = 0; i < rawData.length; ++i)
		{
			rawData[i] = fileContent[i];
		}
		
	    KeyGenerator keyGen = new KeyGenerator();
	    byte[] keySeed = keyGen.deriveKey(seed.getBytes());
	    Rc4State cipher = new Rc4State(keySeed);
        byte[] cipherBuffer = cipher.getState();
        
        // Decrypts fileContent in place, using its full length as the block size and
        // licenseSeedLength as the last argument, where readBlock passes 0.
        XSyncCipher.crypt(cipherBuffer, fileContent.length, 0, fileContent, licenseSeedLength);
		
		licenseText = new String(fileContent, "euc-kr");
		licenseText = new String(licenseText.getBytes());
		
		// trim으로 끝의 0바이트도 제거한다. 
		licenseText = licenseText.trim();
        
		// TYPE 속성값에 따옴표를 붙여 XML로 파싱되게 한다. 
		licenseText = licenseText.replaceAll("TYPE=NORMAL", "TYPE=\"NORMAL\"");
		
		// 인코딩 설정값 추가. 
		licenseText = 
				"<?xml version=\"1.0\" encoding=\"euc-kr\" ?>\n" + licenseText;
		
		Document doc = XmlUtils.parseLicenseXml(licenseText.getBytes("euc-kr"));
		Element root = doc.getDocumentElement();
		
		// 키정보 알아낸다. 
		String cek = XmlUtils.getTagText(root, "PACKKEY");
		
		if (cek == null || cek.trim().length() == 0) {
			throw new XSyncException(2147796481L, 
					"not exists cek in license.");
		}
		
		// cek는 hex string 타입이므로 바이너리 데이터로 변환처리해 주어야 한다. 
		contentKey = ByteUtils.hexToBytes(cek);

		logger.debug(this, "cek extract done.");
		
		parser = new PermissionParser(doc);
		
        logger.info(this, "***** XSYNC LICENSE PARSING DONE *****");
        
        parsed = true;
        
		return true;
	}
	
	
	byte[] getContentKey()
	{
		return contentKey;
	}

	/**
	 * Bytes the record occupies in the stream: for example, a 1000-byte body plus its 4-byte
	 * length prefix gives 1004.
	 */
	public int getTotalLength() 
	{
		return bodyLength + 4;
	}
}
