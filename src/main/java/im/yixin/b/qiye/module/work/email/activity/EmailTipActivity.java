/*
 * Guides the user either to download the mail app or to bind an address through it, depending on
 * the isBind extra and the app's install state. switchState chooses bind mode or download mode and
 * sets the button, tip and image to match, and the button's listener then runs onBind or opens the
 * download page. onBind sends a type 1 request with the contact's address to the mail app. The
 * chosen account comes back in onActivityResult, which posts the bind request. The server reply
 * arrives in onReceiveRemote, which notifies the UI, fetches the bound list again and closes the
 * page.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.lib.api.MailMasterApi;
import com.master.lib.api.MailMasterApiFactory;
import com.master.lib.api.MailMasterRequest;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.BindEmailTrans;
import im.yixin.qiye.R;

/**
 * 绑定邮箱引导页
 */

public class EmailTipActivity extends TActionBarActivity {

    /**
     * Intent key for the boolean read in onCreate; when it is missing the value is false, which
     * forces download mode.
     */
    private static final String EXTRA_IS_BIND = "EXTRA_IS_BIND";

    /**
     * Download page, also opened from EmailDetailActivity's dialogs.
     */
    public static final String DOWNOAD_URL = "http://mail.163.com/dashi/dlpro.html?from=mail14";


    public static void start(Context context, boolean isBind) {
        Intent intent = new Intent(context, EmailTipActivity.class);
        intent.putExtra(EXTRA_IS_BIND, isBind);
        context.startActivity(intent);
    }

    private static final String MAIL_PACKAGE_NAME = "com.netease.mail";
    /**
     * isBind is what the caller asked for; isBindState is what switchState decided after checking
     * the install state, and it drives the button click.
     */
    private boolean isBind;
    private boolean isBindState;
    private MailMasterApi mApi;
    private TextView tvBtn;
    private TextView tvTip;
    private ImageView ivTip;

    private String email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_tip);

        mApi = MailMasterApiFactory.getApi();

        // initViews must run before switchState, which writes into tvBtn, tvTip and ivTip.
        initViews();

        isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);

        switchState();
    }

    private void initViews() {
        tvTip = (TextView) findView(R.id.tv_tip);
        tvBtn = (TextView) findView(R.id.tv_btn);
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the mode chosen by the last switchState call, not the current
                // install state; onBind checks the state again.
                if (isBindState) {
                    onBind();
                    trackEvent(AnalyticsEvents.EventName.BINDMAIL_MM, null);
                } else {
                    WebViewActivity.start(EmailTipActivity.this, DOWNOAD_URL);
                    trackEvent(AnalyticsEvents.EventName.DOWNLOADMM, null);
                }
            }
        });

        ivTip = (ImageView) findView(R.id.iv_tip);
    }

    private void onBind() {
        // State 2 shows the update dialog. State 1 shows a toast and reruns switchState, so the
        // page drops to download mode. State 0 sends the request.
        switch (MailMasterApi.checkInstallState(this)) {
            case 2:
                // 更新
                showUpdateEmailDialog();
                break;
            case 1:
                ToastUtil.showToast(this, "请安装邮箱大师");
                switchState();
                break;
            case 0:
                MailMasterRequest request = new MailMasterRequest();
                request.type = 1;
                Contact contact = ContactsDataCache.getInstance().getContact(UserSession.getAccount());
                // With no cached contact for the current account, nothing is sent and nothing is
                // shown.
                if (contact != null) {
                    request.account = contact.getEmail();
                    MailMasterApi.sendRequest(this, request);
                }
                break;
        }
    }

    private void showUpdateEmailDialog() {
        MessageDialogs.showOkCancelDialog(EmailTipActivity.this, "", getString(R.string.email_version_code_tip), getString(R.string.email_goto_update), getString(R.string.cancel), true, new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {

                WebViewActivity.start(EmailTipActivity.this, DOWNOAD_URL);
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2050:
                // Only action 2050 is handled; the progress shown in onActivityResult is dismissed
                // whatever the outcome.
                ProgressDialogs.dismiss();
                BindEmailTrans trans = (BindEmailTrans) remote.getObject();
                HttpResHintUtils.showHint(EmailTipActivity.this, trans);
                if (trans.isSuccess()) {

                    // Broadcasts the address saved in onActivityResult under codes 3000 and 3009
                    // before the page closes.
                    notifyUI(3000, 3009, email);

                    // 重新获取绑定邮箱
                    FNHttpClient.getBindEmail(UserSession.getAccount());
                    finish();
                }
                break;
        }
    }

    private void switchState() {
        // Bind mode needs both the isBind extra and an install state other than 1. For example,
        // isBind true with state 2 still gives bind mode, and onBind then shows the update dialog.
        boolean bindEnabled = isBind && MailMasterApi.checkInstallState(this) != 1;

        isBindState = bindEnabled;

        tvBtn.setText(bindEnabled ? R.string.email_bind_btn_text : R.string.email_down);
        tvTip.setText(bindEnabled ? R.string.email_update_tip : R.string.email_down_tip);
        ivTip.setImageResource(bindEnabled ? R.drawable.email_bind_tip : R.drawable.email_download_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request and result code pair is handled. The account extra is saved in email
        // so that onReceiveRemote can broadcast it on success.
        if (requestCode == 1001 && resultCode == 200) {
            email = data.getStringExtra("request_bundle_data_account");
            ProgressDialogs.show(this, "", true);
            FNHttpClient.bindEmail(email);
        }
    }
}
