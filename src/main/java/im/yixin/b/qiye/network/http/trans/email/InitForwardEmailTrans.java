/*
 * Sends a caller-built request body to the forwardMessages command and parses the reply into an
 * InitReplyEmailResInfo. The constructor stores the body unchanged, and encode records it with
 * setReqData and returns it. Before parsing, decode reworks the reply text so that a date
 * constructor value sits inside quotes.
 */
package im.yixin.b.qiye.network.http.trans.email;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.res.email.InitReplyEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.util.HashMap;

/**
 * 网易邮箱 转发邮件
 */
public class InitForwardEmailTrans extends NetEaseEmailHttpTrans {

    private String reqData;

    public InitForwardEmailTrans(String reqData) {
        super(91000, 91004);
        this.reqData = reqData;
    }

    /**
     * 网易邮箱请求的额外参数，按需要实现
     */
    @Override
    public HashMap<String, String> getExtUrlParm() {
        return new HashMap<String, String>();
    }

    @Override
    public Object encode() {
        String reqStr = reqData;
        setReqData(reqStr);
        return reqStr;
    }

    @Override
    public Object decode(String ret) throws AuthException {
        // 转义双引号，并把 'modifiedDate':new Date(...) 的值用单引号括起来
        // 此 case 为{'modifiedDate':new Date(parseInt(\"1364376510\",\"10\"))}
        ret = ret.replaceAll("\"", "\\\\\"").replaceAll("\'modifiedDate\':new Date", "\'modifiedDate\':\'new Date");
        int tmpIdx = ret.indexOf("'modifiedDate':'new Date");
        if (tmpIdx != -1) {
            // Only the first marker is looked at. The closing single quote goes right after the
            // first ')' past it. If no ')' follows, the text is parsed with just the earlier
            // replacements.
            tmpIdx = ret.indexOf(")", tmpIdx);
            if (tmpIdx != -1) {
                ret = ret.substring(0, tmpIdx + 1) + "'" + ret.substring(tmpIdx + 1, ret.length());
            }
        }
        return buildJsonToContactObj(ret, InitReplyEmailResInfo.class);
    }


    @Override
    public HashMap<String, String> getPropertys() {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (getAuthInfo() != null) {
            headers.put("cookie", getAuthInfo().getCookie());
        }
        headers.put("Accept", "text/javascript");
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return headers;
    }

    @Override
    public String getCmdName() {
        return "forwardMessages";
    }
}
