/*
 * Sends each image from ImageSendHelper as an image message in one fixed session, given by the
 * account and session type passed at construction.
 */
package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.file.FileUtil;

import java.io.File;
import java.util.Map;

/***
 * 发送图片消息的回调接口实现类
 */
public final class SessionImageSendCallback implements ImageSendHelper.ImageSendCallback {
    final String account;
    final SessionTypeEnum sessionType;

    public SessionImageSendCallback(String account, SessionTypeEnum sessionType) {
        this.account = account;
        this.sessionType = sessionType;
    }

    @Override
    public final void sendImage(File image, boolean origin, String onlyName) {
        // The message name comes from the sent file's own name, so an MD5-named copy goes out
        // under its MD5 name.
        IMMessage imMessage = MessageSender.createNamedImageMessage(account, sessionType, image,
                image.getName());
        Map<String, Object> ext = FileUtil.ensureRemoteExtension(imMessage);
        // Only original images get orImageSize, and only in that case is the extension written
        // back to the message.
        if (origin) {
            ext.put("orImageSize", image.length());
            imMessage.setRemoteExtension(ext);
        }

        MessageSender.sendMessage(imMessage);
    }
}
