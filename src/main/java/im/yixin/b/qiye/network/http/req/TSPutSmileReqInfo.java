/*
 * Holds one boxed Long feedId, null until setFeedId assigns it.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSPutSmileReqInfo implements Serializable {

    private Long feedId;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }
}
