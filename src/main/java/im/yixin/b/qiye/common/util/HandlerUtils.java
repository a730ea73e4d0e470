/*
 * Lazily creates one Handler on the main looper and returns that same Handler on every later call.
 */
package im.yixin.b.qiye.common.util;

import android.content.Context;
import android.os.Handler;

public final class HandlerUtils {
    private static Handler mainHandler = null;

    public static final Handler getMainHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }
}
