/*
 * Reads the account's stored user config, a decimal integer string, and tests single bits of it to
 * decide feature switches. Each check rereads the preference, so it sees the current stored value.
 */
package im.yixin.b.qiye.module.me;

import android.text.TextUtils;

import im.yixin.b.qiye.common.prefs.AccountPrefs;

/**
 * 用户配置中的标志位
 */

public final class PrivacyFlags {
    public static int bossModeFlag = 0x00000001;

    public static int mailMasterFlag = 0x00000002;

    public static int flagFour = 0x00000004;

    public static int flagEight = 0x00000008;

    public static boolean isBossModeAllowed() {
        String userConfig = AccountPrefs.getUserConfig();
        if (TextUtils.isEmpty(userConfig)) {
            // defaultly
            return true;
        }
        // Example: a config of "3" has bits 0x1 and 0x2 set, so boss mode and mail master are both
        // on.
        return (Integer.valueOf(userConfig) & bossModeFlag) != 0;
    }

    public static boolean isMailMasterEnabled() {
        String userConfig = AccountPrefs.getUserConfig();
        if (TextUtils.isEmpty(userConfig)) {
            return false;
        }
        return (Integer.valueOf(userConfig) & mailMasterFlag) != 0;
    }

    /**
     * True when bit 0x8 is clear; like boss mode, an empty config counts as allowed.
     */
    public static boolean isFlagEightUnset() {
        String userConfig = AccountPrefs.getUserConfig();
        if (TextUtils.isEmpty(userConfig)) {
            // defaultly
            return true;
        }
        return (Integer.valueOf(userConfig) & flagEight) == 0;
    }

    public static boolean hasFlags() {
        return !TextUtils.isEmpty(AccountPrefs.getUserConfig());
    }



}
