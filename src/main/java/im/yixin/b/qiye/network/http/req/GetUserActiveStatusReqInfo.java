/*
 * Request body asking for a user's active status by email, with a mac value alongside; both are
 * strings.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetUserActiveStatusReqInfo implements Serializable {

    private String email;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
