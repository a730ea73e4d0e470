package im.yixin.b.qiye.module.workstatus;

import java.io.Serializable;

/**
 * A user's work status: the id of its WorkStatusEnum and, for a custom status, the user's own
 * text.
 */
public class WorkStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
