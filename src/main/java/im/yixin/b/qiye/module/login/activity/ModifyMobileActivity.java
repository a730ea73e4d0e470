/*
 * Lets a signed-in user replace their bound mobile number. The user picks a country code, types a
 * number, asks for an SMS or voice code, then submits the number and code together. Text watchers
 * keep the send and change controls enabled only while their fields hold text. The country label
 * is kept as "+<code>", and each request strips the "+" with substring(1). Server replies come
 * back through onReceiveRemote: action 2070 for code delivery and 2071 for the update. A
 * successful update may rewrite the stored app account, then returns the formatted number to the
 * caller through setResult.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.toast.ToastManager;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.CountrysAndRegionsActivity;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.qiye.module.login.view.MySmsCodeInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.trans.SendSmsCodeLoginedTrans;
import im.yixin.b.qiye.network.http.trans.UpdateMobileTrans;
import im.yixin.qiye.R;

/**
 * Screen for replacing the bound mobile; every network result is handled asynchronously in
 * onReceiveRemote rather than at the call site.
 */
public class ModifyMobileActivity extends TActionBarActivity {
    // 视图
    View lineView;
    private TextView titleView;
    TextView countryCodeView;
    private TextView countryNameView;
    /**
     * Submit control; enabled only while both the phone field and the code field are non-empty,
     * checked in both text watchers.
     */
    TextView changeView;
    private TextView resendView;
    MyInput phoneInput;
    /**
     * Code field that also owns the send button, the error text and a handler that receives the
     * post-send message built in onReceiveRemote.
     */
    MySmsCodeInput codeInput;

    // 原手机号码
    Contact contact;

