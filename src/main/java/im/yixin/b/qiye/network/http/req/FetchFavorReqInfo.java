/*
 * Request body for fetching favorites, carrying only a long timetag that defaults to 0.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class FetchFavorReqInfo implements Serializable {

    private long timetag;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }
}
