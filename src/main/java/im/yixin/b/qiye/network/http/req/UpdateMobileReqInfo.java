/*
 * Holds mobile, validCode and countryCode strings with an int isMobileVisible in a Serializable
 * bean. The setters copy nothing and check nothing, so strings are kept exactly as passed.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UpdateMobileReqInfo implements Serializable {

    private String mobile;
    private String validCode;
    private String countryCode;
    /**
     * Primitive int, so leaving it unset yields 0 rather than null.
     */
    private int isMobileVisible;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getIsMobileVisible() {
        return isMobileVisible;
    }

    public void setIsMobileVisible(int isMobileVisible) {
        this.isMobileVisible = isMobileVisible;
    }
}
