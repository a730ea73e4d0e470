/*
 * Bound for cmd 7018; type reads 0 when missing, which is outside the 1 to 3 listed above.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 被踢下线的推送（type 1、2、3）
 */
public class PushKickOutMsg implements Serializable {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
