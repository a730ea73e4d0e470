package im.yixin.b.qiye.network.http.policy;

import java.io.Serializable;

/**
 * The mail session that the mail-server transactions send with each request: the server's domain,
 * the session id and the session cookie.
 */
public class NetEaseEmailAuthInfo implements Serializable {

    private String domain;

    private String sid;

    private String cookie;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
