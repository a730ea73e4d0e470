package im.yixin.b.qiye.module.clouddisk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamExt;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.SyncFileByPageTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.SyncFileByPageReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileByPageResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.SyncFileByPageTrans;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.network.http.code.AppHttpResCode;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Helpers shared by the cloud-disk screens and tasks.
 */
public class CloudDiskUtils {

    /**
     * Business key sent as "keyfrom" with every cloud-disk request of the app.
     */
    private static final String KEY_FROM = "android";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static String getKeyFrom() {
        return KEY_FROM;
    }

    /**
     * The codes BaseHttpTask's transport gives when the request never got an answer: connection
     * failure (-101), CheckedException (-106) and socket timeout (-107).
     */
    public static boolean isNetworkError(int code) {
        return code == AppHttpResCode.HTTP_NET_FAIL || code == AppHttpResCode.NETWORK_DISCONNECT
                || code == AppHttpResCode.SYSTEM_TIMEOUT;
    }

    /**
     * Shows a short toast from any thread.
     */
    public static void showShortToastInThread(final int resId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(UserSession.getContext(), resId);
            }
        });
    }

    /**
     * True when every directory between the team's root and the file is stored locally, so its
     * path can be shown and built.
     */
    public static boolean checkLocalHasFullPath(TeamFileMeta meta) {
        CDiskDataSource ds = AppDatabaseHelper.getInstance().getCDiskDataSource();
        long pid = meta.getParentId();
        while (pid != 0) {
            TeamFileMeta parent = ds.getTeamFileMetaById(pid);
            if (parent == null) {
                return false;
            }
            pid = parent.getParentId();
        }
        return true;
    }

    /**
     * Location of the file for display: "/" then the directories below the root, each followed by
     * "/". A file in the root gives "/".
     */
    public static String getFilePath(TeamFileMeta meta) {
        CDiskDataSource ds = AppDatabaseHelper.getInstance().getCDiskDataSource();
        StringBuilder sb = new StringBuilder();
        long pid = meta.getParentId();
        while (pid != 0) {
            TeamFileMeta parent = ds.getTeamFileMetaById(pid);
            if (parent == null || parent.getParentId() == 0) {
                break;
            }
            sb.insert(0, parent.getName() + "/");
            pid = parent.getParentId();
        }
        sb.insert(0, "/");
        return sb.toString();
    }

    /**
     * Pulls, page by page and blocking, the team's file changes since the last stored sync point,
     * stores them and moves the sync point on. Stops at the first failed
     * page; the sync point then stays at the last stored page.
     */
    public static void syncPullFileByPage(String groupId) {
        CDiskDataSource ds = AppDatabaseHelper.getInstance().getCDiskDataSource();
        TeamExt ext = ds.getTeamFilesLastUpdateInfo(groupId);
        long lastUpdateTime = ext.getFilesLastUpdateTime();
        long lastEntryId = ext.getFilesLastUpdateId();
        while (true) {
            SyncFileByPageReqInfo reqInfo = new SyncFileByPageReqInfo();
            reqInfo.setGroupId(groupId);
            reqInfo.setLastUpdateTime(lastUpdateTime);
            reqInfo.setLastEntryId(lastEntryId);
            reqInfo.setLimit(SyncFileByPageTask.LIMIT_NUM);
            SyncFileByPageTask task = new SyncFileByPageTask(new SyncFileByPageTrans(reqInfo), false);
            SyncFileByPageResInfo res = task.syncExecute();
            if (!task.isSucceed() || res == null) {
                L.e("CloudDiskUtils", "syncPullFileByPage failed for group " + groupId + ", code " + task.getErrorCode());
                return;
            }
            List<TeamFileMeta> values = res.getValues();
            if (values != null) {
                for (TeamFileMeta meta : values) {
                    // Deleted entries are stored too: the listing queries take the newest version
                    // over deleted rows, so a deleted newest version hides the entry.
                    ds.insertOrUpdateTeamFileMeta(meta);
                }
            }
            lastUpdateTime = res.getLastUpdateTime();
            lastEntryId = res.getLastEntryIdIfHasNext();
            ds.updateTeamFilesLastUpdateInfo(groupId, lastUpdateTime, lastEntryId);
            if (!res.isTruncated()) {
                return;
            }
        }
    }

    /**
     * On a "left the team" (20006) or "team dismissed" (20007) event for the team this screen
     * shows, tells the user and goes back to the main screen.
     */
    public static void handleTeamRemovedOrKickOff(final Activity activity, Remote remote, Team team) {
        if (activity == null || activity.isFinishing() || team == null || remote == null) {
            return;
        }
        Object obj = remote.getObject();
        if (!(obj instanceof String) || !TextUtils.equals((String) obj, team.getId())) {
            return;
        }
        String message = remote.action == 20007 ? "群组\"" + team.getName() + "\"已被群主解散"
                : "管理员将您移出了群组\"" + team.getName() + "\"";
        MessageDialogs.showMessageDialog(activity, null, message, null, false, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                MainActivity.startWithAppSwitch(activity);
                activity.finish();
            }
        });
    }
}
