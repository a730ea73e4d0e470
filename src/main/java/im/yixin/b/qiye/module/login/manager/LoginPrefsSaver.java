/*
 * Remembers the phone number and country code last used to log in, writing both to the prefs and
 * to UserSession. A null or blank account clears the mobile and resets the code to "86"; otherwise
 * both values are stored as given.
 */
package im.yixin.b.qiye.module.login.manager;

import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;

/**
 * 记住登录账号
 */
public final class LoginPrefsSaver {
	public static void saveLoginAccount(String code, String appAccount) {
		// An account made only of whitespace counts as blank.
		if (appAccount == null || TextUtils.isEmpty(appAccount.trim())) {
			FNPreferences.BINDMOBILE.put("");
			FNPreferences.CODE.put("86");
			UserSession.setBindMobile("");
			UserSession.setCountryCode("86");
		} else {
			FNPreferences.BINDMOBILE.put(appAccount);
			FNPreferences.CODE.put(code);
			UserSession.setBindMobile(appAccount);
			UserSession.setCountryCode(code);
		}
	}
}
