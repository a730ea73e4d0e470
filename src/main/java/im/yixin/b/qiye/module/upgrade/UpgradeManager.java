/*
 * Checks the server for new app versions, reminds the user, and downloads and installs the update
 * package. checkUpgrade requests upgrade info when more than six hours have passed since the last
 * successful check, and shows a reminder from the cached response when more than a day has passed
 * since the last reminder. processUpgrade takes the request result, caches it as JSON in
 * preferences, and then either shows the reminder or starts downloading. A forced update logs the
 * user out, and checkUpgradeInLogin later opens a non-cancelable dialog from that cache. A
 * download reuses a cached package whose size and MD5 match, and shows progress through
 * notifications before launching the installer.
 */
package im.yixin.b.qiye.module.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.NullSafeClickListener;
import im.yixin.b.qiye.common.util.ApkInstaller;
import im.yixin.b.qiye.common.util.HandlerUtils;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.upgrade.download.DownException;
import im.yixin.b.qiye.module.upgrade.download.DownFileListener;
import im.yixin.b.qiye.module.upgrade.download.DownFileTask;
import im.yixin.b.qiye.module.upgrade.notify.FNProgressNotifyManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.io.File;

/**
 * 升级逻辑处理
 */
public class UpgradeManager {

    public static final String TAG = "UpgradeManager";

    private final static long MILLIS_PER_DAY  = 24 * 3600 * 1000l;//24小时弹窗提醒

    private final static long MILLIS_SIX_HOUR = 6 * 3600 * 1000l;//6小时检查请求时间间隔

    /**
     * 处理升级检查请求的结果
     */
    public void processUpgrade(Activity atv, Remote remote, boolean isCheckOp) {
        // Only a successful response changes state. A failure leaves the check time alone, so the
        // next checkUpgrade requests again.
        FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
        if (trans.isSuccess()) {
            saveCheckTime();
            GetUpgradeReqInfo reqData = (GetUpgradeReqInfo) trans.getReqData();
            GetUpgradeResInfo resData = (GetUpgradeResInfo) trans.getResData();

            String json = JSON.toJSONString(resData);
            // This cached JSON is what checkUpgrade and checkUpgradeInLogin read later.
            FNPreferences.ENFORCE.put(json);
            // isCheckOp chooses between reminding the user and downloading the package at once
            // without a dialog.
            if(isCheckOp){
                showRemind(atv, resData, reqData.isForceCheck());
            }else{
                downAPK(resData);
            }
        }
    }

    private UpgradeManager() {}

    public static UpgradeManager getInstance(){
        // Each call builds a new instance, so the dialog fields below are shared only between
        // calls made on the same instance.
        return new UpgradeManager();
    }

    /**
     * Kept so that a dialog still showing can be dismissed before a new one opens. Each dismiss
     * listener clears its field.
     */
    private BaseAlertDialog remindDialog, forceDialog;

    public HttpTrans checkUpgrade(Activity atv){
        HttpTrans trans = null;
        // needCheck compares against the time saved by processUpgrade on success. With no saved
        // time it reads 0, so the first call always sends a request.
        if(needCheck()){
            LogUtil.logVerbose(TAG, "checkUpgrad: 满6小时，开始请求升级信息");
            // This request is returned to the caller, or null is returned when the interval has
            // not passed. The daily reminder below runs either way from the cached response.
            trans = FNHttpClient.getUpgradeMsg(true);
        }
        if(needRemind()){
            LogUtil.logVerbose(TAG, "checkUpgrad: 满24小时，弹窗提醒");
            String json = FNPreferences.ENFORCE.getString("");
            if(!TextUtils.isEmpty(json)){
                LogUtil.logVerbose(TAG, "checkUpgrad: 本地保存的升级信息为：" + json);
                // The cached response is shown with isForceCheck false, so the reminder interval
                // is not reset here.
                showRemind(atv, JSON.parseObject(json, GetUpgradeResInfo.class), false);
            }else{
                LogUtil.logVerbose(TAG, "checkUpgrad: 本地保存的升级信息为空");
            }
        }else{
            LogUtil.logVerbose(TAG, "checkUpgrad: 不满24小时，不弹窗提醒");
        }
        return trans;
    }

    public void checkUpgradeInLogin(){
        String json = FNPreferences.ENFORCE.getString("");
        if(!TextUtils.isEmpty(json)){
            final GetUpgradeResInfo resInfo = JSON.parseObject(json, GetUpgradeResInfo.class);
            // Only forced updates are acted on at login; other cached responses are ignored here.
            if(resInfo.getEnforce() == 1){
                // 与当前版本号比较
                if(BuildInfo.getBuildNumber() < Long.parseLong(resInfo.getVersionCode())){
                    // Saving the remind time first also holds off the daily reminder in
                    // checkUpgrade for 24 hours.
                    saveRemindTime();
                    openEnforceUpgradeDialog(resInfo);
                }
            }
        }
    }

