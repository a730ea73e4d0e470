/*
 * Gives subclass activities a shared base that routes remote events to an urge banner, to the
 * subclass and to every added TFragment, and adds toolbar, keyboard and fragment-transaction
 * helpers. onCreate binds a RemoteReceiver whose callbacks all pass through _onReceive, and
 * onDestroy unbinds it and clears the lazily created handler. The stop and destroyed flags record
 * lifecycle state for isHide and isDestroyedCompatible. onResume runs session-reload and
 * login-sync work flagged in preferences. onActivityResult completes an APK install whose URL was
 * stored earlier through setRequestInstallPackageUrl.
 */
package im.yixin.b.qiye.common.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.events.EventTracker;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.util.ApkInstaller;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ReflectHelper;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.qiye.module.recent.RecentManager;
import im.yixin.b.qiye.module.session.urge.UrgeBanner;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 定义activity的基本样式，统一的toolbar，返回操作，menu事件响应等
 */
public abstract class TActionBarActivity extends AppCompatActivity {

    /**
     * Created on first use by getHandler on the main looper; onDestroy removes everything queued
     * on it.
     */
    private Handler handler;
    private RemoteReceiver proxy;
    /**
     * Set in onDestroy; isDestroyedCompatible reads it only below API 17.
     */
    private boolean destroyed = false;
    /**
     * True from onStop until the next onStart; isHide returns it.
     */
    private boolean stop = false;
    private boolean isDisplayHomeAsUpEnabled = true;
    /**
     * Banner that remotes show, refresh or dismiss; created in onCreate, or in _onReceive if still
     * null.
     */
    private UrgeBanner mUrgeController;
    /**
     * Consumed once by onActivityResult for request code 200, then cleared.
     */
    private String requestInstallPackageUrl;

    public boolean isHide() {
        return stop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logVerbose("activity", "activity: " + this.getClass().getSimpleName() + " onCreate()");
        // Every remote goes to _onReceive; bound here and unbound in onDestroy so a destroyed
        // activity stops receiving.
        proxy = new RemoteReceiver() {
            @Override
            public void onReceive(Remote r) {
                TActionBarActivity.this._onReceive(r);
            }
        };
        proxy.bind(true);
        // Removes the action bar shadow on Lollipop and later.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP) && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);
        }

        if (mUrgeController == null) {
            mUrgeController = UrgeBanner.create(this);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Relies on mUrgeController from onCreate, so subclasses must call this after
        // super.onCreate; show(false) runs only once the banner has a view.
        if (mUrgeController.view != null) {
            mUrgeController.show(false);
        }
    }

    /**
     * Action 30001 finishes the activity, if isCanAutoFinishAtLogin allows it and it is not
     * already finishing, and returns early, so neither the subclass nor fragments see it. Any
     * other action first drives the banner (3026 show, 3027 refresh, 3030 dismiss), then reaches
     * onReceiveRemote and the fragments.
     */
    public void _onReceive(Remote remote) {
        //连接断开操作
        if (remote.action == 30001) {
            //结束掉当前activity
            if (isCanAutoFinishAtLogin()) {
                if (!this.isFinishing()) {
                    // Hides the keyboard before finishing; showKeyboard(false) does nothing when
                    // no view has focus.
                    showKeyboard(false);
                    finish();
                }
            }

            return;
        }

        // Covers a remote delivered after the receiver is bound in onCreate but before the banner
        // is created there.
        if (mUrgeController == null) {
            mUrgeController = UrgeBanner.create(this);
        }
        if (remote != null) {
            switch (remote.action) {
                case 3026:
                    mUrgeController.show(true);
                    break;
                case 3027:
                    mUrgeController.refresh();
                    break;
                case 3030:
                    mUrgeController.dismiss();
                    break;
                default:
                    break;
            }
        }

        // The subclass sees the remote before the fragments do, whatever the urge action was.
        onReceiveRemote(remote);
        handOnRemote(getSupportFragmentManager(), remote);
    }

