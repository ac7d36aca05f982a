/*
 * Same lookup as SettingBurstUtils, but against security.setting, loaded once at class init.
 */
package com.beldelia.cloud.common.crypto;

import cn.hutool.setting.Setting;

class SettingUtils {

    private static final Setting SETTING = new Setting("security.setting");

    static String get(String key) {
        return SETTING.get(key);
    }
}
