/*
 * FNParser binds cmd 7017 to this class. guid, remark and the long updateTime come from JSON keys
 * of the same names and read null or 0 when absent. Nothing here compares updateTime with stored
 * data.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 联系人备注名变更的推送
 */
public class PushSetNickNameMsg implements Serializable {
    private String guid;
    private String remark;
    private long updateTime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
