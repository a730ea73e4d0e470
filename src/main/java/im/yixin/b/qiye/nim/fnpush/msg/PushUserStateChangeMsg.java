/*
 * FNParser binds cmd 7001 to this class. uids is declared as ArrayList, a Serializable type, and
 * is null when the JSON lacks it. type and state read 0 when missing, so a push without them
 * matches neither value 2 listed above.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通讯录成员状态变更的推送（type 2 为被移出企业；state 2 为所列账号被停用）
 */
public class PushUserStateChangeMsg implements Serializable {
    private ArrayList<String> uids;
    private int type;
    private int state;

    public ArrayList<String> getUids() {
        return uids;
    }

    public void setUids(ArrayList<String> uids) {
        this.uids = uids;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
