/*
 * Holds one int value named isVisible, which reads 0 until setIsVisible stores another value.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class IsMobileVisibleReqInfo implements Serializable {

    private int isVisible;

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }
}
