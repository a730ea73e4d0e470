/*
 * Holds a push that reports whether sub-supervision permission is granted, with the JSON key diff
 * read into hasPerm.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 子监督权限变更
 *
 */
public class WorkFlowSubsupervisionPermChangeMsg implements Serializable {
    @JSONField(name = "diff")
    int hasPerm;

    public int getHasPerm() {
        return hasPerm;
    }

    public void setHasPerm(int hasPerm) {
        this.hasPerm = hasPerm;
    }

    /**
     * Returns true only when hasPerm is exactly 1, so a value of 0, a value of 2 or an unset field
     * all give false.
     */
    public boolean hasPermission() {
        return hasPerm == 1;
    }
}
