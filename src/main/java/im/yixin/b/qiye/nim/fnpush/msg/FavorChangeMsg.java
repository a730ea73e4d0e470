/*
 * Bound by FNParser for cmd 7023; client reads 0 when the JSON lacks it.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 收藏变更的推送
 */
public class FavorChangeMsg implements Serializable {
    private int client;

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }
}
