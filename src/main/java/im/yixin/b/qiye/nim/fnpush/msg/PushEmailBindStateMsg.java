/*
 * Bound for cmd 7016; a push without flag reads 0, the same as the unbind value.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 邮箱绑定状态变更的推送（flag 0 解绑）
 */
public class PushEmailBindStateMsg implements Serializable {
    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
