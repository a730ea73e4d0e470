/*
 * Request body carrying a list of SessionTopInfo entries, so that several sessions are set in one
 * request.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.List;

public class BatSetSessionTopReqInfo implements Serializable {

    private List<SessionTopInfo> topList;

    public List<SessionTopInfo> getTopList() {
        return topList;
    }

    public void setTopList(List<SessionTopInfo> topList) {
        this.topList = topList;
    }
}
