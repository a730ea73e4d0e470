package im.yixin.b.qiye.module.main.badge;

import android.util.SparseArray;

/**
 * 各类角标的数目；消息未读（type 0）同时记在 MsgNotifyHelper.badgeCount
 */
public final class BadgeManager {

    public interface BadgeListener {
        void onBadgeChanged(BadgeState state);
    }

    private static final BadgeManager instance = new BadgeManager();

    public static BadgeManager getInstance() {
        return instance;
    }

    private final SparseArray<BadgeState> states = new SparseArray<BadgeState>();

    private BadgeManager() {
    }

    public synchronized void setCount(int count, int type) {
        states.put(type, new BadgeState(type, count));
        if (type == 0) {
            MsgNotifyHelper.badgeCount = count;
        }
    }
}
