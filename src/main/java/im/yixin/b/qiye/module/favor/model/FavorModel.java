/*
 * Holds one favorited message as it is stored in the favorites table and sent to the server. init
 * fills the fields from an IM message: it maps the SDK message and session types to the
 * FavorConstants type and source codes, and it serializes the attachment into a JSON content
 * string. A fresh model starts offline-normal with the empty id, and the manager later moves its
 * state through the offline and online codes.
 */
package im.yixin.b.qiye.module.favor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.util.NumberUtils;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.session.attachment.AbstractAppAideMessage;
import im.yixin.b.qiye.module.session.attachment.CustomAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.qiye.module.session.helper.AppAideHelper;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable so that a list of models can travel in the broadcasts FavorManager sends.
 */
public class FavorModel implements Serializable{

    /**
     * Left out of fastjson output, so it never reaches JSON built from this model.
     */
    @JSONField(serialize = false)
    String searchKey;
    int source;// 收藏来源 1来自单聊 2来自群聊 3来自电脑方
    int type;// 收藏内容类型 1文本 2语音 3图片 4文件 0其他
    /**
     * Holds FavorConstants.ID_EMPTY until the server assigns an id; the manager uses that value to
     * tell unsynced favors apart.
     */
    long id;
    long userId;
    String fromUid;
    String fromGid;
    long createTime;// 创建时间(收藏时间create=as yxtime)
    long fileCreateTime;// 文件消息实际创建时间yx time
    long msgTime;// 消息时间(消息的yxtime)
    int fileExpire;// 文件有效时间s
    String msgUUID;// 消息在本地的uuid
    String content;//消息内容
    int state;// 11 离线添加 12 离线删除 1 在线 2 在线删除

    public long getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(long fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }

    public int getFileExpire() {
        return fileExpire;
    }

