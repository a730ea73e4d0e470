package im.yixin.b.qiye.module.work.model;

import java.io.Serializable;

/**
 * The "my subordinates" supervision entry: its label, the page it opens and whether the user may
 * see it.
 */
public class SubSupervision implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String link;
    private boolean permission;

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

    public boolean hasPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
