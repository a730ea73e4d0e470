/*
 * Bound for cmd 7003; a push with no updateUid key leaves it null, which the rule above reads as
 * the current user.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 用户资料变更的推送；updateUid 为空表示当前用户自己
 */
public class PushUserModifyMyInfoMsg implements Serializable {
    private String updateUid;

    public String getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(String updateUid) {
        this.updateUid = updateUid;
    }
}
