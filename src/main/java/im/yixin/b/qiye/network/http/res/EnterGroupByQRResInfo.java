/*
 * Serializable holder for four reply values: tid, userId, tname and an int size. Each is read and
 * written through a plain getter and setter with no checks, and size stays 0 when never set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class EnterGroupByQRResInfo implements Serializable {

    private String tid;
    private String userId;
    private String tname;
    private int size;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
