/*
 * Wraps one int state with a getter and setter; it reads 0 until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class UserActiveStatusResInfo implements Serializable {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
