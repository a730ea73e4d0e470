/*
 * Uploads a local file named by the web page as a mail attachment and reports the server's answer
 * back to the page. excute first asks for READ_EXTERNAL_STORAGE under the OPEN_ALBUM request code.
 * Once the permission is granted, either at once or later through onRequestPermissionsResult,
 * doUpload checks that the file exists. It wraps the file in an EmailAttachment built by
 * createAttachment and starts an upload task from DownloadTasks. The task's listener turns
 * completion or failure into a JSON reply through callJs.
 */
package im.yixin.b.qiye.module.work.email.action;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.download.DownloadTask;
import im.yixin.b.qiye.common.download.DownloadTasks;
import im.yixin.b.qiye.common.download.TaskListener;
import im.yixin.b.qiye.common.download.TaskState;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.VersionUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.qiye.R;

import java.io.File;

public class UploadAttachmentAction extends JsAction {

    public UploadAttachmentAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage,fragment);
    }

    @Override
    public void excute() {
        requestUpload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        if (requestCode == RequestCode.OPEN_ALBUM) {// 相册
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doUpload();
            } else {
                // A denial answers the page with DEVICE_PERMISSION. On Android 6.0 and later, a
                // false shouldShowRequestPermissionRationale after a denial means the system will
                // not prompt again. In that case a dialog with the album permission message is
                // shown.
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.DEVICE_PERMISSION));
                if (VersionUtil.isAtLeast(android.os.Build.VERSION_CODES.M)) {
                    if (permissions.length > 0 && ! mActivity.shouldShowRequestPermissionRationale(permissions[0])) {
                        MessageDialogs.showDialogFromResIds(mActivity,  R.string.permission_dialog_title,  R.string.open_ablum_permission,  R.string.login_kickout_ok,  true,null);
                    }
                }
            }
        }
    }


    private void requestUpload() {
        requsetCode = RequestCode.OPEN_ALBUM;
        String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;

        // If requestPermission returns true, the upload starts immediately. Otherwise the action
        // is kept with saveActionForPermission until onRequestPermissionsResult above runs.
        if(requestPermission(RequestCode.OPEN_ALBUM,permission)) {
            doUpload();
        }else {
            JsActionManager.getInstance(mFragment).saveActionForPermission(this);
        }
    }

    private void doUpload() {
        JSONObject dataJson = JSON.parseObject(jsMessage.params);
        if(dataJson != null) {
            String url = dataJson.getString("url");
            JSONObject headers = dataJson.getJSONObject("headers");
            // The "id" param holds the local file path, not a server id.
            final String path = dataJson.getString("id"); //local path

            // A missing id becomes "", and new File("") never exists, so it also ends in
            // PARAMERROR.
            File file = new File(path == null ? "" : path);
            if(!file.exists()) { //文件不存在，直接返回失败
                callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
                return;
            }
            // headers must be present in params. It is passed on to the attachment serialized as
            // JSON text.
            final EmailAttachment emailAttachment = createAttachment(path,url, headers.toJSONString());
            DownloadTask task = DownloadTasks.createUploadTask(emailAttachment);
            task.listener = new TaskListener() {
                @Override
                public void onEvent(TaskState taskState, Object ... objs) {
                    // Only failure and completion are handled, and other states are ignored. Both
                    // first remove the task from DownloadTasks, keyed by the same attachment
                    // object.
                    switch (taskState) {
                        case TASK_FAILED:
                            DownloadTasks.removeTask(emailAttachment);
                            JSONObject failJson = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                            callJs(failJson);
                            break;
                        case TASK_COMPLETE:
                            DownloadTasks.removeTask(emailAttachment);
                            // objs[0] is the response body as text. It is parsed and sent under
                            // "data" in a SUCCESS reply, while a null body is reported as FAILURE.
                            String value = (String)objs[0];
                            if(value != null) {
                                JSONObject map = JSON.parseObject(value);
                                JSONObject successJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                                successJson.put("data",map);
                                callJs(successJson); //送去web
                            }else {
                                JSONObject emptyJson = getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                                callJs(emptyJson);
                            }
                            break;
                    }
                }
            };
            task.start();
        }else {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));

        }
    }

    private EmailAttachment createAttachment(final String path,final String url,final String headers) {
        // The size is read from the file's length when the attachment is built.
        File file = new File(path);
        EmailAttachment emailAttachment = new EmailAttachment();
        emailAttachment.setPath(path);
        emailAttachment.setUrl(url);
        emailAttachment.setSize(file.length());
        emailAttachment.setHeaders(headers);

        String contentType = FileUtil.getMimeTypeByName(path);
        // When the name yields no MIME type, the file is sent as image/jpeg.
        if(TextUtils.isEmpty(contentType)) {
            contentType = "image/jpeg";
        }
        emailAttachment.setContentType(contentType);
        // The cookie comes from the current email auth, so the upload carries the same session as
        // the mail page.
        emailAttachment.setCookie(EmailProvider.getEmailAuth().getCookie());
        emailAttachment.setDisplayName(FileUtil.getFileName(path));
        return emailAttachment;
    }
}
