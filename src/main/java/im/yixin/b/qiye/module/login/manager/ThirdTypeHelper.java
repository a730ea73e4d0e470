/*
 * Decides whether the stored third-party type must be fetched again, by comparing its saved
 * version with minVersion and currentVersion, both 1. checkThirdTypeUpgrade returns true when no
 * type is stored (-1). It also returns true when the saved version is below minVersion and the
 * type is not 2, and in that case it clears the type to -1. A stored type 2 is instead marked with
 * minVersion. syncThirdTypeVersion stores currentVersion.
 */
package im.yixin.b.qiye.module.login.manager;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;

public final class ThirdTypeHelper {
	private static int minVersion = 1;
	private static int currentVersion = 1;

	/** 同步最新第三方类型版本 */
	public static void syncThirdTypeVersion() {
		AccountPrefs.setThirdTypeVersion(currentVersion);
	}

	/**
	 * 检测第三方类型版本升级
	 * 
	 * @return true - 如果要升级 false - 不用升级
	 */
	public static boolean checkThirdTypeUpgrade() {
		int thirdType = UserSession.getThirdType();
		if (thirdType == -1) {
			return true;
		}
		// With both constants at 1, a saved version of 1 returns false, the default 0 takes the
		// upgrade branch, and any version above 1 falls through to false.
		if (FNPreferences.THIRD_TYPE_VERSION.getInt(0) == currentVersion) {
			return false;
		} else if (FNPreferences.THIRD_TYPE_VERSION.getInt(0) < minVersion) {
			// 版本升级
			if (thirdType == 2) {
				AccountPrefs.setThirdTypeVersion(minVersion);
				return false;
			} else {
				AccountPrefs.setThirdType(-1);
				return true;
			}
		}
		return false;
	}
}
