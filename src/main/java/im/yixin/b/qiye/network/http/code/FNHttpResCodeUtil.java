package im.yixin.b.qiye.network.http.code;

import android.text.TextUtils;

/**
 * The text shown to the user for a failed request. A custom-message code (405) shows the server's
 * message; otherwise the app's text for the code is used, then the server's message, then the
 * caller's default.
 */
public class FNHttpResCodeUtil {

    public static String getHint(int action, int code, String msg) {
        return getHint(action, code, msg, "");
    }

    public static String getHint(int action, int code, String msg, String defaultHint) {
        if (code == FNHttpResCode.FN_ERROR_405 && !TextUtils.isEmpty(msg)) {
            return msg;
        }
        String hint = new FNHttpResCode(code).hint();
        if (TextUtils.isEmpty(hint)) {
            hint = msg;
        }
        if (TextUtils.isEmpty(hint)) {
            hint = defaultHint;
        }
        return hint;
    }
}
