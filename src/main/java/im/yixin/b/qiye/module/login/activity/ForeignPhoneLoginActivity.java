/*
 * Login screen for a phone number with a country code. It takes an account string "code-mobile"
 * from the start intent, fills the country code, country name and mobile fields, and lets the user
 * pick another country through `CountrysAndRegionsActivity`. Tapping login sends "code-mobile" to
 * `FNHttpClient.netValidUser`. The reply arrives as remote action 2002, whose fields are copied
 * into the `LoginState` singleton before the code routes to an error, an SMS code screen, business
 * login or jump-auth login. A connectivity receiver registered in `onCreate` and unregistered in
 * `onDestroy` toggles the no-network hint.
 */
package im.yixin.b.qiye.module.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.ui.views.widget.materialedittext.MaterialEditText;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.module.login.CountrysAndRegionsActivity;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.b.qiye.module.login.manager.ThirdTypeHelper;
import im.yixin.qiye.module.login.widget.ResendLinkHelper;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.qiye.R;

public class ForeignPhoneLoginActivity extends TActionBarActivity {
    TextView networkHint; // 无网络时可见
    private TextView protocolText; // 用户协议文本
    TextView loginButton; // 登录按钮
    TextView codeText; // 国家码
    private TextView countryText; // 国家名称
    MaterialEditText mobileEdit; // 手机输入
    TextView errorHint; // 错误信息
    private TextView bottomLeftText;
    /**
     * Registered at the end of `onCreate` and unregistered in `onDestroy`, so the two must stay
     * paired.
     */
    private BroadcastReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreign_phone_login);

        networkHint = (TextView) findViewById(R.id.login_txt_network_disconnect);
        protocolText = (TextView) findViewById(R.id.login_txt_protocol);
        loginButton = (TextView) findViewById(R.id.login_btn_next);
        codeText = (TextView) findViewById(R.id.modify_mobile_txt_code);
        countryText = (TextView) findViewById(R.id.modify_mobile_txt_country);
        mobileEdit = (MaterialEditText) findViewById(R.id.modify_mobile_pf_ed_mobile_1);
        errorHint = (TextView) findViewById(R.id.modify_mobile_txt_error_hint_1);
        bottomLeftText = (TextView) findViewById(R.id.login_txt_bottom_left);

        // 去掉后退按钮
        setDisplayHomeAsUpEnabled(false);
        // Only the custom view is displayed. The tappable title set below replaces the normal
        // title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView customTitleView = (TextView) View.inflate(this, R.layout.custom_title, null);
        customTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored `APPACCOUNT` preference, opens account login and finishes this
                // screen. Calling `overridePendingTransition` right after `finish` applies the
                // alpha fade to this exit.
                FNPreferences.APPACCOUNT.put("");
                LoginActivity.startAccountLogin(getContext());
                ForeignPhoneLoginActivity.this.finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });
        customTitleView.setText(R.string.login_by_mail_phone);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(customTitleView, lp);

        // 用户协议
        final String agreeStr = protocolText.getText().toString();
        // Tapping the span that `ResendLinkHelper` builds on the protocol text opens the server
        // protocol web page.
        ResendLinkHelper resendLinkHelper = new ResendLinkHelper(getContext(), protocolText);
        resendLinkHelper.linkBetween(agreeStr, "", "");
        resendLinkHelper.listener = new ResendLinkHelper.SpanClickListener() {
            @Override
            public void onClick(View view) {
                WebViewUtil.startForServerProtocol(getContext());
            }
        };

        final String bottomLeft = bottomLeftText.getText().toString();
        ResendLinkHelper bottomLinkHelper = new ResendLinkHelper(this, bottomLeftText);
        // The whole bottom-left text becomes one link to `NewsAndLatestFeatureActivity`.
        bottomLinkHelper.linkWhole(bottomLeft);
        bottomLinkHelper.listener = new ResendLinkHelper.SpanClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ForeignPhoneLoginActivity.this, NewsAndLatestFeatureActivity.class));
            }
        };

        // 输入框
        InputFilter[] filters = {new InputFilter.LengthFilter(15)};
        // Digits only, at most 15 characters. The edit's own text formatting is turned off below.
        mobileEdit.setFilters(filters);
        mobileEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileEdit.textFormatEnabled = false;
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any stale error before the country picker opens.
                errorHint.setVisibility(View.GONE);
                CountrysAndRegionsActivity.start(ForeignPhoneLoginActivity.this);
            }
        });
        mobileEdit.textChangedListener = new MaterialEditText.OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled exactly when the field is non-empty. After `showError` disables
                // it, the next edit enables it again.
                loginButton.setEnabled(s.length() > 0);
            }

            @Override
            public void cleanContent() {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the current error.
                errorHint.setVisibility(View.GONE);
            }
        };
        // 账号格式为 "国家码-手机号"
        String account = getIntent().getStringExtra("extra_account");
        String code = "", mobile = "";
        if (!TextUtils.isEmpty(account)) {
            // Splits on "-". For example, "44-7700900000" gives code "44" and mobile "7700900000".
            // With no dash, the whole string is the mobile and the code stays empty. Parts after a
            // second dash are dropped.
            String[] parts = account.split("-");
            if (parts.length == 1) {
                code = "";
                mobile = parts[0];
            } else {
                code = parts[0];
                mobile = parts[1];
            }
        }
        // The code text always starts with "+", which the login click relies on when it strips the
        // first character.
        codeText.setText("+" + code);
        final String countryName = CountryNameFormatter.formatCountryName(code, CountryNameFormatter.findCountry(code).countryName);
        countryText.setText(countryName);
        mobileEdit.setText(mobile);
        Editable e = mobileEdit.getText();
        // Puts the cursor after the pre-filled number.
        Selection.setSelection(e, e.length());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up until action 2002 dismisses it. The account is rebuilt by
                // dropping the leading "+", so "+44" and "7700900000" give "44-7700900000", the
                // same shape as the start extra.
                ProgressDialogs.show(view.getContext(), "", true);
                // 账号包括国家代码
                FNHttpClient.netValidUser(codeText.getText().subSequence(1, codeText.getText().length()).toString() + "-" +
                        mobileEdit.getText().toString());
            }
        });

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // A null active network counts as disconnected. Visibility is compared first so
                // that it is only changed when the state flips.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    if (networkHint.getVisibility() != View.VISIBLE) {
                        networkHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (networkHint.getVisibility() == View.VISIBLE) {
                        networkHint.setVisibility(View.GONE);
                    }
                }
            }
        };
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Balances the registration at the end of `onCreate`.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the country picker is handled. It replaces the code and
        // name and clears the mobile, since the old number belonged to the previous country.
        if (requestCode == CountrysAndRegionsActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK
                && data != null) {
            String code = data.getStringExtra("countryCode");
            String countryName = data.getStringExtra("countryName");
            codeText.setText("+" + code);
            countryText.setText(CountryNameFormatter.formatCountryName(code, countryName));
            mobileEdit.setText("");
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 2002: {
                // Dismissed first, so the dialog closes on both success and failure.
                ProgressDialogs.dismiss();
                ValidUserTrans trans = (ValidUserTrans) remote.getObject();
                // When the request succeeds, the checks run in order: `isValid` 0 shows a format
                // error, and `isKolibri` 0 shows a no-account error. State 0 routes on
                // `thirdParty`: 1 opens SMS code mode 0, 2 or 3 opens business login, and other
                // values do nothing. State 1 opens jump-auth login if `needActive` is 0, otherwise
                // SMS code mode 2. State 2 shows a deleted error. Any other state leaves the
                // screen as is.
                if (trans.isSuccess()) {
                    ValidUserResInfo info = (ValidUserResInfo) trans.getResData();
                    // `LoginState` is filled before any branch, so the next screen can read the
                    // session key, business type, state, user, bind flag and account type.
                    ThirdTypeHelper.syncThirdTypeVersion();
                    LoginState loginState = LoginState.getInstance();
                    loginState.sessionKey = info.getAccount();
                    loginState.bizType = info.getThirdParty();
                    loginState.status = info.getState();
                    loginState.user = info.getUser();
                    loginState.needBind = info.getNeedBind();
                    loginState.accountType = info.getAccountType();
                    // 验证失败
                    if (info.getIsValid() == 0) {
                        showError(getString(R.string.login_error_email_format));
                    } else if (info.getIsKolibri() == 0) {
                        showError(getString(R.string.login_error_no_account));
                    } else if (info.getState() == 0) {
                        if (info.getThirdParty() == 1) {
                            GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.ExtraData(info.getAccount(), 0));
                        } else if (info.getThirdParty() == 2 || info.getThirdParty() == 3) {
                            LoginActivity.startBizLogin(this);
                        }
                    } else if (info.getState() == 1) {
                        if (info.getNeedActive() == 0) {
                            LoginActivity.startWithJumpAuth(this, null, false);
                        } else {
                            GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.ExtraData(info.getAccount(), 2));
                        }
                    } else if (info.getState() == 2) {
                        showError(getString(R.string.login_error_deleted));
                    }
                } else {
                    // On failure the hint comes from `FNHttpResCodeUtil`, using the action, result
                    // code and server message.
                    showError(FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg(), ""));
                }
                break;
            }
            // Action 3033 closes this screen.
            case 3033: {
                finish();
                break;
            }
        }
    }

    private void showError(String msg) {
        // Hides the keyboard, shows the message and disables login. Typing again hides the message
        // and re-enables login through the text listener.
        showKeyboard(false);
        errorHint.setText(msg);
        errorHint.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
    }

    // 跳转到本页面
    public static void start(Context context, String account) {
        // `account` is expected as "code-mobile" or a plain mobile number, which `onCreate`
        // parses.
        Intent it = new Intent(context, ForeignPhoneLoginActivity.class);
        it.putExtra("extra_account", account);
        context.startActivity(it);
    }
}
