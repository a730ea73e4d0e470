/*
 * Lists the work statuses a user can pick, each with a numeric id, display text, menu icon and
 * menu label. Lookups go by id rather than by ordinal because the ids do not follow declaration
 * order.
 */
package im.yixin.b.qiye.module.workstatus;

import im.yixin.qiye.R;

/**
 * 工作状态
 */
public enum WorkStatusEnum {
    /**
     * 不设置
     */
    None(0, "", R.drawable.icon_no_workstatus, "不设置"),
    /**
     * 请假中
     */
    OnLeave(2, "请假中", R.drawable.icon_on_leave, "请假中"),
    /**
     * 会议中
     */
    OnMeeting(3, "会议中", R.drawable.icon_on_meeting, "会议中"),
    /**
     * 出差中
     */
    OnBusiness(4, "出差中", R.drawable.icon_on_business, "出差中"),
    /**
     * 休假中
     */
    OnHoliday(5, "休假中", R.drawable.icon_on_holiday, "休假中"),
    /**
     * 自定义
     */
    Custom(1, "", R.drawable.icon_workstatus_custom, "自定义");


    /**
     * Each constant fixes its id here, and getById, isCustom and isNone compare on that id, so ids
     * must stay unique across constants.
     */
    WorkStatusEnum(int id, String text, int menuResId, String menuText) {
        this.id = id;
        this.text = text;
        this.menuResId = menuResId;
        this.menuText = menuText;
    }

    int id;
    String text;
    int menuResId;
    String menuText;

    public final int getId() {
        return id;
    }

    public final String getText() {
        return text;
    }

    public final int getMenuResId() {
        return menuResId;
    }

    public final String getMenuText() {
        return menuText;
    }

    /**
     * Compares against the Custom constant's id (1) so callers holding only a stored int can test
     * it without a lookup.
     */
    public static final boolean isCustom(int id) {
        return id == Custom.id;
    }

    public static final boolean isNone(int id) {
        return id == None.id;
    }

    /**
     * Linear scan over the six constants; an id with no match, for example 6, yields null, so
     * callers must handle null.
     */
    public static WorkStatusEnum getById(int id) {
        for (WorkStatusEnum s : WorkStatusEnum.values()) {
            if (s.getId() == id) {
                return s;
            }
        }
        return null;
    }
}
