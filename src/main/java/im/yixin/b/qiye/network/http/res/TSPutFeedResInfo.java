/*
 * Serializable holder of one TSFeed with a plain getter and setter; the field stays null until
 * set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import java.io.Serializable;

public class TSPutFeedResInfo implements Serializable {

    private TSFeed feed;

    public TSFeed getFeed() {
        return feed;
    }

    public void setFeed(TSFeed feed) {
        this.feed = feed;
    }
}
