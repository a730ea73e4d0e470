/*
 * Requests a new compose ID from the mail service and reads the composeId field out of the reply.
 * The request body is an empty JSON object. The base class is given two fixed codes, and each
 * request carries a random query parameter. The session cookie is sent as a header only when auth
 * info is present.
 */
package im.yixin.b.qiye.network.http.trans.email;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.res.email.GetComposeIdResInfo;
import im.yixin.b.qiye.network.http.trans.base.NetEaseEmailHttpTrans;

import java.util.HashMap;

/**
 *
 * 获取撰写邮件ID
 */
public class GetComposeIdTrans extends NetEaseEmailHttpTrans {


    public GetComposeIdTrans() {
        super(91000, 91001);
    }

    /**
     * 网易邮箱请求的额外参数，按需要实现
     */
    @Override
    public HashMap<String, String> getExtUrlParm() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Math.random gives a fresh value in [0,1) on each call, so this parameter differs every
        // time.
        map.put("r", String.valueOf(Math.random()));
        return map;
    }

    @Override
    public Object encode() {
        String reqStr = "{}";
        setReqData(reqStr);
        return reqStr;
    }

    @Override
    public Object decode(String ret) throws AuthException {
        return buildJsonToContactObj(ret, GetComposeIdResInfo.class, "composeId");
    }

    @Override
    public HashMap<String, String> getPropertys() {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (getAuthInfo() != null) {
            headers.put("cookie", getAuthInfo().getCookie());
        }
        headers.put("Accept", "text/javascript");
        headers.put("Content-Type", "text/plain");
        return headers;
    }

    @Override
    public String getCmdName() {
        return "compose";
    }
}
