package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * A team-feed message to the user (a comment or a like on a feed): its id, type, time and the
 * comment it is about.
 */
public class TSMessage implements Serializable {

    private static final long serialVersionUID = -3370998001446451437L;

    private long id;
    private int type;
    private long time;
    private TSComment object;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public TSComment getObject() {
        return object;
    }

    public void setObject(TSComment object) {
        this.object = object;
    }
}
