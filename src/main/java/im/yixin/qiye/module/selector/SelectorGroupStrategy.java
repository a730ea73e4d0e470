/*
 * Group layout for the contact selector. Each named group gets a fixed index from -2 up to 8, and
 * the letter index groups start at 9. belongs sends item types 4, 5 and 65544 to the recent,
 * select-all and contacts groups, and passes every other type to the parent strategy.
 */
package im.yixin.qiye.module.selector;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 通讯录分组策略
 */
public final class SelectorGroupStrategy extends ContactGroupStrategy {

    public static final String GROUP_UNKNOW = "?";

    public static final String GROUP_SELECT_ALL = "GROUP_SELECT_ALL";

    public static final String GROUP_RECENT = "GROUP_RECENT";

    public static final String GROUP_DEPARTMENT_ME = "GROUP_DEPARTMENT_ME";

    public static final String GROUP_SEPERATE_MY_DEP = "GROUP_SEPERATE_MY_DEP";

    public static final String GROUP_DEPARTMENT = "GROUP_DEPARTMENT";

    public static final String GROUP_SEPERATE_CON_DEP = "GROUP_SEPERATE_CON_DEP";

    public static final String GROUP_CONTACTS_TOP = "GROUP_CONTACTS_TOP";


    /* 常用联系人 */

    public static final String GROUP_OFTEN = "GROUP_OFTEN";


    public static final String GROUP_CONTACTS = "GROUP_CONTACTS";

    public SelectorGroupStrategy(boolean hasTeam) {
        // The indices run -2, -1, 0 and then 2 to 8; index 1 is not assigned here.
        add(GROUP_UNKNOW, -2, "");
        add(GROUP_SELECT_ALL, -1, "");
        add(GROUP_RECENT, 0, "最近会话");
        add(GROUP_DEPARTMENT_ME, 2, "");
        add(GROUP_SEPERATE_MY_DEP, 3, "");
        add(GROUP_DEPARTMENT, 4, "");
        add(GROUP_SEPERATE_CON_DEP, 5, "");
        add(GROUP_CONTACTS_TOP, 6, "");
        add(GROUP_OFTEN, 7, "");
        add(GROUP_CONTACTS, 8, "");

        // 字母索引从 9 开始
        if (hasTeam) {
            addABC(9);
        } else {
            addABCAndUnknown(9);
        }
    }

    @Override
    public String belongs(BaseContactItem item) {
        int type = item.getItemType();
        // Type 5 is what SelectAllItem returns, so the select-all row always lands in
        // GROUP_SELECT_ALL. Type 4 goes to the recent group and 65544 to the contacts group.
        switch (type) {
        case 4:
            return GROUP_RECENT;
        case 5:
            return GROUP_SELECT_ALL;
        case 65544:
            return GROUP_CONTACTS;
        default:
            break;
        }
        return super.belongs(item);
    }
}
