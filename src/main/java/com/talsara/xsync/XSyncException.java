/*
 * A checked exception that carries a native SDK error code. checkError turns an SDK status into
 * either a normal return or a thrown exception. Every constructor, in the outer class and in the
 * nested IO class, writes the message to XSyncLogger at error level, so building an exception logs
 * it even if it is never thrown. IO carries the same code as an IOException, for callers limited
 * to that type.
 */
package com.talsara.xsync;

import java.io.IOException;

/**
 * XSync SDK 에서 사용하는 Exception 클래스
 * 
 */
public class XSyncException extends Exception {

	// error code 값 정의
	public static final long XDRM_E_FAIL                    = 0x80004005L;
	/**
	 * Codes are 32-bit values with the high bit set. They are written as long literals so they
	 * stay positive, for example 0x80004005L is 2147500037.
	 */
	public static final long XDRM_E_OUTOFMEMORY             = 0x80000002L;
	
	public static final long XDRM_E_KEY_GENERATIONFAIL      = 0x8004C101L;
	public static final long XDRM_E_KEY_NOTSUPPORTLENGTH    = 0x8004C102L;
	public static final long XDRM_E_KEY_NOTINITED           = 0x8004C103L;

	public static final long XDRM_ERR_NOTPROTECTED          = 0x8004C301L;
	public static final long XDRM_ERR_NOTSUPPORTED          = 0x8004C302L;
	public static final long XDRM_ERR_LIC_INVALIDRIGHT      = 0x8004C601L;
	public static final long XDRM_ERR_LIC_EXPIRED           = 0x8004C602L;
	public static final long XDRM_ERR_LIC_NOT_YET_VALID     = 0x8004C702L;
	public static final long XDRM_ERR_LIC_ROLLBACK          = 0x8004C605L;
	public static final long XDRM_ERR_PACKAGING             = 0x8004C703L;
	public static final long XDRM_E_DST_DSSEEKERROR         = 0x8004C707L;

	public static final long XDRM_E_CNT_CANNOTSETKEY        = 0x8004C401L;

	public static final long XDRM_INVALID_DEVICEKEY 		= 0x8004C701L;
	
	public static final long XDRM_E_FILENOTFOUND	= 0x80030002L;
	public static final long XDRM_E_FILEOPEN        = 0x8004C501L;
	public static final long XDRM_E_FILEREAD        = 0x8004C502L;
	public static final long XDRM_E_FILEWRITE       = 0x8004C503L;
	public static final long XDRM_E_FILESEEK        = 0x8004C504L;
	public static final long XDRM_E_INVALIDARG       = 0x80070057L;
	public static final long XDRM_E_BUFFERTOOSMALL   = 0x8007007AL;
	private static final long serialVersionUID = -8024808106501824567L;

	// error code 값
	private long errorCode = -1;
	
	
	/**
	 * Exception 생성자
	 * 
	 * @param errorCode		error code
	 * @param message		error message 
	 */
	public XSyncException(long errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		XSyncLogger.getInstance().error(this, message);
	}
	
	/**
	 * Exception 생성자
	 * 
	 * @param errorCode		error code
	 * @param message		error message 
	 * @param ex			원 인
	 */
	public XSyncException(long errorCode, String message, Exception ex) {
		super(message, ex);
		this.errorCode = errorCode;
		// ex must not be null, since its message is read for the log line. A null message from ex
		// prints as the word null.
		XSyncLogger.getInstance().error(this, message + " : " + ex.getMessage());
	}
	
