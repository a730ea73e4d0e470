package im.yixin.b.qiye.module.audiovideo.notification;

import android.content.Context;
import android.os.Build;

/**
 * Whether call notifications need a notification channel (Android 8 and later).
 */
public class CallChannelUtil {

    public static boolean isChannelRequired(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
