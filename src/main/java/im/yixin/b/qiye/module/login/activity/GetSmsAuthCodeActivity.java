/*
 * Screen that confirms a phone number with an SMS or voice code, for activation, password recovery
 * or binding an existing account. start() puts an ExtraData (account plus auth type) into the
 * intent, and onCreate splits that account into country code and number, sets texts and inputs for
 * the auth type, wires listeners and registers a connectivity receiver. Send and resend clicks
 * call requestSmsCode, and the Next button calls checkSmsCode or bindAccount. Results come back
 * through onReceiveRemote, keyed by action number, where they feed the code input, show errors or
 * open the next screen. The receiver registered in onCreate is unregistered in onDestroy.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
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
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginManager;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.qiye.module.login.view.MySmsCodeInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.req.SendSmsCodeReqInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.trans.BindAccountTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.io.Serializable;

public class GetSmsAuthCodeActivity extends TActionBarActivity {
    /**
     * 国家区号
     */
    String countryCode;

    /**
     * 电话
     */
    String phoneNumber;

    /**
     * 消息类型
     * 0 激活
     * 1 找回密码
     * 2 绑定已有的账号
     */
    int authType;

    private TextView titleView;
    TextView nextButton;
    TextView networkDisconnectHint;
    private TextView hintView;
    private TextView resendView;

    MySmsCodeInput codeInput;
    /**
     * Only shown and checked when authType is 2 (bind mode).
     */
    MyInput passwordInput;


    /**
     * 发送验证码
     *
     * @param isVoice 是否采用语音通知
     */
    public final void requestSmsCode(boolean isVoice) {
        //发送验证码
        FNHttpClient.sendSmsCode("", phoneNumber, countryCode, isVoice ? 1 : 0, authType);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Each case casts remote.getObject() to the transaction type it expects, so a mismatched
        // object for an action would throw ClassCastException.
        switch (remote.action) {
            case 2070://获取短信验证码
                // Closes the progress dialog opened by the send or resend click before the result
                // is handled.
                ProgressDialogs.dismiss();
                FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
                if (trans.isSuccess()) {//成功
                    //toast提示
                    ToastManager.getInstance().show(authType == 0 ? R.string.active_code_sended: R.string.bind_mobile_send_sms_code_ok, UserSession.getContext());
                    //修改hint
                    String text = hintView.getText().toString();
                    // Swaps only the first remaining "将" for "已". A second successful send changes
                    // nothing unless the hint holds another "将".
                    hintView.setText(text.replaceFirst("将", "已"));
                    //发送Handler消息
                    SendSmsCodeReqInfo sendReqInfo = (SendSmsCodeReqInfo) trans.getReqData();
                    // The message goes to codeInput's own handler, with what set to the request's
                    // message type and arg1 holding 30 when that type is 1 and 60 otherwise.
                    Message message = codeInput.getHandler().obtainMessage();
                    message.what = sendReqInfo.getMsgType();
                    boolean isVoice = (sendReqInfo.getMsgType() == 1);
                    if (isVoice) {
                        message.arg1 = 30;
                    } else {
                        message.arg1 = 60;
                    }
                    message.sendToTarget();
                } else {
                    // Maps the failure code and message to a hint, falling back to the given
                    // default text, and shows it on the code input.
                    String text = FNHttpResCodeUtil.getHint(2070, trans.getResCode(), trans
                            .getResMsg(), "获取失败，请重试");
                    codeInput.setError(text);
                }
                break;
            case 2123://短信校验验证码返回结果  如果成功通过校验
                ProgressDialogs.dismiss();
                FNHttpsTrans httpsTrans = (FNHttpsTrans) remote.getObject();
                // Auth types 0 and 1 keep the entered code as LoginState's password and close this
                // screen after opening the next one. Type 2 does nothing here, because bind mode
                // sends bindAccount and its result arrives under action 2124.
                if (httpsTrans.isSuccess()) {
                    switch (authType) {
                        case 0://激活
                            LoginState.getInstance().password = codeInput.getCode();
                            SetUserInfoActivity.start(GetSmsAuthCodeActivity.this, true);
                            finish();
                            break;
                        case 1://修改密码
                            LoginState.getInstance().password = codeInput.getCode();
                            Intent intent = new Intent(this, LoginActivity.class);
                            // Asks LoginActivity, through startSetPassword, to open in
                            // set-password form with type 1.
                            intent.putExtra("setpwtype", 1);
                            LoginActivity.startSetPassword(this, intent);
                            finish();
                            break;
                        case 2://绑定已有的账号
                            break;
                    }
                } else {
                    showRequestError(httpsTrans);
                }
                break;
            case 2124:
                BindAccountTrans bindAccountTrans = (BindAccountTrans) remote.getObject();
                // On success, LoginState is reset before LoginManager records the login, and
                // LoginFlow.loginNim then continues the login from this activity's context.
                if (bindAccountTrans.isSuccess()) {
                    LoginResInfo info = (LoginResInfo) bindAccountTrans.getResData();
                    //登录成功 保存相关状态
                    LoginState.getInstance().reset();
                    LoginManager.onLoginSucceeded(info);
                    //执行后续登录流程
                    LoginFlow.loginNim((TActionBarActivity) getContext());
                } else {
                    showRequestError(bindAccountTrans);
                }
                break;
            // Either of these actions simply closes the screen.
            case 3033:
            case 3034:
                finish();
                break;
        }
    }

    /**
     * Picks which input shows the error. In bind mode, a hint without "验证码" goes to the password
     * field, for example a password error. Every other hint, and every hint outside bind mode,
     * goes to the code input.
     */
    private void showRequestError(FNHttpsTrans trans) {
        String errorHint = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg(), "提交失败，请重试");
        if (isBindMode() && !errorHint.contains("验证码")) {
            passwordInput.setError(errorHint);
        } else {
            codeInput.setError(errorHint);
        }
    }

    /**
     * 跳转至验证码输入页面
     *
     * @param context Context
     */
    public static void start(Context context, ExtraData extraData) {
        // The caller's ExtraData is changed in place: an empty account is replaced by the account
        // saved in FNPreferences before it is put into the intent.
        Intent intent = new Intent(context, GetSmsAuthCodeActivity.class);
        String account = extraData.account;
        //获取当前账号并至于extraData参数中
        if (TextUtils.isEmpty(account)) {
            extraData.account = FNPreferences.ACCOUNT.getString(null);
        }
        //参数透传
        intent.putExtra("extra_data", extraData);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sms_authcode);
        networkDisconnectHint = (TextView) findViewById(R.id.login_txt_network_disconnect);
        nextButton = (TextView) findViewById(R.id.login_btn_next);
        titleView = (TextView) findViewById(R.id.login_txt_title);
        hintView = (TextView) findViewById(R.id.login_txt_hint);
        resendView = (TextView) findViewById(R.id.resend);

        codeInput = (MySmsCodeInput) findViewById(R.id.input_code_container);
        passwordInput = (MyInput) findViewById(R.id.input_password_container);

        // Next is enabled only when the code is non-empty and, in bind mode, the password is
        // non-empty too.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isBindMode()) {
                    nextButton.setEnabled(s.length() > 0 && passwordInput.getText().length() > 0);
                } else {
                    nextButton.setEnabled(s.length() > 0);
                }
            }
        });

        // Mirrors the code watcher, so the Next state follows whichever field changed last.
        // Outside bind mode it tests only this field's length.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isBindMode()) {
                    nextButton.setEnabled(s.length() > 0 && codeInput.getCode().length() > 0);
                } else {
                    nextButton.setEnabled(s.length() > 0);
                }
            }
        });

        // Resend offers the code as a voice call. The dialog text says "激活码" for activation and
        // "验证码" for the other types, and only OK triggers a request.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error before the dialog appears.
                codeInput.setError("");
                final Context context = getContext();
                String message = String.format("没有收到%s短信？\n%s将以语音电话的形式通知给您，是否同意接收？",
                        authType == 0 ? "激活码" : "验证码", authType == 0 ? "激活码" : "验证码");
                MessageDialogs.showOkCancelDialog(context, "", message, context.getString(R.string.bind_mobile_dialog_audio_ok), context.getString(R.string.bind_mobile_dialog_cancel), true, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        ProgressDialogs.show(getContext(), getString(R.string.more_loading), true);
                        requestSmsCode(true);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
            }
        });
        // Send button inside codeInput: shows progress and requests the code as SMS (isVoice
        // false).
        codeInput.onSendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogs.show(getContext(), getString(R.string.more_loading), true);
                requestSmsCode(false);
            }
        };

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBindMode()) {
                    // Bind mode sends the account as "code-number", the same form onCreate splits
                    // below, plus the password and the code.
                    FNHttpClient.bindAccount(countryCode + "-" + phoneNumber, passwordInput.getText(), codeInput.getCode());
                } else {
                    FNHttpClient.checkSmsCode(phoneNumber, countryCode, codeInput.getCode(), authType);
                }
            }
        });

        ExtraData extraData = (ExtraData) getIntent().getSerializableExtra("extra_data");
        // "44-7000" gives code 44 and number 7000. "7000" gives one part, so code defaults to 86.
        // "1-2-3" gives three parts, so code is 86 and number is "1".
        String[] split = extraData.account.split("-");
        String code;
        String number;
        if (split.length == 2) {
            code = split[0];
            number = split[1];
        } else {
            code = "86";
            number = split[0];
        }
        this.phoneNumber = number;
        this.countryCode = code;
        this.authType = extraData.authType;

        String hintText;
        String hintCodeText;
        String buttonText;
        boolean buttonEnable;
        String title;
        // Adds "+code" in front only when the code counts as foreign and is non-empty. Code 44
        // with number 7000 shows "+447000", otherwise the bare number is shown.
        String fullPhoneNumber = LoginFlow.isForeignPhone(code) && !TextUtils.isEmpty(code) ? "+" + code + number : number;
        // Each auth type picks the title, the hint naming the code type, the code input hint, the
        // action-bar text and the flag passed to codeInput.setup. Unknown types get empty strings.
        switch (extraData.authType) {
            case 0:
                title = getString(R.string.login_txt_ck_title);
                hintText = getString(R.string.login_authocode_hint, getString(R.string.active_code), fullPhoneNumber);
                hintCodeText = getString(R.string.hint_receive_active_code);
                buttonText = getString(R.string.modify_account);
                buttonEnable = true;
                break;
            case 1:
                title = getString(R.string.login_title_find_password);
                hintText = getString(R.string.login_authocode_hint, getString(R.string.auth_code), fullPhoneNumber);
                hintCodeText = getString(R.string.hint_receive_auth_code);
                buttonText = "返回";
                buttonEnable = false;
                break;
            case 2:
                title = getString(R.string.login_title_auth);
                hintText = getString(R.string.login_authocode_hint, getString(R.string.auth_code), fullPhoneNumber);
                hintCodeText = getString(R.string.hint_receive_auth_code);
                buttonText = getString(R.string.modify_account);
                // Bind mode relabels the Next button as a login action.
                nextButton.setText("登录");
                buttonEnable = false;
                break;
            default:
                buttonText = "";
                buttonEnable = false;
                hintCodeText = "";
                hintText = "";
                title = "";
        }
        // The action bar receives buttonText, while the title string goes to titleView.
        setTitle(buttonText);
        titleView.setText(title);
        hintView.setText(hintText);
        // Passes the input hint, the resend view and the per-type flag to the code input.
        codeInput.setup(hintCodeText, resendView, buttonEnable);
        // Voice codes are turned off for foreign country codes.
        codeInput.voiceCodeEnabled = !LoginFlow.isForeignPhone(code);

        // Starts disabled, and only the text watchers enable it.
        nextButton.setEnabled(false);
        if (isBindMode()) {
            //绑定模式需要获取密码信息
            int maxLength = LoginState.getInstance().bizType == 2 ? 20 : 30;
            passwordInput.setMaxLength(maxLength);
            passwordInput.setPasswordMode();
            passwordInput.setVisibility(View.VISIBLE);
        } else {
            passwordInput.setVisibility(View.GONE);
        }

        // Shows the disconnect hint whenever there is no active network or the active one is not
        // available.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager)GetSmsAuthCodeActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetInfo != null && activeNetInfo.isAvailable()) {
                    networkDisconnectHint.setVisibility(View.GONE);
                } else {
                    networkDisconnectHint.setVisibility(View.VISIBLE);
                }
            }
        };
        // Must stay paired with unregisterReceiver in onDestroy, which needs this field to be
        // non-null.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private BroadcastReceiver networkReceiver;

    /**
     * Bind mode means auth type 2. It decides password visibility, Next enabling, the request sent
     * and where errors appear.
     */
    final boolean isBindMode() {
        return authType == 2;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /**
     * Serializable so it can travel as the "extra_data" intent extra. The account is read as
     * "code-number" or a bare number.
     */
    public static final class ExtraData implements Serializable {
        public String account;
        public int authType;

        public ExtraData(String account, int authType) {
            this.account = account;
            this.authType = authType;
        }
    }
}
