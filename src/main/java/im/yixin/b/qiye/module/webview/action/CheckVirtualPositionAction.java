/*
 * Tells a page whether mock locations appear to be in use, sending data.state 1 or 0 in a SUCCESS
 * reply. excute runs the check on the shared cached executor and posts the reply to the main
 * looper. isVirtualPositionOpen combines the system mock-location setting, which is ignored above
 * API 22, with isInBlackList. isInBlackList scans ProcessManager.a() against two fixed lists.
 */
package im.yixin.b.qiye.module.webview.action;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.superuser.processmanager.ProcessManager;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class CheckVirtualPositionAction extends JsAction {
	// 安卓 定位黑名单 Start
		private static final String[] sBlackListPackageName = {
			"com.txy.anywhere",
			"net.anylocation",
			"com.tandy.android.mockwxlocation",
			"com.wifi99.android.locationcheater",
			"com.cn.wzdwwsyxjr",
			"com.virtualdroid.loc",
			"com.yunyou",
			"otr.anywhere",
			"net.anylocation.ultra",

		};

		/**
		 * Each entry is matched as a substring of p with no other condition, so any p containing
		 * one of them counts.
		 */
		private static final String[] sBlackListProcessName = {
				"com.txy.anywhere",
				"com.txy.anywhere:remote",
				"com.txy.anywhere/files/gdaemon",
		};
	// 安卓 定位黑名单 End

	public CheckVirtualPositionAction(JSMessage jsMessage,
			YXWebViewFragment fragment) {
		super(jsMessage, fragment);
	}

	@Override
	public void excute() {
		Runnable taskRunnable = new Runnable() {
			@Override
			public void run() {
				final JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
				JSONObject data = new JSONObject();
				data.put("state",isVirtualPositionOpen() ? 1 : 0);
				result.put("data",data);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callJs(result);
					}
				});
			}
		};
		ExecutorManager.InstanceHolder.getInstance().cachedExecutor.execute(taskRunnable);
	}

	private boolean isVirtualPositionOpen() {
		LogUtil.logVerbose("JsAction", "isVirtualPositionOpen() called " + VersionUtil.canReadMockLocationSetting());
		// When this check is false, neither the setting nor the blacklist is consulted and state
		// is 0.
		if (VersionUtil.canReadMockLocationSetting()) {
			boolean open = Settings.Secure.getInt(UserSession.getContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
			// 高于 API 22 时不采用此设置
			if (open && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				open = false;
			}
			// 检查定位黑名单
			if (open || isInBlackList()) {
				open = true;
			}
			return open;
		}
		return false;
	}

	private boolean isInBlackList() {
		for (ProcessManager.Process process : ProcessManager.a()) {
			for (String packageName : sBlackListPackageName) {
				String processPackage = null;
				// processPackage stays null unless a matches ProcessManager.b(), and
				// TextUtils.equals of null with a listed name is false. A p of
				// "com.txy.anywhere:remote" is cut to "com.txy.anywhere" and matches.
				if (process.a.matches(ProcessManager.b())) {
					processPackage = process.p;
					if (processPackage != null && processPackage.contains(":")) {
						processPackage = processPackage.split(":")[0];
					}
				}

				if (TextUtils.equals(processPackage, packageName)) {
					return true;
				}
			}

			for (String blacklistedProcess : sBlackListProcessName) {
				if (process.p != null) {
					if (process.p.contains(blacklistedProcess)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
