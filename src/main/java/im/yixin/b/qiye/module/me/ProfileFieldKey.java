/*
 * Maps profile field keys to known profile fields; fromKey scans the constants in declaration
 * order and returns the first exact match.
 */
package im.yixin.b.qiye.module.me;

/**
 * 个人资料字段key，不属于当前枚举的字段由fromKey返回null
 */

public enum ProfileFieldKey {
    ICON("icon"),
    NAME("name"),
    SEX(""),
    EMAIL("email"),
    DEPARTMENT("department"),
    BIND_MOBILE("bindMobile"),
    POSITION("position"),
    MOBILE("mobile"),
    SIGN("sign");

    private String key;

    ProfileFieldKey(String key) {
        this.key = key;
    }

    public static ProfileFieldKey fromKey(String key) {
        for (ProfileFieldKey itemKey : values()) {
            if (itemKey.key.equals(key))
                return itemKey;
        }
        // Null and unknown keys both reach this return.
        return null;
    }

}
