/*
 * Shows short toasts through ToastManager, always passing an application context; a null caller
 * context falls back to the session context.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.widget.Toast;

import im.yixin.b.qiye.common.ui.toast.ToastManager;
import im.yixin.b.qiye.model.core.UserSession;

/**
 * 提示框的util类
 */

public final class ToastUtil {

    private static Context getAppContext(Context context) {
        if (context == null) {
            context = UserSession.getContext().getApplicationContext();
        }
        return context.getApplicationContext();
    }

    public static void showToast(Context context, int resId) {
        context = getAppContext(context);
        // The resource is resolved against the application context, then shown through the String
        // overload.
        showToast(context,context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        context = getAppContext(context);
        ToastManager.getInstance().showText(msg, Toast.LENGTH_SHORT, context);
    }

}
