/*
 * Builds the settings screen as a list of tappable rows. Each row is wrapped in a SettingsItem,
 * which styles the row and forwards its clicks to onItemClick; onItemClick opens the matching
 * sub-screen by view id. The company-settings row, the boss-mode row and the feedback red dot
 * depend on outside state. onCreate sets them once, and onReceiveRemote recomputes each when its
 * remote action arrives. The logout button first asks for confirmation in a dialog and calls
 * LoginFlow.logout only on OK.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.main.boss.activity.BossModeSettingActivity;
import im.yixin.b.qiye.module.me.PrivacyFlags;
import im.yixin.b.qiye.module.settings.config.SettingsState;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;

/**
 * 设置页面
 */
public class SettingsActivity extends TActionBarActivity {

    /**
     * Row wrappers created in onCreate. The update methods read privateItem and feedbackItem, so
     * those rows must exist before any update method runs.
     */
    SettingsItem accountItem;
    SettingsItem privateItem;
    SettingsItem notifyItem;
    SettingsItem commonItem;
    SettingsItem bossModeItem;
    SettingsItem aboutItem;
    SettingsItem feedbackItem;

    /**
     * Starts the screen with a plain explicit intent; no extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);

        // Each row's view id must match a case in onItemClick, because SettingsItem forwards the
        // row's root view and the switch dispatches on that id.
        accountItem = new SettingsItem(findView(R.id.item_account_setting));
        accountItem.setTitleRes(this, R.string.settings_account);
        accountItem.hideBottomLine();

        privateItem = new SettingsItem(findView(R.id.item_private));
        privateItem.setTitleRes(this, R.string.settings_private);
        // Runs right after privateItem is built, because updatePrivateVisibility reads
        // privateItem.view.
        updatePrivateVisibility();
        notifyItem = new SettingsItem(findViewById(R.id.item_setting_notify_setting));
        notifyItem.setTitleRes(this, R.string.settings_notify);

        commonItem = new SettingsItem(findViewById(R.id.item_setting_common));
        commonItem.setTitleRes(this, R.string.settings_common);
        commonItem.hideBottomLine();

        aboutItem = new SettingsItem(findViewById(R.id.item_setting_about));
        aboutItem.setTitleRes(this, R.string.settings_about);
        aboutItem.hideBottomLine();

        bossModeItem = new SettingsItem(findViewById(R.id.item_setting_switch_boss_mode));
        bossModeItem.setTitleRes(this, R.string.settings_effect);
        bossModeItem.hideBottomLine();
        // Hides the whole layout_mid container when boss mode is not allowed at creation.
        // updateBossModeVisibility later toggles only the row view, not this container.
        if(!PrivacyFlags.isBossModeAllowed()){
            findViewById(R.id.layout_mid).setVisibility(View.GONE);
        }

        feedbackItem = new SettingsItem(findViewById(R.id.item_setting_feedback));
        feedbackItem.setTitleRes(this, R.string.settings_feedback);

        ActivityTracker.track();
        // 登出
        ((Button) findViewById(R.id.setting_btn_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only asks for confirmation. Logout happens in doOkAction, and
                // cancelling does nothing.
                MessageDialogs.showOkCancelDialog(SettingsActivity.this, getString(R.string.setting_exit_title), getString(R.string.setting_exit_msg), getString(R.string.setting_exit_ok), getString(R.string.setting_exit_cancel), true, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        LoginFlow.logout(10);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
            }
        });

        // These calls come after every row is built; updateRedDot reads feedbackItem.redDot.
        updateBossModeVisibility();
        updateRedDot();
    }

    /**
     * The boss mode row is visible exactly when PrivacyFlags.isBossModeAllowed() is true. It is
     * re-checked on remote action 2009.
     */
    private void updateBossModeVisibility() {
        findViewById(R.id.item_setting_switch_boss_mode).setVisibility(PrivacyFlags.isBossModeAllowed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles three remote actions, and each refreshes one piece of UI and returns; 2060 refreshes
     * the feedback red dot. Any other action is ignored.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote.action == 2009) {
            updateBossModeVisibility();
            return;
        }
        if (remote.action == 2060) {
            updateRedDot();
            return;
        }
        if(remote.action == 30002){
            updatePrivateVisibility();
        }
    }

    /**
     * Shows the red dot on the feedback row while SettingsState's enabled flag is set and hides it
     * otherwise.
     */
    private void updateRedDot() {
        boolean red = SettingsState.getInstance().enabled;
        feedbackItem.redDot.setVisibility(red ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-static inner class: it takes the title colour from the activity's resources and calls
     * back into the enclosing activity on click. The row view must contain item_title and iv_right
     * children, which are used at once in the constructor, plus img_red and bottom_line for the
     * red dot and hideBottomLine.
     */
    public final class SettingsItem {
        public View view;
        public TextView title;
        public ImageView arrow;
        public View bottomLine;
        public ImageView redDot;

        public SettingsItem(View view) {
            this.view = view;
            title = (TextView) view.findViewById(R.id.item_title);
            title.setTextColor(getResources().getColor(R.color.color_black_111111));

            arrow = (ImageView) view.findViewById(R.id.iv_right);
            arrow.setVisibility(View.VISIBLE);

            redDot = (ImageView) view.findViewById(R.id.img_red);
            bottomLine = view.findViewById(R.id.bottom_line);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the stored root view of the row; onItemClick dispatches on that
                    // view's id.
                    SettingsActivity.this.onItemClick(SettingsItem.this.view);
                }
            });
        }

        /**
         * Resolves the string through the given context rather than the activity's own resources.
         */
        public final void setTitleRes(Context context, int res) {
            title.setText(context.getResources().getString(res));
        }

        public final void hideBottomLine() {
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a row id to the sub-screen it opens; each branch only starts an activity. An id with no
     * matching case does nothing.
     */
    public final synchronized void onItemClick(View view) {

        final int id = view.getId();

        switch (id) {
            case R.id.item_account_setting:
                SetAccountActivity.start(this);
                break;

            case R.id.item_private:
                SetPrivateActivity.start(this);
                break;

            case R.id.item_setting_notify_setting:
                SetNotifyActivity.start(this);
                break;

            case R.id.item_setting_common:
                CommonActivity.start(this);
                break;

            case R.id.item_setting_about:
                AboutActivity.start(this);
                break;

            case R.id.item_setting_switch_boss_mode:
                BossModeSettingActivity.start(this);
                break;

            case R.id.item_setting_feedback:
                FeedbackActivity.start(this);
                break;
        }

    }

    /**
     * 是否显示企业设置
     */
    private void updatePrivateVisibility() {
        // The company settings row shows only when the session has a non-empty bound mobile. Null or
        // "" hides it. It is re-checked on remote action 30002.
        privateItem.view.setVisibility(TextUtils.isEmpty(UserSession.getBindMobile()) ? View.GONE : View.VISIBLE);
    }
}
