/*
 * Wraps a transaction with the app's own server. buildRequstBody encodes the subclass's request,
 * passes it through FNHttpsPolicy's empty-body check and encryption, and rebuilds the shared
 * reqHeader from the encrypted text. buildResposeBody decrypts the reply with that same header and
 * hands the plain text to decode, while getURL derives the address from getCmd. The buildJson
 * helpers are for decode implementations: each parses the plain body and copies the code, message
 * and payload into the result fields inherited from HttpTrans. Request building must come before
 * response handling on one instance, because both read reqHeader.
 */
package im.yixin.b.qiye.network.http.trans.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsHeader;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 与我们自己的服务器通信
 */
@SuppressWarnings("serial")
public abstract class FNHttpsTrans extends HttpTrans {

    /**
     * When true, buildResposeBody routes the decrypted text through test before decode; it starts
     * false and has no setter in this class.
     */
    private boolean isTest = false;

    /**
     * Used by both encryption and decryption, so replacing it with setReqHeader between the
     * request and the reply changes what decryptBody receives.
     */
    private FNHttpsHeader reqHeader = new FNHttpsHeader();

    public FNHttpsTrans(int what, int action) {
        super(what, action);
    }

    public String buildRequstBody() {
        // A null from encode is passed on as null, which leaves checkEmptyBody to decide the text
        // that gets encrypted.
        String str = null;
        Object obj = encode();
        if (obj != null) {
            str = obj.toString();
        }

        str = FNHttpsPolicy.checkEmptyBody(str);
        String encStr = FNHttpsPolicy.encryptBody(str, reqHeader);

        // The log records the text as it was before encryption.
        LogUtil.logBaseInfo("req cmd ==" + getCmd() + ";req enc str =" + str);

        // This runs after encryption so that the header is rebuilt from the exact string that is
        // sent.
        reqHeader.rebuild(encStr);

        return encStr;
    }

    public void buildResposeBody(String body) throws ChainedException, AuthException {
        String decryptedBody = FNHttpsPolicy.decryptBody(body, reqHeader);
        LogUtil.logBaseInfo("req cmd ==" + getCmd() + ";decrpty res = " + decryptedBody);
        // An empty or null decryption result stops here with ChainedException, so decode never
        // receives an empty body.
        if (TextUtils.isEmpty(decryptedBody)) {
            throw new ChainedException("debody is null");
        }

        if (isTest) {
            decryptedBody = test(getAction(), decryptedBody);
        }
        decode(decryptedBody);

    }

    public FNHttpsHeader getReqHeader() {
        return reqHeader;
    }

    public void setReqHeader(FNHttpsHeader reqHeader) {
        this.reqHeader = reqHeader;
    }

    @Override
    public URL getURL() {
        // Any failure while building the URL, malformed or otherwise, ends in a null return, so
        // callers must check for null.
        String urlStr = FNHttpsPolicy.buildUrl(getCmd());
        try {
            return new URL(urlStr);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (Throwable e) {

        }

        return null;
    }

    // 手动json 解析返回值
    protected <T> Object buildJsonToString(String body) throws AuthException {
        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }
        Object obj = body;
        // The parsed payload is only stored, and the method returns the raw body string. A body
        // whose top level is not a JSON object fails this cast, and one without a code field fails
        // when the value is unboxed into int.
        JSONObject jsonObj = (JSONObject) JSON.parse(body);
        int code = jsonObj.getInteger("code");
        String resObj = jsonObj.getString("result");
        String msg = jsonObj.getString("msg");
        setResCode(code);
        setResMsg(msg);
        setResData(resObj);

        return obj;
    }

    /**
     * The parsed body is cast to Serializable, so a non-Serializable body throws
     * ClassCastException. The fieldName overloads pass a name instead of null. The NoCheck
     * variants use buildJsonToObjNoCheck. All of them return the parsed BaseResult.
     */
    protected <T> BaseResult<T> buildJsonToContactObj(String body,
                                               Class<T> clazz) throws AuthException {

        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }

        BaseResult res = FNHttpsParser.buildJsonToObj(body, clazz, null);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return res;
    }

    protected <T> BaseResult<T> buildJsonToContactObj(String body,
                                               Class<T> clazz, String fieldName) throws AuthException {

        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }

        BaseResult res = FNHttpsParser.buildJsonToObj(body, clazz, fieldName);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return res;
    }

    protected <T> BaseResult<T> buildJsonToContactObjNoCheck(String body,
                                                      Class<T> clazz) throws AuthException {

        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }

        BaseResult res = FNHttpsParser.buildJsonToObjNoCheck(body, clazz, null);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return res;
    }

    protected <T> BaseResult<T> buildJsonToContactObjNoCheck(String body,
                                               Class<T> clazz, String fieldName) throws AuthException {

        if(TextUtils.isEmpty(body)){
            throw new AuthException("result is null");
        }

        BaseResult res = FNHttpsParser.buildJsonToObjNoCheck(body, clazz, fieldName);
        setResCode(res.getCode());
        setResMsg(res.getMsg());
        setResData((Serializable) res.getBody());

        return res;
    }

    // 测试用的固定返回值
    private String test(int action, String json) {
        // Only action 2002 is replaced by the fixed JSON below; every other action keeps the real
        // reply.
        if (action != 2002) {
            return json;
        }

        return "{\"code\":200,\"result\":{\"isKolibri\":1,\"needBind\":2,\"thirdParty\":1,\"state\":0,\"isSend\":0,\"isValid\":1,\"user\":{\"name\":\"\u5f20\u4e09\",\"isEdit\":0,\"bindMobile\":\"13012345678\",\"countryCode\":\"380\"}}}";
    }

}
