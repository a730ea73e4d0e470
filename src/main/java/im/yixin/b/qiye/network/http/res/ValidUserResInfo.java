/*
 * Serializable bean of ten values: two strings, seven ints and a nested AuthUserModel. Each has a
 * getter and setter that store or return it unchanged, with no validation or derived state. The
 * int fields keep any value they are given, not only 0 or 1, and unset ones read 0. The strings
 * and the nested user read null until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.login.model.AuthUserModel;
import java.io.Serializable;

public class ValidUserResInfo implements Serializable {

    private String account;
    private String email;
    private int accountType;
    private int thirdParty;
    private int state;
    private int needBind;
    private int isValid;
    private int isKolibri;
    private int needActive;
    /**
     * The nested user object is held by reference, so changes made through getUser() also show up
     * in this instance.
     */
    private AuthUserModel user;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(int thirdParty) {
        this.thirdParty = thirdParty;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNeedBind() {
        return needBind;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getIsKolibri() {
        return isKolibri;
    }

    public void setIsKolibri(int isKolibri) {
        this.isKolibri = isKolibri;
    }

    public int getNeedActive() {
        return needActive;
    }

    public void setNeedActive(int needActive) {
        this.needActive = needActive;
    }

    public AuthUserModel getUser() {
        return user;
    }

    public void setUser(AuthUserModel user) {
        this.user = user;
    }
}
