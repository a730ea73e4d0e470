/*
 * Drives the NIM login and the full logout around it. loginNim shows a progress dialog that can be
 * cancelled and keeps the pending request in the static loginFuture. On success, onLoginSuccess
 * opens the main screen and finishes the activities that were stacked before. On failure it clears
 * the stored credentials through LoginManager.onNimLoginFailed and goes back to the login screen;
 * a cancel only clears the credentials and closes the dialog. logout tears down services and
 * caches, then records the logout type and routes to login in its finally block. syncData turns
 * the numeric command codes sent by LoginSyncGate into HTTP fetches.
 */
package im.yixin.b.qiye.module.login.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.b.qiye.cache.CacheManager;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.barcode.QrCodeDecoder;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.b.qiye.module.settings.config.SettingsState;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.source.AlarmManager;
import im.yixin.b.qiye.module.webview.WebViewConfig;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.network.bgexec.BgExecuter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.qiye.R;

import java.util.List;
import java.util.Set;

public final class LoginFlow {

	/**
	 * 登录nim
	 */
	public static void loginNim(final TActionBarActivity activity) {
		// The dialog can be cancelled, but not by a touch outside it. Cancelling acts only while
		// loginFuture is still set, so a cancel after a callback has cleared it does nothing.
		ProgressDialogs.show(activity, activity.getString(R.string.logining), true,
				new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (loginFuture != null) {
					loginFuture.abort();
					loginFuture = null;
					ProgressDialogs.dismiss();
					// 登录失败
					LoginManager.onNimLoginFailed();
				}
			}
		}).setCanceledOnTouchOutside(false);

		String account = UserSession.getAccount();
		String nimToken = UserSession.getNimToken();
		// loginFuture is assigned before setCallback, so the cancel listener can abort the request
		// while it is in flight.
		loginFuture = NIMClient.getService(AuthService.class).login(new LoginInfo(account, nimToken));

		loginFuture.setCallback(new RequestCallback() {
			@Override
			public void onFailed(int code) {
				LogUtil.logBase("nim login failed code ==" + code);
				// 登录失败
				LoginManager.onNimLoginFailed();
				loginFuture = null;
				ProgressDialogs.dismiss();

				// Codes 302 and 404 share the generic failure text, 408 and 415 each have their
				// own, and every other code gets the NIM-specific text.
				if (code == 302 || code == 404) {
					ToastUtil.showToast(activity, activity.getString(R.string.login_failed));
				} else if (code == 408) {
					ToastUtil.showToast(activity, activity.getString(R.string.login_failed_408));
				} else if (code == 415) {
					ToastUtil.showToast(activity, activity.getString(R.string.login_failed_415));
				} else {
					ToastUtil.showToast(activity, activity.getString(R.string.login_failed_nim));
				}

				// onUserExisted then shows its own toast as well, reopens login with jumpAuth
				// false and finishes this activity.
				onUserExisted(activity);
			}

			@Override
			public void onException(Throwable exception) {
				// An exception skips the code-specific toast and goes straight to onUserExisted.
				LoginManager.onNimLoginFailed();
				loginFuture = null;
				ProgressDialogs.dismiss();
				onUserExisted(activity);
			}

			@Override
			public void onSuccess(Object param) {
				loginFuture = null;
				ProgressDialogs.dismiss();
				onLoginSuccess(activity);
			}
		});
	}

	public static void onLoginSuccess(TActionBarActivity activity) {
		// The transient login values are no longer needed once NIM login has succeeded.
		LoginState.getInstance().reset();
		NotificationConfigHelper.setConfigForAccount(true);
		TeamCache.getInstance().loadTeamList();
		// 关闭之前的所有Activity
		List<Activity> copies = ActivityStack.instance.getActivities();
		// The activity list is fetched before MainActivity is started, and afterwards each
		// activity from it that is not already finishing is finished, including the caller.
		MainActivity.start(activity, null);
		for (Activity copy : copies) {
			if (!copy.isFinishing()) {
				copy.finish();
			}
		}
	}

	/**
	 * Set to the in-flight NIM login and to null once it ends or is aborted; it is shared by
	 * loginNim's cancel listener and its callbacks.
	 */
	public static AbortableFuture<LoginInfo> loginFuture;

	public static void onUserExisted(TActionBarActivity activity) {
		ToastUtil.showToast(activity, activity.getString(R.string.login_error_user_existed));
		LoginActivity.startWithJumpAuth(activity, null, false);
		activity.finish();
	}

	/** 下线，进入清理逻辑 */
	public static void handleStatusCode(StatusCode status) {
		// PWD_ERROR maps to logout type 3, FORBIDDEN to 2, and every other status to 4.
		if (status == StatusCode.PWD_ERROR) {
			logout(3);
		} else if (status == StatusCode.FORBIDDEN) {
			logout(2);
		} else {
			logout(4);
		}
	}

	/**
	 * 注销并清理
	 */
	public static void logout(int logoutType) {
		// Logout goes ahead only when no type is stored (the default -1) or the stored type is 10.
		// Any other stored value returns before the try, so even the finally block does not run.
		boolean canLogout = FNPreferences.LOGOUTTYPE.getInt(-1) == -1 || FNPreferences.LOGOUTTYPE.getInt(-1) == 10;
		if (!canLogout) {
			return;
		}
		// Cleanup runs in this order. If any step throws, the steps after it are skipped and only
		// LoginManager.logoutCleanup is run again in the catch.
		try {
			RemoteSender.sendRemote(3000, 3023, null);

			BgExecuter.getInstance().close();

			// 通知
			NotificationHelper.cancelAll();
			NIMClient.getService(AuthService.class).logout();
			ActivityTracker.logout();
			DATracker.getInstance().logoutUser();

			// This cancels HTTP tasks, de-initialises the account database, resets LoginState,
			// clears UserSession and blanks the HTTPS key.
			LoginManager.logoutCleanup();

			EmailProvider.clear();
			NoticeCache.clearNotices();
			WebViewConfig.clearCookie(UserSession.getContext());

			// 数据
			RecentManager.Holder.instance.clearCache();

			// A zero timestamp makes command 558 in syncData fetch the feedback count on the next
			// sync.
			SettingsState.getInstance().timestamp = 0;
			RecentHelper.reset();

			// Resetting the gate drops any pending awaitSync callback and its timeout.
			LoginSyncGate.Holder.instance.reset();
			QrCodeDecoder decoder = QrCodeDecoder.SingletonHolder.INSTANCE;
			decoder.resultCache.clear();
			decoder.decodeHandler.removeCallbacksAndMessages(null);
			decoder.mainHandler.removeCallbacksAndMessages(null);
			AlarmManager.getInstance().clear();
			Helper.clearPopupWindow();
			VisiblePermissionHelper.clearVisibleInfo();
			CacheManager.clearCaches();
			NimLoginSyncDataStatusObserver.getInstance().reset();
		} catch (Exception e) {
			LoginManager.logoutCleanup();
		} finally {
			// These steps run whether or not the cleanup threw.
			ExecutorManager.getInstance().clearQueues();
			AccountPrefs.setLogoutType(logoutType);

			List<Activity> copy = ActivityStack.instance.getActivities();

			// The login screen is opened only while the activity stack is non-empty.
			if (ActivityStack.instance.getActivities().size() > 0) {
				navigateToLogin(logoutType);
			}

			// The loop walks the list fetched before navigation: TActionBarActivity instances get
			// onLogout, and other activities are finished directly.
			for (Activity child : copy) {
				if (child instanceof TActionBarActivity) {
					((TActionBarActivity) child).onLogout();
				} else {
					child.finish();
				}
			}
		}
	}

	public static void navigateToLogin(int logoutType) {
		// 登录页
		Intent intent = new Intent(UserSession.getContext(), LoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean jumpAuth;
		// Types 9 and 11 blank the saved app account, set account type 1 and open login with
		// jumpAuth false. Every other type opens login with jumpAuth true.
		if (logoutType == 9 || logoutType == 11) {
			FNPreferences.APPACCOUNT.put("");
			AccountPrefs.setAccountType(1);
			jumpAuth = false;
		} else {
			jumpAuth = true;
		}
		LoginActivity.startWithJumpAuth(UserSession.getContext(), intent, jumpAuth);
	}

	/**
	 * Type 2 is also the type whose app account getAppAccount formats as a phone number.
	 */
	public static boolean isBizType(int accountType) {
		return accountType == 2;
	}

	/**
	 * 判断是否是外国客户 根据区分码写的
	 * 
	 * @return true 是外国客户 false-国内客户
	 */
	public static boolean isForeignPhone(String countryCode) {
		// Only the exact string "86" counts as domestic; null, empty or any other code counts as
		// foreign.
		return !TextUtils.equals(countryCode, "86");
	}

	/**
	 * 格式化手机号，国内号码去掉区号，国外号码加"+"前缀
	 */
	public static String formatPhoneNumber(String phone) {
		String phoneNum = phone;
		// Only input with exactly one dash changes. "86-12345" becomes "12345", "1-5551234"
		// becomes "+15551234", and "12345" or "1-2-3" come back unchanged.
		String[] phoneNumArray = phoneNum.split("-");
		if (phoneNumArray.length == 2) {
			if ("86".equals(phoneNumArray[0])) {
				// 国内手机号去掉区号
				phoneNum = phoneNumArray[1];
			} else {
				phoneNum = "+" + phoneNumArray[0] + phoneNumArray[1];
			}
		}
		return phoneNum;
	}

	public static String getAppAccount() {
		String appAccount = FNPreferences.APPACCOUNT.getString(null);
		// The account type defaults to 1. Only type 2 is reformatted; other types return the
		// stored value, or null when none is stored.
		int accountType = FNPreferences.ACCOUNT_TYPE.getInt(1);
		if (accountType == 2) {
			appAccount = formatPhoneNumber(appAccount);
		}
		return appAccount;
	}

	public static String getEmailPrefix(String email) {
		// The email must contain "@", because with none indexOf returns -1 and substring throws. A
		// local part longer than 15 characters is cut to its first 15, so "abcdefghijklmnopq@x"
		// gives "abcdefghijklmno".
		int end = email.indexOf("@");
		return email.substring(0, end > 15 ? 15 : end);
	}

	/**
	 * Each code in cmds starts at most one fetch, and unknown codes are ignored. Requests go out
	 * in the set's iteration order, which for a LinkedHashSet is insertion order.
	 */
	public static final void syncData(Set<Integer> cmds) {
		for (int cmd : cmds) {
			switch (cmd) {
			case 442:
				FNHttpClient.getUserInfo(UserSession.getAccount(), null);
				break;
			case 443:
				FNHttpClient.getUserList(AccountPrefs.getCompanyId(),
						FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0));
				break;
			case 444:
				FNHttpClient.getDepaetmentList(AccountPrefs.getCompanyId(),
						FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0));
				break;
			case 501:
				FNHttpClient.getCompanyCongig(AccountPrefs.getCompanyId());
				break;
			case 424:
				StickerHelper.getCollectStickersRequest();
				break;
			case 410:
				FNHttpClient.getAppList(UserSession.getAccount());
				break;
			case 450:
				String visibleJson = AccountPrefs.getVisiblePermission();
				// When the stored permission JSON is exactly "{}", the fetch passes 0L; otherwise
				// the overload with no arguments is used.
				if (TextUtils.equals(visibleJson, "{}")) {
					FNHttpClient.getVisiblePermission(0L);
				} else {
					FNHttpClient.getVisiblePermission();
				}
				break;
			case 415:
				// Command 415 fetches only for business sessions, using the email cached for the
				// current account.
				if (UserSession.isBiz()) {
					String email = ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount());
					FNHttpClient.getInlineBindInfo(email);
				}
				break;
			case 540:
				FNHttpClient.getBindEmail(UserSession.getAccount());
				break;
			case 900:
				FNHttpClient.queryWebList(UserSession.getAccount());
				break;
			case 529:
				// In boss mode tsCount gets 10 as its first argument, otherwise 1.
				if (FNPreferences.IS_BOSS_MODE.getBoolean(false)) {
					FNHttpClient.tsCount(10, true, true);
				} else {
					FNHttpClient.tsCount(1, true, true);
				}

				break;
			case 537:
				if (FNPreferences.IS_BOSS_MODE.getBoolean(false)) {
					FNHttpClient.getImportantNotice(UserSession.getAccount());
				}
				break;
			case 558:
				final SettingsState settingsState = SettingsState.getInstance();
				long lastFetchTime = settingsState.timestamp;
				// 距上次拉取不足一天则跳过
				if (lastFetchTime == 0 || System.currentTimeMillis() - lastFetchTime >= 1 * 24 * 3600 * 1000L) {
					FNHttpClient.getFeedbackUnread();
				}

				break;
			case 620:
				FNHttpClient.fetchTasks();
				break;
			case 623:
				FNHttpClient.fetchLabels();
				break;
			case 635:
				FNHttpClient.fetchUnreadTaskMessages();
				break;
			case 432:
				FavorHelper.syncRequest(true,true);
				break;
			default:
				break;
			}
		}
	}

}
