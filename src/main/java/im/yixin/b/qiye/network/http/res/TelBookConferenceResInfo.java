/*
 * Flat Serializable bean of one conference entry with eleven fields. Each getter and setter stores
 * or returns its value unchanged, with no validation and no derived values. The same type is the
 * element of the lists in TelConListResInfo and TelHistoryResInfo, so a change to its fields
 * affects both. Numeric fields read 0 and strings null when never set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class TelBookConferenceResInfo implements Serializable {

    private long id;
    private String theme;
    /**
     * startTime, endTime and currentTime are longs and duration is an int. Nothing here relates
     * them, so duration is never computed from the two times and is not checked against them.
     */
    private long startTime;
    private long endTime;
    private int duration;
    private String confid;
    private String emceepwd;
    private int onlineNum;
    private int showState;
    private long currentTime;
    private long serialId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getConfid() {
        return confid;
    }

    public void setConfid(String confid) {
        this.confid = confid;
    }

    public String getEmceepwd() {
        return emceepwd;
    }

    public void setEmceepwd(String emceepwd) {
        this.emceepwd = emceepwd;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }
}
