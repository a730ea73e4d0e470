/*
 * Holds the signed-in user's session as static fields shared across the app. load fills them from
 * stored preferences and passes the account to NimKit and AudioVideoManager. clear wipes the
 * identity fields in memory and blanks the stored token, account and company id. Most setters only
 * change the in-memory value. The logged-in flag is separate and changes only through setLoggedIn.
 */
package im.yixin.b.qiye.model.core;

import android.content.Context;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.nim.NimKit;

public final class UserSession {

    private static Context context;

    private static String account;
    private static String appAccount;
    private static String loginName;
    private static String channel;

    private static String nimToken;
    private static String companyId;
    private static boolean biz;
    private static int thirdType;
    private static String countryCode;
    private static String bindMobile;
    private static String email;

    private static boolean loggedIn;

    public static String getAppAccount() {
        return appAccount;
    }

    public static void setAppAccount(String appAccount) {
        UserSession.appAccount = appAccount;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Also hands the same Context to AudioVideoManager, so both share one Context.
     */
    public static void setContext(Context context) {
        UserSession.context = context;
        AudioVideoManager.setContext(context);
    }

    public static String getAccount() {
        return account;
    }

    public static String getCompanyId() {
        return companyId;
    }

    public static String getNimToken() {
        return nimToken;
    }

    public static boolean isBiz() {
        return biz;
    }

    public static String getBindMobile() {
        return bindMobile;
    }

    public static void setBindMobile(String bindMobile) {
        UserSession.bindMobile = bindMobile;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String countryCode) {
        UserSession.countryCode = countryCode;
    }

    public static int getThirdType() {
        return thirdType;
    }


    public static void setThirdType(int thirdType) {
        UserSession.thirdType = thirdType;
    }


    public static void setLoginName(String loginName) {
        UserSession.loginName = loginName;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        UserSession.channel = channel;
    }

    public static String getLoginName() {
        return loginName;
    }

    /**
     * 清除数据
     */
    public static void clear() {
        // loginName, channel, thirdType and loggedIn are left as they are here.
        account = null;
        nimToken = null;
        appAccount = null;
        companyId = null;
        biz = false;
        // Reset to "86" rather than null, so getCountryCode has a value after clear.
        countryCode = "86";
        bindMobile = null;
        email = null;
        // Blanked to empty strings rather than removed, while the app account, business flag and
        // email preferences are left stored.
        FNPreferences.NIMTOKEN.put("");
        FNPreferences.ACCOUNT.put("");
        FNPreferences.COMPANYID.put("");
    }

    /**
     * 从preference中加载数据
     */
    public static final void load() {
        // The account is pushed to NimKit and AudioVideoManager as soon as it is read, so both
        // follow each load, including a null account.
        account = FNPreferences.ACCOUNT.getString(null);
        NimKit.setAccount(account);
        AudioVideoManager.setAccount(account);
        nimToken = FNPreferences.NIMTOKEN.getString(null);
        companyId = AccountPrefs.getCompanyId();
        // bindMobile, countryCode and channel are not restored by this method; the login name is
        // the stored app account.
        appAccount = FNPreferences.APPACCOUNT.getString(null);
        loginName = appAccount;
        biz = FNPreferences.IS_BIZ.getBoolean(false);
        email = FNPreferences.EMAIL.getString("");

        // -1 marks a missing stored value. It is then derived from the business flag, 2 for
        // business and 1 otherwise, and written through AccountPrefs. For example, a business
        // account with no stored type ends up with thirdType 2.
        thirdType = FNPreferences.THIRD_TYPE.getInt(-1);
        if (thirdType == -1) {
            if (FNPreferences.IS_BIZ.getBoolean(false)) {
                AccountPrefs.setThirdType(2);
                thirdType = 2;
            } else {
                AccountPrefs.setThirdType(1);
                thirdType = 1;
            }
        }
    }

    /**
     * 用户是否已登录
     *
     * @param loggedIn 是否登录
     */
    public static void setLoggedIn(boolean loggedIn) {
        // clear does not reset this flag, so callers must clear it themselves on logout.
        UserSession.loggedIn = loggedIn;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
