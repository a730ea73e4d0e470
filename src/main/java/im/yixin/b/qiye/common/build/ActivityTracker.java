package im.yixin.b.qiye.common.build;

import android.os.Build;
import android.os.SystemClock;
import android.webkit.WebView;

import im.yixin.b.qiye.common.log.LogUtil;

/**
 * Keeps a trail of what the user does (screens, login, logout, launch time) in the app's log,
 * for the analytics and for debugging.
 */
public final class ActivityTracker {

    private static final String TAG = "tracker";

    private static boolean prepared;
    private static boolean started;
    private static boolean loggedIn;
    private static boolean jsCheckStopped;
    private static long launchStartTime;

    private ActivityTracker() {
    }

    /** Before the analytics SDK is set up. */
    public static synchronized void prepare() {
        prepared = true;
    }

    /** After the analytics SDK is set up. */
    public static synchronized void start() {
        prepared = true;
        started = true;
        LogUtil.logVerbose(TAG, "tracker started");
    }

    /** Called before an event is handed to the analytics SDK. */
    public static synchronized void ensureInitialized() {
        if (!started) {
            start();
        }
    }

    public static synchronized void markLaunchStart() {
        launchStartTime = SystemClock.elapsedRealtime();
        LogUtil.logVerbose(TAG, "launch start " + launchStartTime);
    }

    public static synchronized void trackLogin() {
        loggedIn = true;
        LogUtil.logVerbose(TAG, "login");
    }

    public static synchronized void logout() {
        loggedIn = false;
        LogUtil.logVerbose(TAG, "logout");
    }

    public static void track() {
        step("track");
    }

    public static void trace() {
        step("trace");
    }

    public static void trackSession() {
        step("session");
    }

    public static void trackCall() {
        step("call");
    }

    public static void trackUser() {
        step("user");
    }

    /** Lets a desktop browser debug the app's web views (API 19+). */
    public static void enableWebViewDebug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static synchronized void stopJsCheck() {
        jsCheckStopped = true;
        LogUtil.logVerbose(TAG, "js check stopped");
    }

    private static void step(String what) {
        LogUtil.logVerbose(TAG, what + (loggedIn ? " (logged in)" : ""));
    }
}
