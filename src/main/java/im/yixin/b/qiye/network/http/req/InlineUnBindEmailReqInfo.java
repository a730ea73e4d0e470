/*
 * Serializable bean with one mail string, null until setMail sets it and read back unchanged.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class InlineUnBindEmailReqInfo implements Serializable {

    private String mail;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