    /** Hands the remote on to the added fragments, and theirs, which follow remotes (TFragment). */
    private static void handOnRemote(FragmentManager fm, Remote remote) {
        List<android.support.v4.app.Fragment> fragments = fm.getFragments();
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            android.support.v4.app.Fragment f = fragments.get(i);
            // A fragment that is not added is skipped together with its children; a child manager
            // is searched even when its parent is not a TFragment.
            if (f != null && f.isAdded()) {
                if (f instanceof TFragment) {
                    ((TFragment) f).onReceiveRemote(remote);
                }
                handOnRemote(f.getChildFragmentManager(), remote);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stop = false;
        // 存在未结束的音视频通话界面时，将其任务切到前台
        AVChatActivity avChatActivity = ActivityStack.InstanceHolder.instance.avChatActivity;
        // Skipped when this is the call screen itself, when its call session exists and is
        // released, or when it is finishing; a null session still counts as an ongoing call.
        if (avChatActivity != null && this != avChatActivity
                && (avChatActivity.callSession == null || !avChatActivity.callSession.isReleased())
                && !avChatActivity.isFinishing()) {
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(avChatActivity.getTaskId(), 0);
        }
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so isHide already returns true during the rest of the stop.
        stop = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Clears the support FragmentManager's saved-state mark through reflection so that popping
        // the back stack after onSaveInstanceState does not throw IllegalStateException.
        this.invokeFragmentManagerNoteStateNotSaved();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logVerbose("activity", "activity: " + this.getClass().getSimpleName() + " onDestroy()");
        destroyed = true;
        // Removes pending delayed keyboard runnables and any other posted work so none of it runs
        // on a destroyed activity.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (proxy != null) {
            proxy.bind(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            // Reapplied on every resume so a change made with setDisplayHomeAsUpEnabled, or an
            // override of displayHomeAsUpEnabled, takes effect.
            getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
        }

        // Dismisses the banner once no urge is active; a subclass whose checkUrge returns false
        // keeps it.
        if (checkUrge() && !UrgeManager.getInstance().hasActiveUrge()) {
            if (mUrgeController != null) {
                mUrgeController.dismiss();
            }
        }

        //更新会话列表
        if (FNPreferences.NEED_RELOAD_TOP_SESSION.getBoolean(true)) {
            // The flag defaults to true, so a missing value triggers a reload; it is reset before
            // loadRecentAndSyncTop so later resumes skip the reload.
            AccountPrefs.setNeedReloadTopSession(false);
            RecentManager.Holder.instance.loadRecentAndSyncTop();
        }

        //登录数据同步
        if (FNPreferences.NEED_RELOGIN.getBoolean(false)){
            // Reset first so the sync runs once per setting; the default is false, so nothing runs
            // unless the flag was set.
            AccountPrefs.setNeedRelogin(false);
            // LinkedHashSet keeps these codes in insertion order and drops repeats before
            // LoginFlow.syncData gets them.
            Set<Integer> sets = new LinkedHashSet<Integer>();
            sets.add(443);
            sets.add(501);
            sets.add(444);
            sets.add(424);
            sets.add(540);
            sets.add(410);
            sets.add(415);
            sets.add(529);
            sets.add(537);
            sets.add(900);
            sets.add(558);
            sets.add(623);
            sets.add(635);
            sets.add(432);
            LoginFlow.syncData(sets);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onNavigateUpClicked, which by default calls onBackPressed and
        // so also clears the fragment state mark.
        if (item.getItemId() == android.R.id.home) {
            onNavigateUpClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNavigateUpClicked() {
        onBackPressed();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Titles go straight to the support action bar, so one must be installed (for example by
        // installToolbar) before these setters are called.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    public void setSubTitle(CharSequence title) {
        getSupportActionBar().setSubtitle(title);
    }

    public void setSubTitle(int resId) {
        getSupportActionBar().setSubtitle(resId);
    }

    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    /**
     * 显示/关闭输入键盘
     */
    public void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // With no focused view the input method is toggled with SHOW_FORCED, because
            // showSoftInput needs a view.
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            // Hiding needs the focused view's window token; with nothing focused, nothing is
            // hidden.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showKeyboardDelayed(final View view) {
        if (view != null) {
            view.requestFocus();
        }
        // After 200 ms the keyboard opens only if the view still has focus, or if no view was
        // given.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null || view.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200L);
    }

    public void dismissKeyboardDelayed(final View view) {
        if (view != null) {
            view.requestFocus();
        }
        // Unlike showKeyboardDelayed, hides after 200 ms whether or not the view kept focus.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(false);
            }
        }, 200L);
    }

    /**
     * API 17 and later use the framework's isDestroyed; earlier versions use the destroyed flag
     * and also count a finishing activity as destroyed.
     */
    public boolean isDestroyedCompatible() {
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            return isDestroyedCompatible17();
        }
        return destroyed || super.isFinishing();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    /**
     * Returns the fragment already in f's container if there is one, and in that case f is never
     * added.
     */
    public TFragment addFragment(TFragment f) {
        List<TFragment> fs = new ArrayList<>(1);
        fs.add(f);
        List<TFragment> fsr = addFragments(fs);
        return fsr.get(0);
    }

    /**
     * Commits allowing state loss and ignores any exception.
     */
    public void removeFragment(TFragment f) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    /**
     * One transaction covers the whole list, and the result keeps its order, each entry being
     * either the fragment already in that container or the new one. For example, with the first
     * container occupied and the second empty, only the second is added and the result is
     * [existing, second].
     */
    public List<TFragment> addFragments(List<TFragment> fs) {
        List<TFragment> fsr = new ArrayList<>(fs.size());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        boolean needCommit = false;
        int count = fs.size();
        for (int i = 0; i < count; i++) {
            TFragment f = fs.get(i);
            int containerId = f.getContainerId();
            TFragment fInCache = (TFragment)fm.findFragmentById(containerId);
            if (fInCache == null) {
                transaction.add(containerId, f);
                fInCache = f;
                needCommit = true;
            }
            fsr.add(i, fInCache);
        }

        // Commits only when something was added; the exception is swallowed, so the returned
        // fragments may not be attached.
        if (needCommit) {
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }

        return fsr;
    }

    public TFragment switchContent(TFragment f) {
        return switchContent(f, false);
    }

    /**
     * Replaces whatever is in f's container; with addToBack true the change goes on the back stack
     * so Back restores the earlier fragment. f is returned even if the commit throws.
     */
    protected TFragment switchContent(TFragment f, boolean addToBack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(f.getContainerId(), f);

        if (addToBack) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }

        return f;
    }

