/*
 * Wraps the ArrayList of TelBookConferenceResInfo entries that PushTelStartMsg carries as its
 * data.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PushTelStartData implements Serializable {
    private static final long serialVersionUID = 150823493728151141L;
    /**
     * Typed as ArrayList rather than List, so callers of the setter must pass that class; the
     * field is null until set.
     */
    private ArrayList<TelBookConferenceResInfo> list;

    public ArrayList<TelBookConferenceResInfo> getList() {
        return list;
    }

    public void setList(ArrayList<TelBookConferenceResInfo> list) {
        this.list = list;
    }

}
