/*
 * Fixed table of special built-in accounts, each bound to a numeric-string guid, a user id, a
 * display name, a description and two drawable ids for the list and card views. The static lookups
 * scan values() in declaration order and return the first entry whose guid or user id equals the
 * argument, or null/false when none matches. FILE_ASSISTANT's user id depends on the current
 * account, so every lookup first rewrites it on that shared constant before scanning.
 */
package im.yixin.b.qiye.module.contact.card;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.qiye.R;

/**
 * 专门用于处理手机端特殊账号对应的名片处理
 */
public enum SpecialContactEnum {
    /**
     * 应用助手
     */
    APP_ASSISTANT("1", AppAideHelper.getAppAideAccount(), AppAideHelper.getAppAideName(),
            R.string.card_tip_app_assert,
            R.drawable.app_aide_avator, R.drawable.namecard_work),

    /**
     * 系统公告
     */
    SYSTEM_NOTIFY("3", SystemNoticeHelper.getSystemSessionId(), SystemNoticeHelper.getSystemTitle(), R.string.card_tip_system_notice,
            R.drawable.system_notice_icon, R.drawable.system_notice_icon),

    /**
     * 邮件提醒
     */
    EMAIL("4", EmailHelper.getUID(), "邮件提醒", -1, R.drawable.icon_mail, R.drawable.icon_mail),

    /**
     * 新闻公告
     */
    BIZ_NEWS("5", "5", "新闻公告", R.string.card_tip_biz_news, R.drawable.biz_news_icon_message,
            R.drawable.biz_news_icon_message),

    /**
     * 文件助手
     */
    FILE_ASSISTANT("6", UserSession.getAccount() + "_", "文件助手",
            R.string.card_tip_file_assert, R.drawable.file_assist_head,R.drawable.namecard_file_assert),

    /**
     * 小广播
     */
    YX_ASSIST("7", "7", "小广播",R.string.card_tip_yx_assist,R.drawable.ic_yx_assist_msg,R.drawable.ic_yx_assist_msg),

    /**
     * 工作流消息
     */
    WORK_FLOW("10", "10", "工作流消息",  R.string.receive_workflow_message_tobe_process,R.drawable.icon_workflow, R.drawable.icon_workflow);


    /**
     * guid is the key for getSpecialContactByGuid and isSpecialContact; the declared values are 1,
     * 3, 4, 5, 6, 7 and 10.
     */
    private String guid;
    /**
     * Captured from the helpers once, when the enum class initialises; only FILE_ASSISTANT's value
     * is refreshed later, through setUserId.
     */
    private String userId;
    private String name;
    private String desc;
    /**
     * 对话界面，列表显示的icon
     */
    private int icon;

    /**
     * 个人名片界面 icon
     */
    private int bigIcon;


    SpecialContactEnum(String guid, String userId, String name, int desResId, int icon, int bigIcon) {
        this.guid = guid;
        this.userId = userId;
        this.name = name;
        // A desResId of -1 yields an empty description, as EMAIL uses. Any other id is resolved
        // through UserSession's context during class initialisation, so that context must exist
        // before the enum is first touched.
        this.desc = (desResId == -1 ? "" : UserSession.getContext().getString(desResId));
        this.icon = icon;
        this.bigIcon = bigIcon;
    }

    public final String getGuid() {
        return guid;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getName() {
        return name;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }


    public static final boolean isSpecialAccount(String uid) {
        return getSpecialContactByUid(uid) != null;
    }

    public static SpecialContactEnum getSpecialContactByUid(String uid) {
        // 文件助手的uid随当前账号变化，查找前重新设置
        FILE_ASSISTANT.setUserId(UserSession.getAccount() + "_");

        SpecialContactEnum[] scs = SpecialContactEnum.values();
        for (int i = 0; i < scs.length; i++) {
            if (scs[i].getUserId().equals(uid)) {
                return scs[i];
            }
        }
        return null;
    }

    public static SpecialContactEnum getSpecialContactByGuid(String guid) {
        // 文件助手的uid随当前账号变化，查找前重新设置
        FILE_ASSISTANT.setUserId(UserSession.getAccount() + "_");

        SpecialContactEnum[] scs = SpecialContactEnum.values();
        for (int i = 0; i < scs.length; i++) {
            if (scs[i].getGuid().equals(guid)) {
                return scs[i];
            }
        }
        return null;
    }

    /**
     * 按guid判断是否为特殊联系人，判断前需要先动态设置文件助手的userid
     */
    public static boolean isSpecialContact(String guid){
        // 文件助手的uid随当前账号变化，查找前重新设置
        FILE_ASSISTANT.setUserId(UserSession.getAccount() + "_");

        // Same guid scan as getSpecialContactByGuid, reduced to a boolean.
        SpecialContactEnum[] scs = SpecialContactEnum.values();
        for (int i = 0; i < scs.length; i++) {
            if (scs[i].getGuid().equals(guid)) {
                return true;
            }
        }
        return false;
    }

    public final int getIcon() {
        return icon;
    }

    public final int getBigIcon() {
        return bigIcon;
    }

    public final String getDesc() {
        return desc;
    }
}
