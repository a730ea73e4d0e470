/*
 * Hosts the main screen. onCreate either sends the user to login when a logout type is stored, or
 * builds the home fragment, applies or clears boss mode and shows a progress dialog until login
 * sync data is ready. Boss mode puts a BossFragment into its own container and hides the home
 * container; it is set from preferences at start and later from 3008 remotes. handleIntent routes
 * intents both at creation and through onNewIntent, picking a home tab or opening a chat from a
 * notification. The shared handler runs the delayed upgrade check and the privacy dialog, and
 * onDestroy clears it.
 */
package im.yixin.b.qiye.module.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.netease.mobidroid.DATracker;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.events.EventTracker;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.WebViewDialog;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.login.manager.LoginSyncGate;
import im.yixin.b.qiye.module.main.boss.fragment.BossFragment;
import im.yixin.b.qiye.module.main.fragment.HomeFragment;
import im.yixin.b.qiye.module.me.PrivacyFlags;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.SpecialContactFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageReceiver;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 该类是程序的主Activity
 */
public class MainActivity extends TActionBarActivity {
    /**
     * ************************************ 启动/切换Task *****************************************
     */
    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, which then gets the extras
        // through onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public static void startWithAppSwitch(Context context) {
        Intent intent = new Intent();
        // Tab index 0; handleIntent passes this value to the home ViewPager.
        intent.putExtra("APP_SWITCH", 0);
        start(context, intent);
    }

    /**
     * ************************************ 生命周期 *****************************************
     */

    private boolean isFirstStart = true;
    private HomeFragment homeFragment;
    /**
     * Shared by the delayed upgrade check and the privacy dialog; onDestroy removes all of its
     * pending callbacks.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status flag is added to the window before super.onCreate and before any
        // content view is set.
        if (VersionUtil.isAtLeast(19)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // -1 is the default and means no pending logout. Any other stored value sends the user to
        // login and finishes here, before the layout is inflated, so nothing below runs.
        int logoutType = FNPreferences.LOGOUTTYPE.getInt(-1);
        if (-1 != logoutType) {
            LoginFlow.navigateToLogin(logoutType);
            finish();
            return;
        }
        setContentView(R.layout.activity_main_tab);

        PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        // Runs before homeFragment is created, so on this first call an APP_SWITCH index finds
        // homeFragment null and is skipped; notification extras are still handled.
        handleIntent();

        rootView = findView(R.id.root);

        // isDestroyedCompatible keeps a fragment from being committed into an activity that is
        // already destroyed.
        if (homeFragment == null && !isDestroyedCompatible()) {
            homeFragment = new HomeFragment();
            switchFragmentContent(homeFragment);
        }

        // ENFORCE_NORMAL_MODE defaults to true, so on the first launch boss mode is forced off and
        // the flag is cleared; later launches restore IS_BOSS_MODE. setBossMode needs rootView,
        // which is assigned above.
        if (FNPreferences.ENFORCE_NORMAL_MODE.getBoolean(true)) {
            FNPreferences.ENFORCE_NORMAL_MODE.put(false);
            setBossMode(false);
        } else {
            setBossMode(FNPreferences.IS_BOSS_MODE.getBoolean(false));
        }

        // 如果当前是联网的，则检查是否同步数据完成
        if (NetworkUtils2.isNetworkAvailable(MainActivity.this)) {
            LogUtil.logVerbose("login_sync", "main activity check sync data");
            AnalyticsEvents.EventName eventName = AnalyticsEvents.EventName.GetAppLaunchTime;
            // The launch timer started here is closed by the GetAppLaunchTime trackEvent in
            // whichever sync path finishes.
            ActivityTracker.markLaunchStart();
            DATracker.getInstance().trackTimer(eventName.value);
            // A false result means the observer is registered and fires later, so a progress dialog
            // covers the wait. A true result checks the gate directly. In both paths a true from
            // awaitReady is handled inline and a false through onComplete. Each path dismisses the
            // dialog and logs launch time.
            if (!NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
                @Override
                public void onEvent(Void aVoid) {
                    if (LoginSyncGate.Holder.instance.awaitSync(new LoginSyncGate.Callback2() {
                        @Override
                        public void onFinished() {
                            ProgressDialogs.dismiss();
                            progressDialog = null;
                            EventTracker.trackEvent(AnalyticsEvents.EventName.GetAppLaunchTime.value, null);
                        }
                    })) {
                        ProgressDialogs.dismiss();
                        progressDialog = null;
                        EventTracker.trackEvent(AnalyticsEvents.EventName.GetAppLaunchTime.value, null);
                    }
                }
            })) {
                showProgressDialog();
            } else {
                if (!LoginSyncGate.Holder.instance.awaitSync(new LoginSyncGate.Callback2() {
                    @Override
                    public void onFinished() {
                        ProgressDialogs.dismiss();
                        progressDialog = null;
                        EventTracker.trackEvent(AnalyticsEvents.EventName.GetAppLaunchTime.value, null);
                    }
                })) {
                    showProgressDialog();
                }
            }
        }

        SpecialContactFetcher.InstanceHolder.instance.fetchMessages(false);

        // GET_BIZ_NEWS defaults to true, so the special contact fetch runs unless the preference
        // was stored as false.
        if (FNPreferences.GET_BIZ_NEWS.getBoolean(true)) {
            SpecialContactMessageReceiver messageReceiver = SpecialContactMessageReceiver.InstanceHolder.instance;
            FNHttpClient.fetchMessageForSpecialContact("5", false);
        }

        // The flag is cleared before the dialog is posted, so the privacy policy dialog is offered
        // only once, even if this activity finishes before it appears.
        if (FNPreferences.CONFIRM_PRIVATE_POLICY.getBoolean(true)) {
            FNPreferences.CONFIRM_PRIVATE_POLICY.put(false);
            // Posted 50 ms later on the shared handler. onDestroy's removeCallbacksAndMessages
            // drops it if the activity is destroyed first, and isFinishing covers a finish that
            // was already requested.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    final WebViewDialog webViewDialog = new WebViewDialog(getContext());
                    webViewDialog.title = "隐私政策";
                    webViewDialog.url = "file:///android_asset/private_policy/private_policy.html";
                    webViewDialog.positiveText = "同意";
                    webViewDialog.positiveListener = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View clickView) {
                            webViewDialog.dismiss();

                        }
                    };
                    webViewDialog.negativeText = "不同意";
                    webViewDialog.negativeListener = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View clickView) {
                            webViewDialog.dismiss();

                        }
                    };
                    // Not cancelable, so the back key and outside taps cannot close it; only its
                    // two buttons dismiss it.
                    webViewDialog.setCancelable(false);
                    webViewDialog.show();
                }
            }, 50);
        }

        // Assigned last; the delayed runnable from onStart and onReceiveRemote both read it.
        upgradeManager = UpgradeManager.getInstance();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(this.getContext(), requestCode, permissions, grantResults);
    }

    /**
     * ************************************ 切换Root模式 *****************************************
     */
    private View rootView;

    /**
     * Writes the mode to AccountPrefs. It then adds the fragment found in container_boss, or a new
     * BossFragment, or removes that fragment when leaving boss mode. The home container becomes
     * INVISIBLE rather than GONE, so it keeps its layout space. The root background switches
     * between the boss drawable and the green color. rootView must already be set.
     */
    private void setBossMode(boolean isBossMode) {
        // sp
        AccountPrefs.setBossMode(isBossMode);

        // 创建/获取boss模块Fragment
        TFragment bossFragment = (TFragment) getSupportFragmentManager().findFragmentById(R.id.container_boss);

        // 切换Fragment
        if (isBossMode) {
            addFragment(bossFragment != null ? bossFragment : new BossFragment());
        } else {
            if (bossFragment != null) {
                removeFragment(bossFragment);
            }
        }

        // 切换View树
        findView(R.id.container_home).setVisibility(isBossMode ? View.INVISIBLE : View.VISIBLE);

        //切换Root背景
        rootView.setBackgroundResource(isBossMode ? R.drawable.bg_boss : R.color.fn_green);
    }

    /**
     * ************************************ 主界面处理 *****************************************
     */

    private void handleIntent() {
        Intent intent = getIntent();
        // APP_SWITCH is checked first and returns without looking at notification extras.
        if (intent.hasExtra("APP_SWITCH")) {
            int index = intent.getIntExtra("APP_SWITCH", 0);
            if (homeFragment != null) {
                homeFragment.viewPager.setCurrentItem(index);
            }
            return;
        }
        // 从系统通知栏打开页面
        else if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            // The extra is cast to IMMessage. P2P opens the single chat and returns, Team opens
            // the team session, and other session types are ignored.
            IMMessage notifyMessage = (IMMessage) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            switch (notifyMessage.getSessionType()) {
                case P2P:
                    SessionLauncher.start(MainActivity.this, notifyMessage.getSessionId(), false);
                    return;
                case Team:
                    SessionLauncher.startTeam(MainActivity.this, notifyMessage.getSessionId());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ************************************ 升级更新监听 *****************************************
     */
    private HttpTrans upgradeTrans;

    private UpgradeManager upgradeManager;

    ProgressDialog progressDialog;

    /**
     * Kept in progressDialog so the sync callbacks and onDestroy can clear it; touching outside
     * the dialog does not dismiss it.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialogs.show(this, getString(R.string.prepare_data), true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 版本检测发送请求
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                upgradeTrans = upgradeManager.checkUpgrade(getContext());
            }
        }, isFirstStart ? 1000 : 500);
        isFirstStart = false;
    }

    @Override
    public void onReceiveRemote(Remote r) {

        switch (r.action) {
            /** -------------------------------------- 升级更新 --------------------------------------  */
            case 2016: {

                // Only the response for the stored upgradeTrans is processed; other transactions
                // arriving with the same action are ignored.
                if (((HttpTrans) r.getObject()).same(upgradeTrans) && upgradeManager != null) {
                    upgradeManager.processUpgrade(getContext(), r, true);
                }
                break;
            }
            // boss mode switch
            case 3008: {
                // The payload must be a Boolean; any other payload leaves the mode unchanged.
                if (r.getObject() instanceof Boolean) {
                    setBossMode((Boolean) r.getObject());
                }
                break;
            }
            // own user info loaded
            case 2009: {
                // When own info loads while boss mode is stored but no longer allowed, drop to normal
                // mode and broadcast the 3008 switch with false.
                if (GetUserInfoTrans.isGetMyInfoSuccess(r)
                        && FNPreferences.IS_BOSS_MODE.getBoolean(false)
                        && !PrivacyFlags.isBossModeAllowed()) {
                    AccountPrefs.setBossMode(false);
                    notifyUI(3000, 3008, false);
                }
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected boolean displayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the home fragment exists, back sends the whole task to the background instead of
        // finishing, so the activity and its state stay alive.
        if (homeFragment != null) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything the base class saved, including fragment state,
        // so a recreated activity starts from an empty bundle.
        outState.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A null token removes every pending runnable, so neither the upgrade check nor the
        // privacy dialog runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every added fragment, so each fragment must ignore request
        // codes it did not issue.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment frg : fragments) {
                if (frg != null && frg.isAdded()) {
                    frg.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
