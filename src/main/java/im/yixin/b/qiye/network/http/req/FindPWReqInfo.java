/*
 * Request body for resetting a password: a mac value, the account, a password and the activation
 * code, all strings. Each is a plain property with a getter and setter and stays null until set;
 * nothing here checks them.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FindPWReqInfo implements Serializable {

    private String mac;
    private String account;
    private String password;
    private String activeCode;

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

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }
}
