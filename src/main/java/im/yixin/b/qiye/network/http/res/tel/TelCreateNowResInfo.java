/*
 * Plain serializable data holder with a getter and a setter for each of its eight fields. It has
 * no logic of its own, so any field that is not set keeps the Java default: 0 for the numbers and
 * null for the three strings.
 */
package im.yixin.b.qiye.network.http.res.tel;

import java.io.Serializable;

public class TelCreateNowResInfo implements Serializable {

    /**
     * The serialVersionUID is fixed so that instances serialized earlier still deserialize after
     * changes that keep this value. Changing it makes those older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7482639332068871630L;

    private long nowId;
    private String theme;
    private int members;
    private long startTime;
    private long callId;
    private String confid;
    private String emceepwd;
    private int rm;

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

    public String getConfid() {
        return confid;
    }

    public void setConfid(final String confid) {
        this.confid = confid;
    }

    public String getEmceepwd() {
        return emceepwd;
    }

    public void setEmceepwd(final String emceepwd) {
        this.emceepwd = emceepwd;
    }

    public int getRm() {
        return rm;
    }

    public void setRm(final int rm) {
        this.rm = rm;
    }
}
