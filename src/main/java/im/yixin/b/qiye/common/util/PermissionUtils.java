/*
 * Asks for runtime permissions and turns the system's answer into callback calls. On the request
 * path, checkPermissions uses missing() to keep only the permissions not yet granted and asks for
 * just those; the other check and request methods are other names or single-permission forms of
 * it. On the result path, every result overload goes into handleResult, which judges the outcome
 * from grantResults through allGranted. The two paths share no state, so the Activity must pass
 * the system's result arrays on itself.
 */
package im.yixin.b.qiye.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import im.yixin.qiye.common.permision.PermissionCallback;
import im.yixin.qiye.common.util.ToastUtil;

/**
 * Runtime permissions. The check methods ask the system for what is missing and return true
 * when they had to ask (the caller then waits for onRequestPermissionsResult), false when
 * everything is already granted or there is no activity to ask from.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Keeps the given order and returns an empty array when all are granted; a null array throws
     * NullPointerException.
     */
    private static String[] missing(Context context, String[] permissions) {
        List<String> list = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * From an Activity with CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested
     * and true is returned.
     */
    public static boolean checkPermissions(Context context, String[] permissions, int requestCode) {
        String[] missing = missing(context, permissions);
        if (missing.length == 0 || !(context instanceof Activity)) {
            return false;
        }
        requestPermissions(context, missing, requestCode);
        return true;
    }

    public static boolean checkPermission(Context context, String[] permissions, int requestCode) {
        return checkPermissions(context, permissions, requestCode);
    }

    /**
     * A single permission is wrapped in a one-element array; the aliases below reach
     * checkPermissions the same way.
     */
    public static boolean checkPermission(Context context, String permission, int requestCode) {
        return checkPermissions(context, new String[]{permission}, requestCode);
    }

    public static boolean requestPermission(Context context, String permission, int requestCode) {
        return checkPermission(context, permission, requestCode);
    }

    public static boolean checkAndRequest(Context context, String permission, int requestCode) {
        return checkPermission(context, permission, requestCode);
    }

    public static boolean requestIfNeeded(Context context, String[] permissions, int requestCode) {
        return checkPermissions(context, permissions, requestCode);
    }

    /**
     * Asks for the whole array without filtering it and does nothing for a non-Activity context;
     * the answer arrives in that Activity's onRequestPermissionsResult with the same requestCode.
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    /**
     * An empty or null array counts as a denial; the system delivers empty arrays when a request
     * is interrupted, so that case reaches onDenied.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands a request's result to the callback (which may be null); on a denial shows the tip,
     * when there is one.
     */
    public static void handleResult(Context context, String[] permissions, int[] grantResults, String deniedTip,
                                    PermissionCallback callback) {
        if (allGranted(grantResults)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // The tip is shown before onDenied runs, and only when both a non-empty tip and a context
        // are given.
        if (!TextUtils.isEmpty(deniedTip) && context != null) {
            ToastUtil.showToast(context, deniedTip);
        }
        if (callback != null) {
            callback.onDenied();
        }
    }

    public static void onRequestResult(Context context, String[] permissions, int[] grantResults, String deniedTip,
                                       PermissionCallback callback) {
        handleResult(context, permissions, grantResults, deniedTip, callback);
    }

    /**
     * Passes no tip, so a denial only reaches the callback; requestCode plays no part in the
     * outcome.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        handleResult(context, permissions, grantResults, null, callback);
    }

    /**
     * Same handling with neither tip nor callback.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        handleResult(context, permissions, grantResults, null, null);
    }

    public static void handleRequestPermissionsResult(Context context, int requestCode, String[] permissions,
                                                      int[] grantResults) {
        handleResult(context, permissions, grantResults, null, null);
    }

    public static void handlePermissionResult(Context context, int requestCode, String[] permissions,
                                              int[] grantResults) {
        handleResult(context, permissions, grantResults, null, null);
    }
}
