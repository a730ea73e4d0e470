/*
 * Static entry points for team management through the NIM TeamService. The request methods each
 * start a request and attach a callback that shows toasts chosen by error code, closes the
 * progress dialog where one was opened, and in some cases sends a result event under 10000.
 * Announcements and extensions are written as JSON strings, and two readers parse boolean flags
 * back out of the team extension. Methods that show ProgressDialogs before the call rely on their
 * callbacks to dismiss it on each outcome.
 */
package im.yixin.b.qiye.module.team.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.List;
import java.util.UUID;

public final class TeamOperations {

    /**
     * Sends event 10013 with the result and opens no progress dialog, unlike removeManagers, so
     * its callbacks have nothing to dismiss.
     */
    public static void addManagers(final Context context, String teamId, List<String> accounts) {
        NIMClient.getService(TeamService.class).addManagers(teamId, accounts).setCallback(new RequestCallback() {
            @Override
            public void onFailed(int code) {
                if (code == 403) {
                    ToastUtil.showToast(context, "操作失败");
                } else if (code == 408) {
                    ToastUtil.showToast(context, "网络异常，请稍后再试");
                } else if (code == 802) {
                    ToastUtil.showToast(context, "您已失去操作权限");
                } else {
                    ToastUtil.showToast(context, "设置管理员失败");
                }

                RemoteSender.sendRemote(10000, 10013, Boolean.valueOf(false));
            }

            @Override
            public void onException(Throwable exception) {
                RemoteSender.sendRemote(10000, 10013, Boolean.valueOf(false));
            }

            @Override
            public void onSuccess(Object param) {
                RemoteSender.sendRemote(10000, 10013, Boolean.valueOf(true));
            }
        });
    }

    public static void removeManagers(final Context context, String teamId, List<String> accounts) {
        ProgressDialogs.show(context, context.getString(R.string.loading), true);

        // The dialog shown above is dismissed in each of the three callbacks; no event is sent, so
        // the success toast is the only signal.
        NIMClient.getService(TeamService.class).removeManagers(teamId, accounts).setCallback(new RequestCallback() {
            @Override
            public void onFailed(int code) {
                if (code == 403) {
                    ToastUtil.showToast(context, "操作失败");
                } else if (code == 408) {
                    ToastUtil.showToast(context, "网络异常，请稍后再试");
                } else if (code == 802) {
                    ToastUtil.showToast(context, "您已失去操作权限");
                } else {
                    ToastUtil.showToast(context, "取消管理员失败");
                }
                ProgressDialogs.dismiss();
            }

            @Override
            public void onException(Throwable exception) {
                ProgressDialogs.dismiss();
            }

            @Override
            public void onSuccess(Object param) {
                ToastUtil.showToast(context, "取消管理员成功");
                ProgressDialogs.dismiss();
            }
        });

    }

