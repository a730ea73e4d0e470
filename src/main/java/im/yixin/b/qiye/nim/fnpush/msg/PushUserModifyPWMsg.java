/*
 * Bound for cmd 7002; client and flag are two independent ints from the JSON, each reading 0 when
 * its key is missing.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 用户修改了密码的推送
 */
public class PushUserModifyPWMsg implements Serializable {
    private int client;
    private int flag;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
