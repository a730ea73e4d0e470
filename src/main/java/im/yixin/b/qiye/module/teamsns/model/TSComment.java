package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * A comment on a team feed, or a feed as the count answer lists it: who wrote it (uid), on which
 * feed, what and when.
 */
public class TSComment implements Serializable {

    private static final long serialVersionUID = 1489736025447281370L;

    private Long id;
    private Long feedId;
    private long uid;
    private String content;
    private long time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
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
