/*
 * Stores the uids array by reference: the constructor, setter and getter all pass the same array,
 * so later edits to it change the request.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * The accounts whose online status is asked for.
 */
public class GetUserStatusReqInfo implements Serializable {

    private String[] uids;

    public GetUserStatusReqInfo() {
    }

    public GetUserStatusReqInfo(String[] uids) {
        this.uids = uids;
    }

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }
}
