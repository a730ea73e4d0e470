/*
 * Settings screen for a special one-to-one session, with panels for message notify, stick to top,
 * search in chat and clearing the history. onCreate reads the account, finds the views, decides
 * from the kind of account which panels to show, and wires listeners only to the visible ones. The
 * notify switch writes through FriendService and flips itself back when the change can't be sent
 * or fails. The stick switch is bound through RecentManager. Search opens a search screen and
 * closes this one, and clearing asks for confirmation first.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.module.recent.RecentHelper;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.qiye.R;

public class SpecialSessionSettingActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * 基本
     */
    private String account;

    /**
     * 消息提醒
     */
    private SwitchButton messageNotifyToggle; // 消息提醒开关

    /**
     * 聊天设置
     */
    private SwitchButton stickTopToggle; // 置顶
    private View searchContentView; // 查找聊天内容
    private View clearRecordView; // 清空聊天记录

    private View stickPanel;
    private View msgNotifyPanel;
    // 开关是否显示
    final class SessionPanelFlags {
        // 置顶
        boolean showStickPanel = true;
        // 消息免打扰
        boolean showMsgNotifyPanel = true;
        // 搜索
        boolean showSearch = true;
        // 清除聊天记录
        boolean showClearRecord = true;
    }

    /**
     * 启动
     */
    public static void launch(Context context, String account) {
        // Only the account is passed; onCreate derives everything else from it.
        Intent intent = new Intent();
        intent.setClass(context, SpecialSessionSettingActivity.class);
        intent.putExtra("EXTRA_ACCOUNT", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_appaide_info_activity);

        installToolbar();

        account = getIntent().getStringExtra("EXTRA_ACCOUNT");

        // The views must be found before the flags are applied, because the next steps set
        // visibility and listeners on them.
        findViews();

        SessionPanelFlags flags = new SessionPanelFlags();
        // The checks are exclusive and the first match wins. The own account hides only notify. A
        // system notice hides stick, notify and search. The app aide hides only clear. Accounts
        // "5", "7" and "10" hide clear and search. Any other account keeps all four panels.
        if (RecentHelper.isSelfAccount(account)) {
            flags.showMsgNotifyPanel = false;
        } else if (SystemNoticeHelper.isSystemNoticeSession(account)) {
            flags.showStickPanel = false;
            flags.showMsgNotifyPanel = false;
            flags.showSearch = false;
        } else if (AppAideHelper.isAppAideAccount(account)) {//应用小助手，不能删除记录
            flags.showClearRecord = false;
        } else if (TextUtils.equals("5", account)
                || TextUtils.equals("7", account)
                || TextUtils.equals(account, "10")) { // 不能删除记录和搜索
            flags.showClearRecord = false;
            flags.showSearch = false;
        }

        // init
        clearRecordView.setVisibility(flags.showClearRecord ? View.VISIBLE : View.GONE);
        stickPanel.setVisibility(flags.showStickPanel ? View.VISIBLE : View.GONE);
        msgNotifyPanel.setVisibility(flags.showMsgNotifyPanel ? View.VISIBLE : View.GONE);
        searchContentView.setVisibility(flags.showSearch ? View.VISIBLE : View.GONE);


        // The current notify setting is applied before the listener is attached, so setting the
        // initial state cannot reach that listener.
        if (flags.showMsgNotifyPanel) {
            boolean needNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(account);
            messageNotifyToggle.setChecked(needNotify);
            messageNotifyToggle.setOnChangedListener(messageNotifyListener);
        }

        if (flags.showSearch) {
            searchContentView.setOnClickListener(this);
        }

        if (flags.showClearRecord) {
            clearRecordView.setOnClickListener(this);
        }

        if (flags.showStickPanel) {
            // Only shown panels are wired, so hidden panels react to nothing.
            RecentManager.Holder.instance.bindTopSwitch(account, SessionTypeEnum.P2P, stickTopToggle);
        }
    }

    private void findViews() {

        stickPanel = findViewById(R.id.stick_panel);
        msgNotifyPanel = findViewById(R.id.msg_notify_panel);

        // 消息提醒
        messageNotifyToggle = (SwitchButton) findViewById(R.id.user_profile_toggle);

        // 聊天设置
        stickTopToggle = (SwitchButton) findViewById(R.id.stick_session_top);
        searchContentView = findViewById(R.id.search_message_content);
        clearRecordView = findViewById(R.id.clear_message_record);
    }

    /**
     * 消息提醒开关监听
     */
    private SwitchButton.OnChangedListener messageNotifyListener = new SwitchButton.OnChangedListener() {
        @Override
        public void OnChanged(View v, final boolean checkState) {
            // Without a network, the switch goes back to its old state at once and no request is
            // made.
            if (!NetworkUtils2.isNetworkAvailable(SpecialSessionSettingActivity.this)) {
                ToastUtil.showToast(SpecialSessionSettingActivity.this, getString(R.string.network_is_not_available));
                messageNotifyToggle.setChecked(!checkState);
                return;
            }
            // The switch already shows the new state, so success needs no action. A failure or an
            // exception sets it back to !checkState.
            NIMClient.getService(FriendService.class).setMessageNotify(account, checkState).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                }

                @Override
                public void onFailed(int code) {
                    // A timeout code shows the same network message as the offline case, and any
                    // other code is shown raw.
                    if (code == ResponseCode.RES_ETIMEOUT) {
                        ToastUtil.showToast(SpecialSessionSettingActivity.this, R.string.network_is_not_available);
                    } else {
                        ToastUtil.showToast(SpecialSessionSettingActivity.this, "on failed:" + code);
                    }
                    messageNotifyToggle.setChecked(!checkState);
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtil.showToast(SpecialSessionSettingActivity.this, "on exception:" + exception);
                    messageNotifyToggle.setChecked(!checkState);
                }
            });
        }
    };

    @Override
    public void onReceiveRemote(Remote data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_message_content:
                // For the app-aide account, notifyUI(3000, 3003, null) is posted before its own
                // search screen opens. Other accounts open the general search for this P2P
                // session. Either way, this settings screen finishes.
                if (AppAideHelper.isAppAideAccount(account)) {
                    notifyUI(3000, 3003, null);
                    AppAideSearchMessageActivity.start(this);
                } else {
                    SearchMessageActivity.start(this, account, SessionTypeEnum.P2P);
                }
                finish();
                break;
            case R.id.clear_message_record:
                // The history is cleared only after the user confirms, and cancel does nothing.
                MessageDialogs.showConfirmDialog(this, null,
                        "确认清除会话记录？", true, new MessageDialogs.ConfirmCallback() {

                            @Override
                            public void doOkAction() {
                                SessionLauncher.clearHistory(account, SessionTypeEnum.P2P);
                                ToastUtil.showToast(getContext(), "会话记录清除成功");
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
                break;
            default:
                break;
        }
    }
}
