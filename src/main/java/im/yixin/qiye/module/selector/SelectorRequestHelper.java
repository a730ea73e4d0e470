/*
 * Two-step flow for acting on a selection. submitSelection stores the chosen contacts in the
 * static pendingContacts, shows a loading dialog and sends a server check chosen by mode. When the
 * check's response arrives, handleRemoteResult reads pendingContacts, does the create-group,
 * add-member or add-manager step, and clears it. Because this state is static, a second submit
 * before the response replaces the pending list. Two further action codes only dismiss the
 * progress dialog and finish the activity when their Boolean payload is true.
 */
package im.yixin.qiye.module.selector;

import android.app.Activity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.activity.TeamCreateActivity;
import im.yixin.b.qiye.module.team.helper.AddMembersCallback;
import im.yixin.b.qiye.module.team.helper.TeamOperations;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckAddAdminsTrans;
import im.yixin.b.qiye.network.http.trans.CheckAddMemberToGroupTrans;
import im.yixin.b.qiye.network.http.trans.CheckCreateGroupTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络结果帮助类
 */
public final class SelectorRequestHelper {

    /** 当前用户id */
    public static String currentUserId;


    /**
     * 结果中转变量
     */
    private static List<IContact> pendingContacts;

    /**
     * Returns true for the five action codes it handles (2017, 2019, 2020, 10013, 10014) and false
     * for any other, so callers can pass those responses on.
     */
    public static boolean handleRemoteResult(Activity activity, Remote response, SelectorOptions options) {
        switch (response.action) {
        /* 创建群组检查结果 */
        case 2017:
        {
            CheckCreateGroupTrans trans = (CheckCreateGroupTrans) response.getObject();
            // Result code 405 shows the server message in a plain info dialog instead of the
            // generic hint.
            if (trans.getResCode() == 405) {
                MessageDialogs.showInfoDialog(activity, trans.getResMsg(), null);
            } else {
                HttpResHintUtils.showHint(activity, trans);
            }
            if (trans.isSuccess()) {
                // Relies on submitSelection having stored the list; the ids keep selection order.
                List<String> contacts = toContactIds(pendingContacts);
                // Mode 105 also adds the current user to the new team's members. submitSelection
                // checked a size of the picks plus 2 for this mode.
                if (options.mode == 105) {
                    contacts.add(currentUserId);
                }
                // The cast holds because toContactIds builds an ArrayList.
                TeamCreateActivity.start(activity, (ArrayList<String>) contacts);
            }
            // Here the progress dialog is dismissed whether or not the check passed.
            ProgressDialogs.dismiss();
            // Clearing ends this round; the next submit sets a new list.
            pendingContacts = null;
            return true;
        }
        case 2019: {
            CheckAddMemberToGroupTrans trans = (CheckAddMemberToGroupTrans) response.getObject();
            if (trans.getResCode() == 405) {
                MessageDialogs.showInfoDialog(activity, trans.getResMsg(), null);
            } else {
                HttpResHintUtils.showHint(activity, trans);
            }
            if (trans.isSuccess()) {
                String tid = options.teamId;
                List<String> contacts = toContactIds(pendingContacts);
                // On success the add goes through the team service, and this method leaves the
                // progress dialog showing; it dismisses it only on failure.
                NIMClient.getService(TeamService.class).addMembers(tid, contacts).setCallback(new AddMembersCallback(activity));
            } else {
                ProgressDialogs.dismiss();
            }
            pendingContacts = null;
            return true;
        }
        case 2020: {
            CheckAddAdminsTrans trans = (CheckAddAdminsTrans) response.getObject();
            HttpResHintUtils.showHint(activity, trans);

            if (trans.isSuccess()) {
                // Only this case checks pendingContacts for null before using it.
                if (pendingContacts != null) {
                    TeamOperations.addManagers(activity, options.teamId, toContactIds(pendingContacts));
                }
            } else {
                ProgressDialogs.dismiss();
            }
            pendingContacts = null;
            return true;
        }
        case 10013:
            ProgressDialogs.dismiss();
            // A true payload finishes the selector with RESULT_OK; false only removes the progress
            // dialog.
            if ((Boolean) response.getObject()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return true;
        // Handled exactly like 10013.
        case 10014:
            ProgressDialogs.dismiss();
            if ((Boolean) response.getObject()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 提交到指定模式的响应处理
     *
     * @param activity 上下文
     * @param options 相关设置
     * @param contacts 结果集合
     * @return {@code true} 是否已处理
     */
    public static boolean submitSelection(Activity activity, SelectorOptions options, List<IContact> contacts) {
        // Mode 101 with exactly one contact opens a chat at once; with more, it falls through to
        // the group check, as 105 does. Mode 103 checks adding members and 100 checks adding
        // admins. Any other mode returns false so the caller handles the result itself.
        switch (options.mode) {
        case 101:
            if (contacts.size() == 1) {
                IContact contact = contacts.get(0);
                SessionLauncher.start(activity, contact.getContactId(), false);
                activity.finish();
                return true;
            }
            break;
        case 103:
            pendingContacts = contacts;
            ProgressDialogs.show(activity, activity.getString(R.string.loading), false);
            // The check sends the team id, the number being added and a fixed 2.
            FNHttpClient.checkAddMemberToGroup(options.teamId, contacts.size(), 2);
            return true;
        case 105:
            break;
        case 100:
            pendingContacts = contacts;
            ProgressDialogs.show(activity, activity.getString(R.string.loading), false);
            FNHttpClient.checkAddAdmins(options.teamId, contacts.size());
            return true;
        default:
            return false;
        }

        // 101（多人）与 105 都走创建群组检查
        pendingContacts = contacts;
        // Example: 3 contacts check a size of 4 in mode 101 and a size of 5 in mode 105.
        ProgressDialogs.show(activity, activity.getString(R.string.loading), false);
        if (options.mode == 105) {
            FNHttpClient.checkCreateGroup(contacts.size()+2);
        } else {
            FNHttpClient.checkCreateGroup(contacts.size()+1);
        }
        return true;
    }

    /**
     * Maps contacts to their ids, in order, into a new ArrayList; the cast in the 2017 case
     * depends on this.
     */
    private static List<String> toContactIds(List<IContact> contacts) {
        List<String> result = new ArrayList<>();
        for (IContact contact : contacts) {
            result.add(contact.getContactId());
        }
        return result;
    }
}
