package im.yixin.b.qiye.module.work.model;

import java.io.Serializable;

/**
 * One supervision entry of the work tab: its name, the page it opens and its unread count.
 */
public class SupervisionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String link;
    private int unread;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
