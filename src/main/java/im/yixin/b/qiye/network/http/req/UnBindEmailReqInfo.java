/*
 * Holds one email string in a Serializable bean, null until setEmail assigns it.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UnBindEmailReqInfo implements Serializable {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
