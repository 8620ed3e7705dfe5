/*
 * Turns strings into Base64 cipher text and back with one fixed key and IV. Encryption encodes the
 * text as UTF-8 and Base64-encodes the result without line breaks. Both decrypt methods go through
 * sdecryptbytes, which turns any Base64, padding or cipher failure into null. They differ only in
 * the charset used to turn the plain bytes back into text.
 */
package com.evnerix.dsu_abookn;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED (KISA's block cipher) in CBC mode with PKCS7 padding, the cipher every server request and
 * reply goes through. Cipher text travels as Base64; text that does not decrypt gives "".
 */
public class kisa {

    /**
     * Sixteen bytes, the 128-bit SEED key, used for both directions.
     */
    private static final byte[] seedkey = {
            (byte) 0x05, (byte) 0xE2, (byte) 0x65, (byte) 0x05, (byte) 0xA2, (byte) 0x60, (byte) 0xBF, (byte) 0x68,
            (byte) 0xF1, (byte) 0x06, (byte) 0xFC, (byte) 0x1C, (byte) 0x56, (byte) 0xE1, (byte) 0x00, (byte) 0xA1};
    /**
     * One 16-byte block, the CBC starting block, reused for every call in both directions.
     */
    private static final byte[] seediv = {
            (byte) 0x5E, (byte) 0x02, (byte) 0xA7, (byte) 0x39, (byte) 0xC4, (byte) 0x8B, (byte) 0x16, (byte) 0xF0,
            (byte) 0x6D, (byte) 0xB2, (byte) 0x41, (byte) 0x9F, (byte) 0x28, (byte) 0xE5, (byte) 0x73, (byte) 0x0C};

    /**
     * Padding always adds at least one byte: "" becomes one 16-byte block (24 Base64 characters),
     * and 20 UTF-8 bytes become 32 (44 characters).
     */
    public String sencrypt(String str) throws UnsupportedEncodingException {
        byte[] enc = seed(true, str.getBytes("UTF-8"));
        return Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    /** Decodes the plain bytes with the platform's default charset. */
    public String sdecrypt(String str) throws UnsupportedEncodingException {
        byte[] dec = sdecryptbytes(str);
        return dec == null ? "" : new String(dec);
    }

    public String sdecryptutf(String str) throws UnsupportedEncodingException {
        byte[] dec = sdecryptbytes(str);
        return dec == null ? "" : new String(dec, "UTF-8");
    }

    /**
     * Catches every exception, both bad Base64 and the IllegalArgumentException seed throws when
     * padding does not check out.
     */
    private byte[] sdecryptbytes(String str) {
        try {
            return seed(false, Base64.decode(str, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A fresh cipher per call, so calls share no state. When decrypting, getOutputSize is only an
     * upper bound; e.g. 32 cipher bytes whose last block ends in four 0x04 bytes give len 28, and
     * copyOf trims out to that.
     */
    private byte[] seed(boolean encrypt, byte[] in) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(seedkey), seediv));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            // doFinal removes or adds the padding; its checked exceptions are rethrown unchecked
            // for sdecryptbytes to catch.
            len += cipher.doFinal(out, len);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return Arrays.copyOf(out, len);
    }
}
