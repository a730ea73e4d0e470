package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import im.yixin.b.qiye.module.todo.data.Label;

/**
 * A label to pick for a to-do; the list marks the chosen one.
 */
public class LabelViewHolder extends CodeViewHolder {

    private CheckedTextView nameView;

    @Override
    protected View build(Context context) {
        nameView = checkedLine(context);
        nameView.setCheckMarkDrawable(android.R.drawable.btn_radio);
        return nameView;
    }

    @Override
    protected void refresh(Object item) {
        nameView.setText(((Label) item).getName());
    }
}
