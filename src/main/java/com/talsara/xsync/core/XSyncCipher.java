/*
 * Checks the cipher mode and then forwards a cipher call to native code. crypt accepts only mode 0
 * or 1, and passes the state table, length, cipher type and data to cipherNative unchanged.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * RC4 Cipher를 위한 native 메소드를 호출하는 클래스.
 * 
 * @see com.talsara.xsync.core.KeyGenerator
 * @see com.talsara.xsync.core.Rc4State
 */
public class XSyncCipher {
    /**
     * RC4 Cipher 수행.
     * @param state 연산을 위한 state table
     * @param dataSz 처리할 byte 값의 길이
     * @param cipherType native 메소드에 전달되는 값
     * @param data 처리할 byte 값
     * @param mode Cipher 모드. 0 또는 1만 허용되며 native 메소드에는 전달되지 않는다.
     * @exception XSyncException
     *            parameter is invalid.
     */
    protected static void crypt(byte[] state, int dataSz, int cipherType,
            byte[] data, int mode) throws XSyncException {
        // The mode is only checked here and never passed on, so modes 0 and 1 lead to the same
        // native call.
        if (mode != 0 && mode != 1) {
            throw new XSyncException(2147500037L,
                    "invalid cipher mode", null);
        }

        cipherNative(state, dataSz, cipherType, data); 

    }

    /**
     * native cipher method.
     * @param state 연산을 위한 state table
     * @param dataSz byte 값의 길이
     * @param cipherType native 메소드에 전달되는 값
     * @param data byte 값
     */
    protected static native void cipherNative(byte[] state, int dataSz,
            int cipherType, byte[] data);
}
