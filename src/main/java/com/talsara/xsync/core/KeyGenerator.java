/*
 * Turns a device key's bytes into a cipher key through native code. deriveKey asks generateKey for
 * a key of size 256, then returns the key field on success or turns the non-zero return codes into
 * exceptions.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * Key 값을 생성하는 class.
 * @see com.talsara.xsync.core.DrmFileReader
 * @see com.talsara.xsync.core.XSyncCipher
 * @see com.talsara.xsync.core.Rc4State
 */
public class KeyGenerator {
    /** 생성된 key */
    private byte[] key = null;
    /**
     * Key 값을 구하는 getter 메소드
     * @return 생성된 key
     */
    protected byte[] getKey() {
        // No Java code here assigns key, so the value returned is whatever generateKey left in the
        // field.
        return key;
    }

    /**
     * 특정 값으로 Key 값을 구하는 메소드
     * @param param 특정 값 - Device key
     * @return 256 키 값
     * @exception XSyncException
     *            Fail to create key
     */
    public byte[] deriveKey(byte[] param) throws XSyncException {
        int retCode = this.generateKey(param, 256);

        // Return code 0 means success, 1 is reported as a bad key size, and every other value is
        // reported as an expired API.
        if (retCode == 0) {
            return this.getKey();
        } else if (retCode == 1) {
            throw new XSyncException(
                2147500037L,
                "invalid key size.");            
        } else {
            throw new XSyncException(
                    2147500037L,
                    "xsync api expired.");
        }
    }
    
    /**
     * native key generate method
     * @param param native 메소드 파라미터 값
     * @param sz native 메소드 파라미터 값
     * @return 0 - success, 그 외 - fail
     */
    protected native int generateKey(byte[] param, int sz);    
    
}
