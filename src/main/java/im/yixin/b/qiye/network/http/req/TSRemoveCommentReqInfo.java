/*
 * Holds two boxed Long values, feedId and id; both are null until set, and the setters accept null
 * too.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSRemoveCommentReqInfo implements Serializable {

    private Long feedId;
    private Long id;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
