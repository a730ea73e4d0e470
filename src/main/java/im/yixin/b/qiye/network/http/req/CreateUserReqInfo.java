/*
 * Request body for creating a user: the account, name, a mac value, password and activation code
 * as strings, plus the mobile-visibility flag. Each is a plain property with a getter and setter.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CreateUserReqInfo implements Serializable {

    private String account;
    private String name;
    private String mac;
    private String password;
    private String activeCode;
    /**
     * This is a boxed Integer rather than an int, so it can be left null as well as set to a
     * number; a primitive field would always carry 0 when unset.
     */
    private Integer isMobileVisible;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public Integer getIsMobileVisible() {
        return isMobileVisible;
    }

    public void setIsMobileVisible(Integer isMobileVisible) {
        this.isMobileVisible = isMobileVisible;
    }
}
