/*
 * FNParser binds cmd 7020 to this class. guid, state and the long updateTime come from JSON keys
 * of those names and read null or 0 when absent; none of them is checked here.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 常用联系人变更的推送
 */
public class PushUpdateFrequentContactMsg implements Serializable {
    private String guid;
    private int state;
    private long updateTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
