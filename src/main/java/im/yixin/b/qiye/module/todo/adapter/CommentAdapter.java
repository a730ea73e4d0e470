package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

import java.util.List;

/**
 * The comments of a to-do; rows come from the view type provider.
 */
public class CommentAdapter extends BaseListAdapter<Comment> {

    public CommentAdapter(Context context, List<Comment> items, ViewTypeProvider viewTypeProvider) {
        super(context, items, viewTypeProvider);
    }
}
