/*
 * Entry screen that routes to login or to the main screen, based on the stored account, token and
 * app key. It sets the UserSession flag to true on create and false on destroy. The static
 * firstLaunch flag is shared across instances, so only the first welcome instance in the process,
 * before its first onResume, gets the splash background. routeToNextScreen runs from both onCreate
 * and onNewIntent, and each of its outcomes finishes this activity. A notification extra holding
 * exactly one message is forwarded to MainActivity.
 */
package im.yixin.b.qiye.module.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.DATracker;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.manager.LoginState;
import im.yixin.b.qiye.module.login.manager.ThirdTypeHelper;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;

public class WelcomeActivity extends TActionBarActivity {
    /**
     * 第一次进入时显示启动背景;onResume()后置为false。
     */
    static private boolean firstLaunch = true;

    private boolean splashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        UserSession.setLoggedIn(true);

        Intent intent = getIntent();
        handleDebugIntent(intent);

        // When this is not the task root and was opened by a null or MAIN intent, the app already
        // has a task, so this copy closes without routing.
        if (!isTaskRoot()) {
            // intent.getAction()是主界面登陆。
            if (intent == null || (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN))) {
                finish();
                return;
            }
        }

        // After recreation, the intent is replaced by an empty one. Routing then finds no
        // notification extra and opens main without it.
        if (savedInstanceState != null) {
            setIntent(new Intent());
        }

        routeToNextScreen();
        // Checked before onResume clears firstLaunch, so later instances in the same process skip
        // the splash.
        if ((firstLaunch)) {
            getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);
            splashShown = true;
        }
    }

    /**
     * Only data URIs whose host equals the debug host literal start remote debugging; all other
     * intents pass through unchanged.
     */
    private static void handleDebugIntent(final Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && data.getHost() != null) {
                if ("hubble.sdk".equals(data.getHost())) {
                    DATracker.getInstance().startRemoteDebug(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstLaunch) {
            firstLaunch = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDebugIntent(intent);
        // 处理推送消息
        setIntent(intent);
        routeToNextScreen();
    }

    @Override
    protected void onDestroy() {
        // Replacing the background drops the splash drawable when the screen goes away.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        UserSession.setLoggedIn(false);
        super.onDestroy();
    }

    @Override
    protected boolean checkUrge() {
        return false;
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle keeps no state for recreation, though onCreate still sees a non-null
        // bundle and resets the intent.
        outState.clear();
    }

    private void routeToNextScreen() {
        String account = FNPreferences.ACCOUNT.getString(null);
        String token = FNPreferences.NIMTOKEN.getString(null);
        String appKey = AccountPrefs.getAppKey();
        LogUtil.logBaseInfo("get local sdk token, empty =" + TextUtils.isEmpty(token));
        // All three values must be non-empty. Any one missing sends the user to login.
        boolean hasAccount = (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)
                        && !TextUtils.isEmpty(appKey));

        if (hasAccount) {
            // Key2 is fetched only on this path, while gotoLogin sets it to an empty string.
            FNHttpsPolicy.getKey2();
            LogUtil.logBase("welcomeactivity::onIntent");
            // Credentials are stored but the session has no login name. If VersionUtil reports the
            // version invalid, login opens; otherwise the screen just closes.
            if (TextUtils.isEmpty(UserSession.getLoginName())) {
                if (!VersionUtil.isVersionValid()) {
                    gotoLogin();
                }
                finish();
            } else {
                Intent intent = this.getIntent();
                // Exactly one message is forwarded under the same key. A null list or a list of,
                // say, 3 opens main with no extra.
                if (intent != null && intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    ArrayList msgs = (ArrayList) intent
                            .getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                    // 来自系统消息栏
                    if (msgs != null && msgs.size() == 1) {
                        // 仅有一条消息
                        gotoMain(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT",
                                (Serializable) msgs.get(0)));
                    } else {
                        // 多条消息
                        gotoMain(null);
                    }
                } else {
                    // 非消息栏进入应用
                    if (!firstLaunch && intent == null) {
                        // Closes without opening main only when firstLaunch is already cleared and
                        // there is no intent.
                        finish();
                    } else {
                        // 非消息栏进入应用
                        gotoMain(null);
                    }
                }
            }
        } else {
            gotoLogin();
        }
    }

    /**
     * 转至登录
     */
    private void gotoLogin() {
        // Clear the Key2 before jumping to the login activity
        FNHttpsPolicy.setKey2("");
        LoginState.getInstance().reset();
        // With no stored app account, or when checkThirdTypeUpgrade reports true, account login
        // opens; otherwise the jump-auth login opens.
        if (TextUtils.isEmpty(FNPreferences.APPACCOUNT.getString(null))
                || ThirdTypeHelper.checkThirdTypeUpgrade()) {
            LoginActivity.startAccountLogin(this);
        } else {
            LoginActivity.startWithJumpAuth(this, null, true);
        }
        finish();
    }

    /**
     * 转至主界面
     */
    private void gotoMain(final Intent forwardIntent) {
        // forwardIntent may be null. Finishing afterwards keeps the welcome screen off the back
        // stack.
        MainActivity.start(this, forwardIntent);
        finish();
    }
}
