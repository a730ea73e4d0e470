/*
 * Adds the server-side result codes to the local ones and gives a Chinese hint for each code it
 * knows. Any code it does not list falls back to the parent's hint. So local failures either keep
 * the parent's generic text or get the wording overridden here.
 */
package im.yixin.b.qiye.network.http.code;

/**
 * http 错误码
 */
public class FNHttpResCode extends AppHttpResCode {

    public final static int FN_ERROR_300    = 300;   // 参数错误
    public final static int FN_ERROR_301    = 301;   // 数据已存在
    public final static int FN_ERROR_302    = 302;   // 数据不存在

    public final static int FN_ERROR_400 = 400; // 内部错误
    public final static int FN_ERROR_401 = 401; // 无效的请求体
    public final static int FN_ERROR_402 = 402; // 无效的命令
    public final static int FN_ERROR_403 = 403; // 验证失败
    public final static int FN_ERROR_404 = 404; // 参数缺失
    public final static int FN_ERROR_405 = 405; // 自定义消息
    public final static int FN_ERROR_406 = 406; // 操作频繁

    /**
     * 413, 450 and 500 have no case in hint(), so they fall to the parent and give an empty
     * string.
     */
    public final static int FN_ERROR_413 = 413;
    public final static int FN_ERROR_470 = 470; // 手机号码错误
    public final static int FN_ERROR_471 = 471; // 验证码错误
    public final static int FN_ERROR_450 = 450;


    public final static int FN_ERROR_500    = 500;
    public final static int FN_ERROR_510    = 510;   // 解密失败
    public final static int FN_ERROR_420    = 420;   // 注册：请求重新激活
    public final static int FN_ERROR_421    = 421;   // 注册：账号已存在





    /**
     * Shares the hint text of 300 in hint().
     */
    public final static int FN_ERROR_1414   = 1414;  // 参数错误

    public final static int FN_ERROR_1403   = 1403;  // 操作无权限
    public final static int FN_ERROR_1404   = 1404;  // 内容已被删除

    public final static int FN_ERROR_1500   = 1500;   // 未知错误
    public final static int FN_ERROR_1501   = 1501;   // 必要的包体为空
    public final static int FN_ERROR_1502   = 1502;   // Json包语法错误
    public final static int FN_ERROR_1503   = 1503;   // 必要的参数未传

    public FNHttpResCode(int code) {
        super(code);
    }

    @Override
    public String hint() {
        // Overrides the parent's text for -106, -107, -101 and -108. For example,
        // NETWORK_DISCONNECT gets a retry-later message instead of the parent's connection-failed
        // one. -1, -100, -102 and -104 reach the default and keep the parent's generic failure
        // text.
        switch (getCode()) {
            case FN_ERROR_300:
            case FN_ERROR_1414:
                return "参数错误";
            case FN_ERROR_301:
                return "数据已存在";
            case FN_ERROR_302:
                return "数据不存在";
            case FN_ERROR_400:
                return "内部错误";
            case FN_ERROR_421:
                return "账号已存在，请直接登录";
            case FN_ERROR_420:
                return "请重新激活该账户";
            case FN_ERROR_401:
                return "无效的请求体";
            case FN_ERROR_402:
                return "无效的命令";
            case FN_ERROR_403:
                return "验证失败";
            case FN_ERROR_404:
                return "参数缺失";
            case FN_ERROR_405:
                return "自定义消息";
            case FN_ERROR_406:
                return "操作频繁";
            case FN_ERROR_470:
                return "请填写正确的中国大陆手机号码";
            case FN_ERROR_471:
                return "验证码错误，请确认收到的验证码";
            case FN_ERROR_1404:
                return "内容已被删除";
            case FN_ERROR_1403:
                return "操作无权限";
            case FN_ERROR_510:
                return "解密失败";
            case FN_ERROR_1500:
                return "未知错误";
            case FN_ERROR_1501:
                return "必要的包体为空";
            case FN_ERROR_1502:
                return "Json包语法错误";
            case FN_ERROR_1503:
                return "必要的参数未传";
            case AppHttpResCode.NETWORK_DISCONNECT:
                return "网络异常，请稍后再试";
            case AppHttpResCode.SYSTEM_TIMEOUT:
                return "服务器超时，请确保网络连接正常";
            case AppHttpResCode.HTTP_NET_FAIL:
                return "网络异常，请稍后再试";
            case AppHttpResCode.ERROR_AUTH:
                return "无权访问";
            default:
                return super.hint();
        }
    }
}
