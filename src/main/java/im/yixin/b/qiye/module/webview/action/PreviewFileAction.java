/*
 * Opens a preview for a file the web page describes by url, fileName, fileSize and fileType. Only
 * an empty url is rejected, with a PARAMERROR reply; otherwise SUCCESS is sent before any screen
 * opens. A type that FileUtil counts as an image opens the image previewer on that single url. Any
 * other type is wrapped in an EmailAttachment and handed to the attachment screen with a local
 * path under the important_notice storage subfolder.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.File;
import java.util.ArrayList;

public class PreviewFileAction extends JsAction {

    public PreviewFileAction(JSMessage message, YXWebViewFragment fragment) {
        super(message, fragment);
    }

    @Override
    public void excute() {
        final String fileUrl = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "url");
        final String fileName = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "fileName");
        long fileSize = JsonParseUtil.getLongFromJsonByKey(jsMessage.params, "fileSize");
        final String fileType = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "fileType");

        boolean success = isDataValid(fileUrl);
        if (!success) {
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
            return;
        }

        // SUCCESS goes out as soon as the url passes, so the page sees success even when the
        // activity check below then opens nothing.
        callJs(getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS));

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        String ex = "." + fileType;
        if (FileUtil.isImageFile(ex)) {
            ArrayList<String> imgs = new ArrayList<>(1);
            imgs.add(fileUrl);
            PreviewUrlOrFileActivity.startAt(mActivity, imgs, 0);
        } else {
            EmailAttachment eat = new EmailAttachment();
            eat.setUrl(fileUrl);
            eat.setSize(fileSize);
            eat.setDisplayName(fileName);
            // The md5 of the url names the local file, so one url always maps to one path, e.g. a
            // url hashing to abc with fileType pdf gives the subfolder plus abc.pdf.
            String name = Md5Utils.md5(fileUrl);
            String path;
            // The type becomes an extension only when it is non-null and has no slash or
            // backslash, so it cannot add directory levels; otherwise the bare hash is the file
            // name.
            if(fileType != null && fileType.indexOf('/') < 0 && fileType.indexOf('\\') < 0){
                path = StoragePaths.getSubDir("important_notice") + File.separator + name +"."+ fileType;
            }else {
                path = StoragePaths.getSubDir("important_notice") + File.separator + name;
            }

            eat.setPath(path);
            eat.setExtension(fileType);
            AttachmentActivity.start(mActivity, eat);
        }
    }

    private boolean isDataValid(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return false;
        }

        return true;
    }
}
