/*
 * Opens a mail attachment the web page points at. It acknowledges the request to the page at once.
 * gif, jpg, jpeg and png files are shown in PreviewUrlOrFileActivity straight from their URL, with
 * the mail cookie as a header. Every other type goes to AttachmentActivity with a local path
 * derived from the message and part ids.
 */
package im.yixin.b.qiye.module.work.email.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.b.qiye.common.util.text.Md5Utils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.File;
import java.util.ArrayList;

public class ViewAttachmentAction extends JsAction {

    public ViewAttachmentAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage,fragment);
    }

    @Override
    public void excute() {
        JSONObject dataJson = JSON.parseObject(jsMessage.params);

        if(dataJson != null) {

            String url = dataJson.getString("url");
            // size stays 0 when the page sends none.
            long size = 0;
            if(dataJson.containsKey("size")) {
                size = dataJson.getLong("size");
            }
            String fileName = dataJson.getString("fileName");
            String contentType = dataJson.getString("contentType");
            String mid = dataJson.getString("mid");
            String part = dataJson.getString("part");
            // The key is the MD5 of mid and part joined with no separator, so the same part of the
            // same message maps to the same file name each time. For example, mid "m1" with part
            // "2" hashes the text "m12".
            String fileKey = Md5Utils.md5(mid+part);

            String ext = FileUtil.getFileExtension(fileName);

            JSONObject successJson = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            // SUCCESS goes out before the activity check and before anything opens, so the page
            // receives it even if nothing is shown.
            callJs(successJson);

            if(mActivity == null || mActivity.isFinishing())
                return;


            // The comparison ignores case, so "PHOTO.JPG" takes the preview branch.
            if("jpg".equalsIgnoreCase(ext)||"jpeg".equalsIgnoreCase(ext)||"png".equalsIgnoreCase(ext)||"gif".equalsIgnoreCase(ext)) {
                // 预览图片
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(url);
                JSONObject json = new JSONObject();
                // Headers are passed as JSON text of the form {"Cookie": ...}.
                json.put("Cookie", EmailProvider.getEmailAuth().getCookie());
               PreviewUrlOrFileActivity.startWithHeader(mActivity,urls,json.toJSONString());
            }else {
                EmailAttachment emailAttachment = new EmailAttachment();
                emailAttachment.setMid(mid);
                emailAttachment.setUrl(url);
                emailAttachment.setSize(size);
                emailAttachment.setDisplayName(fileName);
                emailAttachment.setExtension(ext);
                String path = null;
                // A null extension gives a path of just the key with no suffix, inside the
                // mail_attachment subdirectory.
                if(ext != null) {
                    path = StoragePaths.getSubDir("mail_attachment") + File.separator + fileKey + "." +ext;
                }else {
                    path = StoragePaths.getSubDir("mail_attachment") + File.separator + fileKey;
                }
                emailAttachment.setPath(path);
                emailAttachment.setCookie(EmailProvider.getEmailAuth().getCookie());

                // 下载并显示附件
                AttachmentActivity.start(mActivity,emailAttachment);
            }

        }else {
            // A request without params is answered with PARAMERROR and opens nothing.
            callJs(getBaseJSON(JsonParseUtil.JsResponseType.PARAMERROR));
        }
    }
}
