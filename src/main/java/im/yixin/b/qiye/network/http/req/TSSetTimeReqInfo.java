/*
 * Holds two boxed Long values named newFeed and related; each stays null until set, unlike a
 * primitive long.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSSetTimeReqInfo implements Serializable {

    private Long newFeed;
    private Long related;

    public Long getNewFeed() {
        return newFeed;
    }

    public void setNewFeed(Long newFeed) {
        this.newFeed = newFeed;
    }

    public Long getRelated() {
        return related;
    }

    public void setRelated(Long related) {
        this.related = related;
    }
}
