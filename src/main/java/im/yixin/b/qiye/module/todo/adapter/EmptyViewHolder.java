package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * A row that takes no space: a drawer label with nothing to show under it.
 */
public class EmptyViewHolder extends CodeViewHolder {

    @Override
    protected View build(Context context) {
        View empty = new View(context);
        empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return empty;
    }

    @Override
    protected void refresh(Object item) {
    }
}
