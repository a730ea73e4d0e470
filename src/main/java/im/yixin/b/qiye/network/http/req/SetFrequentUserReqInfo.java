/*
 * Holds a guids value as a single String and an int state that reads 0 until set, in a
 * Serializable bean.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetFrequentUserReqInfo implements Serializable {

    private String guids;
    private int state;

    public String getGuids() {
        return guids;
    }

    public void setGuids(String guids) {
        this.guids = guids;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
