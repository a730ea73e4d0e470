package im.yixin.b.qiye.network.http.code;

/**
 * Maps the mail server's textual reply code to the app's numeric codes: "S_OK" is success (200),
 * a missing code is a data-format failure, and any other code is a server failure that keeps the
 * server's code text as its message.
 */
public class NetEaseHttpResCode {

    public static final String S_OK = "S_OK";

    public static final int FAIL = 500;

    private final int code;

    private final String msg;

    public NetEaseHttpResCode(String code) {
        if (S_OK.equals(code)) {
            this.code = AppHttpResCode.SUCCESS;
            this.msg = "";
        } else if (code == null) {
            this.code = AppHttpResCode.HTTP_DATA_FORMAT_FAIL;
            this.msg = "";
        } else {
            this.code = FAIL;
            this.msg = code;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
