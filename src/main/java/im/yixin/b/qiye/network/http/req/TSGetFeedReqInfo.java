/*
 * Pairs a boxed Long feedId, null when unset, with a primitive boolean attach that defaults to
 * false.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetFeedReqInfo implements Serializable {

    private Long feedId;
    private boolean attach;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public boolean isAttach() {
        return attach;
    }

    public void setAttach(boolean attach) {
        this.attach = attach;
    }
}
