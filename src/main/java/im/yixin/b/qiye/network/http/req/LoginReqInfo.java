/*
 * Groups mac, account and password strings in a Serializable bean; each setter stores its argument
 * as passed, so null or empty input is kept and no checking is done here.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class LoginReqInfo implements Serializable {

    private String mac;
    private String account;
    private String password;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
