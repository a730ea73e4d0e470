/*
 * Saves the credentials returned by account creation or login and prepares per-account state.
 * onUserCreated and onLoginSucceeded both write through saveLoginInfo, which also takes the
 * account and business types from LoginState. initUserEnv then loads UserSession, sets up the
 * account database and starts LoginSyncGate. logoutCleanup and onNimLoginFailed undo the session
 * in memory and in the prefs.
 */
package im.yixin.b.qiye.module.login.manager;

import android.content.Context;

import com.netease.nis.bugrpt.CrashHandler;

import im.yixin.qiye.common.content.ContactRemoteDispatcher;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.qiye.module.session.helper.SpecialContactFetcher;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;

/**
 * 登录管理类
 *
 */
public final class LoginManager {

	public static final class Holder {

		/**
		 * The holder class creates the instance when Holder is first loaded.
		 */
		private static final LoginManager instance = new LoginManager();

		public static LoginManager getInstance() {
			return instance;
		}
	}

	// 保存登录信息
	public static void onUserCreated(CreateUserResInfo info) {
		// The uid is stored as the ACCOUNT pref, and the response's account is stored as
		// APPACCOUNT.
		saveLoginInfo(info.getKey2(), String.valueOf(info.getUid()), info.getNimToken(),
				String.valueOf(info.getCompanyId()), info.getAccount(), info.getEmail());
		initUserEnv(UserSession.getContext());
		// Only the account-creation path fetches special contact messages.
		SpecialContactFetcher.InstanceHolder.instance.fetchMessages(true);
	}

	/** 保存登录信息 */
	public static void onLoginSucceeded(LoginResInfo response) {
		saveLoginInfo(response.getKey2(), String.valueOf(response.getUid()), response.getNimToken(),
				String.valueOf(response.getCompanyId()), response.getAccount(), response.getEmail());
		initUserEnv(UserSession.getContext());
	}

	private static void saveLoginInfo(String key2, String account, String nimToken, String companyId,
			String appAccount, String email) {
		FNHttpsPolicy.setKey2(key2);
		FNPreferences.ACCOUNT.put(account);
		FNPreferences.NIMTOKEN.put(nimToken);
		FNPreferences.COMPANYID.put(companyId);
		FNPreferences.APPACCOUNT.put(appAccount);
		// accountType and bizType must already be set in LoginState before saving, because they
		// are read here and not from the response. IS_BIZ is true only for bizType 2.
		AccountPrefs.setAccountType(LoginState.getInstance().accountType);
		final boolean isBiz = LoginState.getInstance().bizType == 2;
		FNPreferences.IS_BIZ.put(isBiz);
		AccountPrefs.setThirdType(LoginState.getInstance().bizType);
		FNPreferences.EMAIL.put(email);
	}

	public static void initUserEnv(Context context) {
		// This runs after saveLoginInfo has written the prefs; the crash reporter is then tagged
		// with the session's account and app account.
		UserSession.load();
		CrashHandler.setUserId(UserSession.getAccount());
		CrashHandler.setUserTag(UserSession.getAppAccount());
		AppDatabaseHelper.getInstance().initForAccount(context);
		AppDatabaseHelper.setCustomDatabaseFiles();
		VisiblePermissionHelper.buildCache();
		ContactRemoteDispatcher.getInstance().postRemote(new Remote(92000, 92001));

		// pullFullContacts is true only when no contact timetag is stored, and only then does the
		// gate register its blocking commands. For example, timetag 5000 with the full-pull flag
		// set gives: the timetag is reset to 0, the flag is cleared, and the gate starts with
		// false.
		boolean pullFullContacts = FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L) == 0;
		boolean needFullPull = FNPreferences.PULL_FULL_CONTACTS.getBoolean(true);
		if (!pullFullContacts && needFullPull) {
			AccountPrefs.setLastUpdateContactTime(0L);
		}
		if (needFullPull) {
			FNPreferences.PULL_FULL_CONTACTS.put(false);
		}
		LoginSyncGate.Holder.instance.start(pullFullContacts);
	}

	/** 注销时清理数据和状态 */
	public static void logoutCleanup() {
		HttpTaskManager.getInstance().cancelAllTask();
		AppDatabaseHelper.getInstance().deInitLogin();
		LoginState.getInstance().reset();
		UserSession.clear();
		FNHttpsPolicy.setKey2("");
	}

	public static void onNimLoginFailed() {
		LogUtil.logBase("LoginManager::onNimLoginFailedForFirst");
		// Only the token, account and key are blanked, and the company id is set to "-1".
		// APPACCOUNT and the other prefs keep their values.
		FNPreferences.NIMTOKEN.put("");
		FNPreferences.ACCOUNT.put("");
		FNPreferences.COMPANYID.put("-1");
		FNHttpsPolicy.setKey2("");
	}

}
