/*
 * FNParser binds cmd 7008 pushes to this class. type and fromAccount come from JSON keys of the
 * same names and read 0 and null when absent.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 应用红点的推送（type 0 新动态，1 需重新拉取计数）
 */
public class PushAppRedMsg implements Serializable {
    private int type;
    private String fromAccount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }
}
