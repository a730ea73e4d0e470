/*
 * Holds two int counts, newFeed and related, a list of TSComment items in feeds, and two
 * last-message fields of different types. lastMsg is a raw TSMessageResInfo, so its TSMessage is
 * available only after lastMsg.build(), while myLastMsg is already a TSMessage.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import java.io.Serializable;
import java.util.List;

public class TSCountResInfo implements Serializable {

    private int newFeed;
    private int related;
    private List<TSComment> feeds;
    /**
     * to() on this object returns null until build() has been called on it.
     */
    private TSMessageResInfo lastMsg;
    private TSMessage myLastMsg;

    public int getNewFeed() {
        return newFeed;
    }

    public void setNewFeed(int newFeed) {
        this.newFeed = newFeed;
    }

    public int getRelated() {
        return related;
    }

    public void setRelated(int related) {
        this.related = related;
    }

    public List<TSComment> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<TSComment> feeds) {
        this.feeds = feeds;
    }

    public TSMessageResInfo getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(TSMessageResInfo lastMsg) {
        this.lastMsg = lastMsg;
    }

    public TSMessage getMyLastMsg() {
        return myLastMsg;
    }

    public void setMyLastMsg(TSMessage myLastMsg) {
        this.myLastMsg = myLastMsg;
    }
}
