/*
 * Holds the command numbers of the HTTP API and the key and crypto helpers that requests and
 * responses share. A request URL is the relative server URL with the command as the c query
 * parameter. There are two key sources: getKey uses the stored account app key and falls back to
 * the build's app secret, while password encryption always uses the app secret. Each key is
 * combined with a header's unique through SecretHelper.calculateKey to get a per-request key.
 * Bodies are encrypted and decrypted with that derived key. checkSign verifies a response's
 * signature and that it carries the request's unique.
 */
package im.yixin.b.qiye.network.http.policy;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.server.ServerConfig;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper2;

public class FNHttpsPolicy {
    public static final String emptyJson = "{}";

    /**
     * Interface fields are implicitly public static final, so these are compile-time ints passed
     * to buildUrl. Groups follow features, not numeric order, so a new value must be checked
     * against every existing one.
     */
    public static interface CMD {

        //01 登录 注册 密码
        public final int VALIDUSER = 100;
        public final int CREATE_USER = 101;
        public final int LOGIN = 102;
        public final int SEND_CODE = 103;
        public final int VALID_CODE = 104;
        public final int VALID_PW = 105;
        public final int FIND_PW = 106;
        public final int BIZ_LOGIN = 107;//业务登录
        public final int GET_USER_ACTIVE_STATE = 108;//获取用户激活状态
        public final int SEND_SMS_CODE = 109;//发送短信验证码
        public final int CHECK_SMS_CODE = 113;//短信验证码校验
        public final int CHECK_UPDATE_NOTLOGIN = 112;//未登录版本升级检查
        public final int BIND_ACCOUNT = 114;//绑定帐号

        //02 用户基本信息
        public final int LOGINEDCODE = 400;
        public final int UPDATE_USERINFO = 402;
        public final int UPDATE_PW = 403;
        public final int SET_BUSY = 404;
        public final int GETUSER_STATUS = 405;
        public final int VALID_PW_SETTING = 406;

        //03 网页登录
        public final int WEB_CONFIRM_LOGIN = 408;//网页登录扫码确认
        public final int CANCEL_WEB_LOGIN = 407;//取消登录

        //06 消息中心
        public final int GET_BATCH_USERINFO = 449;//批量获取用户信息
        public final int GET_CHILD_BY_DEPID = 445;//根据部门id获取子节点
        public final int SEARCH_NAME = 446;//按姓名搜索
        public final int GET_DEPARTMENT = 444;//获取部门信息
        public final int GET_USERINFO = 442; //获取成员信息
        public final int GET_USERLIST = 443;//获取成员列表
        public final int URGE_STATUS_QUERY = 439; //消息紧急程度查询
        public final int GET_FREQUENT_USER_LIST = 441;//常用联系人获取
        public final int SET_FREQUENT_USER = 440;//常用联系人设置
        public final int GET_REMARK_LIST = 448;//备注列表
        public final int SET_REMARK_NAME = 447;//设置备注

        public final int ADD_FAVOR = 433; //添加消息到收藏
        public final int FETCH_FAVORS = 432; //查询收藏消息
        public final int DELETE_FAVORS = 434; //删除收藏消息

        public final int ADD_FAVORS = 438; //批量添加消息到收藏

        public final int FETCH_COLLECT_STICKERS = 424;       //收藏表情查询
        public final int REORDER_COLLECT_STICKERS = 423; //收藏表情排序
        public final int DELETE_COLLECT_STICKERS = 422;       //收藏表情删除
        public final int ADD_COLLECT_STICKERS = 421;             //收藏表情添加

        //07 微博
        public final int TS_PUT_FEED = 520; //添加微博
        public final int TS_GET_FEEDLIST = 521;//获取微博列表
        public final int TS_GET_FEED = 522;//获取微博信息
        public final int TS_REMOVE_FEED = 523; //删除微博
        public final int TS_PUT_COMMENT = 524; //添加评论
        public final int TS_PUT_SMILE = 525; //添加表态
        public final int TS_GET_COMMENTLIST = 526;//获取评论列表
        public final int TS_REMOVE_COMMENT = 527; //删除评论
        public final int TS_REMOVE_SMILE = 528; //删除表态
        public final int TS_COUNT = 529;
        public final int TS_SET_TIME = 530;//设置时间
        public final int TS_GET_MSG = 531;
        public final int TS_DEL_MSG = 532;//单个删除消息
        public final int TS_DEL_MSG_ALL = 533;//删除全部消息
        public final int TS_GET_USER_FEEDLIST = 534;//获取某个联系人的微博列表
        public final int TS_GET_TOPICLIST = 535;
        public final int TS_GET_COMMENT_AFTER_COMMENTID = 536;//获取某个评论号之后的评论

        public final int GET_UPGRADE_INFO = 600;//获取升级信息
        public final int SESSION_SET_TOP = 430; //会话置顶
        public final int SESSION_GET_TOP_LIST = 429;//获取置顶会话列表
        public final int SESSION_CANCEL_TOP = 431;//取消会话置顶
        public final int SESSION_SET_TOP_BAT = 437;//批量置顶
        public final int SESSION_CANCEL_TOP_BAT = 453;//批量取消置顶

