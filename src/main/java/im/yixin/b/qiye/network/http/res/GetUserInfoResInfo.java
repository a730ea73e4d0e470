/*
 * User info response that holds a list of department entries, one contact detail shared by them
 * and an optional account record, plus a converter into Contact objects. convert2Contact builds
 * one Contact per department entry. Every Contact copies the same detail fields, gets its own
 * contact id and department id, and receives one department-info list built from all entries.
 * Account fields are copied only when the user has a real id. The nested classes are inner rather
 * than static, so each instance belongs to an enclosing GetUserInfoResInfo.
 */
package im.yixin.b.qiye.network.http.res;

import android.text.TextUtils;

import im.yixin.b.qiye.module.contact.model.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetUserInfoResInfo implements Serializable {

    private List<DepItem> cl;

    private ConInfo contactDetail;

    private User user;


    public List<DepItem> getCl() {
        return cl;
    }

    public void setCl(List<DepItem> cl) {
        this.cl = cl;
    }

    public ConInfo getContactDetail() {
        return contactDetail;
    }

    public void setContactDetail(ConInfo contactDetail) {
        this.contactDetail = contactDetail;
    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Needs resInfo and cl to be non-null, because a null cl throws at cl.size(). A null
     * contactDetail throws at the first copy only when cl has entries. An empty cl yields an empty
     * list.
     */
    public static List<Contact> convert2Contact(GetUserInfoResInfo resInfo) {

        List<DepItem> cl = resInfo.getCl();
        ConInfo detail = resInfo.getContactDetail();
        User user = resInfo.getUser();

        // A user counts as having an account only when the record exists and its user id is
        // neither empty nor "0". For example, userId "0" leaves every Contact without a userId,
        // type, sign or state.
        boolean hasAcount = user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.equals("0", user.getUserId());

        List<Contact> contacts = new ArrayList<Contact>(cl.size());

        // Department infos are built before any Contact, so the complete list exists when each
        // Contact is made. With entries for departments A and B, both Contacts receive infos for
        // both A and B.
        ArrayList<Contact.DepInfo> deps = new ArrayList<Contact.DepInfo>(cl.size());
        for (DepItem dep : cl) {
            Contact.DepInfo depInfo = new Contact.DepInfo();
            depInfo.setDepId(dep.getDepartment());
            depInfo.setContactId(dep.getContactId());
            // Without an account, setState is never called on the department info.
            if (hasAcount) {
                depInfo.setState(user.getState());
            }
            deps.add(depInfo);
        }

        // The second pass runs over the same entries, so a person in three departments yields
        // three Contacts that differ only in contact id and department id.
        for (DepItem dep : cl) {
            Contact contact = new Contact();
            contact.setContactId(dep.getContactId());
            contact.setDepartmentId(dep.getDepartment());
            // The detail fields come from the one ConInfo for every entry. Its state, isMobileBind
            // and isEmailBind are never copied here.
            contact.setName(detail.getName());
            contact.setSex(detail.getSex());
            contact.setEmail(detail.getEmail());
            contact.setIcon(detail.getIcon());
            contact.setPosition(detail.getPosition());
            contact.setMobile(detail.getMobile());
            contact.setExtField(detail.getExtField());
            contact.setBindMobile(detail.getBindMobile());
            contact.setCountryCode(detail.getCountryCode());
            contact.setIsMobileVisible(detail.getIsMobileVisible());
            contact.setGuid(detail.getGuid());
            if (hasAcount) {
                contact.setUserId(user.getUserId());
                contact.setUserType(user.getUserType());
                contact.setSign(user.getSign());
                contact.setState(user.getState());
            }

            // Every Contact is handed the same deps list instance.
            contact.setDepInfos(deps);
            contacts.add(contact);
        }

        return contacts;
    }


    /**
     * One department membership: the contact id used in that department and the department id,
     * both as strings.
     */
    public class DepItem implements Serializable {
        private String contactId;
        private String department;

        public String getContactId() {
            return contactId;
        }

        public void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }
    }

    /**
     * Profile details shared by all of the user's department memberships.
     */
    public class ConInfo implements Serializable {

        private String name;
        private int sex;
        private String email;
        private String icon;
        private String position;
        private String mobile;
        private String extField;
        private String bindMobile;  //手机号
        private String countryCode; //区号
        private int isMobileVisible;//手机号是否可见:0
        private String guid;//image guid
        private int isMobileBind;  //0:未绑定，1：已绑定
        private int isEmailBind; //0：未绑定，1：已绑定


        /**
         * state defaults to 1 when the JSON leaves it out. convert2Contact never reads it and
         * takes state from User instead.
         */
        private int state = 1;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getExtField() {
            return extField;
        }

        public void setExtField(String extField) {
            this.extField = extField;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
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

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public int getIsMobileBind() {
            return isMobileBind;
        }

        public void setIsMobileBind(int isMobileBind) {
            this.isMobileBind = isMobileBind;
        }

        public int getIsEmailBind() {
            return isEmailBind;
        }

        public void setIsEmailBind(int isEmailBind) {
            this.isEmailBind = isEmailBind;
        }
    }


    /**
     * Account record whose userId, userType, sign and state reach the Contacts only when
     * convert2Contact accepts the userId; bits is never copied.
     */
    public class User implements Serializable {

        private String userId;

        private int userType;

        private String bits;

        private String sign;

        private int state;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getBits() {
            return bits;
        }

        public void setBits(String bits) {
            this.bits = bits;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
