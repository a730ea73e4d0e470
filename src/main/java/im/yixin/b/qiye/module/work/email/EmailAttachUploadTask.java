/*
 * Uploads a list of local files as attachments to one compose session and reports a single outcome
 * through OnUploadCallback. execute reads the stored email auth info and pulls the Coremail and
 * mail_upx values out of its cookie string to build the upload URL and headers. It then starts one
 * upload task per file. Each task's listener counts completions in the shared finishNum field, and
 * success fires only when that count reaches the file count. The first failure reports
 * onUploadFailed and clears the callback, so later events stay silent.
 */
package im.yixin.b.qiye.module.work.email;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.download.DownloadTask;
import im.yixin.b.qiye.common.download.DownloadTasks;
import im.yixin.b.qiye.common.download.TaskListener;
import im.yixin.b.qiye.common.download.TaskState;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

/**
 * 邮件附件上传类
 */
public class EmailAttachUploadTask {

    //待上传的文件
    private List<String> files;

    private String composeId;

    private OnUploadCallback callback;

    /**
     * Every task listener shares this counter. It counts each TASK_COMPLETE event, including those
     * whose result URL is null.
     */
    int finishNum = 0;

    public EmailAttachUploadTask(List<String> files, String composeId, OnUploadCallback callback) {
        this.files = files;
        this.composeId = composeId;
        this.callback = callback;
    }

    /**
     * Only silences further reporting. Tasks that have already started are not stopped.
     */
    public void removeCallBack(){
        callback = null;
    }

    public void execute() {
        // A null or empty list counts as success at once, before any auth info is read.
        if (files == null || files.size() <= 0) {
            if (callback != null) {
                callback.onUploadSucceed();
            }
            return;
        }
        final InlineEmailAuthResInfo authInfo = EmailProvider.getEmailAuth();
        if (authInfo == null) {
            if (callback != null) {
                callback.onUploadFailed();
            }
            return;
        }
        // host 取 Coremail cookie 值按 % 拆分后的最后一段，上传服务器取 mail_upx cookie 值 | 之前的部分
        String[] split = authInfo.getCookie().split(";");
        String coremailCookie = null;
        String host = null;
        String uploadHost = null;
        for (String item : split) {
            if (item.trim().startsWith("Coremail")) {
                coremailCookie = item.split("=")[1];
            } else if (item.trim().startsWith("mail_upx")) {
                uploadHost = item.split("=")[1].split("\\|")[0];
            }
        }
        // Without a Coremail part the whole upload fails before any task starts.
        if (coremailCookie == null) {
            if (callback != null) {
                callback.onUploadFailed();
            }
            return;
        }
        // Keeps the text after the last '%', so "x%y%z" gives host "z". A value with no '%' is
        // used whole.
        if (!TextUtils.isEmpty(coremailCookie)) {
            host = coremailCookie.split("%")[coremailCookie.split("%").length - 1];
        }
        String urlPrefix = "https://";
        String url = urlPrefix + uploadHost + "/upxmail/upload?sid="
                + authInfo.getSid()
                + "&uid="
                + ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount())
                + "&cid=" + composeId
                + "&host=" + host
                + "&ver=jy5&agent=native";
        // One header set serves all files: Host is the upload host, and Mail-Upload-cmc is the
        // URL-encoded Coremail value. It is passed to each attachment as a JSON string.
        JSONObject headers = new JSONObject();
        headers.put("Host", uploadHost);
        headers.put("Mail-Upload-cmc", URLEncoder.encode(coremailCookie));
        for (String path : files) {
            EmailAttachment emailAttachment = createAttachment(path, url, headers.toJSONString());
            DownloadTask task = DownloadTasks.createUploadTask(emailAttachment);
            task.listener = new TaskListener() {

                @Override
                public void onEvent(TaskState state, Object... params) {
                    switch (state) {
                        case TASK_COMPLETE:
                            // The finished task is removed from DownloadTasks before its result is
                            // checked.
                            DownloadTasks.removeTask(emailAttachment);
                            finishNum++;
                            // params[0] is the result URL. A null value is treated as a failed
                            // upload, even though finishNum has already been incremented.
                            String url = (String) params[0];
                            if (url == null) {
                                if (callback != null) {
                                    callback.onUploadFailed();
                                    removeCallBack();
                                }
                                break;
                            }
                            // Success fires only once every file has completed. An earlier failure
                            // has already cleared the callback, so success cannot follow a
                            // failure.
                            if (finishNum == files.size()) {
                                if (callback != null) {
                                    callback.onUploadSucceed();
                                }
                            }
                            break;
                        case TASK_FAILED:
                            DownloadTasks.removeTask(emailAttachment);
                            if (callback != null) {
                                callback.onUploadFailed();
                                removeCallBack();
                            }
                            break;
                    }
                }
            };
            task.start();
        }
    }

    /**
     * Builds the descriptor the upload task consumes. The cookie parameter carries the headers
     * JSON, while the cookie field gets the full auth cookie read again from EmailProvider. The
     * size comes from File.length, which is 0 for a missing file. The content type falls back to
     * image/jpeg when no MIME type is found for the name.
     */
    private EmailAttachment createAttachment(String path, String url, String cookie) {
        File fd = new File(path);
        long fileSize = fd.length();
        EmailAttachment result = new EmailAttachment();
        result.setPath(path);
        result.setUrl(url);
        result.setSize(fileSize);
        result.setHeaders(cookie);
        String mimeType = FileUtil.getMimeTypeByName(path);
        result.setContentType(TextUtils.isEmpty(mimeType) ? "image/jpeg" : mimeType);
        result.setCookie(EmailProvider.getEmailAuth().getCookie());
        String fileName = FileUtil.getFileName(path);
        result.setDisplayName(fileName);
        return result;
    }


    public interface OnUploadCallback {

        void onUploadSucceed();

        void onUploadFailed();
    }
}
