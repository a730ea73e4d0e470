/*
 * Serializable data holder with a getter and a setter for each of its seven fields, three of them
 * time or id values held as longs. It has no logic, so fields that are not set stay 0 or null.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;

public class TelGetNowItemResInfo implements Serializable {

    /**
     * TelMyResInfo uses the same serialVersionUID value. The value only has to match within a
     * single class, so sharing it across two classes causes no conflict.
     */
    private static final long serialVersionUID = -3063758908736247011L;

    private long nowId;
    private String theme;
    private long callId;
    private int members;
    private long lastCallId;
    private long lastCreateTime;
    private int state;

    public long getLastCreateTime() {
        return lastCreateTime;
    }

    public void setLastCreateTime(final long lastCreateTime) {
        this.lastCreateTime = lastCreateTime;
    }

    public long getLastCallId() {
        return lastCallId;
    }

    public void setLastCallId(final long lastCallId) {
        this.lastCallId = lastCallId;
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

    public int getMembers() {
        return members;
    }

    public void setMembers(final int members) {
        this.members = members;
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
}
