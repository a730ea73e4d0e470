/*
 * Copies text to the system clipboard through the legacy text ClipboardManager service; when the
 * service lookup yields null, the call does nothing.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪贴板工具类
 */

public final class ClipboardHelper {

    /**
     * 复制文本到剪贴板
     */
    public static final void copyToClipboard(final Context context, CharSequence text) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            clipboard.setText(text);
        }
    }

}