	/**
	 * SWIG를 이용해 XSync SDK를 호출 한 뒤 return 받은 값을 체크해서 Exception 을 발생한다.
	 * 
	 * @param errorCode		SDK 가 반환한 결과 값
	 * @throws XSyncException	exception 정보 
	 */
	public static void checkError(long errorCode) throws XSyncException {
		// The code is narrowed to int, and every case label is narrowed the same way, so only the
		// low 32 bits count. For example, 0x80030002L and the sign-extended -2147287038L both
		// become -2147287038 and match the file-not-found case.
		switch(((int)errorCode)) {
		case 0:		// OK 
			return;
		
		case (int)XDRM_E_FILENOTFOUND:
			throw new XSyncException(XDRM_E_FILENOTFOUND, "file not found");

		case (int)XDRM_E_OUTOFMEMORY:
			throw new XSyncException(XDRM_E_OUTOFMEMORY, "out of memory");
	
		case (int)XDRM_E_KEY_GENERATIONFAIL:
			throw new XSyncException(XDRM_E_KEY_GENERATIONFAIL, "decrypt key generation failed");
	
		case (int)XDRM_E_KEY_NOTSUPPORTLENGTH:
			throw new XSyncException(XDRM_E_KEY_NOTSUPPORTLENGTH, "unsupported length for key");
	
		case (int)XDRM_E_KEY_NOTINITED:
			throw new XSyncException(XDRM_E_KEY_NOTINITED, "key not initialized");
	
		case (int)XDRM_ERR_NOTPROTECTED:
			throw new XSyncException(XDRM_ERR_NOTPROTECTED, "not a xsync file - not a xdrm format");
			
		case (int)XDRM_ERR_NOTSUPPORTED:
			throw new XSyncException(XDRM_ERR_NOTSUPPORTED, "not a xsync file - MADRM format");
			
		case (int)XDRM_E_CNT_CANNOTSETKEY:
			throw new XSyncException(XDRM_E_CNT_CANNOTSETKEY, "unable to set key");
	
		case (int)XDRM_E_FILEOPEN:
			throw new XSyncException(XDRM_E_FILEOPEN, "file open err");
	
		case (int)XDRM_E_FILEREAD:
			throw new XSyncException(XDRM_E_FILEREAD, "file read err");
			
		case (int)XDRM_E_FILEWRITE:
			throw new XSyncException(XDRM_E_FILEWRITE, "file write err");
			
		case (int)XDRM_E_FILESEEK:
			throw new XSyncException(XDRM_E_FILESEEK, "file seek err");
			
		case (int)XDRM_INVALID_DEVICEKEY:
			throw new XSyncException(XDRM_INVALID_DEVICEKEY, "invalid device key");
			
		case (int)XDRM_E_DST_DSSEEKERROR:
			throw new XSyncException(XDRM_E_DST_DSSEEKERROR, "SQlite3 error");

		case (int)XDRM_E_INVALIDARG:
			throw new XSyncException(XDRM_E_INVALIDARG, "invalid arg");

		case (int)XDRM_E_BUFFERTOOSMALL:
			throw new XSyncException(XDRM_E_BUFFERTOOSMALL, "bufefr is too small");

		// Any code without a case is reported as XDRM_E_FAIL, so its original value is not kept in
		// getErrorCode. This includes the license codes such as XDRM_ERR_LIC_EXPIRED and
		// XDRM_ERR_PACKAGING.
		default:	// 알 수 없는 오류 
			throw new XSyncException(XDRM_E_FAIL, "unkown reason failed");
		}
	}
	
	/**
	 * Exception 에 기록된 error code 값을 제공한다.
	 * @return error code 값
	 */
	public long getErrorCode() {
		return errorCode;
	}
	
    /**
     * An IOException subclass, so read and write paths that may only throw IOException can still
     * carry an SDK code. It is not a subtype of XSyncException.
     */
    public static class IO extends IOException
    {
		public static final long XDRM_E_CNT_CANNOTSETKEY        = 0x8004C401L;

        private long errorCode = -1;
        
        public IO(long errorCode, String message)
        {
            super(message);
            this.errorCode = errorCode;
            XSyncLogger.getInstance().error(this, message);
        }

        /**
         * Copies the code and message from an existing XSyncException but does not set it as the
         * cause. It also logs again, so a converted error appears twice in the log.
         */
        public IO(XSyncException ex)
        {
            super(ex.getMessage());
            // A nested class may read the private errorCode of an outer-class instance directly.
            this.errorCode = ex.errorCode;
            XSyncLogger.getInstance().error(this, ex.getMessage());
        }
        
        public long getErrorCode() {
        	return errorCode;
        }
    }

}
