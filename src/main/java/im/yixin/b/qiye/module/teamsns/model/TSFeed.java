package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * A team feed: its id, author (uid), text and time. isTop marks the pinned feed of a list.
 */
public class TSFeed implements Serializable {

    private static final long serialVersionUID = 6512187830093526648L;

    private Long id;
    private long uid;
    private String content;
    private long time;
    public boolean isTop;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
