/*
 * Holds seven strings, icon, mobile, name, signature, position, extName and extValue, plus a boxed
 * Integer sex in a Serializable bean. Every field is a reference type, so each can stay null when
 * its setter is never called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class UpdateUserInfoReqInfo implements Serializable {

    private String icon;
    private String mobile;
    private String name;
    private String signature;
    private String position;
    /**
     * Boxed Integer rather than int, so null is distinct from 0; auto-unboxing a null from getSex
     * throws NullPointerException.
     */
    private Integer sex;
    /**
     * Nothing here links extName to extValue or checks that both are set.
     */
    private String extName;
    private String extValue;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getExtValue() {
        return extValue;
    }

    public void setExtValue(String extValue) {
        this.extValue = extValue;
    }
}
