/*
 * Shows a to-do as two text lines built in code; refresh fills them from a Task. Subclasses
 * override getContentText to change only the first line, keeping the strike-through and deadline
 * handling.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Task;

/**
 * A text to-do row: its content (struck through when done) and its deadline.
 */
public class TextViewHolder extends CodeViewHolder {

    protected TextView contentView;

    protected TextView deadlineView;

    @Override
    protected View build(Context context) {
        contentView = new TextView(context);
        // Long contents are cut to two lines.
        contentView.setMaxLines(2);
        deadlineView = new TextView(context);
        return column(context, contentView, deadlineView);
    }

    @Override
    protected void refresh(Object item) {
        Task task = (Task) item;
        contentView.setText(getContentText(task));
        int flags = contentView.getPaintFlags();
        // The flag is set or cleared on every refresh, because this view may later show another
        // task and must not keep a strike from a done one.
        contentView.setPaintFlags(task.complete() ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // A deadline of zero or less means none, and the line is hidden.
        if (task.getDeadline() > 0) {
            deadlineView.setVisibility(View.VISIBLE);
            // Weekday shown, no clock time, e.g. "明天 周三 截止".
            deadlineView.setText(Helper.getTime(task.getDeadline(), true, false, false) + " 截止");
        } else {
            deadlineView.setVisibility(View.GONE);
        }
    }

    /**
     * The first line's text; subclasses replace it, as the voice row does with the note's length.
     */
    protected CharSequence getContentText(Task task) {
        return task.getContent();
    }
}
