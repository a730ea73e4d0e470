/*
 * Serializable request model for pinning a conversation to the top or removing the pin. It holds
 * the client code, the operation, the target type, the target id, a time tag and a user id. The
 * two static factories fill only type, typeValue and timetag. The RecentContact overload delegates
 * to the contact-id overload after reading the sort time from the contact's extension. Client,
 * operate and userId stay at their defaults (0 or null) until set.
 */
package im.yixin.b.qiye.network.http.req;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.qiye.module.recent.RecentManager;

import java.io.Serializable;

/**
 * 摘要：置顶功能信息
 */
public class SessionTopInfo implements Serializable {
    private static final long serialVersionUID = -2661308151976330285L;
    //客户端的类型
    public static final int CLIENT_AOS = 1;
    public static final int CLIENT_IOS = 2;
    public static final int CLIENT_PC = 3;
    public static final int CLIENT_MAC = 4;
    public static final int CLIENT_MANAGE = 8;
    //webim
    public static final int CLIENT_WEBIM = 7;
    //置顶操作
    public static final int OPERATE_SET = 1;
    public static final int OPERATE_CANCEL = 2;

    public static final int TYPE_USER = 1;

    public static final int TYPE_GROUP = 2;

    public static final int TYPE_CUSTOM = 3;

    public static final int TYPE_SYSTEM = 4;

    /**
     * client takes one of the CLIENT_* codes and operate one of the OPERATE_* codes; no setter
     * checks the range.
     */
    private int client;
    private int operate;
    /**
     * type takes a TYPE_* code and typeValue holds the contact id it refers to.
     */
    private int type;
    private String typeValue;
    private String timetag;
    private String userId;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * P2P maps to TYPE_USER and Team maps to TYPE_GROUP, while any other session type leaves type
     * at 0.
     */
    public static SessionTopInfo createTopInfo(String contactId, SessionTypeEnum type, String timeTag) {
        SessionTopInfo topInfo = new SessionTopInfo();
        if (type == SessionTypeEnum.P2P) {
            topInfo.setType(TYPE_USER);
        } else if (type == SessionTypeEnum.Team) {
            topInfo.setType(TYPE_GROUP);
        }
        // A special account overrides either mapping with TYPE_CUSTOM, so this check must stay
        // after the session-type branch.
        if (SpecialContactEnum.isSpecialAccount(contactId)) {
            topInfo.setType(TYPE_CUSTOM);
        }
        topInfo.setTypeValue(contactId);
        topInfo.setTimetag(timeTag);
        return topInfo;
    }

    /**
     * The sort time read from the contact's extension becomes a decimal string time tag; for
     * example, 1500000000000 is sent as "1500000000000".
     */
    public static SessionTopInfo createTopInfo(RecentContact recent) {
        return createTopInfo(recent.getContactId(), recent.getSessionType(),
                String.valueOf(RecentManager.getSortTime(recent.getExtension())));
    }


}
