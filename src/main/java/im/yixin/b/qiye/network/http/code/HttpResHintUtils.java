/*
 * Shows a toast for a failed request's result, using the hint worked out from its action, code and
 * message. Nothing is shown on success or when the hint is empty.
 */
package im.yixin.b.qiye.network.http.code;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

public class HttpResHintUtils {

    /**
     * Successful transactions return at once, so only failures reach the hint lookup.
     */
    public static void showHint(Context context, FNHttpsTrans trans) {
        if (trans.isSuccess()) {
            return;
        }

        showHint(context, trans.getAction(), trans.getResCode(), trans.getResMsg());
    }

    public static void showHint(Context context, int action, int code, String msg) {
        String hint = FNHttpResCodeUtil.getHint(action, code, msg);
        // An empty or null hint means no toast, so a code without text shows nothing.
        if (!TextUtils.isEmpty(hint)) {
            ToastUtil.showToast(context, hint);
        }
    }
}
