/*
 * Integer item-type codes for contacts-list rows. Non-negative codes mark real entries, and
 * negative ones mark labels, search rows and separators. Two nested families are built by OR-ing a
 * small number into a high base value.
 */
package im.yixin.b.qiye.module.contact.item;

/**
 * 通讯录条目类型定义
 */
public interface ItemTypes {

    int FUNC = 0;

    int LABEL = -1; // 分组

    int RECENT_CONTACT = 4; // 联系人最近会话

    int CONTACT = 1; // 联系人

    int TEAM = 2; // 群

    int TEAM_MEMBER = 3; // 群成员

    int DEPARTMENT = 7; // 通讯录   关联部门

    int SELECTOR_ALL = 5; //删选器全选

    int PHONE_CONTACT = 6;//手机通讯录联系人

    int SEARCH_CONTACT_MORE = -3; //搜索更多联系人
    int SEARCH_TEAM_MORE = -4; //搜索更多群组
    int SEARCH_MORE = -6; //搜索更多
    int SEARCH_CLOUD = -7; // 云搜索
    int SEPERATE = -8;//分割线

    interface CONTACTS {
        int BASE = 0x10000;
        int CONTACT_SPECIAL_GLOBAL_SEARCH = BASE | 1;//全局搜索特殊条目
        int CONTACT_SPECIAL_GLOBAL_CLOUD = BASE | 2;//全局搜索特殊条目
        int CONTACT_OFTEN_SELECT = BASE | 0x4;//多选常用列表标签
        int CONTACT_OFTEN = BASE | 0x5;//常用列表标签
        int CONTACT_OFTEN_SELECT_PHONE_NUMBER = BASE | 0x6;//多选常用手机联系人列表标签
        int CONTACT_SELECT_PHONE_NUMBER = BASE | 0x7;//多选手机联系人列表标签
        /**
         * BASE | 0x8 is 0x10008, the type that NullContactItem reports.
         */
        int CONTACT_NULL = BASE | 0x8;
    }

    interface TEAM_MEMBERS {
        /**
         * This base sets bit 0x20000 as well as 0x10000, so team-member codes never equal a
         * CONTACTS code.
         */
        int BASE = 0x30000;
        int TEAM_MEMBER_MANAGER = BASE | 1;
        int TEAM_MEMBER_NORMAL = BASE | 2;
        int TEAM_MEMBER_PHONE = BASE | 3;
    }

}
