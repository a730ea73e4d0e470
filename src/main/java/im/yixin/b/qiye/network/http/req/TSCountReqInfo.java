/*
 * Holds an int feedNum and two boolean flags, newFeed and related, in a Serializable bean. The
 * boolean getters use the is prefix, and unset flags read false.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSCountReqInfo implements Serializable {

    private int feedNum;
    private boolean newFeed;
    private boolean related;

    public int getFeedNum() {
        return feedNum;
    }

    public void setFeedNum(int feedNum) {
        this.feedNum = feedNum;
    }

    public boolean isNewFeed() {
        return newFeed;
    }

    public void setNewFeed(boolean newFeed) {
        this.newFeed = newFeed;
    }

    public boolean isRelated() {
        return related;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }
}
