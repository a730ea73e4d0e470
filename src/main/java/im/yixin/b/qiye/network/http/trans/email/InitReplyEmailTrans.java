/*
 * Sends a caller-built request body to the replyMessage command and parses the reply into an
 * InitReplyEmailResInfo. Unlike the forward and send requests, decode does no quote rewriting
 * first. The cookie header is added only when auth info exists, while Accept and a form-encoded
 * Content-Type are always set.
 */
package im.yixin.b.qiye.network.http.trans.email;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.res.email.InitReplyEmailResInfo;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.util.HashMap;

/**
 *  网易邮箱 回复邮件
 */
public class InitReplyEmailTrans extends NetEaseEmailHttpTrans {

    private String reqData;

    public InitReplyEmailTrans(String reqData) {
        super(91000, 91003);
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
        // The body is sent exactly as given to the constructor; encode records it with setReqData
        // and returns the same string.
        String reqStr = reqData;
        setReqData(reqStr);
        return reqStr;
    }

    @Override
    public Object decode(String ret) throws AuthException {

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
        return "replyMessage";
    }
}
