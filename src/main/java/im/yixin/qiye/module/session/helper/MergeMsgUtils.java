/*
 * Converts a list of messages into a titled MergeMsgsInfo, and turns a single MergeMsg back into a
 * short preview label. toMergeMsgsInfo maps each message in order through toMergeMsg. toMergeMsg
 * fills in the sender account, real name, time in seconds, a numeric type code and content chosen
 * by message type. toPreviewText reads that type code back: type 0 returns its content, and the
 * other codes return fixed bracketed labels.
 */
package im.yixin.qiye.module.session.helper;


import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.util.NumberUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.protocol.JSONKey;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.network.http.res.MergeMsgsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MergeMsgUtils {

    /**
     * 将list转为MergeMsgsInfo
     */
    public static MergeMsgsInfo toMergeMsgsInfo(List<IMMessage> imMsgList, String title) {
        // A null list gives null. An empty list gives an info with the title and an empty data
        // list.
        if (imMsgList == null) {
            return null;
        }
        MergeMsgsInfo mergeMsgsInfo = new MergeMsgsInfo();
        mergeMsgsInfo.setTitle(title);

        List<MergeMsg> reList = new ArrayList<>(imMsgList.size());
        for (int i = 0, j = imMsgList.size(); i < j; i++) {
            IMMessage message = imMsgList.get(i);
            // A null message becomes a null entry, so output positions stay aligned with the
            // input.
            MergeMsg mergeMsg = toMergeMsg(message);
            reList.add(mergeMsg);
        }

        mergeMsgsInfo.setData(reList);
        return mergeMsgsInfo;
    }

    private static MergeMsg toMergeMsg(IMMessage message) {
        if (message == null) {
            return null;
        }
        MergeMsg mergeMsg = new MergeMsg();
        //获取发消息人真实姓名
        // The contact cache's result is stored as returned.
        String realName = ContactsDataCache.getInstance()
                .getContactRealName(message.getFromAccount());

        mergeMsg.setUid(message.getFromAccount());
        mergeMsg.setNa(realName);
        // Message time is in milliseconds, and integer division keeps whole seconds, e.g. 1234567
        // becomes 1234.
        mergeMsg.setT(message.getTime() / 1000);// 消息时间

        switch (message.getMsgType()) {
            case text:
                // The type codes written here are the ones toPreviewText reads: 0 text or sticker,
                // 1 image, 6 file, 102 link, -1 unknown.
                mergeMsg.setMt(0);// 类型
                mergeMsg.setC(StringUtils.replaceVerticalTab(message.getContent()));// 内容
                break;
            case image:
                mergeMsg.setMt(1);// 类型
                // If the attachment is not an ImageAttachment, the type is still 1 but no content
                // is set.
                if (message.getAttachment() instanceof ImageAttachment) {
                    ImageAttachment attachment = (ImageAttachment) message.getAttachment();

                    JSONObject c = new JSONObject();
                    c.put(JSONKey.NAME, attachment.getDisplayName());
                    c.put(JSONKey.URL, attachment.getUrl());

                    Map<String, Object> map = message.getRemoteExtension();
                    if (map != null) {
                        // 图片发送时间
                        if (map.containsKey(JSONKey.FILE_CREATE_TIME)) {
                            // The creation time can be any type in the remote extension, so it is
                            // turned into a string and parsed as a long. The expiry value is
                            // copied unchanged.
                            c.put(JSONKey.FILE_CREATE_TIME, NumberUtils.parseLong(
                                    String.valueOf(map.get(JSONKey.FILE_CREATE_TIME))));
                        }
                        // 图片有效期
                        if (map.containsKey(JSONKey.FILE_EXPIRE)) {
                            c.put(JSONKey.FILE_EXPIRE, map.get(JSONKey.FILE_EXPIRE));
                        }
                    }
                    mergeMsg.setC(c);// 内容
                }
                break;
            case file:
                mergeMsg.setMt(6);// 类型
                // Same content layout as the image case, with the attachment size added under
                // SIZE.
                if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment attachment = (FileAttachment) message.getAttachment();

                    JSONObject c = new JSONObject();
                    c.put(JSONKey.FILENAME, attachment.getDisplayName());
                    c.put(JSONKey.SIZE, attachment.getSize());
                    c.put(JSONKey.URL, attachment.getUrl());

                    Map<String, Object> map = message.getRemoteExtension();
                    if (map != null) {
                        // 文件发送时间
                        if (map.containsKey(JSONKey.FILE_CREATE_TIME)) {
                            c.put(JSONKey.FILE_CREATE_TIME, NumberUtils.parseLong(
                                    String.valueOf(map.get(JSONKey.FILE_CREATE_TIME))));
                        }
                        // 文件有效期
                        if (map.containsKey(JSONKey.FILE_EXPIRE)) {
                            c.put(JSONKey.FILE_EXPIRE, map.get(JSONKey.FILE_EXPIRE));
                        }
                    }
                    mergeMsg.setC(c);// 内容
                }
                break;
            case custom:
                // Among custom attachments, only link shares and stickers get a real type. Any
                // other custom attachment is marked -1, like unhandled message types.
                if (message.getAttachment() instanceof UrlShareMessage) {// 链接
                    mergeMsg.setMt(102);// 类型
                    UrlShare urlShare = ((UrlShareMessage) message.getAttachment()).urlShare;
                    // If urlShare is null, the type stays 102 but no content is set.
                    if (urlShare != null) {
                        JSONObject c = new JSONObject();
                        c.put(JSONKey.TITLE, urlShare.getTitle());
                        c.put(JSONKey.DESC, urlShare.getDesc());
                        c.put(JSONKey.IMG, urlShare.getImg());
                        c.put(JSONKey.URL, urlShare.getUrl());
                        mergeMsg.setC(c);// 内容
                    }
                } else if (message.getAttachment() instanceof EmojiMessage) {// 贴图
                    // Stickers reuse text type 0 with fixed content, so their preview is that
                    // fixed text.
                    mergeMsg.setMt(0);// 类型
                    mergeMsg.setC("[贴图]");
                } else {// 未知消息类型
                    mergeMsg.setC("未知消息类型");
                    mergeMsg.setMt(-1);
                }
                break;
            default:// 未知消息类型
                mergeMsg.setC("未知消息类型");
                mergeMsg.setMt(-1);
                break;
        }
        return mergeMsg;
    }

    /**
     * MergeMsg转预览文本
     */
    public static String toPreviewText(MergeMsg msg) {
        if (msg == null) {
            return null;
        }
        // Type 0 calls toString on the content, so it needs content to be set. Any code not listed
        // below returns null.
        switch (msg.getMt()) {
            case 0:
                return msg.getC().toString();
            case 1:
                return "[图片]";
            case 6:
                return "[文件]";
            case 102:
                return "[链接]";
            case -1:
                return "[未知消息]";
        }
        return null;
    }

}
