package im.yixin.b.qiye.module.todo.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A text to-do row: its content (struck through when done) and its deadline.
 */
public class TextViewHolder extends ItemViewHolder {

    protected TextView contentView;

    protected TextView deadlineView;

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        contentView = new TextView(inflater.getContext());
        contentView.setMaxLines(2);
        deadlineView = new TextView(inflater.getContext());
        layout.addView(contentView);
        layout.addView(deadlineView);
        view = layout;
        inflate();
        return view;
    }

    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void inflate() {
    }

    @Override
    protected void refresh(Object item) {
        Task task = (Task) item;
        contentView.setText(getContentText(task));
        int flags = contentView.getPaintFlags();
        contentView.setPaintFlags(task.complete() ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
        if (task.getDeadline() > 0) {
            deadlineView.setVisibility(View.VISIBLE);
            deadlineView.setText(Helper.getTime(task.getDeadline(), true, false, false) + " 截止");
        } else {
            deadlineView.setVisibility(View.GONE);
        }
    }

    protected CharSequence getContentText(Task task) {
        return task.getContent();
    }
}
