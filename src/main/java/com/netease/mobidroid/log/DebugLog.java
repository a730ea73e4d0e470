/*
 * Gates Android logcat output behind one static switch. Each level method returns at once unless
 * setEnabled(true) has been called, and skips null or empty messages before passing the tag,
 * message and optional throwable to the matching android.util.Log call.
 */
package com.netease.mobidroid.log;

import android.text.TextUtils;
import android.util.Log;

public final class DebugLog {

    /**
     * Defaults to false, so nothing is logged until setEnabled(true) is called. The flag is static
     * and not volatile, and every caller in the process shares it.
     */
    private static boolean enabled;

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static void verbose(String tag, String msg) {
        // The switch is checked before the message, so a disabled logger does no further work on
        // the call.
        if (!enabled)
            return;
        // TextUtils.isEmpty is true for null as well as "", so a null message is dropped instead
        // of being handed to Log.
        if (!TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable t) {
        if (!enabled)
            return;
        // With a throwable, an empty message also drops the stack trace, since the throwable is
        // logged only together with the message.
        if (!TextUtils.isEmpty(msg)) {
            Log.v(tag, msg, t);
        }
    }

    public static void debug(String tag, String msg) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.i(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.w(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (!enabled)
            return;
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg, t);
        }
    }
}
