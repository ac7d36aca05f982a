/*
 * Combines RSA and symmetric encryption over keys loaded at class init. The static block assembles
 * the private key from numbered segments and reads the public key plus the prefix, suffix and
 * split markers from security.setting. It then RSA-decrypts the work key. transferEncrypt wraps a
 * symmetric ciphertext in RSA under the public key, and transferDecrypt reverses this with the
 * private key. The decrypt overloads parse the prefix- and suffix-tagged strings that the matching
 * encrypt overloads produce, choosing either the work key or a key carried inside the string.
 */
package com.beldelia.cloud.common.crypto;

import cn.hutool.core.util.StrUtil;

/**
 * 对称加密、非对称加密工具类
 */
public class CrytoUtil {


    // 加密配置参数
    private static final String CRYTO_PRI = "cryto.pri.";
    private static final String CRYTO_PUB = "cryto.pub";
    private static final String DECRYPT_PREFIX = "cryto.decrypt.prefix";
    private static final String DECRYPT_SUFFIX = "cryto.decrypt.suffix";
    private static final String DATA_SPIT = "cryto.data.spit";

    //秘钥集合
    private static final String PRIVATE_KEY;          // 私钥
    private static final String PUB_KEY;          // 公钥
    private static final String PREFIX_STRING;        // 加密数据前缀
    private static final String SUFFIX_STRING;        // 加密数据后缀
    private static final String SPIT_STRING;          // 加密数据key与value切割分隔符
    private static final String WORK_KEY_STRING;      // 默认加密密钥

    static {
        String[] privateKeys = new String[0];
        String temp = "";
        int i = 0;
        // Reads cryto.pri.0, cryto.pri.1 and so on until the first index with no value, so segment
        // numbers must run contiguously from zero, and their order sets the join order in
        // priKeyAssemble.
        while (temp != null) {
            temp = SettingUtils.get(CRYTO_PRI + i);
            if (temp != null) {
                privateKeys = KeyCryptoUtil.insert(privateKeys, temp);
            }
            i++;
        }
        PRIVATE_KEY = KeyCryptoUtil.priKeyAssemble(privateKeys);
        PUB_KEY = SettingUtils.get(CRYTO_PUB);
        PREFIX_STRING = SettingUtils.get(DECRYPT_PREFIX);
        SUFFIX_STRING = SettingUtils.get(DECRYPT_SUFFIX);
        SPIT_STRING = SettingUtils.get(DATA_SPIT);

        // The work key is stored only as RSA ciphertext in burst.setting, so PRIVATE_KEY must be
        // assembled first; if RSA decryption fails, KeyCryptoUtil.decrypt returns null and this
        // field stays null.
        WORK_KEY_STRING = KeyCryptoUtil.decrypt(KeyCryptoUtil.getWorkKeyCiphertext(), PRIVATE_KEY);
    }

    public static String getPublicKey() {
        return PUB_KEY;
    }

    /**
     * 传输文件解密
     * 结构 单文件：  "RSA&AES加密"
     * 结构 多文件：  "RSA&key , RSA&value"
     *
     * @param data
     * @return
     */
    public static String transferDecrypt(String data) {
        // String.split treats the separator as a regular expression. Without a separator, the
        // whole input is one RSA block around work-key ciphertext. With one, part 0 is the
        // RSA-encrypted key and part 1 is the RSA-encrypted data, in the layout
        // transferEncrypt(data, key) writes.
        String[] datas = data.split(SPIT_STRING);
        if (datas.length == 1) {
            return decrypt(KeyCryptoUtil.decrypt(data, PRIVATE_KEY), WORK_KEY_STRING);
        }
        return decrypt(KeyCryptoUtil.decrypt(datas[1], PRIVATE_KEY), KeyCryptoUtil.decrypt(datas[0], PRIVATE_KEY));
    }

    /**
     * 传输文件加密
     * 密钥默认
     *
     * @param data
     * @return
     */
    public static String transferEncrypt(String data) {
        // Encrypts symmetrically with the work key first, then with RSA under the configured
        // public key; the single-part branch of transferDecrypt undoes this.
        return KeyCryptoUtil.encrypt(encrypt(data, WORK_KEY_STRING), getPublicKey());
    }

    /**
     * 传输文件加密
     * 指定密钥
     *
     * @param data
     * @param key
     * @return
     */
    public static String transferEncrypt(String data, String key) {
        String enKey = KeyCryptoUtil.encrypt(key, getPublicKey());
        // The key and the ciphertext are RSA-encrypted separately and joined by the split marker,
        // so the receiver can recover the key before the data.
        return enKey + SPIT_STRING + KeyCryptoUtil.encrypt(encrypt(data, key), getPublicKey());
    }

    /**
     * 生成随机key
     *
     * @return
     */
    public static String getKey() {
        return DataCryptoUtil.generateAESKey();
    }

    /**
     * 获取默认密钥
     *
     * @return
     */
    public static String getWorkKey() {
        return WORK_KEY_STRING;
    }


