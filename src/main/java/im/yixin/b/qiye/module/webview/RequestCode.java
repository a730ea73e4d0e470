/*
 * Plain integer constants, numbered upward from 1, that the web view module uses as request codes;
 * they are compared by value, so a new one needs an unused number to stay distinguishable.
 */
package im.yixin.b.qiye.module.webview;

public class RequestCode {
    public static final int TAKE_PHOTO = 1;
    public static final int OPEN_ALBUM = 2;
    public static final int INIT = 3;
    public static final int OPEN_WEBVIEW = 4;
    public static final int IMPORTANT_NOTICE_SELECTOR = 5;
    public static final int SHARE_TO_CONTACT = 6;
    public static final int UPGRADE = 7;
    public static final int ACCESS_STORAGE = 8;
    public static final int SELECT_CONTACT = 9;
    public static final int SELECT_TEAM = 10;
    public static final int TRANSFER = 10; //被选择联系人信息的转发页面
    public static final int SEND_EMAIL_TO_CHAT = 11;//邮件消息转发给联系人
    public static final int EMAIL_LOGIN = 12;//邮件获得登录结果
    public static final int SELECT_DEPART = 13;//选择部门
}
