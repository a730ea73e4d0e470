/*
 * Plain serializable holder of one notice's fields, one getter and setter each, with no checks or
 * defaults beyond Java's zero and null.
 */
package im.yixin.b.qiye.module.work.importantnotice;

import java.io.Serializable;

/**
 * An important notice of the company: who published it and when, its page, and its state.
 */
public class Notice implements Serializable {

    /**
     * Fixed so serialized notices stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * The page the notice bar and notification open; null leaves them without a target.
     */
    private String url;
    /**
     * Shown as the publisher in the bar and the notification title.
     */
    private String createName;
    private long createTime;
    private String creator;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
