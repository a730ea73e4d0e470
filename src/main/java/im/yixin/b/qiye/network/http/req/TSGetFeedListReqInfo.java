/*
 * Holds an int limit, boxed Long time and topicId, and a boxed Boolean postRefresh in a
 * Serializable bean.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetFeedListReqInfo implements Serializable {

    private int limit;
    private Long time;
    private Long topicId;
    private Boolean postRefresh;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    /**
     * Returns a Boolean that is null when never set; auto-unboxing that null throws
     * NullPointerException.
     */
    public Boolean getPostRefresh() {
        return postRefresh;
    }

    public void setPostRefresh(Boolean postRefresh) {
        this.postRefresh = postRefresh;
    }
}
