/*
 * Holds mac, email and activeCode strings with an int type in a Serializable bean. The strings
 * read null when unset and type reads 0, so an unset type can't be told apart from 0.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class ValidCodeReqInfo implements Serializable {

    private String mac;
    private String email;
    private int type;
    private String activeCode;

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

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }
}
