/*
 * Request body for binding an account, made of four string fields: the account, the validation
 * code, a password and a mac value. Nothing here checks them, and an unset field stays null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class BindAccountReqInfo implements Serializable {

    private String account;
    private String validCode;
    private String password;
    private String mac;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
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
