/*
 * Turns a stored logout reason into a one-button dialog that says why the user was signed out.
 * handleLogout reads the reason from preferences, shows the matching message and returns true for
 * reasons 0 to 5. Reasons 6 to 9 and 11 also show a dialog but then clear the reason and return
 * false, as does any other value, which shows nothing. Only one dialog is kept, and a new one
 * dismisses one that is still showing. Tapping OK clears the reason again, and when
 * checkThirdTypeUpgrade() is true it opens account login and finishes the context, which must then
 * be a LoginActivity.
 */
package im.yixin.qiye.module.login.view;

import android.content.Context;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.manager.ThirdTypeHelper;
import im.yixin.qiye.R;

public final class KickoutHandler {

    /**
     * This is the context from the latest handleLogout call, used for strings, the dialog and the
     * finish on OK.
     */
    Context context;
    BaseAlertDialog dialog;

    /**
     * It is created by the first getInstance call and reused afterwards, so dialog and context
     * carry over between calls.
     */
    private static KickoutHandler instance = null;

    public static KickoutHandler getInstance() {
        if (null == instance) {
            instance = new KickoutHandler();
        }
        return instance;
    }
    /**
     * 踢出登录的处理
     *
     * @return 为true时，处理结束，否则继续逻辑
     */
    public final boolean handleLogout(Context activity) {
        this.context = activity;
        // -1 means no stored reason, and it is also the value written back once a reason has been
        // handled.
        final int type = FNPreferences.LOGOUTTYPE.getInt(-1);
        if (type != -1) {
            LogUtil.logBase("Logout type==" + type);
        }
        // For example, a stored 4 shows the other-client message and returns true at once. A
        // stored 8 shows its dialog, then reaches the clear below and returns false, so the caller
        // carries on.
        switch (type) {
            case 0: // 密码修改
                showKickoutDialog(R.string.logout_for_update_pw);
                return true;
            case 1:
                showKickoutDialog(R.string.logout_for_key2);
                return true;
            case 2: // 账号被删除
                showKickoutDialog(R.string.login_kickout_account_deleted_failed);
                return true;
            case 3: // 密码非法
                showKickoutDialog(R.string.login_kickout_pw_failed);
                return true;
            case 4: // 其他手机登录
                showKickoutDialog(R.string.login_kickout_other_client_msg);
                return true;
            case 5: // 企业管理员强制密码修改
                showKickoutDialog(R.string.logout_for_update_pw_by_mgr);
                return true;
            case 6: // 解散
                showKickoutDialog(R.string.login_kickout_dismiss_enterprise);
                break;
            case 7: // 关闭
                showKickoutDialog(R.string.login_kickout_close_enterprise);
                break;
            case 8: // 禁用
                showKickoutDialog(R.string.login_kickout_disable);
                break;
            case 9:
                showKickoutDialog(R.string.login_remove_mobile);
                break;
            case 11:
                showKickoutDialog(R.string.login_remove_mobile_on_other_client);
                break;
        }
        // This runs for every case that did not return, including unknown values and -1.
        AccountPrefs.setLogoutType(-1);
        return false;
    }

    private void showKickoutDialog(int id) {
        try {
            // A dialog still on screen is dismissed first, so only one kickout dialog shows at a
            // time.
            if (dialog != null && dialog.isShowing()) {
                LogUtil.logBase("loginactivity::logoutdialog showing");
                dialog.dismiss();
                dialog = null;
            }
            // The reason is cleared before the dialog is built, so a later handleLogout does not
            // show it again even if building fails.
            AccountPrefs.setLogoutType(-1);
            dialog = MessageDialogs.showMessageDialog(context, context.getString(R.string.login_kickout_title),
                    context.getString(id), context.getString(R.string.login_kickout_ok), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountPrefs.setLogoutType(-1);
                            dialog = null;
                            // Without the upgrade condition, OK only closes the dialog and the
                            // current screen stays.
                            if (ThirdTypeHelper.checkThirdTypeUpgrade()) {
                                LoginActivity.startAccountLogin(context);
                                ((LoginActivity) context).finish();
                            }
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            LogUtil.logTrace("fnbase", "error msg ::" + e.getMessage());
        }
    }
}
