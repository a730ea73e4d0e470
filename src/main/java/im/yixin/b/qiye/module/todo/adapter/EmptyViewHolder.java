package im.yixin.b.qiye.module.todo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;

/**
 * A row that takes no space: a drawer label with nothing to show under it.
 */
public class EmptyViewHolder extends ItemViewHolder {

    @Override
    public View getView(LayoutInflater inflater) {
        view = new View(inflater.getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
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
    }
}
