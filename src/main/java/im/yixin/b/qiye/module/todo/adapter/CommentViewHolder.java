package im.yixin.b.qiye.module.todo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A comment on a to-do: who wrote it and when, and its text.
 */
public class CommentViewHolder extends ItemViewHolder {

    private TextView headerView;

    private TextView contentView;

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        headerView = new TextView(inflater.getContext());
        contentView = new TextView(inflater.getContext());
        layout.addView(headerView);
        layout.addView(contentView);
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
        Comment comment = (Comment) item;
        String name = ContactsDataCache.getInstance().getContactName(String.valueOf(comment.getUid()));
        headerView.setText(name + "  " + Helper.getTime(comment.getCreateTime(), false, true, false));
        contentView.setText(comment.getContent());
    }
}
