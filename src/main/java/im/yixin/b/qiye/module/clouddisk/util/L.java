package im.yixin.b.qiye.module.clouddisk.util;

import im.yixin.b.qiye.common.log.LogUtil;

/**
 * Cloud-disk log shorthand. The tag is the string given or the simple class name of the object
 * that logs.
 */
public class L {

    private static final String PREFIX = "CloudDisk/";

    private static String tag(Object who) {
        if (who instanceof String) {
            return PREFIX + who;
        }
        return PREFIX + (who == null ? "null" : who.getClass().getSimpleName());
    }

    public static void d(Object who, String msg) {
        LogUtil.logDebug(tag(who), msg);
    }

    public static void i(Object who, String msg) {
        LogUtil.logInfo(tag(who), msg);
    }

    public static void e(Object who, String msg) {
        LogUtil.logError(tag(who), msg, null);
    }
}
