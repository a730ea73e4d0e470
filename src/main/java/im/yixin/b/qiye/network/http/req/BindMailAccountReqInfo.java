/*
 * Request body for binding a mail account: the email address, the activation code sent for it and
 * a mac value. All three are strings with plain accessors and stay null until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class BindMailAccountReqInfo implements Serializable {

    private String email;
    private String activeCode;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
