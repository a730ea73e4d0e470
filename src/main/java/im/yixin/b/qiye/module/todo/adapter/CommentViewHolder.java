/*
 * Builds a two-line comment row in code and fills it on refresh: the writer's name and time on
 * top, the comment text below.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Comment;

/**
 * A comment on a to-do: who wrote it and when, and its text.
 */
public class CommentViewHolder extends CodeViewHolder {

    private TextView headerView;

    private TextView contentView;

    @Override
    protected View build(Context context) {
        headerView = new TextView(context);
        contentView = new TextView(context);
        return column(context, headerView, contentView);
    }

    @Override
    protected void refresh(Object item) {
        Comment comment = (Comment) item;
        // The writer's name comes from the contacts cache, keyed by the uid as a string.
        String name = ContactsDataCache.getInstance().getContactName(String.valueOf(comment.getUid()));
        // Time without weekday or forced year but with the clock, e.g. a comment from this morning
        // reads "name  今天 09:30".
        headerView.setText(name + "  " + Helper.getTime(comment.getCreateTime(), false, true, false));
        contentView.setText(comment.getContent());
    }
}
