package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * The SMS code check: the code the user typed, for the mobile with its country code, and the
 * purpose the code was sent for (0 activation, 1 finding the password).
 */
public class CheckSmsCodeReqInfo implements Serializable {

    private String smsCode;
    private String countryCode;
    private String mobile;
    private int type;

    public CheckSmsCodeReqInfo() {
    }

    public CheckSmsCodeReqInfo(String smsCode, String countryCode, String mobile, int type) {
        this.smsCode = smsCode;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.type = type;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
