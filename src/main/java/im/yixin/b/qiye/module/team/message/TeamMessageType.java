/*
 * Lists team message kinds with integer codes; fromCode scans values() in order and returns null
 * for a code that no constant carries.
 */
package im.yixin.b.qiye.module.team.message;

/**
 * 团队消息类型定义
 */
public enum TeamMessageType {

    // 扫码申请加入群
    BARCODE_ADD_TEAM(1),
    // 撤回消息
    REVOKE(2),
    URGE_ACCEPT(3),
    URGE_REFUSED(4),
    ;

    public int code;

    TeamMessageType(int code) {
        this.code = code;
    }

    public static TeamMessageType fromCode(int code) {
        for (TeamMessageType value : values()) {
            if (value.code == code) {
                return value;
            }
        }

        return null;
    }
}
