/*
 * Shows the first address from the stored bound-mail list and offers three actions on it: unbind,
 * write mail and view mail. Unbind goes through a confirm dialog that shows progress and sends an
 * HTTP unbind request. The reply arrives later in onReceiveRemote, which dismisses the progress,
 * shows a hint and, on success, requests the bound-mail list again and closes the page. Write and
 * view first pass canGotoEmail, which checks the mail app's install state and either lets a
 * request go out or shows a dialog leading to the download page. bindEmail, set once in initDatas,
 * is the account that all three actions send.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.master.lib.api.MailMasterApi;
import com.master.lib.api.MailMasterApiFactory;
import com.master.lib.api.MailMasterRequest;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.UnBindEmailTrans;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 已绑定邮箱详情页
 */

public class EmailDetailActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Starts the page with no extras, because everything it shows is read from AccountPrefs in
     * onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EmailDetailActivity.class);
        context.startActivity(intent);
    }


    private TextView tvEmail;
    /**
     * First entry of the stored bound-mail list; it stays null when that list is missing or empty,
     * and it is the account passed by unbind, write and view.
     */
    private String bindEmail;
    private MailMasterApi mApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_detail);

        // initViews must run before initDatas, because initDatas writes into tvEmail.
        initViews();
        initDatas();
    }

    private void initDatas() {

        // The preference holds a JSON array of strings; for a two-element array only the first
        // element is shown and kept, and the rest are ignored.
        List<String> emails = JSONArray.parseArray(AccountPrefs.getBindMail(), String.class);

        if (emails != null && emails.size() > 0) {
            tvEmail.setText(emails.get(0));
            bindEmail = emails.get(0);
        }

        mApi = MailMasterApiFactory.getApi();


    }


    private void initViews() {
        tvEmail = findView(R.id.tv_email);

        findViewById(R.id.btn_unbind).setOnClickListener(this);
        findViewById(R.id.btn_write).setOnClickListener(this);
        findViewById(R.id.btn_scan).setOnClickListener(this);
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        // Only action 2051 is handled, and its payload is read as an UnBindEmailTrans.
        switch (remote.action) {
            case 2051:
                // The progress dialog opened by the unbind confirm is dismissed before the result
                // is checked, so it closes on failure as well as success.
                ProgressDialogs.dismiss();
                UnBindEmailTrans trans = (UnBindEmailTrans) remote.getObject();
                HttpResHintUtils.showHint(EmailDetailActivity.this, trans);
                if (trans.isSuccess()) {
                    // 重新获取绑定邮箱
                    FNHttpClient.getBindEmail(UserSession.getAccount());
                    // The page closes only on success; on failure it stays open with the hint
                    // shown.
                    finish();
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Each button records its analytics event even when canGotoEmail refuses and no request is
        // sent.
        switch (v.getId()) {
            case R.id.btn_unbind:
                showUnbindDialog();
                trackEvent(AnalyticsEvents.EventName.UNBINDMAIL, null);
                break;
            case R.id.btn_write:
                if (canGotoEmail()) {
                    MailMasterRequest request = new MailMasterRequest();
                    // Write sends request type 2 and view sends type 3, and both carry the bound
                    // address as the account.
                    request.type = 2;
                    request.account = bindEmail;
                    MailMasterApi.sendRequest(EmailDetailActivity.this, request);
                }
                trackEvent(AnalyticsEvents.EventName.WRITEMAIL, null);
                break;
            case R.id.btn_scan:
                if (canGotoEmail()) {
                    MailMasterRequest request = new MailMasterRequest();
                    request.type = 3;
                    request.account = bindEmail;

                    MailMasterApi.sendRequest(EmailDetailActivity.this, request);
                }
                trackEvent(AnalyticsEvents.EventName.VIEWMAIL, null);
                break;
        }
    }

    /**
     * 解绑弹窗
     */
    private void showUnbindDialog() {
        // The confirm callback only starts the request; the outcome arrives later in
        // onReceiveRemote as action 2051.
        MessageDialogs.showOkCancelDialog(EmailDetailActivity.this, "", getString(R.string.email_unbind_tip), getString(R.string.eamil_unbind), getString(R.string.cancel), true, new MessageDialogs.ConfirmCallback() {

            @Override
            public void doOkAction() {
                ProgressDialogs.show(EmailDetailActivity.this, "", true);
                FNHttpClient.unBindEmail(bindEmail);
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }


    /**
     * 邮箱处理 <br/>
     * 1、未安装，弹窗跳转下载链接 <br />
     * 2、安装版本号不达标，弹窗跳转下载链接 <br />
     * 3、已安装，返回 true
     */
    private boolean canGotoEmail() {
        // Install state 0 is the only case that returns true. States 2 and 1 each show a dialog
        // with different text, and any other value falls through to false with no dialog.
        switch (MailMasterApi.checkInstallState(this)) {
            case 2:
                showUpdateEmailDialog(getString(R.string.email_goto_update_msg), getString(R.string.email_goto_update));

                break;
            case 1:
                showUpdateEmailDialog(getString(R.string.email_goto_download_msg), getString(R.string.email_goto_download));
                break;
            case 0:
                return true;

        }

        return false;
    }


    /**
     * The update and download cases both open the same download page; only the tip and button text
     * differ.
     */
    private void showUpdateEmailDialog(String tip, String btnText) {

        MessageDialogs.showOkCancelDialog(EmailDetailActivity.this, "", tip, btnText, getString(R.string.cancel), true, new MessageDialogs.ConfirmCallback() {
            @Override
            public void doOkAction() {

                WebViewActivity.start(EmailDetailActivity.this, EmailTipActivity.DOWNOAD_URL);
            }

            @Override
            public void doCancelAction() {
            }
        }).show();
    }

}
