/*
 * Holds one msgId as a boxed Long, so it can be null when unset.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSDelMsgReqInfo implements Serializable {

    private Long msgId;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }
}
