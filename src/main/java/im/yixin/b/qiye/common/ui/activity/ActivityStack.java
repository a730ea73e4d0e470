/*
 * Tracks the app's live activities through Android lifecycle callbacks: a list in creation order,
 * the resumed activity, the audio/video call activity and a count of started activities. The
 * singleton stack only changes when a LifecycleCallbacks wrapping it is registered with the
 * Application, because every update happens inside those callbacks. When the started count goes
 * from 0 to 1, or back from 1 to 0, a Remote is sent through ContactRemoteDispatcher, with a
 * different code for each direction.
 */
package im.yixin.b.qiye.common.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import im.yixin.qiye.common.content.ContactRemoteDispatcher;
import im.yixin.qiye.common.content.Remote;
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

    public final List<Activity> getActivities() {
        // Returns a copy, so callers can iterate while later create and destroy callbacks change
        // the list.
        return new ArrayList<>(activities);
    }

    public final Activity getTopActivity() {
        if (activities.size() > 0) {
            // The last element is the most recently created activity still alive, which need not
            // be the resumed one; gives null when the list is empty.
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

    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        final ActivityStack stack;

        public LifecycleCallbacks(ActivityStack stack) {
            this.stack = stack;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Appended on create and removed on destroy, so the list keeps creation order.
            stack.activities.add(activity);
            if (activity instanceof AVChatActivity) {
                stack.avChatActivity = (AVChatActivity) activity;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The dispatch fires only on the 0 to 1 step. Example: A starts (1, dispatch), B
            // starts (2), A stops (1) and nothing is sent.
            stack.startedCount++;
            if (stack.startedCount == 1) {
                Remote remote = new Remote(3000, 3025);
                ContactRemoteDispatcher.getInstance().dispatch(remote);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            stack.currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears only when the paused activity is the current one, so a late pause from an
            // older activity does not wipe out a newer one that has already resumed.
            if (stack.currentActivity == activity) {
                stack.currentActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stack.startedCount--;
            // Fires only when the last started activity stops, which mirrors the first-start case
            // in onActivityStarted.
            if (stack.startedCount == 0) {
                Remote remote = new Remote(3000, 3024);
                ContactRemoteDispatcher.getInstance().dispatch(remote);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            stack.activities.remove(activity);
            // Clears the field only if it still points at this same call activity.
            if (activity instanceof AVChatActivity && stack.avChatActivity == activity) {
                stack.avChatActivity = null;
            }
        }
    }
}
