package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

/**
 * A person in a telephone meeting: the app user (uid, guid) when known, the name and phone to
 * call, and, once in a meeting, the member id and call state (1 linked, 4 muted; 0 off).
 */
public class TelContact implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private long guid;
    private String name;
    private String phone;
    /** 1 when the user hides the mobile number, so the server dials it. */
    private int privacyFlag;
    private long memberId;
    private int state;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGuid() {
        return guid;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPrivacyFlag() {
        return privacyFlag;
    }

    public void setPrivacyFlag(int privacyFlag) {
        this.privacyFlag = privacyFlag;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
