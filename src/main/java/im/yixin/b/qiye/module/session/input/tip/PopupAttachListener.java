/*
 * Clears up a tip whose view leaves its window: the pending auto-dismiss callback is removed from
 * the view, and the listener unregisters itself so it runs once per registration.
 */
package im.yixin.b.qiye.module.session.input.tip;

import android.view.View;

/**
 * 提示视图离开窗口时取消尚未执行的自动关闭
 */
public final class PopupAttachListener implements View.OnAttachStateChangeListener {

    private final MessageView view;
    private final Runnable dismissRunnable;

    public PopupAttachListener(MessageView view, Runnable dismissRunnable) {
        this.view = view;
        this.dismissRunnable = dismissRunnable;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.removeCallbacks(dismissRunnable);
        v.removeOnAttachStateChangeListener(this);
        // A popup that is still showing keeps its reference so it can still be dismissed; only a
        // closed one is dropped.
        if (view.taskPopup != null && !view.taskPopup.isShowing()) {
            view.taskPopup = null;
        }
    }
}
