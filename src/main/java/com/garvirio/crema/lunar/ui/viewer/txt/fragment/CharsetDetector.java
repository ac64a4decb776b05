/*
 * Picks the first charset from a list under which a file decodes, judged block by block with a
 * strict decoder.
 */
package com.garvirio.crema.lunar.ui.viewer.txt.fragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.Arrays;

public class CharsetDetector {
    public Charset detectCharset(File f, String[] charsets) {
        Charset charset = null;

        // Names are tried in array order and the first match wins. Charset.forName runs outside
        // any try, so an unsupported name throws out of this method.
        for (String charsetName : charsets) {
            charset = detectCharset(f, Charset.forName(charsetName));
            if (charset != null) {
                break;
            }
        }

        return charset;
    }

    private Charset detectCharset(File f, Charset charset) {
        try {
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(f));

            CharsetDecoder decoder = charset.newDecoder();
            decoder.reset();

            byte[] buffer = new byte[512];
            boolean identified = false;
            int read;
            // Each 512-byte block is decoded on its own, and the loop stops at the first block
            // that decodes without error, so a single clean block is enough. A 1300-byte file
            // normally gives blocks of 512, 512 and 276 bytes.
            while (!identified && (read = input.read(buffer)) != -1) {
                identified = identify(Arrays.copyOf(buffer, read), decoder);
            }

            input.close();

            // An empty file reads no block and so never matches.
            if (identified) {
                return charset;
            } else {
                return null;
            }

        } catch (Exception e) {
            // A file that can't be opened or read counts as no match.
            return null;
        }
    }

    private boolean identify(byte[] bytes, CharsetDecoder decoder) {
        try {
            // A decoder from newDecoder reports malformed input through its CoderResult,
            // which throws CharacterCodingException. A character cut off at the end of the
            // block is not treated as malformed.
            decoder.reset();
            CoderResult result = decoder.decode(ByteBuffer.wrap(bytes),
                    CharBuffer.allocate(bytes.length * 2), false);
            if (result.isError()) {
                result.throwException();
            }
            decoder.charset();
        } catch (CharacterCodingException e) {
            return false;
        }
        return true;
    }


}
