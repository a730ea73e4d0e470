/*
 * Analytics event names; each constant carries, in its value field, the string used as the event
 * name.
 */
package im.yixin.b.qiye.common.events;

public interface AnalyticsEvents {

    /**
     * Constant names do not always match their strings, so look events up by value.
     */
    public static enum EventName {
        BIZLOGIN("bizlogin"),
        BINDMAIL_WORK("BindMail-work"), // 邮箱绑定
        BINDMAIL_MM("BindMail-MM"),
        UNBINDMAIL(" UnbindMail"), // 邮箱解绑
        DOWNLOADMM("DownloadMM"),
        ENTERMAILDETAILS("EnterMailDetails"), // 阅读邮件
        WRITEMAIL("WriteMail"), // 撰写邮件
        VIEWMAIL("ViewMail"), // 查看邮件
        EnterWorkmoments("Enterworkcircle"),// 进入工作圈
        EnterNotification("EnterNotification"),
        EnterConference("EnterConference"),
        IntoBindMailWork("IntoBindMail-work"), // 进入邮箱绑定
        IntoEnterMailMobile("IntoEnterMail-mobile"), // 进入邮箱
        IntoWriteMail("IntoWriteMail"), // 进入写邮件
        SendMailToSession("SendMailToSession"),
        IntoWriteMailIM_mobile("IntoWriteMailIM-mobile"), // 进入IM写邮件
        IntoReplyMail("IntoReplyMail"), // 进入回复邮件
        IntoUnbindMail("IntoUnbindMail"), // 进入 解除邮箱绑定

        IntoP2P("IntoP2P"),// 进入点对点会话
        LeaveP2P("LeaveP2P"),// 离开点对点会话
        IntoTeam("IntoTeam"),// 进入群组会话
        EnterBossMode("enter_boss_mode"), // 进入老板模式
        EnterTodo("enter_todo"), // 进入待办
        GetAppLaunchTime("get_app_launch_time"),
        LeaveTeam("LeaveTeam");// 离开群组会话

        /**
         * For example, EnterWorkmoments sends "Enterworkcircle" and EnterBossMode sends
         * "enter_boss_mode".
         */
        public String value;

        EventName(String v) {
            this.value = v;
        }
    }
}