    /**
     * returnList is passed to transferTeam and also decides whether to return to MainActivity on
     * success; removeSelfActivityJoin makes the activity finish if the current user now has the
     * Normal member type.
     */
    public static void transferOwner(final Activity activity, final String teamId, String account, final String currentUserId, final boolean returnList, final boolean removeSelfActivityJoin) {
        ProgressDialogs.show(activity, activity.getString(R.string.loading), true);

        NIMClient.getService(TeamService.class).transferTeam(teamId, account, returnList).setCallback(new RequestCallback() {
            @Override
            public void onFailed(int code) {
                if (code == 403) {
                    ToastUtil.showToast(activity, "操作失败");
                } else if (code == 408) {
                    ToastUtil.showToast(activity, "网络异常，请稍后再试");
                } else if (code == 802) {
                    ToastUtil.showToast(activity, "您已失去操作权限");
                } else {
                    ToastUtil.showToast(activity, "移交群主失败");
                }
                ProgressDialogs.dismiss();
            }

            @Override
            public void onSuccess(Object param) {
                // The success payload is cast to a list of TeamMember and is read only when
                // removeSelfActivityJoin is set.
                List<TeamMember> members = (List<TeamMember>) param;
                ProgressDialogs.dismiss();
                ToastUtil.showToast(activity, "移交群主成功");
                if (returnList) {
                    MainActivity.startWithAppSwitch(activity);
                }

                if (removeSelfActivityJoin) {
                    for (TeamMember teamMember : members) {
                        // The current user is matched by account, and finding them with the Normal
                        // type finishes the activity.
                        if (teamMember.getAccount().equals(currentUserId) && teamMember.getType() == TeamMemberType.Normal) {
                            activity.finish();
                        }
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                ProgressDialogs.dismiss();
            }
        });
    }

    /**
     * 发布群公告：公告存为只含一条的 JSON 数组（id、creator、title、time 秒、content），结果经 10008 通知
     */
    public static void updateTeamAnnounce(final Context context, String teamId, String content) {
        ProgressDialogs.show(context, context.getString(R.string.loading), true);
        JSONObject item = new JSONObject();
        // A fresh UUID per call gives each posting a new id. The whole field is replaced by this
        // one-entry array, which AnnouncementParser reads back through its last entry.
        item.put("id", UUID.randomUUID().toString());
        item.put("creator", NimKit.getAccount());
        item.put("title", "");
        // Time is stored in whole seconds: 1,234,567 ms becomes 1,234.
        item.put("time", System.currentTimeMillis() / 1000L);
        item.put("content", content);
        JSONArray announcements = new JSONArray();
        announcements.add(item);
        // SetAnnouncementCallback dismisses the dialog shown at the start and sends event 10008.
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Announcement, announcements.toJSONString())
                .setCallback(new SetAnnouncementCallback(context));
    }

    public static void updateExtension(final Context context, String teamId, String extension) {
        ProgressDialogs.show(context, context.getString(R.string.loading), true);

        // The given string is written as the Extension field, which isMuteEnabled and
        // isPullMsgEnabled later parse as JSON to read the mute and pullMsg keys.
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, extension).setCallback(new RequestCallback() {
            @Override
            public void onFailed(int code) {
                // The dialog is closed before the toast; codes other than 403, 408 and 802 get no
                // toast, only the false 10018 event.
                ProgressDialogs.dismiss();
                if (code == 403) {
                    ToastUtil.showToast(context, "操作失败");
                } else if (code == 408) {
                    ToastUtil.showToast(context, "网络异常，请稍后再试");
                } else if (code == 802) {
                    ToastUtil.showToast(context, "您已失去操作权限");
                }
                RemoteSender.sendRemote(10000, 10018, Boolean.valueOf(false));
            }

            @Override
            public void onException(Throwable arg0) {
                ProgressDialogs.dismiss();
                RemoteSender.sendRemote(10000, 10018, Boolean.valueOf(false));
            }

            @Override
            public void onSuccess(Object arg0) {
                ProgressDialogs.dismiss();
                RemoteSender.sendRemote(10000, 10018, Boolean.valueOf(true));
            }
        });
    }

    public static boolean isMuteEnabled(Team team) {
        boolean mute = false;
        String extensionStr = team.getExtension();
        // A null or empty extension carries no flag, so the result is false.
        if (TextUtils.isEmpty(extensionStr)) {
            return mute;
        }

        // If parsing yields null, the default false stands; otherwise getBooleanValue gives false
        // for a missing key, so {"mute":true} gives true and {"pullMsg":true} gives false here.
        JSONObject extensionObj = JsonParseUtil.parseJsonObject(extensionStr);
        if (extensionObj != null) {
            mute = extensionObj.getBooleanValue("mute");
        }

        return mute;
    }

    public static boolean isPullMsgEnabled(Team team) {
        boolean pullMsg = false;
        String extensionStr = team.getExtension();
        if (TextUtils.isEmpty(extensionStr)) {
            return pullMsg;
        }

        // Same rules as isMuteEnabled, applied to the pullMsg key: an empty extension, a null
        // parse or a missing key each give false.
        JSONObject extensionObj = JsonParseUtil.parseJsonObject(extensionStr);
        if (extensionObj != null) {
            pullMsg = extensionObj.getBooleanValue("pullMsg");
        }

        return pullMsg;
    }
}
