/*
 * Defines the negative result codes the HTTP layer produces locally, plus 200 for success. It maps
 * those codes to short user-facing hints and tells whether a code is one of these local failures.
 * Subclasses extend the hints for server codes.
 */
package im.yixin.b.qiye.network.http.code;

import im.yixin.b.qiye.common.code.BaseResCode;

public class AppHttpResCode extends BaseResCode {
    /**
     * api访问 http模块定义的错误码-1xx
     */
    public static final int SUCCESS = 200;

    public static final int UNKNOWN_URL  =   -100; //　未知的http地址
    public static final int HTTP_NET_FAIL   =   -101;  //  网络异常
    public static final int HTTP_DATA_FORMAT_FAIL   =  -102;  //  数据格式错误
    public static final int CANCEL_NET_REQ = -103;//取消http 请求
    public static final int ERROR_ADDRESS =-104;//获取不到地址
    public static final int ERROR_KEY =-105;//获取不到加密key
    public static final int NETWORK_DISCONNECT =-106;//断网
    public static final int SYSTEM_TIMEOUT =-107;//api访问超时
    public static final int ERROR_AUTH = -108; //api验证失败
    /**
     * api访问 http模块定义的错误码-1xx 结束
     */
    public AppHttpResCode(int code) {
        super(code);
    }

    @Override
    public String hint() {
        // Both -1 and the local failure codes give a generic failure text, and a disconnect gives
        // its own text. Any other code, including SUCCESS (200), CANCEL_NET_REQ (-103) and
        // ERROR_KEY (-105), gives an empty string.
        switch (getCode()) {
            case -1:
            case ERROR_ADDRESS:
            case HTTP_NET_FAIL:
            case HTTP_DATA_FORMAT_FAIL:
            case UNKNOWN_URL:
            case SYSTEM_TIMEOUT:
                return "请求失败";
            case NETWORK_DISCONNECT:
                return "网络连接失败";
            case ERROR_AUTH:
                return "请求失败";
            default:
                break;
        }
        return "";
    }

    /**
     * Matches the same eight codes that hint() gives a non-empty text for; -103 and -105 return
     * false.
     */
    public static boolean isLocalDefaultError(int itemCode) {

        switch (itemCode) {
            case -1:
            case ERROR_ADDRESS:
            case HTTP_NET_FAIL:
            case HTTP_DATA_FORMAT_FAIL:
            case UNKNOWN_URL:
            case SYSTEM_TIMEOUT:
            case NETWORK_DISCONNECT:
            case ERROR_AUTH:
                return true;
            default:
                break;
        }
        return false;
    }
}
