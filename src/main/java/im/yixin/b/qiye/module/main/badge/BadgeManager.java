package im.yixin.b.qiye.module.main.badge;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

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

    private final List<BadgeListener> listeners = new ArrayList<BadgeListener>();

    private BadgeManager() {
    }

    public synchronized void registerListener(BadgeListener listener, boolean register) {
        listeners.remove(listener);
        if (register) {
            listeners.add(listener);
        }
    }

    public synchronized void setCount(int count, int type) {
        BadgeState state = new BadgeState(type, count);
        states.put(type, state);
        if (type == 0) {
            MsgNotifyHelper.badgeCount = count;
        }
        for (BadgeListener listener : new ArrayList<BadgeListener>(listeners)) {
            listener.onBadgeChanged(state);
        }
    }
}
