/*
 * Handles a click on the converted-to-task tip: it closes the popup stored in
 * MessageView.taskPopup, then opens the task's detail screen from the session's activity.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;

import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.ui.TaskDetailActivity;
import im.yixin.b.qiye.network.http.trans.ChangeTasksTrans;

/**
 * "已转为任务"提示：点击关闭提示并打开该任务
 */
public final class PopupClickListener implements View.OnClickListener {

    private final MessageView view;
    private final ChangeTasksTrans trans;

    public PopupClickListener(MessageView view, ChangeTasksTrans trans) {
        this.view = view;
        this.trans = trans;
    }

    @Override
    public void onClick(View v) {
        if (view.taskPopup != null) {
            view.taskPopup.dismiss();
        }
        // The instanceof check also rejects a null result, so a response without a Task only
        // closes the tip.
        if (trans.getResData() instanceof Task) {
            TaskDetailActivity.start(view.sessionContext.activity, ((Task) trans.getResData()).getId());
        }
    }
}