    protected boolean displayHomeAsUpEnabled() {
        return isDisplayHomeAsUpEnabled;
    }

    public void setDisplayHomeAsUpEnabled(boolean isDisplayHomeAsUpEnabled) {
        this.isDisplayHomeAsUpEnabled = isDisplayHomeAsUpEnabled;
    }

    /**
     * 按下外部menu，传递消息
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key goes only to onMenuKeyDown and skips super; other keys take the
        // normal path.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return this.onMenuKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按下外部menu，出发消息
     *
     * @return true：事件已经处理；反之则为false
     */
    protected boolean onMenuKeyDown() {
        return false;
    }

    private void invokeFragmentManagerNoteStateNotSaved() {
            ReflectHelper.callMethodByName(getSupportFragmentManager(), "noteStateNotSaved");
    }

    /**
     * Like switchContent without the back stack, except that a commit failure prints its stack
     * trace.
     */
    protected void switchFragmentContent(TFragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(f.getContainerId(), f);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCompatible(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * 通知UI更新
     */
    public void notifyUI(int what, int action, Serializable object) {
        RemoteSender.sendRemote(what, action, object);
    }

    public void trackEvent(AnalyticsEvents.EventName event, Map<String, String> eventArgs) {
        EventTracker.trackEvent(event.value, eventArgs);
    }

    public void trackEvent(String eventId, Map<String, String> eventArgs){
    	EventTracker.trackEvent(eventId, eventArgs);
    }

    /**
     * Called from _onReceive for every remote except action 30001, before fragments get it.
     */
    public abstract void onReceiveRemote(Remote remote);

    /**
     * Hook for onResume: return false to keep the urge banner even when no urge is active.
     */
    protected boolean checkUrge() {
        return true;
    }

    public void onLogout() {
        finish();
    }

    public Activity getContext() {
        return this;
    }

    /**
     * Hook for _onReceive: return false to keep this activity open on action 30001.
     */
    protected boolean isCanAutoFinishAtLogin() {
        return true;
    }

    /**
     * 安装工具栏，使用默认返回图标
     */
    public Toolbar installToolbar() {
        return installToolbar(R.drawable.arrow);
    }

    /**
     * 安装工具栏，使用指定的返回图标
     */
    public Toolbar installToolbar(int resId) {
        // Acts only when the layout has R.id.toolbar; otherwise nothing is installed and null is
        // returned.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(resId);
        }
        return toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only for request code 200 with RESULT_OK and a stored URL; clearing the URL
        // stops a later result from installing again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(requestInstallPackageUrl)) {
                ApkInstaller.installApk(requestInstallPackageUrl);
                requestInstallPackageUrl = null;
            }
        }
    }

    public void setRequestInstallPackageUrl(String requestInstallPackageUrl) {
        this.requestInstallPackageUrl = requestInstallPackageUrl;
    }
}
