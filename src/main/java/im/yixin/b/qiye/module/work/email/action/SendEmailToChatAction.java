/*
 * Shares a screenshot of the mail page with chats the user picks. excute calls a page script,
 * opens the contact selector for a result and keeps this action with JsActionManager.
 * onActivityResult then renders the WebView to a JPEG file and sends it as an image to each
 * selected session. Finally it calls the matching script to show the page's elements again.
 */
package im.yixin.b.qiye.module.work.email.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.media.picker.model.MediaItem;
import im.yixin.b.qiye.common.util.storage.StoragePaths;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.ImageSendHelper;
import im.yixin.qiye.module.session.helper.SessionImageSendCallback;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.RequestCode;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class SendEmailToChatAction extends JsAction {

    public SendEmailToChatAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage,fragment);
    }

    @Override
    public void excute() {
        ((WebView)mFragment.getWebView()).loadUrl("javascript:hideElementWhenCapture()");
        // requsetCode is stored on the action and is the request code the selector is opened with.
        requsetCode = RequestCode.SEND_EMAIL_TO_CHAT;
        ContactSelectActivity.startForResult(mActivity, SelectorConfigs.forwardConfig(""), requsetCode);
        JsActionManager.getInstance(mFragment).saveAction(this);
        mActivity.trackEvent(AnalyticsEvents.EventName.SendMailToSession, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; only resultCode decides. A cancelled selection skips capture
        // and sending but still reaches the restore script at the end.
        if(resultCode == Activity.RESULT_OK) {
            // ids and types are parallel lists from SelectorResultCache: index i in both describes
            // the same pick.
            List<String> sessionIds = SelectorResultCache.getResultStrings("RESULT_DATA_ID");
            List<Integer> types = SelectorResultCache.getResultTypes();

            // A fresh UUID name gives each share its own file. The empty file is created first,
            // and the JPEG is written into it below.
            File imageFile = new File(StoragePaths.getImageDir() + File.separator + StringUtils.randomUuid() + ".jpg");
            //创建图片文件
            if (!imageFile.exists()) {
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            boolean written = false;
            //生成图片
            Picture p = ((WebView)mFragment.getWebView()).capturePicture();
            int width = p.getWidth();
            int height = p.getHeight();
            // A zero-size picture skips drawing, so written stays false and no image is sent.
            if(width > 0 && height > 0) {
                // RGB_565 uses 2 bytes per pixel and no alpha. A 1080×5000 page needs 10,800,000
                // bytes instead of 21,600,000 with ARGB_8888, and JPEG keeps no alpha anyway.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                p.draw(canvas);
                try {
                    OutputStream os = new FileOutputStream(imageFile);
                    // JPEG quality is 60. written becomes true only if compress reports success;
                    // an IOException leaves it false.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
                    os.close();
                    written = compressed;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            for(int i = 0;i<sessionIds.size();i++) {
                SessionTypeEnum sessionType = null;
                // A type other than Contact or Team leaves sessionType null.
                if(IContact.Type.Contact == types.get(i)) {
                    sessionType = SessionTypeEnum.P2P;
                }else if(IContact.Type.Team == types.get(i)) {
                    sessionType = SessionTypeEnum.Team;
                }

                Context context = mActivity;
                String filePath = written ? imageFile.getAbsolutePath() : "";

                String sessionId = sessionIds.get(i);
                // Without a written file, each selected session shows its own error toast, so
                // picking three chats gives three toasts.
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtil.showToast(context, context.getString(R.string.picker_image_error));
                } else {
                    MediaItem item = new MediaItem();
                    item.name = filePath;
                    item.path = filePath;
                    // Each session gets its own compress-and-send task over the same screenshot
                    // file.
                    ImageSendHelper.ImageCompressTask imageCompressTask = new ImageSendHelper.ImageCompressTask(context, item, new SessionImageSendCallback(sessionId, sessionType));
                    imageCompressTask.execute();
                }
            }

        }
        ((WebView)mFragment.getWebView()).loadUrl("javascript:showElementWhenCaptureBack()");
    }
}
