/*
 * No compression happens here: strings are only Base64-encoded and decoded, and null passes
 * through unchanged.
 */
package com.beldelia.cloud.common.crypto;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class CryptoStringUtil {

    public static String compress(String str) {
        // Null or empty input is returned as is, so an empty string stays empty instead of being
        // encoded.
        if (str == null || str.length() == 0) {
            return str;
        }
        return Base64.encodeBase64String(str.getBytes());
    }

    public static String uncompress(String compressedStr) throws UnsupportedEncodingException {
        if (compressedStr == null) {
            return null;
        }
        // Decoded bytes are read as UTF-8.
        return new String(Base64.decodeBase64(compressedStr), "utf-8");
    }

}
