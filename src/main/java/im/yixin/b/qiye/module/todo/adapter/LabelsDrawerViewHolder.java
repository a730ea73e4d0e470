package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import im.yixin.b.qiye.module.todo.data.Label;

/**
 * A label in the to-do drawer: its name and the number of open to-dos under it; the list marks
 * the one shown.
 */
public class LabelsDrawerViewHolder extends CodeViewHolder {

    private CheckedTextView nameView;

    @Override
    protected View build(Context context) {
        nameView = checkedLine(context);
        return nameView;
    }

    @Override
    protected void refresh(Object item) {
        Label label = (Label) item;
        nameView.setText(label.getTaskNum() > 0 ? label.getName() + "  " + label.getTaskNum() : label.getName());
    }
}
