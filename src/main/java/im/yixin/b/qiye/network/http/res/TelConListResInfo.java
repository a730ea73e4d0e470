/*
 * Wraps a list of TelBookConferenceResInfo. The list is stored and returned by reference, so
 * changes through the getter show in this object, and it is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class TelConListResInfo implements Serializable {

    private List<TelBookConferenceResInfo> conferences;

    public List<TelBookConferenceResInfo> getConferences() {
        return conferences;
    }

    public void setConferences(List<TelBookConferenceResInfo> conferences) {
        this.conferences = conferences;
    }
}
