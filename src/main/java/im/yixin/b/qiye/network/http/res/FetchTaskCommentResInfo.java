/*
 * Holds the comments of a task-comment fetch reply as one list.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.todo.data.Comment;
import java.io.Serializable;
import java.util.List;

public class FetchTaskCommentResInfo implements Serializable {

    /**
     * Null until set; the getter returns this same list, not a copy.
     */
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
