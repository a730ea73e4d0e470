/*
 * Dismisses the MessageView's shared task popup on click, and does nothing when no popup has been
 * created.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;

/**
 * "已转为任务"提示的忽略按钮：关闭提示
 */
public final class IgnoreClickListener implements View.OnClickListener {

    private final MessageView view;

    public IgnoreClickListener(MessageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.taskPopup != null) {
            view.taskPopup.dismiss();
        }
    }
}
