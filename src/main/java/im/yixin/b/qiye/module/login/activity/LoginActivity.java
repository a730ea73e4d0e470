/*
 * Runs a multi-step sign-in flow in one activity whose screen variant comes from an integer "type"
 * extra, and moves between steps by relaunching itself with another type. onCreate builds the
 * matching LoginView, connects its action and cancel callbacks to FNHttpClient requests, and keeps
 * the pending request in httpTrans. Replies arrive later in onReceiveRemote, keyed by action code,
 * where most handlers drop replies not meant for the current type, write results into the shared
 * LoginState singleton and open the next screen. A successful server login is followed by a NIM
 * login kept in loginFuture so back or cancel can abort it.
 */
package im.yixin.b.qiye.module.login.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginManager;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.b.qiye.module.login.manager.ThirdTypeHelper;
import im.yixin.b.qiye.module.login.model.AuthUserModel;
import im.yixin.qiye.module.login.view.AccountLoginView;
import im.yixin.qiye.module.login.view.BizLoginView;
import im.yixin.qiye.module.login.view.CodeCheckView;
import im.yixin.qiye.module.login.view.FirstLoginView;
import im.yixin.qiye.module.login.view.ForgetPasswordView;
import im.yixin.qiye.module.login.view.KickoutHandler;
import im.yixin.qiye.module.login.view.LoginView;
import im.yixin.qiye.module.login.view.PasswordView;
import im.yixin.qiye.module.login.view.ResetPasswordView;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.BizLoginResInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.res.UserActiveStatusResInfo;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;
import im.yixin.b.qiye.network.http.trans.BizLoginTrans;
import im.yixin.b.qiye.network.http.trans.FindPWTrans;
import im.yixin.b.qiye.network.http.trans.GetUserActiveStatusTrans;
import im.yixin.b.qiye.network.http.trans.LoginTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidCodeTrans;
import im.yixin.b.qiye.network.http.trans.ValidPWTrans;
import im.yixin.b.qiye.network.http.trans.ValidUserTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The type extra picks the view: 0 FirstLoginView, 1 AccountLoginView, 2 CodeCheckView, 3
 * PasswordView, 4 ForgetPasswordView, 5 BizLoginView, 6 ResetPasswordView. Any other value falls
 * back to FirstLoginView.
 */
public class LoginActivity extends TActionBarActivity
{                                                    
  public static void startBizLogin(Context context) {
    startWithType(context, 5, null);
  }
  
  public static void startAccountLogin(Context context) {
    startWithType(context, 1, null);
  }
  
  /**
   * A caller's intent is reused when given, so its other extras survive. jump_auth is read twice:
   * by the type 0 setup, which restores the session from preferences, and by handleJumpAuth on
   * back or up.
   */
  public static void startWithJumpAuth(Context context, Intent intent, boolean jumpAuth) {
    if (intent == null) { intent = new Intent(context, LoginActivity.class); }
    intent.putExtra("jump_auth", jumpAuth);    
    startWithType(context, 0, intent);
  }
  
  public static void startSetPassword(Context context, Intent intent) {
    startWithType(context, 3, intent);
  }
  
  /**
   * Writes "type" onto the given intent, or onto a fresh one aimed at this activity. The 2006
   * handler uses the given-intent path to pass setpwtype=1 along with type 3.
   */
  private static void startWithType(Context context, int type, Intent intent) {
    if (intent == null) {
      intent = new Intent(context, LoginActivity.class);
    }
    intent.putExtra("type", type);
    context.startActivity(intent);
  }
  
  private UpgradeManager upgradeManager;
  
  /**
   * Read from the "setpwtype" extra for type 3 and copied into PasswordView.step. Step 1 sends
   * findPW, any other step sends validPW, and a value of 1 also makes a successful password check
   * return to type 0 login.
   */
  private int setPasswordType = 0;
  
  /**
   * This class only clears the flag, just before each forgot-password code send. When it is true
   * at a successful send-code reply, a resend-success toast is shown.
   */
  public boolean resendCodeSent = false;
  
