/*
 * Holds a theme string, an int src, a long gid, a gname string and a List of TelContact members in
 * a Serializable bean.
 */
package im.yixin.b.qiye.network.http.req.tel;

import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import java.io.Serializable;
import java.util.List;

public class TelCreateNowReqInfo implements Serializable {

    private String theme;
    /**
     * src and gid are primitives and read 0 when unset.
     */
    private int src;
    private long gid;
    private String gname;
    private List<TelContact> members;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    /**
     * Returns the stored list itself, so callers that change it change this object's members.
     */
    public List<TelContact> getMembers() {
        return members;
    }

    public void setMembers(List<TelContact> members) {
        this.members = members;
    }
}
