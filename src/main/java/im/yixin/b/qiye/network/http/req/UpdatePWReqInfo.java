/*
 * Holds email, oldPw, newPw and mac strings in a Serializable bean. The setters store each value
 * unchanged, so whatever form the caller passes for oldPw and newPw is what the getters return.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UpdatePWReqInfo implements Serializable {

    private String email;
    private String oldPw;
    private String newPw;
    private String mac;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOldPw() {
        return oldPw;
    }

    public void setOldPw(String oldPw) {
        this.oldPw = oldPw;
    }

    public String getNewPw() {
        return newPw;
    }

    public void setNewPw(String newPw) {
        this.newPw = newPw;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
