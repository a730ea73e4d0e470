/*
 * Turns an image file handed over by ImageSendHelper into a named image message for the panel's
 * current session and passes it to the session's send callback. When the original image was
 * chosen, its byte size is added to the message's remote extension first.
 */
package im.yixin.b.qiye.module.session.input.grid;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.module.session.helper.ImageSendHelper;
import im.yixin.qiye.module.session.helper.MessageSender;

import java.io.File;
import java.util.Map;

public final class ImageSendCallbackImpl implements ImageSendHelper.ImageSendCallback {

    private final InputPanel inputPanel;

    public ImageSendCallbackImpl(InputPanel inputPanel) {
        this.inputPanel = inputPanel;
    }

    @Override
    public void sendImage(File imageFile, boolean isOrigin, String fileName) {
        IMMessage message = MessageSender.createNamedImageMessage(inputPanel.sessionContext.sessionId, inputPanel.sessionContext.sessionType, imageFile,
                imageFile.getName());
        // The map is written back with setRemoteExtension below, so the orImageSize entry reaches
        // the message before it is handed to the send callback.
        Map<String, Object> mapExt = FileUtil.ensureRemoteExtension(message);
        // 如果是原图，记录原图大小
        if (isOrigin) {
            mapExt.put("orImageSize", imageFile.length());
        }
        message.setRemoteExtension(mapExt);
        inputPanel.sessionContext.inputPanelCallback.sendMessage(message);
    }
}
