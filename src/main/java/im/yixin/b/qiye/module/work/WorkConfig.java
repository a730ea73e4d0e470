/*
 * Holds the constants shared by the work module: built-in app ids, local-action URLs under one
 * custom scheme, the client upgrade URL and the badge types that app items carry.
 */
package im.yixin.b.qiye.module.work;

import im.yixin.b.qiye.common.server.ServerConfig;

public class WorkConfig {

    public static final int CLIENT_TYPE = 1;// 客户端标识

    public static final String CONTACT_APPID = "contact";
    public static final String IMP_NOTICE_APPID = "IMP_NOTICE_APPID";
    public static final String CIRCLE_APPID = "workcircle";
    public static final String EMAIL_APPID = "emailmaster";
    public static final String INLINE_EMAIL_APPID = "inline_email_appid";// 新邮箱的appId
    public static final String MEETING_APPID = "conference";
    public static final String BN_APPID = "bossnotice";

    public static final String NATIVE_APP_TAG = "yixinwork";
    public static final String CONFERENCE_URL = NATIVE_APP_TAG + "://local_actions/confmeeting";// 电话会议H5页面
    public static final String YUNPAN_URL = NATIVE_APP_TAG + "://local_actions/clouddisk";// 云盘H5页面
    public static final String WORKCIRCLE_URL = NATIVE_APP_TAG + "://local_actions/workgroup";// 工作圈H5页面
    public static final String ENTER_EXTERNAL_APP = NATIVE_APP_TAG + "://local_actions/enterExtApp";// 外部应用app页面

    /**
     * Built once when the class loads, so a later change to the web root is not reflected here.
     */
    public static final String UPGRADE_URL = ServerConfig.getWebRoot() + "/clientUpdate"; // 客户端升级链接(app server)


    /**
     * AppsAdapter reads these: NO_RED_DOT hides both badges, SIGLE_RED_DOT shows a plain dot and
     * NUMB_RED_DOT shows a count.
     */
    public enum RedDotType {
        NO_RED_DOT, SIGLE_RED_DOT, NUMB_RED_DOT;
    };
}
