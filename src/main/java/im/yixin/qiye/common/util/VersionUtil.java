package im.yixin.qiye.common.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

/**
 * Checks of the platform version and the version-dependent features the screens use.
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    /**
     * The mock-location setting is only checked before API 23, where it still exists.
     */
    public static boolean canReadMockLocationSetting() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean hasOverlayPermission(Context context) {
        return !isAtLeast(Build.VERSION_CODES.M) || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user grants the overlay permission.
     *
     * @return true when the permission is already there (nothing to ask)
     */
    public static boolean requestOverlayPermission(Context context) {
        if (hasOverlayPermission(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /**
     * True when the ringer is silent or vibrate only.
     */
    public static boolean isSilent() {
        AudioManager am = (AudioManager) UserSession.getContext().getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * A full sync is needed while no contact list has been synced yet.
     */
    public static boolean shouldSyncAll() {
        return FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L) == 0L;
    }

    /**
     * True when the platform is at least the app's minimum SDK version.
     */
    public static boolean isVersionValid() {
        Context context = UserSession.getContext();
        if (context == null || !isAtLeast(Build.VERSION_CODES.N)) {
            return true;
        }
        return Build.VERSION.SDK_INT >= context.getApplicationInfo().minSdkVersion;
    }

    /**
     * With a translucent status bar (API 19+) a view at the top of the window moves down by the
     * status bar's height.
     */
    public static void adjustForStatusBar(View view) {
        if (view == null || !isAtLeast(Build.VERSION_CODES.KITKAT)) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += ScreenUtil.getStatusBarHeight(view.getContext());
            view.setLayoutParams(lp);
        }
    }
}
