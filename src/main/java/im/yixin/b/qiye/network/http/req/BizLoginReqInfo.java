/*
 * Request body for a login by email and password, with a mac value alongside. The three strings
 * are plain fields with getters and setters and stay null until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class BizLoginReqInfo implements Serializable {

    private String email;
    private String password;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
