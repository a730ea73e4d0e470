/*
 * Holds one process-wide list of listeners for session events such as cleared history; being
 * copy-on-write, it can be changed while a loop is still walking it.
 */
package im.yixin.qiye.module.session.helper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话级事件的监听者（如清空聊天记录）
 */
public final class SessionCallbacks {

    public interface Listener {
        void onHistoryCleared();
    }

    private static final SessionCallbacks instance = new SessionCallbacks();

    public static SessionCallbacks getInstance() {
        return instance;
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private SessionCallbacks() {
    }
}
