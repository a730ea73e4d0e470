/*
 * Wraps a click listener and forwards each click to it; with a null listener, clicks are silently
 * ignored.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.view.View;

/**
 * 空null下的view.OnClickListener
 */
public final class NullSafeClickListener implements View.OnClickListener {

    final View.OnClickListener listener;

    public NullSafeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
