/*
 * Looks up values by key in burst.setting, loaded once into a static Setting.
 */
package com.beldelia.cloud.common.crypto;

import cn.hutool.setting.Setting;

class SettingBurstUtils {

    private static final Setting SETTING = new Setting("burst.setting");

    static String get(String key) {
        return SETTING.get(key);
    }
}
