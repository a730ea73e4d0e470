package im.yixin.b.qiye.module.todo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A label to pick for a to-do; the list marks the chosen one.
 */
public class LabelViewHolder extends ItemViewHolder {

    private CheckedTextView nameView;

    @Override
    public View getView(LayoutInflater inflater) {
        nameView = new CheckedTextView(inflater.getContext());
        int padding = (int) (14 * inflater.getContext().getResources().getDisplayMetrics().density);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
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
        nameView.setText(((Label) item).getName());
    }
}
