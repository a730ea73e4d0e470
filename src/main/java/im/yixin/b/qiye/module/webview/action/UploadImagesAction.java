/*
 * Runs a web-page request to upload local images and reports one combined result back to the page.
 * excute checks storage permission and either starts doUpload at once or hands the action to
 * JsActionManager until onRequestPermissionsResult arrives. doUpload reads the "ids" array from
 * the message params and calls uploadImage once per path. Each path ends in onImageUploaded,
 * either at once when it is rejected or later from the NOS upload callback. The fields imageCount
 * and uploadResults are reset by every doUpload, and the page gets its success reply only when the
 * number of results reaches imageCount.
 */
package im.yixin.b.qiye.module.webview.action;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.nos.NosService;

import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.io.File;

public class UploadImagesAction extends JsAction {

    /**
     * Number of ids expected in the current batch; completion is detected by comparing it with the
     * size of uploadResults.
     */
    private int imageCount;
    /**
     * One entry per processed path, whether it succeeded or failed; replaced by a new array on
     * each doUpload.
     */
    private JSONArray uploadResults;

    public UploadImagesAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }


    @Override
    public void excute() {
        requsetCode = RequestCode.ACCESS_STORAGE;
        // When requestPermission returns true the upload starts now; otherwise the action is
        // passed to JsActionManager for the permission result.
        if (requestPermission(requsetCode,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            doUpload();
        } else {
            JsActionManager.getInstance(mFragment).saveActionForPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grandResults) {
        // Only the first grant result is checked, and an empty array counts as denied, so the page
        // gets a permission error.
        if (grandResults.length > 0 && grandResults[0] == PackageManager.PERMISSION_GRANTED) {
            doUpload();
        } else {
            sendErrorResult();
            if (VersionUtil.isAtLeast(Build.VERSION_CODES.M)) {
                // From Android M on, a false rationale result leads to a dialog asking the user to
                // enable the permission by hand.
                if (permissions.length > 0 && !mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                    // 提示需手动打开权限
                    MessageDialogs.showDialogFromResIds(mActivity,
                            R.string.permission_dialog_title,
                            R.string.open_ablum_permission, R.string.login_kickout_ok,
                            true, null);
                }
            }
        }
    }

    private void sendErrorResult() {
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION));
    }

    /**
     * Failed paths are recorded with a null url; fileSize is added only when the file still
     * exists, so entries can differ in shape.
     */
    private void putResult(String filePath, String newUrl) {
        JSONObject result = new JSONObject();
        result.put("id", filePath);
        result.put("url", newUrl);
        File file = new File(filePath);
        if (file.exists()) {
            result.put("fileSize", file.length());
        }
        uploadResults.add(result);
    }

    private void doUpload() {
        String params = jsMessage.params;
        uploadResults = new JSONArray();
        // With null params nothing is sent back to the page.
        if (params != null) {
            JSONObject jsonObject = JSON.parseObject(params);
            JSONArray ids = jsonObject == null ? null : jsonObject.getJSONArray("ids");
            // A missing or empty ids array gives a count of 0 and a failure reply; for example,
            // ids ["a","b"] gives 2 uploads and 2 expected results.
            imageCount = ids == null ? 0 : ids.size();
            if (imageCount > 0) {
                for (int i = 0; i < imageCount; i++) {
                    final String path = ids.getString(i);
                    uploadImage(path);
                }
            } else {
                JSONObject error = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                error.put("data", "上传图片列表为空");
                callJs(error);
            }
        }
    }

    // 上传到nos
    public void uploadImage(final String path) {
        // Empty paths and paths not listed in GetImagesAction.returnedIds are still reported, with
        // a null url, so that the result count can reach imageCount.
        if (TextUtils.isEmpty(path) || !GetImagesAction.returnedIds.contains(path)) {
            onImageUploaded(path, null);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            onImageUploaded(path, null);
            return;
        }
        String mime = FileUtil.getMimeTypeByName(file.getAbsolutePath());
        // When no MIME type is found from the file name, the upload is labelled image/jpeg.
        if (TextUtils.isEmpty(mime)) {
            mime = "image/jpeg";
        }
        // upload
        NIMClient
                .getService(NosService.class)
                .upload(file, mime)
                .setCallback(new RequestCallbackWrapper<String>() {

                    @Override
                    public void onResult(int code, final String url, Throwable exception) {
                        // The upload counts as a success only with RES_SUCCESS and a non-empty
                        // url.
                        if (code == ResponseCode.RES_SUCCESS && !TextUtils.isEmpty(url)) {
                            onImageUploaded(path, url);
                        } else {
                            onImageUploaded(path, null);
                        }
                    }
                });
    }

    private void onImageUploaded(String filePath, String newUrl) {
        putResult(filePath, newUrl);
        // With 3 ids, only the third recorded result triggers the reply; if the activity is gone
        // or finishing, the results are not sent.
        if (isAllUploadFinish()) {
            if (mActivity != null && !mActivity.isFinishing()) {
                JSONObject baseJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                baseJSON.put("data", uploadResults);
                callJs(baseJSON);
            }
        }
    }

    /**
     * 是否所有图片处理完成
     */
    private boolean isAllUploadFinish() {
        // Before any doUpload the array is null, so nothing counts as finished.
        if (uploadResults != null) {
            return uploadResults.size() == imageCount;
        }
        return false;
    }

}
