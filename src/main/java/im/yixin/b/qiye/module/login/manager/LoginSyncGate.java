/*
 * Tracks the first data sync after login and lets one caller wait for it. start marks the sync as
 * running, may register five blocking command codes, and sends the default fetches through
 * LoginFlow.syncData. onCmdReceived removes codes as results arrive and finishes once none remain.
 * awaitSync returns true at once if the sync is done; otherwise it keeps the callback and posts a
 * 15-second timeout on the main looper, and the callback runs on finish or on timeout. reset drops
 * all of this.
 */
package im.yixin.b.qiye.module.login.manager;

import android.os.Handler;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.core.UserSession;

/**
 * 等待登录后的几个必备拉取
 */
public final class LoginSyncGate {
	public static final class Holder {
		public static LoginSyncGate instance = new LoginSyncGate();
	}

	private long startTime;
	/**
	 * start sets idle to false, so the first onSyncRequest after it only sets idle back to true
	 * and skips fetching, because start already sent the fetches.
	 */
	private boolean idle = true;
	boolean syncFinished = true;
	private Set<Integer> blockingCmds = new HashSet<Integer>();
	private Runnable timeoutTask;

	private LoginSyncGate() {
	}

	public synchronized void start(boolean fromLogin) {
		this.startTime = System.currentTimeMillis();
		this.idle = false;
		this.syncFinished = false;
		if (fromLogin) {
			blockingCmds.add(501); // getCompanyCongig
			blockingCmds.add(450); // getVisiblePermission
			blockingCmds.add(444); // getDepaetmentList
			blockingCmds.add(443); // getUserList
			blockingCmds.add(442); // getUserInfo
		}
		syncDefaultData();
	}

	public synchronized void onSyncRequest() {
		if (!idle) {
			idle = true;
			return;
		}
		LogUtil.logVerbose("login_sync", "start sync data from fn");

		// Later requests either resend the full default set or, when shouldSyncAll is false, fetch
		// only user info and tasks and set the relogin flag.
		if (VersionUtil.shouldSyncAll()) {
			syncDefaultData();
		} else {
			Set<Integer> cmds = new HashSet<Integer>();
			cmds.add(442); // getUserInfo
			cmds.add(620); // fetchTasks
			AccountPrefs.setNeedRelogin(true);
			LoginFlow.syncData(cmds);
		}
	}

	/**
	 * 等待登录sync
	 * 
	 * @return true-同步完成 false-等待同步完成
	 */
	public synchronized boolean awaitSync(Callback2 callback) {
		if (syncFinished) {
			return true;
		}
		// Only the latest callback is kept; a second call replaces it and restarts the 15-second
		// timeout.
		this.callback = callback;

		if (handler == null) {
			handler = new Handler(UserSession.getContext().getMainLooper());
		}
		if (timeoutTask == null) {
			timeoutTask = new Runnable() {
				@Override
				public void run() {
					LogUtil.logVerbose("login_sync", "login sync timeout");
					// The timeout forces syncFinished to true, so later onCmdReceived calls return
					// early.
					if (!syncFinished) {
						syncFinished = true;
					}
					if (LoginSyncGate.this.callback != null) {
						LoginSyncGate.this.callback.onFinished();
						handler.removeCallbacks(this);
					}
				}
			};
		}
		final int timeoutRange = 15 * 1000;
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, timeoutRange);
		return false;
	}

	private static void syncDefaultData() {
		Set<Integer> cmds = new LinkedHashSet<Integer>();
		cmds.add(501); // getCompanyCongig:公司配置
		cmds.add(450); // getVisiblePermission:可见权限
		cmds.add(442); // getUserInfo:用户详情

		cmds.add(444); // getDepaetmentList:部门信息
		cmds.add(443); // getUserList:用户信息

		cmds.add(540); // 获取绑定邮箱
		cmds.add(424); // 贴图收藏
		cmds.add(410); // 获取应用列表
		cmds.add(415); // getInlineBindInfo
		cmds.add(529); // 统计待处理数量
		cmds.add(537); // 拉取重要通知
		cmds.add(900); // 用户web列表
		cmds.add(558); // 获取反馈未读数
		cmds.add(620); // 任务
		cmds.add(623); // 任务标签
		cmds.add(635); // 未读任务消息
		cmds.add(432); // 收藏同步

		LoginFlow.syncData(cmds);
	}

	private Callback2 callback;
	Handler handler;

	/**
	 * The handler is dropped, so the next awaitSync creates a new one; timeoutTask itself is kept
	 * and reused.
	 */
	public synchronized void reset() {
		blockingCmds.clear();
		idle = true;
		syncFinished = true;
		callback = null;
		if (timeoutTask != null && handler != null) {
			handler.removeCallbacks(timeoutTask);
		}
		handler = null;
	}

	public interface Callback2 {
		void onFinished();
	}

	/**
	 * 收到请求结果后调用，阻塞请求全部完成时结束同步
	 */
	public synchronized void onCmdReceived(int cmd) {
		if (syncFinished) {
			return;
		}

		// When start ran with false, the set is empty and the first result received finishes the
		// sync. A code that is not blocking changes nothing.
		if (blockingCmds.isEmpty()) {
			LogUtil.logVerbose("login_sync", "blockLoadingCmds is empty");
			finishSync();
		} else if (blockingCmds.remove(cmd)) {
			if (blockingCmds.isEmpty()) {
				finishSync();
			}
		}
	}

	private void finishSync() {
		long time = System.currentTimeMillis() - startTime;
		LogUtil.logVerbose("login_sync", String.format("login sync 耗时%d ms", time));
		syncFinished = true;
		if (timeoutTask != null && handler != null) {
			handler.removeCallbacks(timeoutTask);
		}
		// The handler exists only after awaitSync has been called. If the sync finishes before
		// anyone waits, nothing is posted, and a later awaitSync returns true straight away.
		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onFinished();
					}
				}
			});
		}
	}
}
