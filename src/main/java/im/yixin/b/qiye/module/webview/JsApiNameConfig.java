/*
 * Names the methods and JSON keys of the protocol between web pages and the client, and answers a
 * page's question about which methods the client supports. The string constants are method names
 * or keys; the int MENU_ constants number the entries of the more-menu. checkJsApi parses the
 * page's query, looks each requested name up in a set the caller supplies, and returns either a
 * checkResult map or an errMsg.
 */
package im.yixin.b.qiye.module.webview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;

/**
 * 前后台交互协议中的Api
 */
public class JsApiNameConfig {

    public final static String INIT = "init";

    public final static String CAPTURE_BACKACTION = "captureBackAction";

    public final static String CLEAR_CAPTURE = "clearBackActionCapture";

    // 根据客户端的功能列表来确定js是否需要用回调间的方式来实现功能
    public final static String CHECK_RESULT = "checkResult";

    public final static String CHECK_VIRTUAL_POSITION = "checkVirtualPosition";

    //api jsapi列表
    public final static String JS_API_LIST = "jsApiList";

    public final static String OPEN_P2P = "openP2P";

    // 获取网络信息
    public static final String GET_NETWORK_STATE = "getNetworkType";

    // 更新顶部bar的颜色
    public final static String UPDATE_ACTION_BAR_COLOR = "updateBarColor";

    // 获取localID
    public static final String GET_MOBILE_ID = "getMobileId";

    // 关闭webview
    public static final String CLOSE_WEB_VIEW = "closeWebView";

    // 修改客户端字体大小
    public static final String FRONT_SIZE = "frontSize";

    // error message
    public static final String ERR_MSG = "errMsg";

    // 支付的相关函数名
    public static final String CALLALIPAY = "callAliPay";

    // 获取图片URL
    public static final String GET_IMAGE_URLS = "getImageUrls";

    // 选择图片
    public final static String PICK_IMAGE = "pickImage";

    // 显示左上角菜单项
    public final static String SHOW_OPTION_MENU = "setMoreButtons";

    // 隐藏左上角菜单项
    public final static String HIDE_OPTION_MENU = "hideOptionMenu";

    // 右上角菜单项
    public final static String MENU_CIRCLE = "menuCircle";

    // 右上角菜单项对应的点击事件
    public final static String MENU_REFRESH = "menuRefresh";
    // 拿到manifest
    public final static String GET_CLIENT_INFO = "getClientInfo";

    public final static String SET_TITLEBAR_VISIBLE = "setTitleBarVisible";

    public final static String ALERT = "alert";

    public final static String CONFIRM = "confirm";

    // 事件弹窗
    public final static String EVENT_ALERT = "eventAlert";

    public final static String TOAST = "toast";

    public final static String ACTION_SHEET = "actionsheet";

    public final static String DROP_DOWN_MENU = "dropdownMenu";

    public final static String DATE_PICKER = "datepicker";

    public final static String TIME_PICKER = "timepicker";

    public final static String DATE_TIME_PICKER = "datetimepicker";

    public final static String COPYURL = "copyUrl";
    
    public final static String BUILD_TITLE_BTN = "setOptionButtons";

    /**
     * This is a text prefix ending in a colon, not a method name.
     */
    public static final String SKIP_TAG_IMAGE = "qyyx:imageClick:";

    public final static String SHARE2CONTACT = "share2Contact";

    public final static String SELECT_MEMBER = "selectMember";
    public final static String SELECT_TRANSMIT_MEMBER = "selectTransmitMember";

    public final static String SELECT_NOTICE_MEMBER = "selectNoticeMember";
    /**
     * The method name sent is selectGroupMember, although the constant is named as a notice
     * variant.
     */
    public final static String SELECT_NOTICE_MEMBER_NEW = "selectGroupMember";

    public final static String SELECT_DEPART= "selectDepart";

    public final static String UPLOAD_IMAGE = "uploadImage";

    // 设置标题
    public final static String SET_TITLE = "setTitle";

    public final static String PREVIEW_IMAGE = "previewImage";

    public final static String SET_BACK_DATA_FOR_OPENER = "setBackDataForOpener";

    public final static String GET_DATA_FROM_OPENER = "getDataFromOpener";

    public final static String PREVIEW_FILE = "previewFile";

    /**
     * 下载app
     */
    public static final String JSSDK_DOWN_APK = "downPackage";

    public static final String JSSDK_UPDATE = "update";

    public static final String CLIENT_SYNCHRONIZE = "clientSynchronize";

