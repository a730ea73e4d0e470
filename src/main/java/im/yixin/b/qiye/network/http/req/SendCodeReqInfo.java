/*
 * Holds mac and email strings plus an int type in a Serializable bean; type is a primitive, so it
 * reads 0, not null, when never set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SendCodeReqInfo implements Serializable {

    private String mac;
    private String email;
    private int type;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
