/*
 * Holds the values of a login reply: a long uid, an account String, key2, nimToken, a long
 * companyId and an email. They are plain bean properties, so whatever the reply carries is stored
 * without checks.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class LoginResInfo implements Serializable {

    /**
     * uid and companyId are longs that read 0 when absent, so a real 0 cannot be told apart from a
     * missing value.
     */
    private long uid;
    private String account;
    private String key2;
    private String nimToken;
    private long companyId;
    private String email;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
