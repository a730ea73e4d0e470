/*
 * Serializable request that names a phone meeting by its long id and carries the list of contacts
 * to add to it. The setter stores the list reference as it is given.
 */
package im.yixin.b.qiye.network.http.req.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.io.Serializable;
import java.util.List;

/**
 *   摘要：添加语音列表成员
 */
public class TelAddMemberReqInfo implements Serializable {

    private static final long serialVersionUID = -1085181028875164521L;

    private long nowId;//电话会议id

    private List<TelContact> members;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public List<TelContact> getMembers() {
        return members;
    }

    public void setMembers(List<TelContact> members) {
        this.members = members;
    }
}
