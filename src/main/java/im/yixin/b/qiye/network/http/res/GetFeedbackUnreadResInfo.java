/*
 * Holds a single int count, unread, which reads 0 when the setter is never called.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetFeedbackUnreadResInfo implements Serializable {

    private int unread;

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
