package im.yixin.b.qiye.module.todo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A label in the to-do drawer: its name and the number of open to-dos under it; the list marks
 * the one shown.
 */
public class LabelsDrawerViewHolder extends ItemViewHolder {

    private CheckedTextView nameView;

    @Override
    public View getView(LayoutInflater inflater) {
        nameView = new CheckedTextView(inflater.getContext());
        int padding = (int) (14 * inflater.getContext().getResources().getDisplayMetrics().density);
        nameView.setPadding(padding, padding, padding, padding);
        view = nameView;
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
        Label label = (Label) item;
        nameView.setText(label.getTaskNum() > 0 ? label.getName() + "  " + label.getTaskNum() : label.getName());
    }
}
