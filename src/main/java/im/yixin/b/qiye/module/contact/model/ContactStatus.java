/*
 * Pairs a user id, fixed when createStatus builds the object, with a status that setStatus can
 * change later, so one object can be updated in place rather than replaced.
 */
package im.yixin.b.qiye.module.contact.model;

/**
 * 联系人的在线状态
 */
public class ContactStatus {
    private final String uid;
    private int status;

    private ContactStatus(String uid, int status) {
        this.uid = uid;
        this.status = status;
    }

    public static ContactStatus createStatus(String uid, int status) {
        return new ContactStatus(uid, status);
    }

    public String getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
