package im.yixin.b.qiye.module.session.attachment;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚图片：原图与缩略图各存一个本地文件，看过后两者都删除
 */
public class SnapChatAttachment extends FileAttachment {
}
