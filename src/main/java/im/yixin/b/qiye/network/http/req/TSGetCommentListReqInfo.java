/*
 * Holds an int type with two boxed Long values, feedId and time. The Long fields may be null when
 * unset, whereas type falls back to 0.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetCommentListReqInfo implements Serializable {

    private int type;
    private Long feedId;
    private Long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
