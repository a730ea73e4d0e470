/*
 * Holds a long id, a long timetag and an int type in a Serializable bean; all three are
 * primitives, so unset fields read 0 rather than null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetTaskAlarmReqInfo implements Serializable {

    private long id;
    private long timetag;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
