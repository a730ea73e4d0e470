/*
 * Bound for cmd 7034; its only field, client, reads 0 when the JSON lacks it.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 解绑手机号的推送
 */
public class RemoveMobileMsg implements Serializable {
    private int client;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }
}
