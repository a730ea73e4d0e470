package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

/**
 * One call of a recurring immediate meeting: its id and when it started.
 */
public class TelCall implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
