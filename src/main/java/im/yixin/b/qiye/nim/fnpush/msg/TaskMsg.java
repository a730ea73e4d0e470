/*
 * Bound for cmd 7035; type and action read 0 when missing, so a push without action counts as
 * needing no reminder.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 任务变更的推送（type 1 任务，2 标签，3 发布者，4 任务+发布者；action 非 0 需要提醒）
 */
public class TaskMsg implements Serializable {
    private int type;
    private int action;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
