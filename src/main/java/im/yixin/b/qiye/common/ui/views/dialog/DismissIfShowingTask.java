/*
 * Runnable that dismisses the given progress dialog only if it is currently showing; otherwise it
 * does nothing.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

/**
 * 如果显示着就取消
 */
public final class DismissIfShowingTask implements Runnable {

    final ProgressDialog dialog;

    public DismissIfShowingTask(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
