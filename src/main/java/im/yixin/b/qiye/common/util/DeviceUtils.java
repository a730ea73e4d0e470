/*
 * Reads device model, OS release and headset state, wraps wake lock acquire and release, and
 * supplies a per-process random id plus a device serial persisted in preferences.
 */
package im.yixin.b.qiye.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.model.common.DeviceInfo;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;

/**
 * 设备相关的工具类
 */
public final class DeviceUtils {
    // 类加载时生成的随机UUID
    public static String uuid = UuidUtils.generateUuid();

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取android系统版本号
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceInfoJson() {
        // Serializes a freshly built DeviceInfo with fastjson.
        return JSON.toJSON(new DeviceInfo()).toString();
    }

    /**
     * 获取电源锁
     */
    public static void acquireWakeLock(Context context, PowerManager.WakeLock wakeLock) {
        // 如果已经接入了有线耳机,则不获取
        if (isWiredHeadsetOn(context)) {
            return;
        }
        // Checking isHeld first means repeated calls acquire at most once, and a null lock is
        // ignored.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * 释放电源锁
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Releasing only a held lock keeps calls balanced with acquireWakeLock and makes extra
        // release calls harmless.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static boolean isWiredHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns false when the audio service is unavailable.
        if (audioManager != null) {
            return audioManager.isWiredHeadsetOn();
        }
        return false;
    }

    public static String getDeviceSerial() {
        String deviceSerial = FNPreferences.DEVICE_SERIAL.getString("");
        // On the first call, or whenever the stored value is empty, a new 32-character lowercase
        // id is generated and saved, so later calls return the same value.
        if (TextUtils.isEmpty(deviceSerial)) {
            deviceSerial = UuidUtils.generateUuid().toLowerCase();
            FNPreferences.DEVICE_SERIAL.put(deviceSerial);
        }
        return deviceSerial;
    }
}
