/*
 * Settings screen for the inline email account: it shows the bound address, a notify switch, and
 * buttons to clear records or unbind. The switch mirrors the NIM FriendService notify flag for
 * EmailHelper.getUID(), and the notice field holds the last confirmed value. Clearing runs locally
 * behind a confirm dialog. Unbinding sends an HTTP request and shows a progress dialog; the reply
 * comes back through onReceiveRemote, which refreshes bind info, deletes the recent contact and
 * returns to MainActivity.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.InlineUnBindEmailTrans;
import im.yixin.qiye.R;

/**
 * 邮箱设置页
 */
public class InlineEmailSettingActivity extends TActionBarActivity implements View.OnClickListener, SwitchButton.OnChangedListener {

    /**
     * No extras are passed, so initViews reads all the state it needs from the SDK and the
     * contacts cache.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, InlineEmailSettingActivity.class));
    }

    /**
     * Last notify state confirmed by the SDK; the switch is reset to this value whenever a change
     * is refused or fails.
     */
    private boolean notice;
    private SwitchButton mSwitch;
    private TextView mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inline_mail_setting);
        initViews();
    }

    private void initViews() {
        mEmail = (TextView) findView(R.id.tv_email);
        mSwitch = (SwitchButton) findView(R.id.switch_notify);
        mSwitch.setOnChangedListener(this);
        // The listener is registered before this initial setChecked. If that call reports back
        // through OnChanged, the value equals notice, so OnChanged only resets the switch and
        // sends nothing.
        notice = NIMClient.getService(FriendService.class).isNeedMessageNotify(EmailHelper.getUID());
        mSwitch.setChecked(notice);

        findView(R.id.btn_clear).setOnClickListener(this);
        findView(R.id.btn_unbind).setOnClickListener(this);
        // The address is looked up from the contacts cache by the current account; the unbind
        // request and the bind-info refresh use the same lookup.
        mEmail.setText(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));

    }

    @Override
    public void onReceiveRemote(Remote r) {
        switch (r.action) {
            // 解除绑定的返回
            case 2065:
                ProgressDialogs.dismiss();
                InlineUnBindEmailTrans trans = (InlineUnBindEmailTrans) r.getObject();
                HttpResHintUtils.showHint(this, trans);
                // Both the transport success flag and the data string must hold. parseBoolean
                // gives false for null or any text other than "true" (case ignored), so a reply of
                // "false" leaves the user here with only the hint shown.
                if (trans.isSuccess() && Boolean.parseBoolean((String)trans.getResData())) {//返回data是一个字符串
                    ToastUtil.showToast(this, "解除绑定成功");
                    FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
                    // 清空recentcontact里面的数据
                    deleteRecentContact();
                    // 启动mainActivity
                    MainActivity.start(this);
                    // Finishing after MainActivity starts keeps back navigation from returning to
                    // settings for an unbound account.
                    finish();
                }
                break;
        }
    }
    // 去找recentcontact删除会话
    private void deleteRecentContact() {
        EmailHelper.deleteRecentContact();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                showDeleteDialog();
                break;
            case R.id.btn_unbind:
                // The event is tracked on tap, before the user confirms, so cancelled unbind
                // attempts are counted too.
                trackEvent(AnalyticsEvents.EventName.IntoUnbindMail, null);
                showUnbindDialog();
                break;
        }
    }

    @Override
    public void OnChanged(View v, boolean checkState) {
        // For example, offline with notice true, flipping to false forces the switch back to true
        // and sends no request. The equality check also absorbs the reset calls below.
        if (!NetworkUtils2.checkNetwork(this) || notice == checkState) {
            mSwitch.setChecked(notice);
            return;
        }
        // The switch already shows the new value while this request is pending; notice changes
        // only when it succeeds.
        NIMClient.getService(FriendService.class).setMessageNotify(EmailHelper.getUID(), checkState).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The confirmed value is stored as is, so replies that arrive in any order still
                // leave notice matching what the SDK was last told.
                notice = checkState;
            }

            @Override
            public void onFailed(int code) {
                // Failure and exception both restore the last confirmed state.
                mSwitch.setChecked(notice);
            }

            @Override
            public void onException(Throwable exception) {
                mSwitch.setChecked(notice);
            }
        });
    }

    //清空记录
    private void showDeleteDialog() {
        MessageDialogs.showConfirmDialog(InlineEmailSettingActivity.this, null,
                getString(R.string.inline_email_clear_tip), true, new MessageDialogs.ConfirmCallback() {

                    @Override
                    public void doOkAction() {
                        // Only local data is cleared, with no network call: first the email table,
                        // then the P2P chat history for the email UID. notifyUI then broadcasts
                        // (3000, 3012) so other screens can refresh.
                        EmailTableHelper.deleteAll();
                        SessionLauncher.clearHistory(EmailHelper.getUID(), SessionTypeEnum.P2P);
                        ToastUtil.showToast(InlineEmailSettingActivity.this, getString(R.string.inline_email_clear_success));
                        notifyUI(3000, 3012, null);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
    }

    //解除绑定
    private void showUnbindDialog() {
        MessageDialogs.showOkCancelDialog(this, getString(R.string.inline_email_unbind_title),
                getString(R.string.inline_email_unbind_message),
                getString(R.string.inline_email_unbind),
                getString(R.string.cancel),
                true, new MessageDialogs.ConfirmCallback() {

                    @Override
                    public void doOkAction() {
                        // The spinner shown next is dismissed in onReceiveRemote when the 2065
                        // reply arrives.
                        FNHttpClient.unbindInlineEmail(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
                        ProgressDialogs.show(InlineEmailSettingActivity.this, "", true);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }
}
