/*
 * Holds a list of TSFeed objects under feeds, the same shape as TSGetFeedListResInfo but a
 * separate type.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import java.io.Serializable;
import java.util.List;

public class TSGetUserFeedListResInfo implements Serializable {

    private List<TSFeed> feeds;

    public List<TSFeed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<TSFeed> feeds) {
        this.feeds = feeds;
    }
}
