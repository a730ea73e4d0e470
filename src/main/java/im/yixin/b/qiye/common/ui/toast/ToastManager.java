/*
 * Shows at most one custom toast at a time. Each new message first cancels the toast still
 * showing, then creates and shows a fresh CustomToast under a lock. show resolves a string
 * resource and always uses the long duration.
 */
package im.yixin.b.qiye.common.ui.toast;

import android.content.Context;
import android.widget.Toast;

import im.yixin.b.qiye.common.log.LogUtil;

public final class ToastManager {

    private final Object lock = new Object();
    // singleton
    private static ToastManager instance;
    // current showing toast
    public static CustomToast currentToast;

    /**
     * Created lazily on the first call.
     */
    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public final void show(int id, final Context context) {
        String msgContent = context.getString(id);
        showText(msgContent, Toast.LENGTH_LONG, context);
    }

    public final void showText(final String msgContent, final int duration, final Context context) {
        try {
            synchronized (lock) {
                if (currentToast != null) {
                    // Cancelling first makes the new message replace the old one at once instead
                    // of queueing after it.
                    currentToast.cancel();
                    currentToast = null;
                }

                currentToast = CustomToast.create(context, msgContent, duration);
                currentToast.show();
            }
        } catch (Exception e) {
            LogUtil.logTrace("YXWToast", "YXWToast::show::error::toast crash");
        }
    }
}
