/*
 * Handles the result of an icon upload: a status of 200 with a non-empty URL becomes a user-info
 * update that carries that URL as the new icon, and any other outcome shows a retry toast and
 * dismisses the progress dialog.
 */
package im.yixin.b.qiye.module.me;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.RequestCallbackWrapper;

import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;

public final class IconUploadCallback extends RequestCallbackWrapper {
    final Context context;

    public IconUploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(int code, Object result, Throwable exception) {
        String url = (String) result;
        if (code != 200 || TextUtils.isEmpty(url)) {
            ToastUtil.showToast(context, "上传失败，请重新上传");
            ProgressDialogs.dismiss();
            return;
        }
        // The progress dialog is not dismissed on this path.
        UpdateUserInfoReqInfo reqInfo = new UpdateUserInfoReqInfo();
        reqInfo.setIcon(url);
        FNHttpClient.updateUserInfo(reqInfo);
    }
}