    public void setFileExpire(int fileExpire) {
        this.fileExpire = fileExpire;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromGid() {
        return fromGid;
    }

    public void setFromGid(String fromGid) {
        this.fromGid = fromGid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Prints only content, id, uuid and state, which is enough to identify a row in logs.
     */
    @Override
    public String toString() {
        return "FavorModel{" +
            "content='" + content + '\'' +
            ", id=" + id +
            ", msgUUID='" + msgUUID + '\'' +
            ", state=" + state +
            '}';
    }

    /**
     * 根据消息内容生成收藏对象
     *
     * @param message 消息对象
     */
    public void init(IMMessage message) {
        setType(getFavorType(message));
        setSource(getFavorSource(message));
        setFromUid(message.getFromAccount());
        // fromGid stays null for non-team sessions; it is set only when the session id names a
        // team.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            setFromGid(message.getSessionId());
        }
        setMsgUUID(message.getUuid());
        setMsgTime(message.getTime());
        setContent(jsonForMsgAttach(message));
        // State and create time start out as those of a new offline favor; addFavorFromLocal sets
        // both again anyway.
        setState(FavorConstants.STATUS_OFFLINE_NORMAL);
        setCreateTime(System.currentTimeMillis());
        setId(FavorConstants.ID_EMPTY);
        // The user id is the logged-in account parsed as a number; Long.parseLong throws if the
        // account is not decimal digits.
        setUserId(Long.parseLong(UserSession.getAccount()));
        if (MsgTypeEnum.file == message.getMsgType() || MsgTypeEnum.image == message.getMsgType()) {
            Map<String, Object> ext = message.getRemoteExtension();
            if (ext != null) {
                // Only a boxed Integer is taken here, so a Long or string et leaves fileExpire at
                // 0 until FavorManager parses it.
                if (ext.containsKey("et") && ext.get("et") instanceof Integer) {
                    setFileExpire((Integer) ext.get("et"));
                }
                if (ext.containsKey("ct")) {
                    // ct replaces the message time set above, so for files and images msgTime
                    // holds the file's own creation time.
                    setMsgTime(NumberUtils.parseLong(String.valueOf(ext.get("ct"))));
                }
            }
        } else {
            // Messages other than files and images get -1 instead of an expiry in seconds.
            setFileExpire(-1);
        }
    }

    /**
     * Returns 0 for session types other than P2P and Team. A P2P message from an account accepted
     * by AppAideHelper.isAppAideAccount counts as SRC_AIDE.
     */
    private int getFavorSource(IMMessage message) {
        int from = 0;
        switch (message.getSessionType()) {
            case P2P:
                from = AppAideHelper.isAppAideAccount(message.getFromAccount()) ? FavorConstants.SRC_AIDE : FavorConstants.SRC_P2P;
                break;
            case Team:
                from = FavorConstants.SRC_TEAM;
                break;
        }
        return from;
    }

    /**
     * Maps the SDK message type to a FavorConstants type. Custom attachments map by their own type
     * code: 2 is link, 1 is OA, 4 is third-party and 10 is merged. Any other type, a null
     * attachment or one that is not a CustomAttachment gives 0.
     */
    private int getFavorType(IMMessage message) {
        int type = 0;
        switch (message.getMsgType()) {
            case text:
                type = FavorConstants.TYPE_TEXT;
                break;
            case audio:
                type = FavorConstants.TYPE_AUDIO;
                break;
            case image:
                type = FavorConstants.TYPE_PIC;
                break;
            case file:
                type = FavorConstants.TYPE_FILE;
                break;
            case custom: {
                try {
                    CustomAttachment attach = (CustomAttachment) message.getAttachment();
                    if (null != attach) {
                        switch (attach.getType()) {
                            case 2: // 链接分享
                                type = FavorConstants.TYPE_LINK;
                                break;
                            case 1: // OA
                                type = FavorConstants.TYPE_OA;
                                break;
                            case 4: // 应用助手消息
                                type = FavorConstants.TYPE_THIRD;
                                break;
                            case 10: // 合并消息
                                type = FavorConstants.TYPE_MERGE;
                                break;
                        }
                    }
                } catch (ClassCastException e) {
                }
            }
            // Ends the outer switch for the custom case, whether or not an inner case matched.
            break;
        }
        return type;
    }

    /**
     * Builds the content string, which is empty by default. Text is wrapped in a TextAttach and
     * serialized, while audio, image and file use the SDK attachment's toJson(false). Custom
     * attachments serialize their payload by type code, and types 1 and 4 are both read as
     * AbstractAppAideMessage. A ClassCastException from these casts propagates out of init.
     */
    private String jsonForMsgAttach(IMMessage message) {
        String json = "";
        switch (message.getMsgType()) {
            case text: {
                TextAttach attach = new TextAttach();
                attach.setMsg(message.getContent());
                json = JSON.toJSONString(attach);
                break;
            }
            case audio: {
                AudioAttachment att = (AudioAttachment) message.getAttachment();
                if (null != att) {
                    json = att.toJson(false);
                }
                break;
            }
            case image: {
                ImageAttachment att = (ImageAttachment) message.getAttachment();
                if (null != att) {
                    json = att.toJson(false);
                }
                break;
            }
            case file: {
                FileAttachment att = (FileAttachment) message.getAttachment();
                if (null != att) {
                    json = att.toJson(false);
                }
                break;
            }
            case custom: {
                CustomAttachment attach = (CustomAttachment) message.getAttachment();
                if (null != attach) {
                    // Custom types other than 1, 2, 4 and 10 leave the empty string.
                    switch (attach.getType()) {
                        case 2: {
                            UrlShareMessage msg = (UrlShareMessage) attach;
                            json = JSON.toJSONString(msg.urlShare);
                            break;
                        }
                        case 1:
                        case 4: {
                            AbstractAppAideMessage msg = (AbstractAppAideMessage) attach;
                            json = JSON.toJSONString(msg.getInfo());
                            break;
                        }
                        case 10: {
                            MergeMsgsMessage msg = (MergeMsgsMessage) attach;
                            json = JSON.toJSONString(msg.mergeMsgs);
                            break;
                        }

                    }
                }
                break;
            }
        }
        return json;
    }
}
