/*
 * Holds two long ids, nowId and callId, and a list of TelContact members, each stored and returned
 * unchanged with no checks. The ids read 0 until set.
 */
package im.yixin.b.qiye.network.http.res.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelAddMemberResInfo implements Serializable {

    private long nowId;
    private long callId;
    /**
     * Kept by reference and null until set, so callers must check it before iterating.
     */
    private List<TelContact> memberList;

    public long getNowId() {
        return nowId;
    }

    public void setNowId(long nowId) {
        this.nowId = nowId;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public List<TelContact> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<TelContact> memberList) {
        this.memberList = memberList;
    }
}
