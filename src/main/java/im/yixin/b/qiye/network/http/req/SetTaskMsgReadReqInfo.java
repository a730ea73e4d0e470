/*
 * Holds a long taskId, two int codes messageType and type, and a mac string in a Serializable
 * bean. The numeric fields are primitives and default to 0 when unset, while mac defaults to null.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetTaskMsgReadReqInfo implements Serializable {

    private long taskId;
    private int messageType;
    private int type;
    private String mac;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
