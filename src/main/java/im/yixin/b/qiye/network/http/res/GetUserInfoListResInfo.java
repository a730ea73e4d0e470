/*
 * Holds a timetag, an icons String and two lists: cl of ContactResInfo rows, which use
 * single-letter keys, and ul of UserResInfo entries. All four are plain fields, and the lists stay
 * null until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class GetUserInfoListResInfo implements Serializable {

    private long timetag;
    private String icons;
    private List<ContactResInfo> cl;
    private List<UserResInfo> ul;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public List<ContactResInfo> getCl() {
        return cl;
    }

    public void setCl(List<ContactResInfo> cl) {
        this.cl = cl;
    }

    public List<UserResInfo> getUl() {
        return ul;
    }

    public void setUl(List<UserResInfo> ul) {
        this.ul = ul;
    }
}