    /**
     * 多种秘钥的解密验证
     *
     * @param data
     * @return
     */
    public static String decrypt(String data) {
        if (data.startsWith(PREFIX_STRING)) {
            if (!StrUtil.isNotBlank(data)) {
                return data;
            }
            data = data.replace(PREFIX_STRING, "");
        }
        // The suffix separates ciphertext from an embedded key. If nothing follows it, split drops
        // the trailing empty string and yields one part, so the work key is used. For example,
        // prefix+C+suffix from encrypt(data, true) decrypts C with the work key, while
        // prefix+C+suffix+K from encrypt(data, K, true) decrypts C with K.
        if (data.contains(SUFFIX_STRING)) {
            if (data.split(SUFFIX_STRING).length == 1) {
                return DataCryptoUtil.decrypt(data.replace(SUFFIX_STRING, ""), WORK_KEY_STRING);
            }
            return DataCryptoUtil.decrypt(data.split(SUFFIX_STRING)[0], data.split(SUFFIX_STRING)[1]);
        }
        return DataCryptoUtil.decrypt(data, WORK_KEY_STRING);
    }

    /**
     * 多种秘钥的解密验证
     *
     * @param data
     * @param hasPrefix 强制解密
     * @return
     */
    public static String decrypt(String data, boolean hasPrefix) {
        // When hasPrefix is true, prefix removal and the suffix branch are forced even when no
        // markers are present; when false, this behaves like decrypt(String).
        if (hasPrefix || data.startsWith(PREFIX_STRING) ) {
            if (!StrUtil.isNotBlank(data)) {
                return data;
            }
            data = data.replace(PREFIX_STRING, "");
        }
        if (!hasPrefix && !data.contains(SUFFIX_STRING)) {
            return DataCryptoUtil.decrypt(data, WORK_KEY_STRING);
        }
        if (data.split(SUFFIX_STRING).length == 1) {
            return DataCryptoUtil.decrypt(data.replace(SUFFIX_STRING, ""), WORK_KEY_STRING);
        }
        return DataCryptoUtil.decrypt(data.split(SUFFIX_STRING)[0], data.split(SUFFIX_STRING)[1]);
    }

    /**
     * 多种秘钥的解密验证
     *
     * @param data
     * @return
     */
    public static String decrypt(String data, String keyStr) {
        if (data.startsWith(PREFIX_STRING)) {
            if (!StrUtil.isNotBlank(data)) {
                return data;
            }
            data = data.replace(PREFIX_STRING, "");
        }
        // With a caller-supplied key, anything after the suffix is ignored and only part 0 is
        // decrypted.
        if (data.contains(SUFFIX_STRING)) {
            return DataCryptoUtil.decrypt(data.split(SUFFIX_STRING)[0], keyStr);
        }
        return DataCryptoUtil.decrypt(data, keyStr);
    }

    /**
     * 多种秘钥的解密验证
     *
     * @param data
     * @return
     */
    public static String decrypt(String data, String keyStr, boolean hasPrefix) {
        if (hasPrefix || data.startsWith(PREFIX_STRING) ) {
            if (!StrUtil.isNotBlank(data)) {
                return data;
            }
            data = data.replace(PREFIX_STRING, "");
        }
        if (!hasPrefix && !data.contains(SUFFIX_STRING)) {
            return DataCryptoUtil.decrypt(data, keyStr);
        }
        // Reached when hasPrefix is true or a suffix is present; part 0 is decrypted with the
        // given key and any embedded key is discarded.
        return DataCryptoUtil.decrypt(data.split(SUFFIX_STRING)[0], keyStr);
    }

    /**
     * 对称加密
     *
     * @param data
     * @return
     */
    public static String encrypt(String data) {
        return DataCryptoUtil.encrypt(data, WORK_KEY_STRING);
    }

    /**
     * 对称加密
     *
     * @param data
     * @return
     */
    public static String encrypt(String data, boolean hasPrefix) {
        if (hasPrefix) {
            // This output decrypts through the one-part suffix branch of decrypt(String), which
            // selects the work key.
            return PREFIX_STRING + DataCryptoUtil.encrypt(data, WORK_KEY_STRING) + SUFFIX_STRING;
        }
        return DataCryptoUtil.encrypt(data, WORK_KEY_STRING);
    }

    /**
     * 对称加密
     *
     * @param data
     * @return
     */
    public static String encrypt(String data, String keyStr) {
        return DataCryptoUtil.encrypt(data, keyStr);
    }

    /**
     * 对称加密
     *
     * @param data
     * @return
     */
    public static String encrypt(String data, String keyStr, boolean hasPrefix) {
        if (hasPrefix) {
            // The key is appended in clear after the suffix, so decrypt(String) can read it back
            // as part 1.
            return PREFIX_STRING + DataCryptoUtil.encrypt(data, keyStr) + SUFFIX_STRING +keyStr;
        }
        return DataCryptoUtil.encrypt(data, keyStr);
    }

}
