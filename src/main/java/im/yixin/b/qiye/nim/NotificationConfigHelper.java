/*
 * Builds and updates the NIM SDK's status-bar notification settings. newConfig supplies a default
 * config. setRing and setVibrate each load the stored config, change one flag, save it and push it
 * to the SDK. setConfigForAccount pushes the stored config and the on/off toggle on login, and
 * resets the toggle on logout. Configs loaded from preferences pass through checksConfig so the
 * SDK gets the current small icon.
 */
package im.yixin.b.qiye.nim;

import android.graphics.Color;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.settings.SettingsService;

import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;

/**
 * 通知设置
 */
public class NotificationConfigHelper {

    /**
     * 通知重要通知编号
     */
    public static final int IMP_NOTICE_ID = 0x87DE;

    /**
     * 通知电话会议编号
     */
    public static final int TEL_PHONE_ID = 0x87DF;

    /**
     * 通知待办编号
     */
    public static final int TASK_ID = 0x87E0;

    /**
     * 通知 升级通知
     */
    public static final int UPGRADE_ID = 0x87E1;

    /**
     * 创建配置项
     */
    public static StatusBarNotificationConfig newConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = WelcomeActivity.class; // 点击通知后打开的Activity
        // 通知小图标
        config.notificationSmallIconId = NimKit.getNotificationIcon();
        // 通知铃声的uri字符串
        config.notificationSound = "android.resource://" + UserSession.getContext().getPackageName() + "/raw/msg";
        //  呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The LED stays on 1000 ms and off 1500 ms, a 2.5 s blink cycle.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 显示桌面角标
        config.showBadge = true;
        return config;
    }

    /**
     * Overwrites the icon id on a config loaded from preferences, so the SDK gets the icon NimKit
     * reports now rather than the stored value.
     */
    public static void checksConfig(StatusBarNotificationConfig config) {
        config.notificationSmallIconId = NimKit.getNotificationIcon();
    }

    /**
     * 设置帐号相关的配置
     */
    public static void setConfigForAccount(boolean login) {
        // On login the toggle defaults to on when never stored. The stored config is pushed to the
        // SDK without being saved back.
        if (login) {
            // 开关通知
            toggleNotification(FNPreferences.NOTIFY_TOGGLE.getBoolean(true));
            // 读取用户偏好配置，更新至SDK
            StatusBarNotificationConfig config = NotificationPrefs.getNotificationConfig();
            checksConfig(config);
            NIMClient.updateStatusBarNotificationConfig(config);
        } else
            // 非登录状态下复位通知开关
            NIMClient.toggleNotification(true);
    }

    /**
     * 声音配置项
     */
    public static void setRing(boolean on) {
        StatusBarNotificationConfig config = NotificationPrefs.getNotificationConfig();
        config.ring = on;
        checksConfig(config);
        // Saved before the SDK update so preferences and the SDK hold the same ring flag.
        // setVibrate follows the same steps for the vibrate flag.
        NotificationPrefs.saveNotificationConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    /**
     * 开关消息通知
     */
    public static void toggleNotification(boolean on) {
        NIMClient.toggleNotification(on);
    }

    /**
     * 多端推送开关状态取反
     */
    public static boolean isMultiplyPushOpen() {
        // Inverts the SDK flag, so true here means the SDK reports multiport push as closed.
        return !NIMClient.getService(SettingsService.class).isMultiportPushOpen();
    }

    /**
     * 设置震动
     */
    public static void setVibrate(boolean on) {
        StatusBarNotificationConfig statusBarNotificationConfig = NotificationPrefs.getNotificationConfig();
        statusBarNotificationConfig.vibrate = on;
        checksConfig(statusBarNotificationConfig);
        NotificationPrefs.saveNotificationConfig(statusBarNotificationConfig);
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * 是否打开通知
     */
    public static boolean isNotificationOn() {
        // Reads the same preference that setConfigForAccount uses, defaulting to true.
        // toggleNotification only calls the SDK and never writes this preference.
        return FNPreferences.NOTIFY_TOGGLE.getBoolean(true);
    }
}