        public final int GET_APP_LIST = 410; //获取应用列表
        public final int IS_MOBILE_VISIBLE = 418; //手机号是否可见
        public final int UPDATE_MOBILE = 417;

        //Telephone conference
        public final int TEL_CONFIG = 550;
        public final int TEL_CONFERENCE_LIST = 551;
        public final int TEL_HISTORY = 552;
        public final int TEL_BOOK = 553;
        public final int TEL_MY = 562;
        public final int TEL_DETAIL = 555;
        public final int TEL_CONFERENCE = 557;
        public final int TEL_GET_CANCEL = 556;
        public final int TEL_GET_DETAILANDSTATUS = 561;
        public final int TEL_CREATE_NOW = 564;
        public final int TEL_END_NOW = 569;
        public final int TEL_RECREATE_NOW = 565;
        public final int TEL_GET_NOW_LIST = 563;
        public final int TEL_GET_NOW_INFO = 566;
        public final int TEL_SET_MEMBER = 568;
        public final int TEL_ADD_MEMBER = 567;
        public final int TEL_All_MUTE = 611;
        //Telephone conference-END

        //Cloud Disk
        public final int CLOUD_DISK_FILE = 570;                 //文件
        public final int CLOUD_DISK_CREATE_FILE = 570;          //文件创建
        public final int CLOUD_DISK_UPDATE_FILE = 571;          //文件更新
        public final int CLOUD_DISK_DELETE_FILE = 572;          //文件删除
        public final int CLOUD_DISK_GET_FILE = 573;             //文件获取
        public final int CLOUD_DISK_LIST_FILES = 574;           //文件列表
        public final int CLOUD_DISK_LIST_FILE_REVISION = 575;   //文件历史版本
        public final int CLOUD_DISK_SYNC_FILE = 576;            //同步文件列表
        public final int CLOUD_DISK_LIST_RECENT = 577;          //最近文件列表
        public final int CLOUD_DISK_LIST_ROOTS = 578;           //根目录列表
        public final int CLOUD_DISK_CREATE_GROUP = 584;         //群目录创建
        public final int CLOUD_DISK_LIST_GROUP = 579;           //群目录列表
        public final int CLOUD_DISK_PREVIEW = 580;              //云盘文件预览
        public final int CLOUD_DISK_TICKET = 581;               //获取云盘票据
        public final int CLOUD_DISK_START_UPLOAD_FILE = 582;    //开始上传
        public final int CLOUD_DISK_QUERY_UPLOAD_FILE = 583;    //查询上传
        public final int CLOUD_DISK_GET_ORG = 586;
        public final int CLOUD_DISK_SYNC_FILE_BY_PAGE = 585;    //同步文件列表分页

        //shake
        public final int ADD_GET_TICKET = 901;       //获取ticket
        public final int ADD_GET_WEB_LIST = 900;     //获取url列表
        public final int FETCH_SPECIAL_CONTACT_MESSAGE = 905; //获取特殊联系人的消息
        //shake-END

        /********************工作管理**********************/
        public final int ADD_TASK_COMMENT = 629;//评论任务
        public final int CHECK_ADD_ADMINS = 703;//添加管理员前检查
        public final int CHECK_ADD_MEMBER_TO_GROUP = 702;//向群内添加成员前检查
        public final int CHECK_CHANGE_OWNER = 701;//转让创建者前检查
        public final int CHECK_CREATE_GROUP = 700;//创建群前检查
        public final int DELETE_LABELS = 625;//删除标签
        public final int DELETE_TASKS = 622;//删除任务
        public final int DELETE_TASK_COMMENT = 630;//删除评论

        public final int FETCH_LABELS = 623;//获取标签
        public final int FETCH_TASKS = 620;//获取任务列表
        public final int FETCH_TASK_COMMENTS = 628;//获取评论列表
        public final int FETCH_UNREAD_TASK_MESSAGES = 635;//获取未读任务消息

        public final int GET_QR_CODE = 704;//获取二维码
        public final int RESET_QR_CODE = 705;//重置二维码
        public final int FETCH_SUPERVISION = 706;

        public final int SET_TASK_ALARM = 627;//设置任务提醒
        public final int SET_TASK_MESSAGE_READ = 634;//设置任务消息已读
        public final int SORT_LABELS = 626;//标签排序
        public final int SUBMIT_FEEDBACK = 560;//提交反馈
        public final int UPDATE_LABELS = 624;//更新标签
        public final int UPDATE_TASKS = 621;//更新任务
        public final int UPDATE_TASK_LABEL = 632;//更新任务标签
        public final int UPDATE_TASK_STATUS = 631;//修改任务状态
        public final int GET_COMPANY_CONFIG = 501;//获取企业配置信息