  /**
   * On each connectivity broadcast, re-reads the active network. The hint is hidden only when a
   * network exists and reports available; with no network or an unavailable one, the hint is
   * shown.
   */
  final class NetworkReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      NetworkInfo activeNetworkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
        loginView.setNetworkHintVisible(false);
        return;
      }
      loginView.setNetworkHintVisible(true);
      return;
    }
  }
  
  /**
   * Both are kept as fields so onDestroy unregisters the same receiver instance that onCreate
   * registered.
   */
  private IntentFilter networkFilter; private NetworkReceiver networkReceiver;
  
  /**
   * Hands results to PermissionUtils, including those for the storage request that onCreate sends
   * with request code 0.
   */
  @Override public void onRequestPermissionsResult(int n, @NonNull String[] permissions, @NonNull int[] result) {
    PermissionUtils.handlePermissionResult(getContext(), n, permissions, result);
  }
  
  @Override protected void onCreate(Bundle bundle) {
    String key = null;
    super.onCreate(bundle);
    setContentView(R.layout.activity_login);
    Intent intent = getIntent();
    if (intent == null) { finish(); }
    // -1 marks a missing extra.
    currentType = intent.getIntExtra("type", -1);
    if (currentType == -1) { finish(); }
    switch (currentType) {
      case 0: loginView = new FirstLoginView(this); break;
      case 1: loginView = new AccountLoginView(this); break;
      case 2: loginView = new CodeCheckView(this); break;
      case 3: loginView = new PasswordView(this); break;
      case 4: loginView = new ForgetPasswordView(this); break;
      case 5: loginView = new BizLoginView(this); break;
      case 6: loginView = new ResetPasswordView(this); break;
      default: loginView = new FirstLoginView(this); break;
    }
    // Each branch checks the input locally first. On failure it shows an error with no request;
    // otherwise it shows loading and stores the returned request in httpTrans so cancel can stop
    // it. The reply comes back through onReceiveRemote.
    loginView.listener = new LoginView.ActionCallback() {
      @Override
      public final void onPrimaryAction() {
        switch (currentType) {
          // Type 0 clears key2 in FNHttpsPolicy, then sends the session key with the typed text.
          // Empty text only shows a hint.
          case 0: FNHttpsPolicy.setKey2(""); String sessionKey = LoginState.getInstance().sessionKey; String text = loginView.views.inputView.getText().toString(); if (!TextUtils.isEmpty(text)) { loginView.showLoading(); httpTrans = FNHttpClient.netLogin(sessionKey, text);return; } loginView.showHint("不能为空");return;
          case 1: String account = getAccount().trim();if (account.length() == 0) {showErrorRes(R.string.login_error_email_format);return;}loginView.showLoading();httpTrans = FNHttpClient.netValidUser(account);return;
          // The untrimmed input is sent as the activation code with mode 0.
          case 2: if (TextUtils.isEmpty(getAccount())) {showError("请输入有效激活码");return;}loginView.showLoading();httpTrans = FNHttpClient.validCode(LoginState.getInstance().sessionKey, getAccount(), 0);return;
          // The typed text goes to bizLogin together with the stored session key. Empty input
          // reuses the password-format error.
          case 5: if (TextUtils.isEmpty(getAccount())) {showErrorRes(R.string.login_error_pw_format);return;}loginView.showLoading();httpTrans = FNHttpClient.bizLogin(LoginState.getInstance().sessionKey, getAccount());return;
          // Length must be 8 to 16 inclusive, so 7 characters are rejected and 16 accepted. At
          // step 1, findPW receives LoginState.password, which the 2006 handler filled with the
          // verification code, plus the new entry.
          case 3: if (TextUtils.isEmpty(getAccount()) || getAccount().length() < 8 || getAccount().length() > 16) {showErrorRes(R.string.login_error_pw_format);return;}if (((PasswordView)loginView).step == 1) {loginView.showLoading();httpTrans = FNHttpClient.findPW(LoginState.getInstance().sessionKey, LoginState.getInstance().password, getAccount());return;}loginView.showLoading();httpTrans = FNHttpClient.validPW(LoginState.getInstance().sessionKey, getAccount(), "2");return;
          case 4: if (((ForgetPasswordView)loginView).step == 0) {if (loginView.views.inputView.getText() != null) {String input = loginView.views.inputView.getText().toString();boolean invalid = true;if (!TextUtils.isEmpty(input)) {Pattern emailPattern = Pattern.compile(".+@.+\\..+");Matcher matcher = emailPattern.matcher(input);if (matcher.matches()) {invalid = false;}}if (!invalid) {loginView.showLoading();resendCodeSent = false;httpTrans = FNHttpClient.sendCode(loginView.views.inputView.getText().toString(), 1, false);return;}}showErrorRes(R.string.login_error_email_format);return;}loginView.showLoading();httpTrans = FNHttpClient.validCode(LoginState.getInstance().sessionKey, loginView.views.inputView.getText().toString(), 1);return;
          default: break;
        }
      }
      @Override
      public final void onSecondaryAction() {
        // Runs exactly the same branches as onPrimaryAction for every type.
        switch (currentType) {
          case 0: FNHttpsPolicy.setKey2(""); String sessionKey = LoginState.getInstance().sessionKey; String text = loginView.views.inputView.getText().toString(); if (!TextUtils.isEmpty(text)) { loginView.showLoading(); httpTrans = FNHttpClient.netLogin(sessionKey, text);return; } loginView.showHint("不能为空");return;
          case 1: String account = getAccount().trim();if (account.length() == 0) {showErrorRes(R.string.login_error_email_format);return;}loginView.showLoading();httpTrans = FNHttpClient.netValidUser(account);return;
          case 2: if (TextUtils.isEmpty(getAccount())) {showError("请输入有效激活码");return;}loginView.showLoading();httpTrans = FNHttpClient.validCode(LoginState.getInstance().sessionKey, getAccount(), 0);return;
          case 5: if (TextUtils.isEmpty(getAccount())) {showErrorRes(R.string.login_error_pw_format);return;}loginView.showLoading();httpTrans = FNHttpClient.bizLogin(LoginState.getInstance().sessionKey, getAccount());return;
          case 3: if (TextUtils.isEmpty(getAccount()) || getAccount().length() < 8 || getAccount().length() > 16) {showErrorRes(R.string.login_error_pw_format);return;}if (((PasswordView)loginView).step == 1) {loginView.showLoading();httpTrans = FNHttpClient.findPW(LoginState.getInstance().sessionKey, LoginState.getInstance().password, getAccount());return;}loginView.showLoading();httpTrans = FNHttpClient.validPW(LoginState.getInstance().sessionKey, getAccount(), "2");return;
          case 4: if (((ForgetPasswordView)loginView).step == 0) {if (loginView.views.inputView.getText() != null) {String input = loginView.views.inputView.getText().toString();boolean invalid = true;if (!TextUtils.isEmpty(input)) {Pattern emailPattern = Pattern.compile(".+@.+\\..+");Matcher matcher = emailPattern.matcher(input);if (matcher.matches()) {invalid = false;}}if (!invalid) {loginView.showLoading();resendCodeSent = false;httpTrans = FNHttpClient.sendCode(loginView.views.inputView.getText().toString(), 1, false);return;}}showErrorRes(R.string.login_error_email_format);return;}loginView.showLoading();httpTrans = FNHttpClient.validCode(LoginState.getInstance().sessionKey, loginView.views.inputView.getText().toString(), 1);return;
          default: break;
        }
      }
    };
    // Cancels the pending HTTP request first. For type 0, an in-flight NIM login is also aborted
    // and reported to LoginManager the same way the NIM failure callback does. Loading is hidden
    // here only in that case, because onBackPressed hides it itself before calling this.
    loginView.cancelListener = new LoginView.CancelCallback() {
      @Override
      public final void onCancel() {
        if (httpTrans != null) { FNHttpClient.cancel(httpTrans); httpTrans = null; }
        if (currentType == 0 && loginFuture != null) {
          loginFuture.abort();
          loginFuture = null;
          loginView.hideLoading();
          LoginManager.onNimLoginFailed();
        }
      }
    };
    // With cancelable set, onBackPressed treats back during loading as a cancel instead of
    // ignoring it.
    loginView.cancelable = true;
    // Starts as the stored session key; the type 0 branch may replace or reformat it.
    key = LoginState.getInstance().sessionKey;
    // leaving this block early skips the view refresh and the custom title
    setup: {
    switch (currentType) {
      case 0:
        // With jump_auth set, the session is rebuilt from preferences: the account, the third
        // type, and the account type (default 1). IS_BIZ forces bizType to 2. All of this is
        // pushed into UserSession before the key is reread.
        if (getIntent().getBooleanExtra("jump_auth", false)) {
          LoginState loginState = LoginState.getInstance();
          loginState.sessionKey = FNPreferences.APPACCOUNT.getString(null);
          loginState.bizType = FNPreferences.THIRD_TYPE.getInt(-1);
          loginState.accountType = FNPreferences.ACCOUNT_TYPE.getInt(1);
          if (FNPreferences.IS_BIZ.getBoolean(false)) {
            loginState.bizType = 2;
          }
          UserSession.setAppAccount(loginState.sessionKey);
          UserSession.setThirdType(loginState.bizType);
          key = LoginState.getInstance().sessionKey;
        }
        // When LoginFlow.isBizType accepts the account type, only the displayed key is
        // reformatted; LoginState keeps the raw value.
        if (LoginFlow.isBizType(LoginState.getInstance().accountType)) {
          key = LoginFlow.formatPhoneNumber(key);
        }
        // With no known account, this switches to account login and finishes. Breaking out of
        // setup skips refresh and the title, but the network receiver is still registered below
        // and unregistered in onDestroy.
        if (TextUtils.isEmpty(key)) {
          startWithType(this, 1, null);finish(); break setup;
        }
        loginView.views.accountView.setText(key);
        // Replaces the submit handler for type 0. It asks for the user's active status, and the
        // 2126 handler then routes by that status.
        loginView.views.submitButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            if (!loginView.validateInput()) return;
            loginView.showLoading();
            httpTrans = FNHttpClient.getUserActiveStatus(LoginState.getInstance().sessionKey);
          }
        });
        // When handleLogout handles the screen, the keyboard is hidden. Otherwise, if a third-type
        // upgrade check returns true, this switches to account login and finishes.
        if (KickoutHandler.getInstance().handleLogout(this)) {
          showKeyboard(false);
        } else if (ThirdTypeHelper.checkThirdTypeUpgrade()) {
          startWithType(this, 1, null);
          finish();
        }
        break;
      // Pre-fills the last saved account, formatted as a phone number for account type 2, and
      // places the cursor after its last character.
      case 1: String account = FNPreferences.APPACCOUNT.getString(null);
        if (!TextUtils.isEmpty(account)) {
          if (FNPreferences.ACCOUNT_TYPE.getInt(1) == 2) {
            account = LoginFlow.formatPhoneNumber(account);
          }
          loginView.views.inputView.setText(account);
          Editable text = loginView.views.inputView.getText();
          Selection.setSelection(text, text.length());
        }
        // There is no break here, so type 1 continues into the type 2 branch and also shows a
        // non-empty session key in accountView.
        KickoutHandler.getInstance().handleLogout(this);
      case 2: if (!TextUtils.isEmpty(key)) {
          loginView.views.accountView.setText(key);
        }
        break;
      // Unlike type 2, the key is shown even when it is empty.
      case 5:
        loginView.views.accountView.setText(key);
        break;
      // Setpwtype 0 opens the standard password page. Any other value shows a single-field
      // new-password form with an empty action title.
      case 3: setPasswordType = getIntent().getIntExtra("setpwtype", 0);
        PasswordView passwordView = (PasswordView)loginView;
        if (setPasswordType == 0) {
          passwordView.showPasswordPage();
        } else {
          passwordView.setInputFlags(LoginView.FLAG_NEW_PASSWORD);
          passwordView.setActionTitle(false, "");
          passwordView.setVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
          passwordView.setTexts(passwordView.context.getString(R.string.login_txt_pw_title_1), passwordView.context.getString(R.string.login_txt_pw_hint1), "", "", passwordView.context.getString(R.string.login_txt_pw_ed_hint));
        }
        passwordView.step = setPasswordType; break;
      // Last case, so no break is needed: the forgot-password input starts with the session key
      // and takes focus.
      case 4: loginView.views.inputView.setText(key);
        loginView.views.inputView.focus();
    }
    // Runs after the branch so the view draws with the texts and steps set above.
    loginView.refresh();
    if (currentType == 1) {
      // The title becomes a tappable text that opens foreign phone login, sized WRAP_CONTENT by
      // MATCH_PARENT.
      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      TextView customTitle = (TextView)View.inflate(this, R.layout.custom_title, null);
      customTitle.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          // Opens foreign phone login with an empty account and a fade transition, then closes
          // this screen.
          ForeignPhoneLoginActivity.start(view.getContext(), "");
          overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
          finish();
        }
      });
      customTitle.setText("海外手机号登录");
      getSupportActionBar().setCustomView(customTitle, new ActionBar.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    }
    // Registered even when setup left early, which keeps it paired with the unregister in
    // onDestroy.
    networkFilter = new IntentFilter();
    networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    networkReceiver = new NetworkReceiver();
    registerReceiver(networkReceiver, networkFilter);
    PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
    // Kept so onResume can run the upgrade check each time the screen returns to the foreground.
    upgradeManager = UpgradeManager.getInstance();
  }
  @Override
  protected void onResume() {
    super.onResume();
    upgradeManager.checkUpgradeInLogin();
  }
  @Override
  protected void onNewIntent(Intent intent) {
    // Only replaces what getIntent returns. The type and view are not rebuilt, but later reads of
    // jump_auth by handleJumpAuth see the new extras.
    setIntent(intent);
  }
  
  /**
   * Unregisters the receiver registered in onCreate before the base teardown runs.
   */
  @Override
  protected void onDestroy() { unregisterReceiver(networkReceiver); super.onDestroy(); }
  
  /**
   * Returns the raw text of inputView, which holds codes and passwords as well as accounts;
   * returns "" when the text is null.
   */
  final String getAccount() {
    if (loginView.views.inputView.getText() != null) { return loginView.views.inputView.getText().toString(); }
    return "";
  }
  
  @Override
  public void onNavigateUpClicked() {
    // Ignored while loading. Otherwise handleJumpAuth may open another login screen before the
    // default up handling runs.
    if (!loginView.loading) { handleJumpAuth(); super.onNavigateUpClicked(); }
  }
  
  @Override
  public void onReceiveRemote(Remote remote) {
    // Dispatches by action code. Each request handler hides loading first, so a failed or rejected
    // reply never leaves the spinner up.
    switch (remote.action) {
      case 2002: {
        // Only the account screen (type 1) takes this reply.
        if (currentType != 1) { return; }
        loginView.hideLoading();
        ValidUserTrans trans = (ValidUserTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        ValidUserResInfo resData = (ValidUserResInfo)trans.getResData();
        // LoginState and the special mail are written before the validity checks, so they hold the
        // reply even when the user is then rejected.
        ThirdTypeHelper.syncThirdTypeVersion();
        LoginState loginState = LoginState.getInstance();
        loginState.sessionKey = resData.getAccount();
        loginState.bizType = resData.getThirdParty();
        loginState.status = resData.getState();
        loginState.user = resData.getUser();
        loginState.needBind = resData.getNeedBind();
        loginState.accountType = resData.getAccountType();
        String email = resData.getEmail();
        FNPreferences.SpecialMail.put(email);
        if (resData.getIsValid() == 0) { showErrorRes(R.string.login_error_email_format); return; }
        if (resData.getIsKolibri() == 0) { showErrorRes(R.string.login_error_no_account); return; }
        // Routing for the checked account. State 0 with third party 1 goes to type 2 for account
        // type 1, otherwise to SMS codes mode 0; third party 2 or 3 goes to type 5. State 1 goes
        // to type 0 when needActive is 0, else to type 2 for account type 1 or SMS mode 2 for
        // account type 2. State 2 shows the deleted error, and any other mix does nothing. This
        // activity stays open in every case.
        if (resData.getState() == 0) {
          if (resData.getThirdParty() == 1) {
            if (loginState.accountType == 1) { startWithType(this, 2, null); return; }
            GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.ExtraData(loginState.sessionKey, 0));
            return;
          }
          if (resData.getThirdParty() == 2 || resData.getThirdParty() == 3) { startWithType(this, 5, null); return; }
        } else if (resData.getState() == 1) {
          if (resData.getNeedActive() == 0) { startWithJumpAuth(this, null, false); return; }
          if (resData.getAccountType() == 1) { startWithType(this, 2, null); return; }
          if (resData.getAccountType() == 2) { GetSmsAuthCodeActivity.start(this, new GetSmsAuthCodeActivity.ExtraData(loginState.sessionKey, 2)); return; }
        } else if (resData.getState() == 2) {
          showErrorRes(R.string.login_error_deleted);
        }
        return;
      }
      case 2027: {
        // Builds the user model from the reply's edit flag and name and stores the typed text as
        // the account, then hands off to the corp user info screen and closes.
        if (currentType != 5) { return; }
        loginView.hideLoading();
        BizLoginTrans trans = (BizLoginTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        BizLoginResInfo resData = (BizLoginResInfo)trans.getResData();
        AuthUserModel model = new AuthUserModel();
        model.setIsEdit(resData.getIsEdit());
        model.setName(resData.getName());
        LoginState.getInstance().user = model;
        LoginState.getInstance().account = getAccount();
        LoginState.getInstance().userName = resData.getName();
        SetCorpUserInfoActivity.start(this);
        finish();
        return;
      }
      case 2126: {
        // States 5, 0 and 2 show a hint. For state 1, non-biz types (bizType not 2 or 3) go to
        // type 4 for account type 1 or SMS mode 1 for account type 2. Biz types open the web
        // recovery page, using the mail saved by the 2002 handler for account type 2 or the
        // session key otherwise. For state 1 and unlisted states the hint stays empty and is still
        // passed to showError.
        if (currentType != 0) { return; }
        LogUtil.logBase("loginactivity::login:get_active_status");
        loginView.hideLoading();
        GetUserActiveStatusTrans trans = (GetUserActiveStatusTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        UserActiveStatusResInfo resData = (UserActiveStatusResInfo)trans.getResData();
        if (resData == null) { return; }
        String hint = "";
        switch (resData.getState()) {
          case 5: hint = "该账号已被禁用，请联系管理员解禁"; break;
          case 0: hint = getString(R.string.cannot_find_password_for_inactive); break;
          case 1:
            if (LoginState.getInstance().bizType != 2 && LoginState.getInstance().bizType != 3) {
              int accountType = LoginState.getInstance().accountType;
              if (accountType == 1) {
                startWithType(getContext(), 4, null);
              } else if (accountType == 2) {
                GetSmsAuthCodeActivity.start(getContext(), new GetSmsAuthCodeActivity.ExtraData(LoginState.getInstance().sessionKey, 1));
              }
              break;
            }
            String mail = LoginState.getInstance().accountType == 2 ? FNPreferences.SpecialMail.getString(null) : LoginState.getInstance().sessionKey;
            WebViewUtil.startForFindPW(getContext(), mail);
            break;
          case 2: hint = getString(R.string.cannot_find_password_for_logout); break;
          default: break;
        }
        showError(hint);
        return;
      }
      case 2004: {
        // After the server login is recorded, loading is shown again for the NIM login, which uses
        // the account and token now in UserSession. The future is kept so cancel can abort it.
        if (currentType != 0) { return; }
        loginView.hideLoading();
        LoginTrans trans = (LoginTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        LoginResInfo resData = (LoginResInfo)trans.getResData();
        LoginManager.onLoginSucceeded(resData);
        loginView.showLoading();
        String appAccount = UserSession.getAppAccount();
        String token = UserSession.getNimToken();
        loginFuture = NIMClient.getService(AuthService.class).login(new LoginInfo(appAccount, token));
        loginFuture.setCallback(new RequestCallback() {
          @Override
          public final void onFailed(int code) {
            LogUtil.logBase("nim login failed code ==" + code);
            LoginManager.onNimLoginFailed();
            loginFuture = null;
            loginView.hideLoading();
            if (code == 302 || code == 404) { ToastUtil.showToast(LoginActivity.this, getString(R.string.login_failed)); return; }
            if (code == 408) { ToastUtil.showToast(LoginActivity.this, getString(R.string.login_failed_408)); return; }
            if (code == 415) { ToastUtil.showToast(LoginActivity.this, getString(R.string.login_failed_415)); return; }
            ToastUtil.showToast(LoginActivity.this, getString(R.string.login_failed_nim));
          }
          @Override
          public final void onException(Throwable exception) {
            LoginManager.onNimLoginFailed();
            loginFuture = null;
            loginView.hideLoading();
          }
          @Override
          public final void onSuccess(Object result) {
            LoginFlow.onLoginSuccess(LoginActivity.this);
          }
        });
        return;
      }
      case 2005: {
        // On success, type 4 moves to the resend step. On failure, type 4 with code 406 also moves
        // on but toasts the hint. Other failures follow showTransError's order, except that the
        // hint is toasted rather than shown inline.
        if (currentType != 2 && currentType != 4) { return; }
        LogUtil.logBase("loginactivity::login:valid_code");
        loginView.hideLoading();
        SendCodeTrans trans = (SendCodeTrans)remote.getObject();
        if (trans.isSuccess()) {
          if (resendCodeSent) { ToastUtil.showToast(this, getString(R.string.login_ck_resend_code_success)); }
          if (currentType == 4) { showResendView(); }
          return;
        }
        if (currentType == 4 && trans.getResCode() == 406) {
          showResendView();
          ToastUtil.showToast(this, FNHttpResCodeUtil.getHint(2005, trans.getResCode(), trans.getResMsg()));
          return;
        }
        String hint = getTransHint(trans);
        if (TextUtils.isEmpty(hint)) { ToastUtil.showToast(this, "提交失败，请重试"); return; }
        if (trans.getResCode() == 420) { showDeletedDialog(); return; }
        ToastUtil.showToast(this, hint);
        return;
      }
      case 2006: {
        // Type 2 stores the code as LoginState.password and opens user info. Type 4 opens type 3
        // with setpwtype 1 and stores the entered code, which findPW later sends back with the new
        // password.
        if (currentType != 2 && currentType != 4) { return; }
        LogUtil.logBase("loginactivity::login:valid_code");
        loginView.hideLoading();
        ValidCodeTrans trans = (ValidCodeTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        if (currentType == 2) {
          LoginState.getInstance().password = getAccount();
          SetUserInfoActivity.start(this, false);
          return;
        }
        if (currentType == 4) {
          Intent intent = new Intent(this, LoginActivity.class);
          intent.putExtra("setpwtype", 1);
          startWithType(this, 3, intent);
          LoginState.getInstance().password = loginView.views.inputView.getText().toString();
        }
        return;
      }
      case 2007: {
        // Type 5 replies only clear loading and errors. Type 3 stores the entered text as
        // LoginState.account, then either returns to type 0 login (setpwtype 1) or opens user
        // info.
        if (currentType != 3 && currentType != 5) { return; }
        LogUtil.logBase("loginactivity::login:valid_pw");
        loginView.hideLoading();
        ValidPWTrans trans = (ValidPWTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        if (currentType == 3) {
          LoginState.getInstance().account = getAccount();
          if (setPasswordType == 1) { startWithJumpAuth(this, null, false); return; }
          SetUserInfoActivity.start(this, false);
        }
        return;
      }
      case 2008: {
        // After success, action 3034 is broadcast so other open login screens react, and this
        // screen closes.
        if (currentType != 3) { return; }
        loginView.hideLoading();
        FindPWTrans trans = (FindPWTrans)remote.getObject();
        if (!trans.isSuccess()) { showTransError(trans); return; }
        ToastUtil.showToast(this, "修改成功，请重新登录");
        notifyUI(3000, 3034, null);
        finish();
        return;
      }
      // Closes the screen whatever the current type.
      case 3033:
        finish();
        return;
      // The password-change broadcast closes the forgot-password screen and clears the first-login
      // input; other types ignore it.
      case 3034:
        if (currentType == 4) { finish(); return; }
        if (currentType == 0) { loginView.views.inputView.setText(""); }
        return;
      default:
        return;
    }
  }
  
  /**
   * Looks up the message by the request's action, response code and server message.
   */
  private static String getTransHint(FNHttpsTrans trans) { return FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg()); }
  
  /**
   * An empty hint gives a generic toast, code 420 opens the deleted-account dialog, and anything
   * else shows inline.
   */
  private void showTransError(FNHttpsTrans trans) {
    String hint = getTransHint(trans);
    if (TextUtils.isEmpty(hint)) { ToastUtil.showToast(this, "提交失败，请重试"); return; }
    if (trans.getResCode() == 420) { showDeletedDialog(); return; } showError(hint);
  }
  
  @Override protected boolean isCanAutoFinishAtLogin() { return false; }
  
  /**
   * OK restarts account login and closes this screen; cancel just dismisses.
   */
  private void showDeletedDialog() {
    MessageDialogs.showOkCancelDialog(this, getString(R.string.login_txt_deleted_title), getString(R.string.login_txt_deleted_msg), getString(R.string.login_txt_deleted_ok), getString(R.string.login_txt_deleted_cancel), true, new MessageDialogs.ConfirmCallback() {
      @Override
      public final void doOkAction() {
        LoginActivity.startAccountLogin(LoginActivity.this);
        finish();
      }
      
      @Override
      public final void doCancelAction() {
      
      }
    }).show();
  }
  
  /**
   * Called only while the type is 4, where the view is a ForgetPasswordView. It shows step 1 with
   * the session key.
   */
  private void showResendView() {
    ((ForgetPasswordView)loginView).showStep(1);
    loginView.views.accountView.setText(LoginState.getInstance().sessionKey);
  }
  
  private void showError(String text) { loginView.showError(text); }
  
  /**
   * Resolves the string through the view's context.
   */
  private void showErrorRes(int resId) { loginView.showError(loginView.context.getString(resId)); }
  
  /**
   * During cancelable loading, back hides loading and runs the cancel callback. During
   * non-cancelable loading, back is swallowed. Otherwise handleJumpAuth runs before default back,
   * except on type 3, where back does nothing.
   */
  @Override public void onBackPressed() { boolean handleBack = true; if (loginView.loading && loginView.cancelable) { handleBack = false; loginView.hideLoading(); if (loginView.cancelListener != null) { loginView.cancelListener.onCancel(); } } else if (loginView.loading && !loginView.cancelable) { handleBack = false; } if (handleBack && currentType != 3) { handleJumpAuth(); super.onBackPressed(); } }
  
  /**
   * The login screen is chosen only when jump_auth is set. A phone account (accountType 2) counts
   * as foreign when the part before the first "-" is not "86". For example, "86-123" goes to
   * account login and "1-555" goes to foreign phone login.
   */
  private boolean handleJumpAuth() { if (getIntent().getBooleanExtra("jump_auth", false)) { boolean isForeign = LoginState.getInstance().accountType == 2;String account = LoginState.getInstance().sessionKey; isForeign = isForeign ? !account.split("-")[0].equals("86") : false; if (!isForeign) { startWithType(getContext(), 1, null); } else { ForeignPhoneLoginActivity.start(this, account); } } return false; }
  
  /**
   * Created once in onCreate, and every callback and reply handler reads it.
   */
  LoginView loginView;
  
  /**
   * Holds the latest request only: each new request overwrites it, so cancel reaches only that
   * one. Replies do not clear it.
   */
  HttpTrans httpTrans;
  
  /**
   * Set only by the 2004 handler, and cleared on NIM failure, on exception or by cancel.
   */
  AbortableFuture<LoginInfo> loginFuture;
  
  /**
   * Fixed in onCreate and never changed afterwards. It gates both action callbacks and most reply
   * handlers.
   */
  int currentType;
}
