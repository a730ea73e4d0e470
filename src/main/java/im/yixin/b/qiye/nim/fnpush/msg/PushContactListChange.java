/*
 * FNParser binds cmd 7032 to this class. type and flag come from JSON keys of those names and read
 * 0 when missing, so a push without type looks the same as type 0.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 通讯录变更的推送（type 0 部门和成员，1 成员，2 部门；flag 1 需全量拉取部门）
 */
public class PushContactListChange implements Serializable {
    private int type;
    private int flag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
