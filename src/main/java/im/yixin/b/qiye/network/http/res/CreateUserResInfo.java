/*
 * Serializable response from creating a user, holding the numeric uid and company id, the account
 * and token strings, the company type, the phone-binding flag and the login email. It is a plain
 * data holder: each field is set and read through its own getter and setter, with no checks or
 * conversion. A missing companyType reads as 0, which matches none of the types 1 to 3 given in
 * its comment. A missing hasBind reads as 0, which means the phone is not bound.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class CreateUserResInfo implements Serializable {

    private static final long serialVersionUID = -6428197260998346966L;

    private long uid;

    private String account; //网易云信account

    private String key2;

    private String nimToken;

    private long companyId; //公司id

    private int companyType;//公司类型，1：政府；2：企业；3：学校

    private int hasBind;  //手机是否绑定 0：未绑定 1：已绑定

    private String email;//登录的邮箱

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getNimToken() {
        return nimToken;
    }

    public void setNimToken(String nimToken) {
        this.nimToken = nimToken;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public int getHasBind() {
        return hasBind;
    }

    public void setHasBind(int hasBind) {
        this.hasBind = hasBind;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
