package im.yixin.b.qiye.module.audiovideo;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.audiovideo.config.AudioVideoOptions;
import im.yixin.b.qiye.module.audiovideo.provider.TeamDataProvider;
import im.yixin.b.qiye.module.audiovideo.provider.UserInfoProvider;
import im.yixin.qiye.common.util.VersionUtil;

/**
 * Entry of the one-to-one audio/video calls: what the app hands the call screens (context,
 * account, options, user and team data) and starting an outgoing call. It also keeps the call
 * notifications on show, by id, so that clearing the app's notifications can restore them.
 */
public class AudioVideoManager {

    private static Context context;
    private static String account;
    private static AudioVideoOptions options;
    private static UserInfoProvider userInfoProvider;
    private static TeamDataProvider teamDataProvider;
    private static final SparseArray<Notification> notifications = new SparseArray<Notification>();

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static void setOptions(AudioVideoOptions opts) {
        options = opts;
    }

    /**
     * The options the app set for the call screens.
     */
    public static AudioVideoOptions getOptions() {
        return options;
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static void setTeamDataProvider(TeamDataProvider provider) {
        teamDataProvider = provider;
    }

    public static UserInfoProvider getUserCache() {
        return userInfoProvider;
    }

    /**
     * Names of users as the call screens show them.
     */
    public static UserInfoProvider getNameCache() {
        return userInfoProvider;
    }

    /**
     * Call notifications on show, by notification id.
     */
    public static SparseArray<Notification> getNotificationMap() {
        return notifications;
    }

    public static SparseArray<Notification> getCallingNotifications() {
        return notifications;
    }

    /**
     * Whether this device can send video (it has a camera).
     */
    public static boolean isVideoEnabled() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasFloatWindowPermission() {
        return context != null && VersionUtil.hasOverlayPermission(context);
    }

    public static void requestFloatWindowPermission() {
        if (context != null) {
            VersionUtil.requestOverlayPermission(context);
        }
    }

    /**
     * Calls account (type: AVChatType value) unless another call or a phone call is going on.
     */
    public static void start(Context ctx, String account, String displayName, int type) {
        if (CallStateGuard.canStartCall(false)) {
            AVChatActivity.startOutgoingCall(ctx, account, displayName, type);
        }
    }

    public static void launchCall(Context ctx, String account, String displayName, int type) {
        start(ctx, account, displayName, type);
    }

    public static void startCall(Context ctx, String account, String displayName, int type) {
        start(ctx, account, displayName, type);
    }
}
