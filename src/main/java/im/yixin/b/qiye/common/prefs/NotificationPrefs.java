package im.yixin.b.qiye.common.prefs;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.nim.NotificationConfigHelper;

/**
 * The user's status bar notification settings, kept per account as JSON in
 * FNPreferences.NOTIFICATION_CONFIG.
 */
public final class NotificationPrefs {

    private NotificationPrefs() {
    }

    public static void setNotifyToggle(boolean on) {
        FNPreferences.NOTIFY_TOGGLE.put(on);
    }

    /**
     * The saved configuration, or a new default one when nothing is saved.
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        StatusBarNotificationConfig config = NotificationConfigHelper.newConfig();
        String json = FNPreferences.NOTIFICATION_CONFIG.getString(null);
        if (TextUtils.isEmpty(json)) {
            return config;
        }
        JSONObject jo = JSONObject.parseObject(json);
        String entrance = jo.getString("notificationEntrance");
        if (!TextUtils.isEmpty(entrance)) {
            try {
                config.notificationEntrance = Class.forName(entrance).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // keeps the default entrance
            }
        }
        if (jo.containsKey("notificationSmallIconId")) {
            config.notificationSmallIconId = jo.getIntValue("notificationSmallIconId");
        }
        if (jo.containsKey("notificationSound")) {
            config.notificationSound = jo.getString("notificationSound");
        }
        if (jo.containsKey("ledARGB")) {
            config.ledARGB = jo.getIntValue("ledARGB");
            config.ledOnMs = jo.getIntValue("ledOnMs");
            config.ledOffMs = jo.getIntValue("ledOffMs");
        }
        if (jo.containsKey("showBadge")) {
            config.showBadge = jo.getBooleanValue("showBadge");
        }
        if (jo.containsKey("ring")) {
            config.ring = jo.getBooleanValue("ring");
        }
        if (jo.containsKey("vibrate")) {
            config.vibrate = jo.getBooleanValue("vibrate");
        }
        return config;
    }

    public static void saveNotificationConfig(StatusBarNotificationConfig config) {
        JSONObject jo = new JSONObject();
        if (config.notificationEntrance != null) {
            jo.put("notificationEntrance", config.notificationEntrance.getName());
        }
        jo.put("notificationSmallIconId", config.notificationSmallIconId);
        jo.put("notificationSound", config.notificationSound);
        jo.put("ledARGB", config.ledARGB);
        jo.put("ledOnMs", config.ledOnMs);
        jo.put("ledOffMs", config.ledOffMs);
        jo.put("showBadge", config.showBadge);
        jo.put("ring", config.ring);
        jo.put("vibrate", config.vibrate);
        FNPreferences.NOTIFICATION_CONFIG.put(jo.toJSONString());
    }
}
