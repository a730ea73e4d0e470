/*
 * Decides whether an app can be opened, based on the status its callback reports, and fetches the
 * app list from the server when it can't. checkAppExist stores the callback and either reports the
 * app present at once or shows a progress dialog and requests the list. refreshAppStatus re-reads
 * the status from the stored callback and reports present or absent, so it depends on
 * checkAppExist having run first.
 */
package im.yixin.qiye.module.session.helper;

import android.app.Activity;
import android.content.Context;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.FNHttpClient;

public final class AppStatusChecker {

    /**
     * Kept between calls so refreshAppStatus can reuse it; passing null to checkAppExist clears
     * it.
     */
    private AppStatusCallback appStatusCallback;


    public void checkAppExist(AppStatusCallback callback, Context activity, int type){
        appStatusCallback = callback;
        if(appStatusCallback == null){
            return;
        }
        if(appStatusCallback.appStatus() == AppAideHelper.AppStatus.msgapp){
            appStatusCallback.onAppExist();
        }else if(appStatusCallback.appStatus() == AppAideHelper.AppStatus.normal){
            appStatusCallback.onAppExist();
        } else {  // 不存在，或者不可见， 打开一个刷新对话框, 重新获取下最新的应用状态
            // The progress dialog is shown only for an Activity context; instanceof also rules
            // out null.
            if(activity instanceof Activity)
                ProgressDialogs.show(activity, "请求中...", true);
            FNHttpClient.getAppList(UserSession.getAccount(), type);
        }
    }

    public void refreshAppStatus(){
        if(appStatusCallback != null) {
            if(appStatusCallback.appStatus() == AppAideHelper.AppStatus.msgapp){
                appStatusCallback.onAppExist();
            }else if(appStatusCallback.appStatus() == AppAideHelper.AppStatus.normal){
                appStatusCallback.onAppExist();
            } else {
                // Only this path reports absence; checkAppExist never calls onAppNotExist itself.
                appStatusCallback.onAppNotExist(appStatusCallback.appStatus());
            }
        }
    }

    public interface AppStatusCallback {
        AppAideHelper.AppStatus appStatus();

        void onAppExist();

        void onAppNotExist(AppAideHelper.AppStatus status);
    }
}
