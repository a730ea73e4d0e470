/*
 * Serializable response that holds one int, the number of members that can still be invited to the
 * group. An absent value reads as 0.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class CheckAddMemberToGroupResInfo implements Serializable {

    private static final long serialVersionUID = 2180464610744408946L;

    private int gMemberLimit;//能否再邀请的数量

    public int getgMemberLimit() {
        return gMemberLimit;
    }

    public void setgMemberLimit(int gMemberLimit) {
        this.gMemberLimit = gMemberLimit;
    }
}
