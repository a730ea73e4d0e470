/*
 * Binds the current user's mailbox address, taken from the contact cache, with a single button. A
 * click sends the bind HTTP request and shows progress. The reply arrives in onReceiveRemote as
 * action 2064; on a true result it refreshes the bind info, authenticates again, and then either
 * opens the mail list or returns RESULT_OK to the caller. The GOTO_EMAIL_LIST extra picks between
 * these: start sets it true, and both startForResult overloads set it false.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.InlineBindEmailTrans;
import im.yixin.qiye.R;

/**
 * 绑定邮箱
 */

public class InlineEmailBindActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Read back in onReceiveRemote with a default of true, so an intent without it behaves like
     * start.
     */
    private static final String GOTO_EMAIL_LIST = "GOTO_EMAIL_LIST";

    public static void start(Context context) {
        Intent intent = new Intent(context, InlineEmailBindActivity.class);
        intent.putExtra(GOTO_EMAIL_LIST, true);
        context.startActivity(intent);
    }

    /**
     * Activity and Fragment variants; the caller's onActivityResult gets RESULT_OK only after a
     * bind the server confirms as true.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, InlineEmailBindActivity.class);
        intent.putExtra(GOTO_EMAIL_LIST, false);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), InlineEmailBindActivity.class);
        intent.putExtra(GOTO_EMAIL_LIST, false);
        fragment.startActivityForResult(intent, requestCode);
    }

    private TextView mBindEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inline_email_bind);
        initViews();
        trackEvent(AnalyticsEvents.EventName.IntoBindMailWork, null);
    }

    private void initViews() {
        mBindEmail = findView(R.id.tv_email);
        // The address comes from the contact cache for the logged-in account. onClick and the
        // success path look it up again the same way instead of reading this view.
        mBindEmail.setText(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
        findView(R.id.btn_bind).setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2064:
                ProgressDialogs.dismiss();
                InlineBindEmailTrans trans = (InlineBindEmailTrans) remote.getObject();
                HttpResHintUtils.showHint(InlineEmailBindActivity.this, trans);
                if (trans.isSuccess()) {
                    // The response data is a string parsed as a boolean, so anything other than
                    // "true", ignoring case, leaves the page open with no further action.
                    boolean success = Boolean.parseBoolean((String) trans.getResData());
                    if (success) {
                        // 刷新绑定信息并重新认证
                        FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
                        FNHttpClient.authInlineEmail(InlineEmailBindActivity.this, ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
                        if (getIntent().getBooleanExtra(GOTO_EMAIL_LIST, true)) {
                            InlineEmailListActivity.start(InlineEmailBindActivity.this);
                            finish();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } else {
                    // On failure a toast chosen by result code is shown in addition to the hint
                    // above.
                    showToast(trans.getResCode());
                }
                break;
        }
    }

    private void showToast(int resCode) {
        // Codes -101, -106 and -107 share the network-broken message; every other code gets the
        // generic retry text.
        switch (resCode) {
            case -101:
            case -106:
            case -107:
                ToastUtil.showToast(this, getString(R.string.net_broken2));
                break;
            default:
                ToastUtil.showToast(this, "绑定失败，请重试");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // btn_bind is the only view registered with this listener, so any click here starts the
        // bind.
        FNHttpClient.bindInlineEmail(ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
        ProgressDialogs.show(this, "", true);
    }
}