        //12 反馈
        public final int FEEDBACK_UNREAD = 558;

        //13 邮箱服务
        public final int MAIL_BIND = 538;//邮箱绑定
        public final int MAIL_UNBIND = 539;//邮箱解绑
        public final int MAIL_GET = 540;//获取邮箱

        public final int INLINE_EMAIL_BIND = 412;
        public final int ACT_INLINE_EMAIL_UNBIND = 413;
        public final int INLINE_EMAIL_AUTH = 414;
        public final int INLINE_EMAIL_BIND_INFO = 415;
        public final int BIND_MAIL_ACCOUNT = 451;//绑定邮箱帐号
        public final int SEND_SMS_CODE_LOGINED = 419;//已经登录的发送短信验证码
        public final int GET_VISIBLE_PERMISSION = 450;//获取可见范围
        public final int REMOVE_MOBILE = 455;//删除手机号
        public final int INVITE_ACTIVE = 456;//邀请用户激活账号
        public final int SEND_CODE_LOGINED = 452;//已经登录的发验证码
        public final int SET_WORK_STATUS = 458;//更新工作状态
        public final int FETCH_WORK_STATUS = 457;//获取工作状态
        public final int VALIDATE_JS = 902;//校验js

        public final int ELARNING_SIGN = 980;
        public final int IMPORTANT_NOTICE = 537;

    }

    /**
     * A second command set numbered from 10000, above every CMD value (the highest is 980).
     */
    public static interface SCMD {

        public final int ADD_GROUP_BY_QR_CODE = 10000; //通过二维码加群
        public final int VALID_QR = 10001;//二维码校验

    }

    // get path
    public static String buildUrl(int cmd) {
        // Example: LOGIN (102) gives the relative URL followed by "?c=102". The "?" is always
        // added.
        return ServerConfig.getRelUrl() + "?c=" + cmd;
    }

    // get key1
    public static String getKey1() {
        return BuildInfo.getAppSecret();
    }

    // get key2
    public static String getKey2() {
        return AccountPrefs.getAppKey();
    }

    // get key
    public static String getKey() {
        // Uses the account app key when it is non-empty. Only when it is null or empty does the
        // build's app secret sign and encrypt.
        return TextUtils.isEmpty(getKey2()) ? getKey1() : AccountPrefs.getAppKey();
    }

    // get key with unique
    public static String getNewKey(String unique) {
        // Encryption and decryption must pass the same unique to derive the same key, so a body
        // decrypts only with the unique that encrypted it.
        return SecretHelper.calculateKey(getKey(), unique);
    }

    // get 密码的key
    public static String getPWKey(String unique) {
        // Always derives from the app secret, never the account key, so password encryption is the
        // same whether or not an account key is stored.
        return SecretHelper.calculateKey(getKey1(), unique);
    }

    // encrypt body
    public static String encryptBody(String body, FNHttpsHeader header) {
        // The header's unique picks the key, so the header must be the one sent with this body. A
        // header from convert carries the response's unique instead.
        return SecretHelper.encrypt(FNHttpsPolicy.getNewKey(header.getUnique()), body);
    }

    // decrypt body
    public static String decryptBody(String body, FNHttpsHeader header) {
        return SecretHelper.decrypt(FNHttpsPolicy.getNewKey(header.getUnique()), body);
    }

    // decrypt body for unique
    public static String decryptBodyForUnique(String unique, String body) {
        // Takes the unique directly and decrypts with SecretHelper2 rather than SecretHelper, for
        // callers holding only the unique string.
        return SecretHelper2.decrypt(FNHttpsPolicy.getNewKey(unique), body);
    }

    // encrypt PW
    public static String encryptPW(String body, FNHttpsHeader header) {
        return SecretHelper.encrypt(FNHttpsPolicy.getPWKey(header.getUnique()), body);
    }

    /**
     * Maps null or empty bodies to "{}" so that signing and encryption see a JSON object string.
     */
    public static String checkEmptyBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return emptyJson;
        }
        return body;
    }

    /**
     * Recomputes the digest over body from the response headers' time and unique with the current
     * getKey, then compares it with the sent sign. Any exception, such as a missing time header,
     * returns false, so callers never see a throw.
     */
    public static boolean checkSign(Headers headers, String body, FNHttpsHeader requestHead) {
        try {
            FNHttpsHeader secHead = FNHttpsHeader.convert(headers);
            String sign = DigestHelper.getSign(getKey(), String.valueOf(secHead.getTime()), secHead.getUnique(), body);
            if (sign.equals(secHead.getSign())) {
                // 进一步校验响应的unique和请求的unique是否一致
                if (requestHead.getUnique().equals(secHead.getUnique())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LogUtil.logBase("check sign failed");
            return false;
        }
    }

    public static void setKey2(String key) {
        // Stores through FNPreferences.APPKEY2, while getKey2 reads AccountPrefs.getAppKey.
        FNPreferences.APPKEY2.put(key);
    }

}
