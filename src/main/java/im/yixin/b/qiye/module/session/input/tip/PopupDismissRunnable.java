/*
 * Timed callback that dismisses MessageView.taskPopup only when it exists and is still showing;
 * the field itself stays set.
 */
package im.yixin.b.qiye.module.session.input.tip;

/**
 * 到时自动关闭"已转为任务"提示
 */
public final class PopupDismissRunnable implements Runnable {

    private final MessageView view;

    public PopupDismissRunnable(MessageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.taskPopup != null && view.taskPopup.isShowing()) {
            view.taskPopup.dismiss();
        }
    }
}
