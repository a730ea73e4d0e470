/*
 * Holds a theme string and a primitive long startTime in a Serializable bean; theme reads null and
 * startTime 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TelBookConferenceReqInfo implements Serializable {

    private String theme;
    private long startTime;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
