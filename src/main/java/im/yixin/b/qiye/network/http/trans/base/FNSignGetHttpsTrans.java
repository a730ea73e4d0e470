/*
 * Signed GET transaction for web pages, whose target address comes from setAddrUrl. For addresses
 * that FNUrlUtil recognises as its web app, getURL adds a per-instance unique value and the plain
 * encoded request as query text, then signs the result. The reply is decrypted with that same
 * unique value instead of the request header, so URL building and response handling must happen on
 * one instance.
 */
package im.yixin.b.qiye.network.http.trans.base;

import android.text.TextUtils;

import im.yixin.b.qiye.common.exception.ChainedException;
import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.module.webview.FNUrlUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsHeader;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 带签名的， 用于webview
 *
 */
public abstract class FNSignGetHttpsTrans extends FNHttpsTrans {

    private static final long serialVersionUID = 2954830272827529585L;

    private  String unique;

    private String addrUrl;

    public FNSignGetHttpsTrans(int what, int action) {
        super(what, action);
        // The value is fixed at construction, so the one sent in the URL matches the one used to
        // decrypt the reply.
        unique = FNHttpsHeader.getGUid();
    }

    public String getAddrUrl() {
        return addrUrl;
    }

    public void setAddrUrl(String addrUrl) {
        this.addrUrl = addrUrl;
    }

    @Override
    public URL getURL() {
        String urlStr = getAddrUrl();
        if (TextUtils.isEmpty(urlStr)) {
            LogUtil.logBase("FNSignGetHttpsTrans::sign url == null");
            return null;
        }

        // 如果时飞鸟的webapp需要签名
        if (FNUrlUtil.isFnWebAPP(urlStr)) {
            StringBuilder sb = new StringBuilder();
            sb.append(urlStr);

            // Example: "a/b" becomes "a/b?unique=U", while "a/b?x=1" becomes "a/b?x=1&unique=U".
            if (urlStr.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }

            sb.append("unique=" + unique);


            // The encoded text is appended right after the unique value with no separator, so any
            // separator must come from encode. buildRequstBody runs twice here, and it calls
            // encode each time.
            if (getReqData() != null && this.buildRequstBody() != null) {
                sb.append(this.buildRequstBody());
            }

            urlStr = buildSignUrl(sb.toString());
        }

        LogUtil.logBase("FNSignGetHttpsTrans::sign url ==" + urlStr);


        try {
            return new URL(urlStr);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (Throwable e) {

        }

        return null;
    }

    @Override
    public String buildRequstBody() {
        // Unlike the parent, this does no encryption and no header rebuild, so the body goes into
        // the URL as plain text.
        Object obj = encode();
        if(obj==null) return null;

        return obj.toString();
    }

    @Override
    public void buildResposeBody(String body) throws ChainedException, AuthException {
        String decryptedBody = FNHttpsPolicy.decryptBodyForUnique(unique, body);
        LogUtil.logBaseInfo("req cmd ==" + getCmd() + ";decrpty res = " + decryptedBody);
        if (TextUtils.isEmpty(decryptedBody)) {
            throw new ChainedException("debody is null");
        }

        decode(decryptedBody);

    }


    protected  String buildSignUrl(String srcUrl) {
        return FNUrlUtil.wrapUrlWithSignature(srcUrl);
    }

}
