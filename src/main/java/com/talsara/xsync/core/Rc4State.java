/*
 * Builds the RC4 key-scheduling permutation from a key and keeps a copy so the table can be reset.
 * The constructor rejects a null key and runs initState. getState hands out the live array for the
 * cipher to use, and restoreState copies the saved snapshot back over it.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * RC4를 수행하기 위한 state table을 생성하는 class.
 * @see com.talsara.xsync.core.KeyGenerator
 * @see com.talsara.xsync.core.DrmFileReader
 * @see com.talsara.xsync.core.XSyncCipher
 */

public class Rc4State {
    /**
     * The state array is handed to callers; initialState is the snapshot taken once scheduling
     * finishes.
     */
    private byte[] state = new byte[256];
    private byte[] initialState = new byte[256];

    /**
     * RC4 Cipher에 사용할 key를 이용하여 cipher에 사용할 state table을 생성
     * @param key RC4 Cipher state table 생성 시 사용.
     * @exception XSyncException
     *            State table setup error
     */
    protected Rc4State(byte[] key) throws XSyncException {
        if (key == null) {
            throw new XSyncException(2147500037L,
                    "cipher key is null.");
        }
        this.initState(key);
    }

    private void initState(byte[] key) throws XSyncException {
        int i, j;
        byte temp;

        j = 0;
        try {
            for (i = 0; i < 256; i++) {
                // Starts from the identity permutation: entry i holds i, for 0 through 255.
                state[i] = (byte) i;
            }

            int keyIndex = 0;
            for (i = 0; i < 256; i++) {
                temp = state[i];
                // Java bytes are signed, but masking with 0xff gives the same index as unsigned
                // math modulo 256. Example: j=250, temp=(byte)200=-56, key byte 10 gives 204, and
                // unsigned 250+200+10=460 mod 256 is also 204. An empty key fails here on key[0]
                // and is reported as a setup error.
                j = j + temp + (key[keyIndex]);
                j = j & 0xff;
                
                state[i] = state[j];
                state[j] = temp;
                
                keyIndex++;
                // Masking with length-1 wraps the index for power-of-two key lengths; a 256-byte
                // key cycles through indexes 0 to 255 exactly once.
                keyIndex &= key.length-1;
            }
            
            // The snapshot is taken only after all 256 swaps are done.
            System.arraycopy(this.state, 0, this.initialState, 0, this.initialState.length);
        } catch (Exception e) {
            throw new XSyncException(
                    2147795969L,
                    "state table setup error!", e);
        }
    }

    /**
     * 만들어진 state table을 얻어오는 멤버.
     * @return
     * Cipher에 사용할 state table
     */
    protected byte[] getState() {
        // Returns the internal array, not a copy, so whatever the cipher does to it changes this
        // object's state.
        return state;
    }
    
    /**
     * 이전 state 테이블로 돌리기
     */
    protected void restoreState() throws XSyncException {
        System.arraycopy(this.initialState, 0, this.state, 0, this.initialState.length);
    }    
}
