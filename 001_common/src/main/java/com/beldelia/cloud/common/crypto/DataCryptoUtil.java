/*
 * Encrypts and decrypts strings with AES, with both keys and ciphertext carried as Base64 text.
 * generateAESKey makes a fresh key, and encrypt and decrypt rebuild a key from its Base64 form
 * through toKey. Any failure in the three public methods is logged and returned as null, never
 * thrown.
 */
package com.beldelia.cloud.common.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对称加密工具类，密钥为Base64编码的AES密钥，密文为Base64文本
 */
public class DataCryptoUtil {

    private static final Logger log = LoggerFactory.getLogger(DataCryptoUtil.class);
    /**
     * Serves as both the key algorithm and the bare cipher transformation, so mode and padding are
     * the provider's defaults and both directions must use the same provider.
     */
    private static final String AES = "AES";

    /**
     * 生成随机AES密钥
     *
     * @return Base64编码的密钥
     */
    public static String generateAESKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
            // 128 bits gives 16 raw bytes, which encode to 24 Base64 characters ending in "==".
            keyGenerator.init(128);
            return Base64.getEncoder().encodeToString(keyGenerator.generateKey().getEncoded());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key));
            // A malformed Base64 input or a wrong key makes this throw, which the catch turns into
            // null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    private static SecretKeySpec toKey(String key) {
        // AES needs 16, 24 or 32 decoded bytes; any other length fails later in cipher.init,
        // inside the callers' try.
        return new SecretKeySpec(Base64.getDecoder().decode(key), AES);
    }
}
