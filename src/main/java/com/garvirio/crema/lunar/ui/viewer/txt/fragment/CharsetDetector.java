package com.garvirio.crema.lunar.ui.viewer.txt.fragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CharsetDetector {
    public Charset detectCharset(File f, String[] charsets) {
        Charset charset = null;

        for (String charsetName : charsets) {
            // Charset.forName throws for an unknown name, and that is not caught here.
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
            // A charset is accepted once any 512-byte block decodes without error; an empty file
            // is never accepted.
            while (input.read(buffer) != -1 && !identified) {
                identified = identify(buffer, decoder);
            }

            input.close();

            if (identified) {
                return charset;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    private boolean identify(byte[] bytes, CharsetDecoder decoder) {
        try {
            // A decoder from newDecoder reports malformed input by throwing
            // CharacterCodingException.
            decoder.decode(ByteBuffer.wrap(bytes));
            decoder.charset();
        } catch (CharacterCodingException e) {
            return false;
        }
        return true;
    }


}
