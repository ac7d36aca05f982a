/*
 * Symmetric encrypt and decrypt helpers bound to one work key that is fixed when the class loads.
 * The static block rebuilds the private key from numbered segments in security.setting. It then
 * uses that key through KeyCryptoUtil to decrypt the work-key ciphertext held in burst.setting.
 * Every method hands data and that work key to DataCryptoUtil. An optional marker prefix, read
 * from security.setting, tags ciphertext so that decrypt can recognise it and strip it.
 */
package com.beldelia.cloud.common.crypto;

import cn.hutool.core.util.StrUtil;

public class CrytoAESUtilSimple {


    // 加密配置参数
    private static final String CRYTO_PRI = "cryto.pri.";
    private static final String DECRYPT_PREFIX = "cryto.decrypt.identification";
    private static final String WORK_KEY_DEFAULT = "key.work.key";

    //秘钥集合
    private static final String PRIVATE_KEY;          // 私钥
    private static final String PREFIX_STRING;        // 加密数据前缀
    private static final String WORK_KEY_STRING;      // 默认加密密钥

    static {
        String[] privateKeys = new String[0];
        String temp = "";
        int i = 0;
        // Segments are read as cryto.pri.0, cryto.pri.1 and so on, and the loop stops at the first
        // missing index, so a gap drops every later segment.
        while (temp != null) {
            temp = SettingUtils.get(CRYTO_PRI + i);
            if (temp != null) {
                privateKeys = KeyCryptoUtil.insert(privateKeys, temp);
            }
            i++;
        }
        PRIVATE_KEY = KeyCryptoUtil.priKeyAssemble(privateKeys);
        PREFIX_STRING = SettingUtils.get(DECRYPT_PREFIX);

        WORK_KEY_STRING = KeyCryptoUtil.decrypt(SettingBurstUtils.get(WORK_KEY_DEFAULT), PRIVATE_KEY);
    }

    public static String decrypt(String data) {
        if (data.startsWith(PREFIX_STRING)) {
            if (!StrUtil.isNotBlank(data)) {
                return data;
            }
            // replace removes every occurrence of the prefix, not only the leading one.
            data = data.replace(PREFIX_STRING, "");
        }
        return DataCryptoUtil.decrypt(data, WORK_KEY_STRING);
    }

    public static String decrypt(String data, boolean hasPrefix) {
        // When hasPrefix is true, the prefix is stripped even if the data does not start with it.
        if (hasPrefix || data.startsWith(PREFIX_STRING) ) {
            if (!StrUtil.isNotBlank(data)) {
                return data;
            }
            data = data.replace(PREFIX_STRING, "");
        }
        return DataCryptoUtil.decrypt(data, WORK_KEY_STRING);
    }

    public static String encrypt(String data) {
        return DataCryptoUtil.encrypt(data, WORK_KEY_STRING);
    }

    public static String encrypt(String data, boolean hasPrefix) {
        if (hasPrefix) {
            return PREFIX_STRING + DataCryptoUtil.encrypt(data, WORK_KEY_STRING);
        }
        return DataCryptoUtil.encrypt(data, WORK_KEY_STRING);
    }

}
