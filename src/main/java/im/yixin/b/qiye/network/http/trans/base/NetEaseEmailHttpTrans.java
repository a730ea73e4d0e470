/*
 * Transaction against the mail service. The URL is built from the auth info fetched at
 * construction (domain and session id), the subclass's command name and its extra query
 * parameters. Bodies are sent and read as plain text, without the encryption used by FNHttpsTrans,
 * and headers come from getPropertys via buildHeader. The buildJsonToContactObj helpers parse
 * replies with NetEaseEmailHttpParser, store the code, message and payload in the inherited
 * fields, and return the unparsed body.
 */
package im.yixin.b.qiye.network.http.trans.base;

import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.NetEaseEmailAuthInfo;
import im.yixin.b.qiye.network.http.policy.NetEaseEmailHttpParser;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class NetEaseEmailHttpTrans extends HttpTrans {
    @Override
    public int getCmd() {
        // Uses the action code as the command, which is already set when the base constructor
        // calls getCmd.
        return getAction();
    }

    private NetEaseEmailAuthInfo authInfo;

    public NetEaseEmailAuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(NetEaseEmailAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public NetEaseEmailHttpTrans(int what, int action) {
        super(what, action);
        // The auth info is taken once, at construction.
        setAuthInfo(EmailProvider.getAuthInfo());
    }

    @Override
    public URL getURL() {
        String urlStr = buildEmalCmdUrl();

        try {
            return new URL(urlStr);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (Throwable e) {

        }

        return null;
    }

    public String buildEmalCmdUrl() {
        // Missing auth info, domain, session id or command name gives null, and getURL then
        // returns null through its catch blocks.
        if(authInfo == null
                ||TextUtils.isEmpty(authInfo.getDomain())
                ||TextUtils.isEmpty(authInfo.getSid())
                ||TextUtils.isEmpty(getCmdName())){
            return null;
        }
        String cmdName = getCmdName();
        StringBuilder sb = new StringBuilder();
        // Example: domain D, sid S, command C and extra parameters {k=v} produce
        // "D/mail4app/s?sid=S&func=mbox:C&k=v".
        sb.append(authInfo.getDomain()).append("/mail4app/s?");
        sb.append("sid=").append(authInfo.getSid());
        sb.append("&func=mbox:");
        sb.append(cmdName);
        if(getExtUrlParm()!=null&&getExtUrlParm().size()>0){
            sb.append(buildtUrlParm());
        }

        return sb.toString();
    }

    private String buildtUrlParm () {
        StringBuilder builder= new StringBuilder();

        for (Map.Entry<String, String> entry : getExtUrlParm().entrySet()) {
            // Keys and values are appended as given, without URL encoding, in the map's iteration
            // order.
            builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }

        return builder.toString();
    }

    public String buildRequstBody() {
        // encode runs twice when it returns non-null.
        if (encode() != null) {
            return encode().toString();
        }
        return null;
    }

    public void buildResposeBody(String body) throws ChainedException, AuthException {
        LogUtil.logBaseInfo("req cmd ==" + getCmd() + ";decrpty res = " + body);
        if (TextUtils.isEmpty(body)) {
            throw new ChainedException("debody is null");
        }
        // The body is handed to decode unchanged; there is no decryption step.
        decode(body);
    }

    public Headers buildHeader() {
        Headers.Builder builder = new Headers.Builder();
        HashMap<String, String> headers = getPropertys();
        // With no properties this returns null rather than an empty Headers.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            return builder.build();
        } else {
            return null;
        }
    }

    public abstract String getCmdName();
    public abstract HashMap<String, String> getExtUrlParm();

    protected <T> Object buildJsonToContactObj(String body,
                                               Class<T> clazz) throws AuthException {

        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }

        // Both overloads use the NoCheck parser and return the original body, not the BaseResult.
        BaseResult res = NetEaseEmailHttpParser.buildJsonToObjNoCheck(body, clazz, null);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return body;
    }

    protected <T> Object buildJsonToContactObj(String body,
                                               Class<T> clazz,
                                               String
                                                       fieldName)
            throws AuthException {

        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }

        BaseResult
                res =
                NetEaseEmailHttpParser.buildJsonToObjNoCheck(body, clazz, fieldName);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return body;
    }
}
