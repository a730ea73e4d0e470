/*
 * Sends a named event with its string parameters to the DATracker singleton, after
 * ActivityTracker.ensureInitialized() has been called.
 */
package im.yixin.b.qiye.common.events;

import com.netease.mobidroid.DATracker;

import im.yixin.b.qiye.common.build.ActivityTracker;

import java.util.Map;

/**
 * Mobidroid事件统计工具
 */
public final class EventTracker {
    /**
     * Mobidroid普通事件统计
     *
     * @param event   事件名称
     * @param params  参数
     */
    public static void trackEvent(String event, Map<String, String> params) {

        ActivityTracker.ensureInitialized();

        DATracker.getInstance().trackEvent(event, params);
    }
}
