/*
 * RSA helpers plus the key-splitting scheme behind the other crypto classes. Algorithm and cipher
 * names come from security.setting. encrypt and decrypt turn Base64 key strings into key objects
 * and return Base64 or UTF-8 results, logging and returning null on any failure. A root key, built
 * from halves in burst.setting and security.setting, symmetrically protects private-key segments:
 * priKeySection cuts a key into encrypted segments and priKeyAssemble decrypts and rejoins them. A
 * key pair is generated once at class load.
 */
package com.beldelia.cloud.common.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非对称加密工具类
 */
public class KeyCryptoUtil {

    private static final Logger log = LoggerFactory.getLogger(KeyCryptoUtil.class);
    /**
     * Generated in the static block; stays null if a generator for the configured algorithm cannot
     * be created.
     */
    private static KeyPair keyPair;

    // 加密配置参数
    private static final String RSA = "key.rsa";
    private static final String RSA_CIPHER = "key.rsa.cipher";
    private static final String ROOT_KEY_DEFAULT = "key.root.key";
    private static final String WORK_KEY_DEFAULT = "key.work.key";
    /**
     * Segment length, in characters, used by priKeySection.
     */
    private static final int MAX_DECRYPT_BLOCK = 56;

    static {
        KeyPairGenerator keyPairGenerator = null;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(SettingUtils.get(RSA));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        keyPair = keyPairGenerator == null ? null : keyPairGenerator.generateKeyPair();
    }

    /**
     * 获取私钥
     *
     * @return 当前的私钥对象
     */
    protected static String getPrivateKeyStr() {
        return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
    }

    /**
     * 获取公钥
     *
     * @return 当前的公钥对象
     */
    protected static String getPublicKeyStr() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * 将base64编码后的公钥字符串转成PublicKey实例
     *
     * @param key 公钥字符串
     * @return 公钥实例
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    protected static PublicKey toPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(SettingUtils.get(RSA));
        byte[] keyBytes = Base64.getDecoder().decode(key);
        // Public keys are expected as Base64 of an X.509 encoding, the form getPublicKeyStr
        // produces.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 将Base64编码后的私钥转换成PrivateKey对象
     *
     * @param key 私钥字符串
     * @return 私钥实例
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    protected static PrivateKey toPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(SettingUtils.get(RSA));
        byte[] keyBytes = Base64.getDecoder().decode(key);
        // Private keys are expected as Base64 of a PKCS#8 encoding, matching getPrivateKeyStr.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 使用对方的公钥，加密要发送的数据
     *
     * @param content 需要加密的内容
     * @return 加密后的字符串
     */
    protected static String encrypt(String content, String publicKey) {
        String result = null;
        try {
            byte[] dataByte = content.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(SettingUtils.get(RSA_CIPHER));
            cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
            // A failure in key parsing, cipher lookup or encryption leaves result null, so callers
            // receive null rather than an exception.
            result = Base64.getEncoder().encodeToString(cipher.doFinal(dataByte));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 使用自己的私钥，解密对方发来的数据
     *
     * @param cipherStr 加密的字符串
     * @return 解密后的字符串
     */
    protected static String decrypt(String cipherStr, String privateKey) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(SettingUtils.get(RSA_CIPHER));
            cipher.init(Cipher.DECRYPT_MODE, toPrivateKey(privateKey));
            // The ciphertext is Base64-decoded before decryption and the plaintext is read as
            // UTF-8.
            result = new String(cipher.doFinal(Base64.getDecoder().decode(cipherStr)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 私钥二段加密切割装配器
     *
     * @param encryptedData
     * @return
     */
    protected static String priKeyAssemble(String[] encryptedData) {
        List<String> list= new ArrayList<>();
        // Segments are decrypted in array order and concatenated with no separator; getRootKey is
        // recomputed for every segment.
        Arrays.stream(encryptedData).forEach(str -> {
            list.add(DataCryptoUtil.decrypt(str,getRootKey()));
        });
        return StringUtils.join(list,"");
    }

    /**
     * 私钥二段加密切割
     *
     * @param data
     * @return
     */
    protected static String[] priKeySection(String data) {
        String[] result = new String[0];
        int inputLen = data.length();
        int offSet = 0;
        int i = 0;

        // Worked example: a 130-character key gives slices [0,56), [56,112) and [112,130), each
        // encrypted with the root key, so three segments result.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                result = insert(result, DataCryptoUtil.encrypt(data.substring(offSet, offSet + MAX_DECRYPT_BLOCK), getRootKey()));
            } else {
                result = insert(result, DataCryptoUtil.encrypt(data.substring(offSet, inputLen), getRootKey()));
            }
            i++;
            // offSet is derived from the counter rather than incremented, keeping slice starts at
            // multiples of MAX_DECRYPT_BLOCK.
            offSet = i * MAX_DECRYPT_BLOCK;
        }

        return result;
    }

    protected static String[] insert(String[] strings, String string){
        // A null array counts as empty; an empty string makes the method return null rather than
        // an array.
        if (strings == null) {
            strings = new String[0];
        }
        if (string.isEmpty()) {
            return null;
        }
        // The entries are copied into an array one slot longer and the new string is placed last;
        // the input array itself is not modified.
        String[] resultString = new String[strings.length + 1];
        for (int i = 0; i < strings.length; i++) {
            resultString[i] = strings[i];
        }
        resultString[strings.length] = string;
        return resultString;
    }

    protected static String getRootKey() {
        try {
            // The root key is the decoded key.root.key value from burst.setting followed by the
            // same key from security.setting, so swapping the files changes the key.
            return CryptoStringUtil.uncompress(SettingBurstUtils.get(ROOT_KEY_DEFAULT)) +CryptoStringUtil.uncompress(SettingUtils.get(ROOT_KEY_DEFAULT));
        } catch (UnsupportedEncodingException e) {
            // On a decoding failure the stack trace is printed and null is returned.
            e.printStackTrace();
            return null;
        }
    }


    protected static String getWorkKeyCiphertext() {
        // Returns the work key still RSA-encrypted; CrytoUtil decrypts it with the assembled
        // private key.
        return SettingBurstUtils.get(WORK_KEY_DEFAULT);
    }

}
