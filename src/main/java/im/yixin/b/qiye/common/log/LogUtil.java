/*
 * Static logging front end that forwards each call to the matching ImageLogHelper level and
 * replaces null messages with an empty string. The logBase, logBaseInfo and logUi shortcuts fill
 * in tags from LogModule, so callers such as the network classes pass only the message.
 */
package im.yixin.b.qiye.common.log;

import im.yixin.b.qiye.common.util.log.impl.ImageLogHelper;

public final class LogUtil {
    public static final void logDebug(String tag, String message) {
        ImageLogHelper.debug(tag, orEmpty(message));
    }

    public static final void logInfo(String tag, String message) {
        ImageLogHelper.info(tag, orEmpty(message));
    }

    public static final void logVerbose(String tag, String message) {
        ImageLogHelper.verbose(tag, orEmpty(message));
    }

    public static final void logWarnMessage(String tag, String message) {
        ImageLogHelper.warnMessage(tag, orEmpty(message));
    }

    public static final void logError(String tag, String message, Throwable throwable) {
        ImageLogHelper.error(tag, orEmpty(message), throwable);
    }

    public static final void logTrace(String tag, String message) {
        ImageLogHelper.trace(tag, orEmpty(message));
    }

    public static final void logWarn(String tag, String message, Throwable throwable) {
        ImageLogHelper.warn(tag, orEmpty(message), throwable);
    }

    /**
     * Logs under the BASE tag at verbose level, while logBaseInfo uses info level for the same
     * tag.
     */
    public static final void logBase(String message) {
        logVerbose(LogModule.BASE.tag, message);
    }

    public static final void logBaseInfo(String message) {
        logInfo(LogModule.BASE.tag, message);
    }

    public static void logUi(String message) {
        logInfo(LogModule.UI.tag, message);
    }

    /**
     * Keeps ImageLogHelper from ever receiving a null message.
     */
    private static String orEmpty(String str) {
        return str == null ? "" : str;
    }
}