    /* ***************************** 生命周期 ******************************** */

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyMobileActivity.class);
        // From an Activity the screen starts with request code 1, so the caller can read the
        // "phone" extra set after a successful change; a non-Activity context gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);
        lineView = findViewById(R.id.line);
        titleView = (TextView) findViewById(R.id.title);
        countryCodeView = (TextView) findViewById(R.id.country_code);
        countryNameView = (TextView) findViewById(R.id.country_name);
        changeView = (TextView) findViewById(R.id.change);
        resendView = (TextView) findViewById(R.id.resend);
        phoneInput = (MyInput) findViewById(R.id.input_phone);
        codeInput = (MySmsCodeInput) findViewById(R.id.input_code);

        countryCodeView.setText("+86");
        countryNameView.setText("中国");
        countryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked country comes back in onActivityResult, matched on
                // CountrysAndRegionsActivity.REQUEST_CODE.
                CountrysAndRegionsActivity.start(getContext());
            }
        });
        // 手机号
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the number clears a server error still shown under the code field.
                codeInput.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sending a code needs a non-empty number; the change control needs both fields,
                // the same test the code watcher applies.
                codeInput.setSendEnabled(editable.length()>0);
                changeView.setEnabled(codeInput.getCode().length() > 0 && phoneInput.getText().length() > 0);
            }
        });
        // The divider under the phone field turns green while it has focus and grey otherwise.
        phoneInput.focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    lineView.setBackgroundResource(R.color.fn_green);
                }else {
                    lineView.setBackgroundResource(R.color.color_dddddd);
                }
            }
        };
        // 验证码
        codeInput.onSendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without a number, even though the send button should already be
                // disabled then.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    return;
                }
                // The confirmation shows the target number through formatPhone, e.g. code "1" and
                // "5551234" gives "+15551234", while code "86" shows just "5551234".
                MessageDialogs.showOkCancelDialog(
                        getContext(),
                        "",
                        String.format("验证码短信将发送到：%s", ModifyMobileActivity.formatPhone(countryCodeView.getText().toString().substring(1), phoneInput.getText())),
                        "确定",
                        "取消",
                        true,
                        new MessageDialogs.ConfirmCallback() {
                            @Override
                            public void doOkAction() {
                                // This progress dialog is dismissed when the action 2070 reply
                                // arrives.
                                ProgressDialogs.show(getContext(), getString(R.string.more_loading), true);
                                // false asks for an SMS, sent to the server as type 0.
                                requestSmsCode(false);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            }
        };
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                codeInput.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeView.setEnabled(codeInput.getCode().length() > 0 && phoneInput.getText().length() > 0);
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    return;
                }

                codeInput.setError("");

                Context context = getContext();
                MessageDialogs.showOkCancelDialog(
                        context,
                        "",
                        context.getString(R.string.bind_mobile_dialog_audio_hint),
                        context.getString(R.string.bind_mobile_dialog_audio_ok),
                        context.getString(R.string.bind_mobile_dialog_cancel),
                        true,
                        new MessageDialogs.ConfirmCallback() {
                            @Override
                            public void doOkAction() {
                                ProgressDialogs.show(getContext(), getString(R.string.more_loading), true);
                                // true asks for a voice code, sent as type 1.
                                requestSmsCode(true);
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        }
                ).show();
            }
        });
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialogs.show(getContext(), "", true);
                // Sends the new number, the code and the bare country code; the reply is handled
                // under action 2071, which also dismisses this dialog.
                FNHttpClient.updateMobile(phoneInput.getText(), codeInput.getCode(),countryCodeView.getText().toString().substring(1), 1);
            }
        });

        setTitle(R.string.update_mobile_enter_btn);
        // Looks up the current user's contact to show the existing bound number in the title.
        contact = ContactsDataCache.getInstance().getContactFromDB(UserSession.getAccount());
        String hint = this.getString(R.string.modify_mobile_title_2);
        // With no contact or no bound mobile, the title ends with "无" instead of a number.
        if (contact != null && !TextUtils.isEmpty(contact.getBindMobile())) {
            hint += formatPhone(contact.getCountryCode(), contact.getBindMobile());
        } else {
            hint += "无";
        }
        titleView.setText(hint);
        // Only digits are typed, at most 15 of them.
        phoneInput.setMaxLength(15);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Gives the code input the resend view so both belong to the same send flow.
        codeInput.setup("验证码", resendView, false);
        // Voice codes are offered only for country code 86; this is recomputed after each country
        // change.
        codeInput.voiceCodeEnabled = TextUtils.equals(countryCodeView.getText().toString().substring(1), "86");
        // Both controls start disabled and are enabled only by the text watchers.
        codeInput.setSendEnabled(false);
        changeView.setEnabled(false);
    }


    /* ***************************** 事件 ******************************** */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the current country unchanged.
        if (requestCode == CountrysAndRegionsActivity.REQUEST_CODE && resultCode == RESULT_OK
                && data != null) {
            String countryCode = data.getStringExtra("countryCode");
            String countryName = data.getStringExtra("countryName");
            // The "+" is added back so later substring(1) calls still yield the bare code.
            countryCodeView.setText("+"+countryCode);
            countryNameView.setText(CountryNameFormatter.formatCountryName(countryCode, countryName));
            codeInput.voiceCodeEnabled = TextUtils.equals(countryCodeView.getText().toString().substring(1), "86");
        }
    }

    /* ****************************** 数据 ******************************** */

    public final void requestSmsCode(boolean isVoice) {
        // isVoice maps to 1 for voice and 0 for SMS; the reply arrives as action 2070 and its
        // request type drives the message sent to codeInput.
        FNHttpClient.sendSmsCodeLogined("", phoneInput.getText(), countryCodeView.getText().toString().substring(1), isVoice ? 1 : 0, 2);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2071 is the result of updateMobile from the change control.
        if (remote.action == 2071) {
            // 更新手机号
            ProgressDialogs.dismiss();
            UpdateMobileTrans trans = (UpdateMobileTrans) remote.getObject();
            if (trans.isSuccess()) {
                ToastManager.getInstance().showText("更换成功", 1, this);
                // The account is built as "<code>-<number>", e.g. "86" and "5551234" give
                // "86-5551234".
                String account = countryCodeView.getText().toString().substring(1) + "-" + phoneInput.getText();
                // The account type defaults to 1; only type 2 rewrites the session key, app
                // account and stored preference with the new number.
                int type = FNPreferences.ACCOUNT_TYPE.getInt(1);
                LoginState.getInstance().accountType = type;
                if (type == 2) {
                    LoginState.getInstance().sessionKey = account;
                    UserSession.setAppAccount(account);
                    FNPreferences.APPACCOUNT.put(account);
                }
                Intent data = new Intent();
                // The caller receives the new number under "phone", formatted by
                // LoginFlow.formatPhoneNumber.
                data.putExtra("phone", LoginFlow.formatPhoneNumber(account));
                setResult(RESULT_OK, data);
                finish();
            } else {
                // On failure the hint is looked up from the result code, with a generic message as
                // fallback, and shown under the code field.
                String hint = FNHttpResCodeUtil.getHint(2071, trans.getResCode(), trans.getResMsg(), "修改电话号码失败");
                codeInput.setError(hint);
            }
        } else if (remote.action == 2070) {
            // 获取验证码结果
            ProgressDialogs.dismiss();
            SendSmsCodeLoginedTrans trans = (SendSmsCodeLoginedTrans) remote.getObject();
            if (trans.isSuccess()) {
                // After a successful send, focus moves to the code field.
                codeInput.codeEdit.requestFocus();
                SendSmsCodeReqInfo reqData = (SendSmsCodeReqInfo) trans.getReqData();
                // what carries the request's message type, and arg1 is 30 when that type is 1
                // (voice) and 60 otherwise; codeInput's handler consumes both.
                Message msg = codeInput.getHandler().obtainMessage();
                msg.what = reqData.getMsgType();
                if (reqData.getMsgType() == 1) {
                    msg.arg1 = 30;
                } else {
                    msg.arg1 = 60;
                }
                msg.sendToTarget();
            } else {
                String hint = FNHttpResCodeUtil.getHint(2070, trans.getResCode(), trans.getResMsg(), "获取失败，请重试");
                codeInput.setError(hint);
            }
        }
    }

    /**
     * Adds a "+code" prefix only for non-86 numbers; mainland numbers are returned bare.
     */
    static String formatPhone(String countryCode, String phone) {
        String internationalNumber = "+" + countryCode + phone;
        if (!"86".equals(countryCode)) {
            return internationalNumber;
        } else {
            return phone;
        }
    }
}
