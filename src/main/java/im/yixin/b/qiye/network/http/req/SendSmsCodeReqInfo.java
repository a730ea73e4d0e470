/*
 * Gathers mac, email, mobile and countryCode strings with two int codes, msgType and type, in a
 * Serializable bean. The setters store values as given and do no checking, so any field left unset
 * stays null or 0.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SendSmsCodeReqInfo implements Serializable {

    private String mac;
    private String email;
    private String mobile;
    private String countryCode;
    /**
     * msgType and type are separate ints; both default to 0, so an unset one can't be told apart
     * from an explicit 0.
     */
    private int msgType;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
