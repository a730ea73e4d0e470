package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CheckSmsCodeReqInfo implements Serializable {

    private String mobile;
    private String password;
    private String smsCode;
    private int countryCode;

    public CheckSmsCodeReqInfo() {
    }

    public CheckSmsCodeReqInfo(String mobile, String password, String smsCode, int countryCode) {
        this.mobile = mobile;
        this.password = password;
        this.smsCode = smsCode;
        this.countryCode = countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }
}
