/*
 * Serializable holder of a single TSComment behind a getter and setter; nothing here checks for
 * null, and the field is null until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSComment;
import java.io.Serializable;

public class TSPutCommentResInfo implements Serializable {

    private TSComment comment;

    public TSComment getComment() {
        return comment;
    }

    public void setComment(TSComment comment) {
        this.comment = comment;
    }
}
