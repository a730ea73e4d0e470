/*
 * Holds a single long id, which reads 0 until setId runs.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TelDetailReqInfo implements Serializable {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
