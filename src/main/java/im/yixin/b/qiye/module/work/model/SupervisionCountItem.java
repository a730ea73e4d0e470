package im.yixin.b.qiye.module.work.model;

import java.io.Serializable;

/**
 * The number of open items of one supervision entry: absolute in a fetch, a change in a push.
 */
public class SupervisionCountItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int num;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
