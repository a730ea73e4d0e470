package im.yixin.b.qiye.module.telemeeting.detail;

/**
 * States of a booked meeting. Each strategy fragment reports one of them through getState.
 */
public enum StateFlag {

    DNOT_START, // 预约中
    START, // 进行中
    FINISH, // 已结束
    CANCEL, // 已取消
    START_NONE // 会议无人
}
