/*
 * Holds two ArrayLists: msgs of raw TSMessageResInfo entries and myMsgs of ready TSMessage
 * objects.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import java.io.Serializable;
import java.util.ArrayList;

public class TSGetMsgResInfo implements Serializable {

    /**
     * Each msgs entry needs build() before its to() returns a TSMessage rather than null.
     */
    private ArrayList<TSMessageResInfo> msgs;
    private ArrayList<TSMessage> myMsgs;

    public ArrayList<TSMessageResInfo> getMsgs() {
        return msgs;
    }

    public void setMsgs(ArrayList<TSMessageResInfo> msgs) {
        this.msgs = msgs;
    }

    public ArrayList<TSMessage> getMyMsgs() {
        return myMsgs;
    }

    public void setMyMsgs(ArrayList<TSMessage> myMsgs) {
        this.myMsgs = myMsgs;
    }
}
