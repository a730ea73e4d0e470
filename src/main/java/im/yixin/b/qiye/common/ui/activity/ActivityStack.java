package im.yixin.b.qiye.common.ui.activity;

import android.app.Activity;

import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {
    // 在Application中配置生命周期回调来统计
    public int startedCount = 0;
    // 当前显示的Activity
    public Activity currentActivity;
    // 语音视频Activity
    AVChatActivity avChatActivity;
    // Activity栈
    List<Activity> activities = new ArrayList<>();

    public static final ActivityStack instance = InstanceHolder.instance;

    public static final class InstanceHolder {
        public static ActivityStack instance = new ActivityStack();
    }

    /**
     * Returns a copy, so callers can iterate it while activities are created or destroyed without
     * touching the live list.
     */
    public final List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * The list is in creation order, so the last entry is the newest live activity. Returns null
     * when the list is empty.
     */
    public final Activity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    public final Activity getBottomActivity() {
        if (activities.size() > 0) {
            return activities.get(0);
        }
        return null;
    }
}
