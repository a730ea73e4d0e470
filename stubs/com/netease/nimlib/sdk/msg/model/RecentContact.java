// Stands in for the NetEase IM SDK (NIM): one entry of the recent sessions list, with its unread count.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * This stub is a class with a public constructor, unlike the SDK, where RecentContact is an
 * interface.
 */
public class RecentContact implements Serializable {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private String recentMessageId;
    private String fromAccount;
    private MsgTypeEnum msgType;
    private MsgStatusEnum msgStatus;
    private String content;
    private MsgAttachment attachment;
    private long time;
    private int unreadCount;
    private long tag;
    private Map<String, Object> extension;

    public RecentContact(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** Takes the last message of the session as this entry's summary. */
    private static final java.util.Map<MsgTypeEnum, String> SUMMARY = new java.util.EnumMap<>(MsgTypeEnum.class);

    static {
        SUMMARY.put(MsgTypeEnum.image, "[图片]");
        SUMMARY.put(MsgTypeEnum.audio, "[语音]");
        SUMMARY.put(MsgTypeEnum.video, "[视频]");
        SUMMARY.put(MsgTypeEnum.file, "[文件]");
        SUMMARY.put(MsgTypeEnum.location, "[位置]");
    }

    public void setLastMessage(IMMessage msg) {
        recentMessageId = msg.getUuid();
        fromAccount = msg.getFromAccount();
        msgType = msg.getMsgType();
        msgStatus = msg.getStatus();
        content = msg.getContent();
        // as the SDK does, a media message is summed up by a short word of its kind
        if ((content == null || content.isEmpty()) && SUMMARY.containsKey(msgType)) {
            content = SUMMARY.get(msgType);
        }
        attachment = msg.getAttachment();
        time = msg.getTime();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }
}
