package im.yixin.b.qiye.common.log;

import im.yixin.b.qiye.common.util.log.impl.ImageLogHelper;

/**
 * Thin wrappers over ImageLogHelper. A null message becomes "" before it is passed on, while tags
 * are passed unchanged.
 */
public final class LogUtil {
    public static final void logDebug(String str, String str2) {
        ImageLogHelper.debug(str, orEmpty(str2));
    }

    public static final void logInfo(String str, String str2) {
        ImageLogHelper.info(str, orEmpty(str2));
    }

    public static final void logVerbose(String str, String str2) {
        ImageLogHelper.verbose(str, orEmpty(str2));
    }

    public static final void logWarnMessage(String str, String str2) {
        ImageLogHelper.warnMessage(str, orEmpty(str2));
    }

    public static final void logError(String str, String str2, Throwable th) {
        ImageLogHelper.error(str, orEmpty(str2), th);
    }

    public static final void logTrace(String str, String str2) {
        ImageLogHelper.trace(str, orEmpty(str2));
    }

    public static final void logWarn(String str, String str2, Throwable th) {
        ImageLogHelper.warn(str, orEmpty(str2), th);
    }

    /**
     * Verbose level under the BASE tag. logBaseInfo below uses info level under the same tag.
     */
    public static final void logBase(String str) {
        logVerbose(LogModule.BASE.tag, str);
    }

    public static final void logBaseInfo(String str) {
        logInfo(LogModule.BASE.tag, str);
    }

    /**
     * Info level under the UI tag.
     */
    public static void logUi(String str) {
        logInfo(LogModule.UI.tag, str);
    }

    private static String orEmpty(String str) {
        return str == null ? "" : str;
    }
}
