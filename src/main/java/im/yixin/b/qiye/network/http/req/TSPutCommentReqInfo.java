/*
 * Holds a content string with three boxed Long values, feedId, reply and replyCommentId, in a
 * Serializable bean. Any of the Long fields can be left null, since none of the setters requires a
 * value.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSPutCommentReqInfo implements Serializable {

    private Long feedId;
    private String content;
    private Long reply;
    private Long replyCommentId;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getReply() {
        return reply;
    }

    public void setReply(Long reply) {
        this.reply = reply;
    }

    public Long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(Long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }
}
