/*
 * Serializable data holder with a getter and a setter for each of its fourteen fields, including
 * two lists of TelContact and TelCall objects. It has no logic. Unset numbers stay 0, and unset
 * strings and lists stay null, so callers must handle null lists. Several flags, such as state,
 * moreCallList, allMute and ms, are kept as raw ints and are never turned into booleans here.
 */
package im.yixin.b.qiye.network.http.res.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelCall;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.io.Serializable;
import java.util.List;

public class TelGetNowInfoResInfo implements Serializable {

    private static final long serialVersionUID = -8984756122156916085L;

    private long nowId;
    private String theme;
    private long startTime;
    private long callId;
    private int state;
    /**
     * This field is not transient, so serializing this object works only if the list object and
     * every TelContact in it are Serializable. The same holds for callList and TelCall.
     */
    private List<TelContact> memberList;
    private List<TelCall> callList;
    private int moreCallList;
    private int allMute;
    private long gid;
    private int ms;
    private long createTime;
    private String confid;
    private String emceepwd;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public String getEmceepwd() {
        return emceepwd;
    }

    public void setEmceepwd(final String emceepwd) {
        this.emceepwd = emceepwd;
    }

    public String getConfid() {
        return confid;
    }

    public void setConfid(final String confid) {
        this.confid = confid;
    }

    public int getMs() {
        return ms;
    }

    public void setMs(final int ms) {
        this.ms = ms;
    }

    public long getNowId() {
        return nowId;
    }

    public void setNowId(final long nowId) {
        this.nowId = nowId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(final String theme) {
        this.theme = theme;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(final long gid) {
        this.gid = gid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(final long callId) {
        this.callId = callId;
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to it also changes
     * this object.
     */
    public List<TelContact> getMemberList() {
        return memberList;
    }

    /**
     * Stores the reference it is given as is. A null argument leaves the field null, and later
     * changes to the caller's list show through getMemberList.
     */
    public void setMemberList(final List<TelContact> memberList) {
        this.memberList = memberList;
    }

    public List<TelCall> getCallList() {
        return callList;
    }

    public void setCallList(final List<TelCall> callList) {
        this.callList = callList;
    }

    public int getMoreCallList() {
        return moreCallList;
    }

    public void setMoreCallList(final int moreCallList) {
        this.moreCallList = moreCallList;
    }

    public int getAllMute() {
        return allMute;
    }

    public void setAllMute(final int allMute) {
        this.allMute = allMute;
    }
}