    /**小助手交互 **/
    // 通过邮箱登录
    public static final String EMAIL_LOGIN = "mailLogin";

    // 保存userinfo
    public static final String MAIL_USERINFO = "userInfo";

    //转发
    public static final String MAIL_SEND_TO_CHAT = "sendToChat";

    //上传
    public static final String MAIL_UPLOAD = "mailUpload";

    //下载 查看附件
    public static final String MAIL_ATTACHMENT = "viewAttach";

    //获取id
    public static final String MAIL_GETID = "mailGetId";

    //判断软键盘
    public static final String MAIL_KEYDOWN = "listenKeybord";

    //显示loading
    public static final String MAIL_VIEWLOADING = "viewLoading";

    //关闭loading
    public static final String MAIL_VIEWLOADINGCLOSE = "viewLoadingClose";

    //删除（转发成功后）
    public static final String MAIL_DELETE = "mailDeleteByMid";

    public static final String MAIL_TRANS_MAIL_2_NAME = "transMail2Name";

    //获取合并邮箱
    public static final String MAIL_GET_NAME_ID = "getNameByEmail";

    public static final String MAIL_REPLY_MAIL = "replyMail";

    //更多菜单按钮的编号
    public static final int MENU_SHARE_CONTACT = 1;
    /**
     * The menu numbers run from 1 to 6 in steps of one, so a new entry needs an unused number to
     * stay distinguishable.
     */
    public static final int MENU_SHARE_CIRCLE = 2;
    public static final int MENU_SHARE_OPEN_BROWSER = 3;
    public static final int MENU_SHARE_COPY_URL = 4;
    public static final int MENU_FRONT_SIZE = 5;
    public static final int MENU_SHARE_REFRESH = 6;

    public static final String GET_LOCATION = "getLocation";
    public static final String OPEN_VIEW_CONTAINER = "openViewContainer";
    public static final String OPEN_CHAT = "openChat";
    public static final String USER_CARD = "userCard";

    public static final String OPEN_BROWSER = "openBrowser";


    /**
     * The value is the method name getUserAgentInfo, not a user-agent string.
     */
    public static final String USER_AGENT = "getUserAgentInfo";

    public static final String IS_NET_AVAILABLE = "isNetAvailable";

    public static final String GET_WIFI_DETAIL = "getWifiDetail";

    public static final String GET_WIFI_LIST = "getWifiList";

    /**
     * Maps each requested name to whether the set holds it; duplicate names collapse into one key.
     * Each element is cast to String, so a number in the list throws ClassCastException, which
     * checkJsApi reports as "params parse error".
     */
    private static final JSONObject parseArray(JSONArray array, HashSet<String> set) {
        JSONObject jsonObject = new JSONObject();
        int size = array.size();
        for (int i = 0; i < size; i++) {
            String str = (String) array.get(i);
            jsonObject.put(str, set.contains(str));
        }
        return jsonObject;
    }

    /**
     * Example: params {"jsApiList":["toast","foo"]} with a set holding "toast" returns
     * {"checkResult":{"toast":true,"foo":false}}. A null or empty set, params that yield no
     * object, or a missing or empty jsApiList return {"errMsg":"params is null"}. Malformed JSON
     * or a non-string entry returns {"errMsg":"params parse error"}. The result always holds
     * exactly one of the two keys.
     */
    public static final JSONObject checkJsApi(String params, HashSet<String> supportApiSet) {
        JSONObject retJsonObject = new JSONObject();
        try {
            // The set is checked before params are parsed, so an empty set reports "params is
            // null" even for well-formed params.
            if (supportApiSet == null || supportApiSet.size() == 0) {
                retJsonObject.put(ERR_MSG, "params is null");
            } else {
                JSONObject jsonObject = JSONObject.parseObject(params);
                if (jsonObject == null) {
                    retJsonObject.put(ERR_MSG, "params is null");
                } else {
                    JSONArray paramArray = jsonObject.getJSONArray(JS_API_LIST);
                    if (paramArray == null || paramArray.size() == 0) {
                        retJsonObject.put(ERR_MSG, "params is null");
                    } else {
                        //对应数组进行查询
                        JSONObject ret = parseArray(paramArray, supportApiSet);
                        retJsonObject.put(CHECK_RESULT, ret);
                    }
                }
            }
        } catch (Exception e) {
            retJsonObject.put(ERR_MSG, "params parse error");
        }
        return retJsonObject;
    }
}
