/*
 * Holds a boxed Long time, which may be null, and a boolean update that reads false unless set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetMsgReqInfo implements Serializable {

    private Long time;
    private boolean update;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
