package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.util.ScreenUtil;

/**
 * A row of the to-do lists built in code rather than from a layout: build makes its view, and
 * there is nothing to inflate.
 */
abstract class CodeViewHolder extends ItemViewHolder {

    protected abstract View build(Context context);

    @Override
    public View getView(LayoutInflater inflater) {
        view = build(inflater.getContext());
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

    /**
     * Two lines, one above the other, padded by 12dp.
     */
    static LinearLayout column(Context context, View first, View second) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ScreenUtil.dpToPx(12);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(first);
        layout.addView(second);
        return layout;
    }

    /**
     * A line the list can mark, padded by 14dp.
     */
    static CheckedTextView checkedLine(Context context) {
        CheckedTextView line = new CheckedTextView(context);
        int padding = ScreenUtil.dpToPx(14);
        line.setPadding(padding, padding, padding, padding);
        return line;
    }
}
