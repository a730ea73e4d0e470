/*
 * Serializable request that holds one user id as a primitive long, so an id that is never set
 * reads as zero.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchSupervisionReqInfo implements Serializable {

    long userId;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