    private void openEnforceUpgradeDialog(final GetUpgradeResInfo data) {
        if(forceDialog != null && forceDialog.isShowing()){
            forceDialog.dismiss();
        }

        String title = String.format("发现新版本%s", data.getVersion());
        String content = joinTitleAndContent(data.getTitle(), data.getContent());
        // The dialog attaches to whatever activity is on top of the stack; if there is none,
        // nothing is shown.
        final Activity atv = ActivityStack.InstanceHolder.instance.getTopActivity();
        if(atv == null){
            return;
        }
        String okString = atv.getResources().getString(R.string.upgrage_dialog_confirm);
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(atv, "开始下载升级包...");
                downAPK(data);
            }
        };
        forceDialog = new BaseAlertDialog(atv, (byte) 0);
        if (TextUtils.isEmpty(title)) {
            forceDialog.setTitleVisible(false);
        } else {
            forceDialog.setTitle(title);
        }
        if (TextUtils.isEmpty(content)) {
            forceDialog.setMessageVisible(false);
        } else {
            forceDialog.setMessage(content);
        }
        // Back and outside taps cannot dismiss it; only the button acts, and it starts the
        // download.
        forceDialog.setCancelable(false);
        // Falls back to the generic acknowledge text when the confirm string is empty.
        forceDialog.setPositiveButton(TextUtils.isEmpty(okString) ? atv.getString(R.string.iknow) : okString, -99999999, new NullSafeClickListener(listener));
        forceDialog.show();
        // Clearing the field on dismiss means the isShowing check above only ever sees a dialog
        // from this instance that has not yet been dismissed.
        forceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              forceDialog = null;
            }
        });
    }


    /**
     * 是否强制升级，是要直接处理升级逻辑的；否要本地保存，然后显示弹窗提醒
     */
    private void showRemind(Activity atv, GetUpgradeResInfo data, boolean isForceCheck){
        // Nothing happens unless the response reports an update and its versionCode is above the
        // current build number.
        if(data.getExistUpdate() > 0){
            if(BuildInfo.getBuildNumber() < Long.parseLong(data.getVersionCode())){//有新版本,直接把对应数据保存本地，等待用户选择触发
                LogUtil.logVerbose(TAG, "showRemind: 有更新");
                if(data.getEnforce() == 1){
                    LogUtil.logVerbose(TAG, "showRemind: 强制更新");
                    saveRemindTime();
                    // A forced update shows no dialog here; it logs out with code 10 instead.
                    // checkUpgradeInLogin opens the forced dialog from the cached response.
                    LoginFlow.logout(10);
                }else if(data.getEnforce() == 2){
                    LogUtil.logVerbose(TAG, "showRemind: 非强制更新");
                    if (isForceCheck) {//操作强制检查更新，立马清空提醒时间
                        // Zeroing the remind time makes needRemind true on the next line, because
                        // the time since 0 is far more than a day. A user-started check therefore
                        // always shows the dialog.
                        FNPreferences.UPGRADE_REMIND.put(0L);
                    }
                    if(needRemind()){
                        LogUtil.logVerbose(TAG, "showRemind: 需要提醒升级");
                        // Saved before the dialog opens, so no other reminder appears for 24 hours
                        // whether or not the user accepts.
                        saveRemindTime();
                        openNormalUpgradeDialog(atv, data);
                    }else{
                        LogUtil.logVerbose(TAG, "showRemind: 不需要提醒升级");
                    }
                }else{
                    LogUtil.logVerbose(TAG, "showRemind: 没有更新");
                }
            }
        }
    }

    private void openNormalUpgradeDialog(Activity atv, final GetUpgradeResInfo data ){
        if(remindDialog != null && remindDialog.isShowing()){
            LogUtil.logVerbose(TAG,"openNormalUpgradeDialog: 提醒弹窗已存在，先关闭");
            remindDialog.dismiss();
        }

        String title = String.format("发现新版本%s", data.getVersion());
        String content = joinTitleAndContent(data.getTitle(), data.getContent());
        LogUtil.logVerbose(TAG,"openNormalUpgradeDialog: 创建新的提醒弹窗并显示");
        // OK starts the download; cancel only closes the dialog.
        remindDialog = MessageDialogs.showOkCancelDialog(atv, title, content, atv.getResources().getString(R.string.upgrage_dialog_confirm),
                atv.getResources().getString(R.string.cancel),
                false, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        downAPK(data);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                });
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }
        });
        remindDialog.show();
    }

    private void downAPK(GetUpgradeResInfo data){
        String upgradePackDir = StoragePaths.getFileDir();
        if(upgradePackDir == null){
            ToastUtil.showToast(UserSession.getContext(), "升级包保存失败，请稍后重试");
            return;
        }
        // The package always goes to the same fixed file name, so a later call can find an earlier
        // download.
        File file = new File(upgradePackDir, "YixinWork.apk");
        if(file.exists()){
            // A cached package is installed only if its length equals the expected size and its
            // MD5 matches. For example, an expected 20,000,000 bytes against a 19,500,000-byte
            // partial file starts a fresh download without hashing.
            if(data.getSize() == file.length()){
                if(Md5Utils.verifyMd5(data.getMd5(), file.getAbsolutePath())){
                    ApkInstaller.installApk(file.getAbsolutePath());
                    return;
                }else{
                    downloadAsync(data, getDownFileListener(data));
                }
            }else{
                downloadAsync(data, getDownFileListener(data));
            }
        }else{
            downloadAsync(data, getDownFileListener(data));
        }
    }

    /**
     * Each callback posts its work to the main handler, so notification updates, the installer and
     * dialogs run on the main thread.
     */
    private DownFileListener getDownFileListener(final GetUpgradeResInfo data) {
        return new DownFileListener() {

            @Override
            public void onStartDownload() {
                HandlerUtils.getMainHandler(UserSession.getContext()).post(new Runnable() {
                    @Override
                    public void run() {
                            FNProgressNotifyManager.getInstance(UserSession.getContext()).showStartNotify();
                    }
                });
            }

            @Override
            public void onDownloading(final int progress, final float downMBytes, final float totalSize) {
                HandlerUtils.getMainHandler(UserSession.getContext()).post(new Runnable() {
                    @Override
                    public void run() {

                        FNProgressNotifyManager.getInstance(UserSession.getContext()).setProgress(progress, downMBytes, totalSize);
                    }
                });
            }

            @Override
            public void onDownloaded() {
                HandlerUtils.getMainHandler(UserSession.getContext()).post(new Runnable() {

                    @Override
                    public void run() {
                        // Rebuilds the fixed path used by downAPK instead of taking it from the
                        // download task.
                        File file = new File(StoragePaths.getFileDir(), "YixinWork.apk");
                        ApkInstaller.installApk(file.getAbsolutePath());
                        FNProgressNotifyManager.getInstance(UserSession.getContext()).showEndNotify(file.getAbsolutePath());
                    }
                });
            }

            @Override
            public void onError(final DownException e) {
                HandlerUtils.getMainHandler(UserSession.getContext()).post(new Runnable() {
                    @Override
                    public void run() {
                        FNProgressNotifyManager.getInstance(UserSession.getContext()).clearNotify();
                        // Only IO errors offer a retry dialog; any other error code just clears
                        // the notification.
                        if(e.getErrorCode() == DownException.DownErrorCode.IO){
                            openDownloadFailureDialog(data);
                        }
                    }
                });
            }

        };
    }

    private void openDownloadFailureDialog(final GetUpgradeResInfo data) {
        Activity atv = ActivityStack.InstanceHolder.instance.getTopActivity();
        if(atv == null){
            return;
        }
        MessageDialogs.showOkCancelDialog(atv, null, atv.getResources().getString(R.string.upgrage_failure), atv.getResources().getString(R.string.upgrage_down_again),
                atv.getResources().getString(R.string.cancel), false, new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        // A retry starts only when the network check passes. The check is given
                        // the network-unavailable message string.
                        if(NetworkUtils2.checkNetworkWithMessage(UserSession.getContext(), R.string.network_is_not_available)){
                        downAPK(data);
                        }
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
    }

    private void downloadAsync(GetUpgradeResInfo data, DownFileListener listener) {
        ToastUtil.showToast(UserSession.getContext(), R.string.upgrade_start_loading);
        // The task gets the URL, expected size and MD5, and the listener is attached before
        // download starts.
        DownFileTask task = DownFileTask.getInstance(data.getPackUrl(), data.getSize(), data.getMd5());
        task.setDownFileListener(listener);
        task.download();
    }

    private static String joinTitleAndContent(String title, String content) {
        // Without a title the content is used alone; otherwise the title goes on its own line, so
        // "1.2" and "Fixes" become "1.2\r\nFixes".
        if(TextUtils.isEmpty(title)){
            return content;
        }
        return title + "\r\n" + content;
    }

    private static void saveRemindTime(){
        long now = System.currentTimeMillis();
        FNPreferences.UPGRADE_REMIND.put(now);
    }

    private static void saveCheckTime(){
        long now = System.currentTimeMillis();
        FNPreferences.UPGRADE_CHECK.put(now);
    }

    /**
     * 是否要提醒
     */
    private static boolean needRemind(){
        long lastTime = FNPreferences.UPGRADE_REMIND.getLong(0);
        long now = System.currentTimeMillis();
        // Strictly more than 24 hours must pass since the saved time. With nothing saved, lastTime
        // is 0 and the result is true.
        if(now - lastTime > MILLIS_PER_DAY){
            return true;
        }
        return false;
    }

    /**
     * 是否要请求升级检查
     */
    private static boolean needCheck() {
        long lastTime = FNPreferences.UPGRADE_CHECK.getLong(0);
        long now = System.currentTimeMillis();
        // Same rule with six hours: after a successful check, the next request is allowed only
        // once more than 21,600,000 ms have passed.
        if (now - lastTime > MILLIS_SIX_HOUR) {
            return true;
        }
        return false;
    }
}
