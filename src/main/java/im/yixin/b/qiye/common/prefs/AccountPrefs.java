package im.yixin.b.qiye.common.prefs;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

/**
 * Account settings kept in FNPreferences.
 */
public final class AccountPrefs {

    private AccountPrefs() {
    }

    public static String getDefaultIconUrl() {
        return FNPreferences.DEFAULT_ICON_URL.getString("{}");
    }

    public static String getSpecialOftenContact() {
        return FNPreferences.SPECIAL_OFTEN_CONTACT.getString("{}");
    }

    public static String getCompanyId() {
        return FNPreferences.COMPANYID.getString(null);
    }

    public static String getUserConfig() {
        return FNPreferences.USER_CONFIG.getString(null);
    }

    public static String getBindMail() {
        return FNPreferences.BIND_MAIL.getString(null);
    }

    public static String getAppKey() {
        return FNPreferences.APPKEY2.getString(null);
    }

    public static String getVisiblePermission() {
        return FNPreferences.VISIBLE_PERMISSION.getString(null);
    }

    public static String getCardFields() {
        return FNPreferences.CARD_FIELDS.getString(null);
    }

    public static void setUpdateFrequentListTime(long time) {
        FNPreferences.UPDATE_FREQUENT_LIST_TIMETAG.put(time);
    }

    public static void setUpdateRemarkListTime(long time) {
        FNPreferences.UPDATE_REMARK_LIST_TIMETAG.put(time);
    }

    public static void setUpdateVisibleTime(long time) {
        FNPreferences.UPDATE_VISIBLE_TIMETAG.put(time);
    }

    public static void setLastUpdateDepartmentTime(long time) {
        FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.put(time);
    }

    public static void setLastUpdateContactTime(long time) {
        FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.put(time);
    }

    public static void setThirdType(int type) {
        FNPreferences.THIRD_TYPE.put(type);
    }

    public static void setThirdTypeVersion(int version) {
        FNPreferences.THIRD_TYPE_VERSION.put(version);
    }

    public static void setLogoutType(int type) {
        FNPreferences.LOGOUTTYPE.put(type);
    }

    public static void setNeedRelogin(boolean need) {
        FNPreferences.NEED_RELOGIN.put(need);
    }

    public static void setBossMode(boolean bossMode) {
        FNPreferences.IS_BOSS_MODE.put(bossMode);
    }

    public static void setAccountType(int type) {
        FNPreferences.ACCOUNT_TYPE.put(type);
    }

    public static void setNeedReloadTopSession(boolean need) {
        FNPreferences.NEED_RELOAD_TOP_SESSION.put(need);
    }

    public static void setInvalidOfflineFavor(boolean invalid) {
        FNPreferences.INVALID_OFFLINE_FAVOR.put(invalid);
    }

    /**
     * Stops further fetching of the business news (MainActivity fetches while GET_BIZ_NEWS is true).
     */
    public static void disableBizNews() {
        FNPreferences.GET_BIZ_NEWS.put(false);
    }
}
