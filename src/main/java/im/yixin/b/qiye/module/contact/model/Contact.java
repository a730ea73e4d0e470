/*
 * Serializable data holder for one contact, with plain getters and setters plus a list of DepInfo
 * entries, one for each department the contact belongs to. The only derived value is getName,
 * which prefers a non-empty remark name over the real name; getRealName returns the stored name
 * unchanged. Both classes implement Serializable, so any field added to either must also be
 * serializable or transient, and the list object given to setDepInfos must be serializable too.
 */
package im.yixin.b.qiye.module.contact.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录联系人（一行 contact 表，按 guid 合并多个部门）
 */
public class Contact implements Serializable {

    /**
     * 联系人在一个部门里的条目
     */
    public static class DepInfo implements Serializable {
        private String depId;
        private String contactId;
        /**
         * top and topTime live on each department entry, not on the contact, so one person can
         * carry different values in each department.
         */
        private int top;
        private long topTime;
        /**
         * Plain int here, unlike the boxed state on the contact itself, so a department entry
         * always has a value, 0 by default.
         */
        private int state;

        public String getDepId() {
            return depId;
        }

        public void setDepId(String depId) {
            this.depId = depId;
        }

        public String getContactId() {
            return contactId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public long getTopTime() {
            return topTime;
        }

        public void setTopTime(long topTime) {
            this.topTime = topTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    private String contactId;
    private String userId;
    private String departmentId;
    /**
     * name is what setName writes and getRealName reads; remarkName only takes its place when
     * getName is called.
     */
    private String name;
    private String remarkName;
    private int sex;
    private String email;
    private String icon;
    private String position;
    private String mobile;
    private String sign;
    private int userType;
    /**
     * Boxed, so callers that unbox it into an int must check for null first or get a
     * NullPointerException.
     */
    private Integer state;
    private String extField;
    private String bindMobile;
    private String countryCode;
    private int isMobileVisible;
    private int isFrequentUser;
    private String guid;
    private int visible;
    private int optTag;
    private long updateTag;
    /**
     * May be null; ContactSearchViewHolder checks for null and for an empty list before reading
     * the first entry.
     */
    private List<DepInfo> depInfos;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * 显示名：有备注用备注，否则用真实姓名
     */
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty remark falls back to the name:
        // remarkName "" and name "X" give "X". Setting remarkName never changes getRealName.
        return !TextUtils.isEmpty(remarkName) ? remarkName : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * null until a row or the server has given one
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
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

    public int getIsFrequentUser() {
        return isFrequentUser;
    }

    public void setIsFrequentUser(int isFrequentUser) {
        this.isFrequentUser = isFrequentUser;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getOptTag() {
        return optTag;
    }

    public void setOptTag(int optTag) {
        this.optTag = optTag;
    }

    public long getUpdateTag() {
        return updateTag;
    }

    public void setUpdateTag(long updateTag) {
        this.updateTag = updateTag;
    }

    public List<DepInfo> getDepInfos() {
        return depInfos;
    }

    public void setDepInfos(List<DepInfo> depInfos) {
        // Keeps the caller's list object itself, so later changes to that list show through this
        // contact.
        this.depInfos = depInfos;
    }
}
