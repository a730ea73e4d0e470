/*
 * Request body for fetching important notices; it holds only the uid as a string.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class GetImportantNoticeInfo implements Serializable {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
